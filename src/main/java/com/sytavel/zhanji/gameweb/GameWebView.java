/*
 * Sets up a black-backgrounded WebView for a browser game and loads it from a URL built out of the
 * activity's base address, a seconds timestamp, the channel and the language. It can also wipe the
 * WebView's caches and cache folders on demand. Its client routes every resource request through a
 * local replacement lookup before normal loading, logs analytics when the index page or main
 * script loads or fails, and on such a failure offers a dialog to retry loadGame or exit. Each
 * constructor stores the context before initWebView, which needs it to build the cache path.
 */
package com.sytavel.zhanji.gameweb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytavel.hzcommon.log.HZSDKLog;
import com.sytavel.hzcommon.utils.ToastUtil;
import com.sytavel.hzplatform.HZPlatform;
import com.sytavel.zhanji.AnalyticsController;
import com.sytavel.zhanji.GameDialog;
import com.sytavel.zhanji.MainActivity;
import com.sytavel.zhanji.NetworkUtils;
import com.sytavel.zhanji.R;
import com.sytavel.zhanji.SdkHelper;

import java.io.File;
import java.util.Date;

/**
 * WebView 的封装
 */
public class GameWebView extends WebView {

    /**
     * Read by initWebView and clearWebViewCache to reach the app's files and cache directories, so
     * it must be assigned before initWebView runs.
     */
    private Context context;
    /**
     * Appended to the files directory path both when the cache is configured and when it is
     * cleared, so both work on the same folder.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache";

    public GameWebView(Context context) {
        super(context);
        this.context = context;
        initWebView();
    }

    public GameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWebView();
    }

    public GameWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initWebView();
    }

    /**
     * 初始化 WebView 设置
     */
    private void initWebView() {
        HZSDKLog.i("tag", "initWebView");
        setBackgroundColor(Color.BLACK);

        WebSettings settings = getSettings();
        // Local file loading is permitted, but the next two settings stop pages loaded from file
        // URLs from reading other files or other origins.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true); // 支持js
        // 使用缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启Dom缓存
        settings.setDomStorageEnabled(true);
        // 开启数据库存储
        settings.setDatabaseEnabled(true);
        //自适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);


        //设置webview缓存文件位置
        String appCachePath = context.getFilesDir().getAbsolutePath()+ APP_CACHE_DIRNAME;
        // The database store and the app cache share one directory under the app's files folder.
        settings.setDatabasePath(appCachePath);
        settings.setAppCachePath(appCachePath);
        settings.setAppCacheEnabled(true);

        // 设置WebView的客户端
        setWebViewClient(new GameWebViewClient());
        // 设置WeChromeClient的客户端
        setWebChromeClient(new GameWebChromeClient());
    }



    /**
     * Turns milliseconds into whole seconds by dropping the last three digits of the decimal
     * string; for 12345 ms the string "12345" becomes "12", giving 12. A null date, or a value of
     * three digits or fewer, gives 0.
     */
    public static int getSecondTimestamp(Date date){
        if (null == date) {
            return 0;
        }
        String timestamp = String.valueOf(date.getTime());
        int length = timestamp.length();
        if (length > 3) {
            return Integer.valueOf(timestamp.substring(0, length - 3));
        } else {
            return 0;
        }
    }


    public void loadGame() {
        // The seconds value changes every second, so loads made in different seconds request
        // distinct URLs. Channel and language let the game page know which distribution channel
        // and locale the app is running in.
        String url = MainActivity.getGameUrl() + "&v=" + getSecondTimestamp(new Date()) + "&channel=" + HZPlatform.getInstance().getChannel() + "&lang=" + SdkHelper.getLanguage();
        this.loadUrl(url);
        AnalyticsController.logAnalytics("load_index_html");
    }



