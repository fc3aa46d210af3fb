/*
 * Full-screen portrait camera screen built on JCameraView that saves a captured image and returns
 * its path to the caller. initView configures the view; its capture and record callbacks save a
 * bitmap under "JCamera" through FileUtil and finish with result 100 (photo) or 101 (record, first
 * frame only), while a camera error finishes with 103 and no path. onResume and onPause forward
 * the activity lifecycle to the view, and onStart reapplies the full-screen system UI flags each
 * time the activity becomes visible.
 */
package com.belrozo.yuanpei.activitys.cart;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.base.BaseActivity;

import java.io.File;

public class CameraActivity extends BaseActivity {
    private JCameraView cameraView;

    @Override
    public void initView() {
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera);
        setTitleVisible(true);
        setFunctionVisible(View.GONE);
        cameraView = findViewById(R.id.jcameraview);
        //设置视频保存路径
        cameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera");
        // Limits the button to taking photos.
        cameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_CAPTURE);
        cameraView.setMediaQuality(JCameraView.MEDIA_QUALITY_MIDDLE);
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                Log.i("CJT", "camera error");
                Intent intent = new Intent();
                // Error result 103 comes with an empty Intent, so the caller gets non-null data
                // but no "path" extra.
                setResult(103, intent);
                finish();

            }

            @Override
            public void AudioPermissionError() {
                // An audio permission error only shows a toast; the screen stays open.
                Toast.makeText(CameraActivity.this, getStringRes(R.string.camera_reqeust_ask), Toast.LENGTH_SHORT).show();
            }
        });
        //JCameraView监听
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                String result = FileUtil.saveBitmap("JCamera", bitmap);
                Intent intent = new Intent();
                intent.putExtra("path", result);
                setResult(100, intent);
                finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                // For a recording only the first frame is saved and returned; the video url is not
                // passed back.
                String result = FileUtil.saveBitmap("JCamera", firstFrame);
                Intent intent = new Intent();
                intent.putExtra("path", result);
                setResult(101, intent);
                finish();
            }
        });
        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // Finishing without setResult hands the caller the default cancelled result with
                // null data.
                finish();
            }
        });
        cameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                Toast.makeText(CameraActivity.this, "Right", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        //全屏显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view has to follow the activity's resume and pause, so each call is forwarded after
        // the super call.
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.onPause();
    }
}
