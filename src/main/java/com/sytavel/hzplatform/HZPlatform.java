/*
 * Lazily created singleton that holds the channel; init must run with a context before getChannel,
 * which returns null until then or when the lookup fails.
 */
package com.sytavel.hzplatform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 平台信息：渠道取自应用 manifest 的 meta-data "channel"
 */
public class HZPlatform {
    private static HZPlatform instance;

    private String channel;

    public static HZPlatform getInstance() {
        if (instance == null) {
            instance = new HZPlatform();
        }
        return instance;
    }

    public void init(Context context) {
        try {
            // Without the GET_META_DATA flag the returned metaData is not filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = info.metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getChannel() {
        return channel;
    }
}
