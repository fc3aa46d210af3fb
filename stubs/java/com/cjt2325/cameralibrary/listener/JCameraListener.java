// Stand-in for CameraView by CJT2325 (cjt.library.wheel:camera), not served by any registry: only the members this app calls.
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
