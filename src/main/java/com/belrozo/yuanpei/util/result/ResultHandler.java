/*
 * Logs under the tag ResultHandler that a result arrived, naming the given activity by its simple
 * class name; nothing else is read or changed.
 */
package com.belrozo.yuanpei.util.result;

import android.app.Activity;
import android.util.Log;

/**
 * MainActivity hands it an OK result for request code 210. Nothing in the app starts that request and the call
 * carries no data, so the only thing done is to log that the result arrived.
 */
public class ResultHandler {

    public void handleResult(Activity activity) {
        Log.d("ResultHandler", "result 210 OK for " + activity.getClass().getSimpleName());
    }
}
