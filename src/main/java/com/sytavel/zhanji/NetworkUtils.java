/*
 * Reads the active network through ConnectivityManager; a missing or not yet connected network
 * gives 0, and every connected type other than Wi-Fi, Ethernet included, gives 2.
 */
package com.sytavel.zhanji;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * 当前网络类型：无网络为 0，Wi-Fi 为 1，移动网络为 2
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
