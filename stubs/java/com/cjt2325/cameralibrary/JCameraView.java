// Stand-in for CameraView by CJT2325 (cjt.library.wheel:camera), not served by any registry: only the members this app calls.
package com.cjt2325.cameralibrary;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

/**
 * No camera here: a grey "preview" with a round capture button that hands a blank grey frame to
 * captureSuccess, and a back button. As with a real camera, the preview runs between onResume and
 * onPause, and onResume without the CAMERA permission reports onError.
 */
public class JCameraView extends FrameLayout {
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int MEDIA_QUALITY_MIDDLE = 16 * 100000;
    private static final int FRAME_GREY = 0xFF808080;

    private TextView captureButton;
    private ErrorListener errorListener;
    private JCameraListener cameraListener;
    private ClickListener leftClickListener;
    private boolean previewing;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(FRAME_GREY);
        captureButton = new TextView(context);
        captureButton.setText("拍照");
        captureButton.setTextSize(16);
        captureButton.setGravity(Gravity.CENTER);
        captureButton.setTextColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{0xFFBDBDBD, 0xFF212121}));
        captureButton.setBackground(states(GradientDrawable.OVAL, 0xFFFFFFFF, 0xFFBDBDBD, 0xFF616161));
        captureButton.setEnabled(false);
        LayoutParams lp = new LayoutParams(dp(72), dp(72), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(48);
        addView(captureButton, lp);
        captureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });

        TextView back = new TextView(context);
        back.setText("返回");
        back.setTextSize(16);
        back.setTextColor(0xFFFFFFFF);
        back.setPadding(dp(16), dp(8), dp(16), dp(8));
        back.setBackground(states(GradientDrawable.RECTANGLE, 0x99000000, 0xDD000000, 0x99000000));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        lp.leftMargin = dp(32);
        lp.bottomMargin = dp(66);
        addView(back, lp);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });
    }

    // Video recording is not part of this stand-in: the video path, features and quality change nothing.
    public void setSaveVideoPath(String path) {
    }

    public void setFeatures(int state) {
    }

    public void setMediaQuality(int quality) {
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public void setLeftClickListener(ClickListener clickListener) {
        this.leftClickListener = clickListener;
    }

    // The library shows a right button only for an icon set with setIconSrc, which this app never sets.
    public void setRightClickListener(ClickListener clickListener) {
    }

    public void onResume() {
        previewing = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        captureButton.setEnabled(previewing);
        if (!previewing && errorListener != null) {
            errorListener.onError();
        }
    }

    public void onPause() {
        previewing = false;
        captureButton.setEnabled(false);
    }

    private void capture() {
        if (!previewing || cameraListener == null) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 720, getHeight() > 0 ? getHeight() : 1280,
                Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_GREY);
        // The frame goes to captureSuccess at once on the tap, whereas the library first shows the
        // picture with cancel and confirm buttons and calls captureSuccess only after confirm.
        cameraListener.captureSuccess(frame);
    }

    private Drawable states(int shape, int normal, int pressed, int disabled) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{-android.R.attr.state_enabled}, shape(shape, disabled));
        d.addState(new int[]{android.R.attr.state_pressed}, shape(shape, pressed));
        d.addState(new int[0], shape(shape, normal));
        return d;
    }

    private GradientDrawable shape(int shape, int color) {
        GradientDrawable g = new GradientDrawable();
        g.setShape(shape);
        g.setColor(color);
        g.setCornerRadius(dp(6));
        g.setStroke(dp(2), 0xFF424242);
        return g;
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
