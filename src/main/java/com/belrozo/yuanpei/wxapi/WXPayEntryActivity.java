/*
 * Builds the WeChat API object with the app id from ApiUrls and passes each incoming intent to it,
 * with this activity as the handler. A pay response posts event 3 on AppEventBus, and any response
 * finishes the screen. An intent the API does not handle closes the screen at once.
 */
package com.belrozo.yuanpei.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrozo.yuanpei.config.ApiUrls;
import com.belrozo.yuanpei.util.event.AppEventBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat delivers the pay result here; it tells the payment screen (event 3) and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ApiUrls.wechatAppId);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent matches the one just delivered when the
        // activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            AppEventBus.getInstance().post(3);
        }
        finish();
    }
}
