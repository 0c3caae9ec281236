/*
 * Records each analytics event as one info log line tagged Analytics.
 */
package com.sytavel.zhanji;

import com.sytavel.hzcommon.log.HZSDKLog;

/**
 * 打点：没有统计服务，事件写入日志，tag 为 Analytics
 */
public class AnalyticsController {
    public static final String TAG = "Analytics";

    public static void logAnalytics(String event) {
        HZSDKLog.i(TAG, event);
    }
}
