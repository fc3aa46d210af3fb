/*
 * Posts the current connectivity state to AppEventBus whenever the system reports a connectivity
 * change.
 */
package com.belrozo.yuanpei.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belrozo.yuanpei.util.NetworkUtil;
import com.belrozo.yuanpei.util.event.AppEventBus;

/**
 * Turns connectivity changes into AppEventBus codes: 0 = network lost, 1 = connected.
 */
public class NetWorkChangReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The state is read through NetworkUtil when the broadcast arrives, not from the
            // broadcast extras. Other actions are ignored.
            AppEventBus.getInstance().post(NetworkUtil.isNetworkAvailable(context) ? 1 : 0);
        }
    }
}
