package com.belrozo.yuanpei.base;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.config.ApiUrls;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.vise.xsnow.http.g.b;

public class MyApplication extends Application {
    private int statusBarHeight = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        initLogger();
        initHttp();
        initBugly();
        initStatusBarHeight();
    }

    private void initLogger() {
        com.vise.a.a_2.a().a(true)
                .b(true).a("ViseLog")
                .b("%d{HH:mm:ss:SSS} %t %c{-5}")
                .a(Log.VERBOSE);
        com.vise.a.a_2.a(new com.vise.a.c.a_2());
    }

    private void initHttp() {
        com.vise.xsnow.http.a_2.a(this);
        com.vise.xsnow.http.a_2.a().a(ApiUrls.apiBase).a(false)
                .a(new b().a(b.a_2.BODY));
    }

    private void initBugly() {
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
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
        setStatusBarHeight(height);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }
}