    /**
     * 清除WebView缓存
     */
    public void clearWebViewCache() {
        // Passing true also removes the disk-backed cache files, not just the in-memory cache.
        this.clearCache(true);
        // A failure deleting either database is only printed, so the directory deletions below
        // still run.
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        File webviewCacheFile = new File(context.getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME);
        HZSDKLog.e("", "appCacheDir path=" + webviewCacheFile.getAbsolutePath());

        File webviewCacheFile2 = new File(context.getCacheDir().getAbsolutePath()+"/webviewCache");
        HZSDKLog.e("", "webviewCacheDir path=" + webviewCacheFile2.getAbsolutePath());

        if (webviewCacheFile2.exists()) {
            deleteFile(webviewCacheFile2);
        }

        if (webviewCacheFile.exists()) {
            deleteFile(webviewCacheFile);
        }

        // The whole cache directory goes last; it also holds the webviewCache folder removed
        // above.
        if (context.getCacheDir().exists()) {
            deleteFile(context.getCacheDir());
        }

    }

    /**
     * 递归删除文件和文件夹
     *
     * @param file 要删除的根目录
     */
    public void deleteFile(File file) {
        // Depth-first removal: children are deleted before their directory, since a directory can
        // only be deleted once it is empty.
        HZSDKLog.i("", "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            HZSDKLog.e("", "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * 游戏中的 chrome client
     */
    public class GameWebChromeClient extends WebChromeClient {
    }

    /**
     * 游戏中的 web client
     */
    public class GameWebViewClient extends WebViewClient {

        /**
         * Every navigation is loaded back into the same view, and returning true marks the URL as
         * handled here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //重新加载
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            HZSDKLog.d("加载开始 = " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            HZSDKLog.d("加载结束 = " + url);
            AnalyticsController.logAnalytics("load_done_index_html");
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }



        /**
         * 拦截资源请求，有本地替换资源时返回替换资源
         * @param view
         * @param request
         * @return
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
           String url = request.getUrl().toString();

           // Any request whose URL contains main.min.js logs the event, so repeated requests log
           // it again.
           if(url.indexOf("main.min.js")>-1){
                AnalyticsController.logAnalytics("load_main_code");
            }

            // A null result means no local replacement, and any exception from the lookup is
            // ignored; both fall through to normal loading.
            try {
                WebResourceResponse res = GameWebResHelper.getInstance().getReplacedWebResourceResponse(MainActivity.getInstance(), url);
                if (res != null) {
                    return res;
                }
            } catch (Exception e) {
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            //  网络未连接时在这里处理了
            HZSDKLog.d("加载失败 =" + request.getUrl());
            String gameurl = MainActivity.getGameUrl();
            // Matching is by substring, so one request can log both failure events below.
            if (request.getUrl().toString().indexOf(gameurl) > -1 || request.getUrl().toString().indexOf("main.min.js") > -1) {

                if (request.getUrl().toString().indexOf(gameurl) > -1) {
                    AnalyticsController.logAnalytics("load_fail_index_html");
                }

                if (request.getUrl().toString().indexOf("main.min.js") > -1) {
                    AnalyticsController.logAnalytics("load_fail_main_code");
                }

                int netType = NetworkUtils.getNetWorkType(MainActivity.getInstance());
                // A network type of 0 adds a toast, but the retry dialog is shown either way.
                if (netType == 0) {
                    ToastUtil.showToast(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.app_net_fail_text));
                }

                GameDialog.showAlertDialog(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.app_net_fail_text2),
                        new GameDialog.GameAlertDialogInterface() {
                            // The cast relies on the client being attached to a GameWebView, as
                            // initWebView does; retry rebuilds the URL with a fresh timestamp.
                            @Override
                            public void onClickOkHandler() {
                                ((GameWebView) view).loadGame();
                            }

                            @Override
                            public void onClickCancelHandler() {
                                // Cancelling ends the whole process rather than closing only the
                                // page.
                                System.exit(0);
                            }
                        });

            }
        }
    }


}
