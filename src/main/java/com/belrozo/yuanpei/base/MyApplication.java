/*
 * Runs process-wide setup before any screen opens: app context, logging, the HTTP client, crash
 * reporting with upgrade checks, and the status-bar height. The height is cached here and read by
 * BaseActivity and BaseFragment for title and status-bar spacing. attachBaseContext installs
 * multidex first, so the later init calls can load classes from secondary dex files.
 */
package com.belrozo.yuanpei.base;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.config.ApiUrls;
import com.belrozo.yuanpei.util.AppContext;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.vise.log.ViseLog;
import com.vise.log.inner.LogcatTree;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.interceptor.HttpLogInterceptor;

public class MyApplication extends Application {
    private int statusBarHeight = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        initLogger();
        initHttp();
        initBugly();
        // Done last; until it runs, getStatusBarHeight returns 0.
        initStatusBarHeight();
    }

    private void initLogger() {
        // Logging is always on at verbose level, with borders and a time, thread and class tag
        // format.
        ViseLog.getLogConfig().configAllowLog(true)
                .configShowBorders(true).configTagPrefix("ViseLog")
                .configFormatTag("%d{HH:mm:ss:SSS} %t %c{-5}")
                .configLevel(Log.VERBOSE);
        ViseLog.plant(new LogcatTree());
    }

    private void initHttp() {
        ViseHttp.init(this);
        // Relative request paths are resolved against ApiUrls.apiBase. Cookies are off, and full
        // request and response bodies are logged.
        ViseHttp.CONFIG().baseUrl(ApiUrls.apiBase).setCookie(false)
                .interceptor(new HttpLogInterceptor().setLevel(HttpLogInterceptor.Level.BODY));
    }

    private void initBugly() {
        // The upgrade options are set before Bugly.init and Beta.init so those calls see them.
        Beta.autoInit = false;
        Beta.autoCheckUpgrade = true;
        Beta.largeIconId = R.mipmap.ic_logo;
        Beta.upgradeDialogLayoutId = R.layout.dialog_update;
        Beta.smallIconId = R.mipmap.ic_logo;
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        Beta.init(this, false);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    private void initStatusBarHeight() {
        // Looks up the platform dimen by name; a missing resource gives id 0 and so a height of 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
        setStatusBarHeight(height);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files are available to every init
        // call.
        MultiDex.install(this);
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }
}
