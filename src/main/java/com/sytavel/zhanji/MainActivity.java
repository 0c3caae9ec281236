/*
 * Launch activity that stores itself in a static field, reads the platform channel, then shows a
 * GameWebView as its whole content and starts the game load. getGameUrl reads game_url through
 * that field, so it must not be called before onCreate has run.
 */
package com.sytavel.zhanji;

import android.app.Activity;
import android.os.Bundle;

import com.sytavel.hzplatform.HZPlatform;
import com.sytavel.zhanji.gameweb.GameWebView;

/**
 * 启动的 Activity：全屏显示游戏的 WebView
 */
public class MainActivity extends Activity {

    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * 游戏地址，取自 game_url 设置
     */
    public static String getGameUrl() {
        return instance.getString(R.string.game_url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        HZPlatform.getInstance().init(this);

        GameWebView gameWebView = new GameWebView(this);
        setContentView(gameWebView);
        gameWebView.loadGame();
    }
}
