// Stand-in for CameraView by CJT2325 (cjt.library.wheel:camera), not served by any registry: only the members this app calls.
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
