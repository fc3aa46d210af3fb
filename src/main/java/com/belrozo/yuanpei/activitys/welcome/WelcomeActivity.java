/*
 * Runs the splash screen. It shows a welcome picture: a cached file if one exists and decodes,
 * otherwise the built-in logo. The picture is scaled to the screen width. After three seconds, or
 * on a tap of the skip button, it opens the main screen or the login screen, depending on the
 * stored login state, and then finishes itself. It relies on BaseActivity calling initData,
 * initView and initListener in that order, so the handler and login flag exist before the timer is
 * set.
 */
package com.belrozo.yuanpei.activitys.welcome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.activitys.login.LoginActivity;
import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.base.MyApplication;
import com.belrozo.yuanpei.util.glide.ImageLoader;
import com.belrozo.yuanpei.util.store.UserInfoStore;

import java.io.File;

public class WelcomeActivity extends BaseActivity {
    /**
     * Created in initData and used by initListener's timer; onDestroy clears its queue and then
     * sets it to null.
     */
    private WeakHandler delayHandler = null;
    private ImageView logoView;
    private TextView skipView;
    /**
     * Read once in initData, so a login-state change while the splash is showing does not change
     * which screen opens next.
     */
    private boolean isLoggedIn = false;

    @Override
    public void initData(Bundle savedInstanceState) {
        delayHandler = new WeakHandler();
        isLoggedIn = UserInfoStore.getInstance(getApplicationContext()).isLoggedIn();
    }

    @Override
    public void initView() {
        inflateContent(R.layout.activity_welcome);
        setTitleVisible(false);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        skipView = (TextView) findViewById(R.id.tv_skip);

        // Only read here; if the file is absent the resource logo is decoded straight away, and if
        // it exists but won't decode the null check below falls back to the same logo.
        File logoFile = new File(new File(getCacheDir(), "welcome"), "welcome.jpg");
        Bitmap bitmap;
        if (!logoFile.exists()) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.welcome_logo);
        } else {
            bitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
        }
        // a cached picture that can't be decoded gives way to the built-in logo
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.welcome_logo);
        }

        // Scales to the display width with the same factor on both axes; e.g. a 540x960 picture on
        // a 1080-pixel-wide screen gets factor 2.0 and becomes 1080x1920.
        bitmap = scaleBitmap(bitmap, getResources().getDisplayMetrics().widthPixels);

        // The bitmap is already in memory, so disk caching is turned off; the placeholder shows
        // until the bitmap is set.
        ImageLoader.with(this)
                .load(bitmap)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.welcome_logo)
                .into(logoView);

        initSkipView();
    }

    /**
     * Needs a non-null bitmap. One factor, newWidth divided by the source width, is applied to
     * both axes so the aspect ratio is kept; e.g. 720x1280 with newWidth 1080 gives 1.5 and a
     * 1080x1920 result, with filtering on for smoother pixels.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBM;
    }

    private void initSkipView() {
        // Posted so the change runs after the view is attached and has its RelativeLayout params;
        // the extra 20 is in raw pixels, not dp.
        skipView.post(new Runnable() {
            @Override
            public void run() {
                // keep the skip button below the status bar
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) skipView.getLayoutParams();
                params.topMargin = ((MyApplication) getApplication()).getStatusBarHeight() + 20;
                skipView.setLayoutParams(params);
            }
        });
        // The skip tap and the delayed timer both lead to jumpToNextPage, which finishes this
        // screen.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToNextPage();
            }
        });
    }

    @Override
    public void initListener() {
        // Three-second auto-advance; the pending runnable is dropped in onDestroy if the user
        // leaves first.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpToNextPage();
            }
        }, 3000L);
    }

    /**
     * Takes itself off the shared activity list before finishing; BaseActivity.onDestroy removes
     * it again, which is then a no-op.
     */
    private void jumpToNextPage() {
        if (isLoggedIn) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        removeActivity(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timer so a destroyed splash, e.g. one closed with back before three
        // seconds, never starts the next screen.
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler = null;
    }
}
