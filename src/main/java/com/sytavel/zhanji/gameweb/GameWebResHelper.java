/*
 * Lazily created singleton that maps a request URL to a bundled asset by its path alone; the host
 * and query play no part, so the same file serves every server.
 */
package com.sytavel.zhanji.gameweb;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * 本地替换资源：应用 assets 中有与请求路径相同的文件时，用它代替网络资源
 */
public class GameWebResHelper {
    private static GameWebResHelper instance;

    public static GameWebResHelper getInstance() {
        if (instance == null) {
            instance = new GameWebResHelper();
        }
        return instance;
    }

    /**
     * 返回 assets 中与 url 路径（去掉开头的 / 和参数）相同的文件；没有时返回 null，从网络加载
     */
    public WebResourceResponse getReplacedWebResourceResponse(Context context, String url) {
        String path = Uri.parse(url).getPath().replaceFirst("^/+", "");
        try {
            InputStream in = context.getAssets().open(path);
            return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), "UTF-8", in);
        } catch (IOException e) {
            return null;
        }
    }
}
