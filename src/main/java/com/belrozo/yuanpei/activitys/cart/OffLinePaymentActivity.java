/*
 * Collects proof of an offline remittance for an order and uploads it. It shows the order id,
 * total and freight passed in the launching Intent, then lets the user take or pick a photo and
 * submit it with the remitter's name. A picture click opens a source sheet, then runs a chain of
 * permission checks (camera or read storage, then write storage), and finally opens the camera
 * screen or the gallery. onActivityResult stores the chosen image in picFile. Submit needs both a
 * name and picFile; uploadPayment shrinks large images, posts a multipart form and, on an "ok"
 * reply, returns to MainActivity. fromCamera is the shared flag that decides which source opens
 * once the permission chain completes.
 */
package com.belrozo.yuanpei.activitys.cart;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.request.RequestOptions;
import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.util.ActionSheetDialog;
import com.belrozo.yuanpei.util.UriUtils;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.dialog.LoadingDialog;
import com.belrozo.yuanpei.util.glide.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class OffLinePaymentActivity extends BaseActivity {

    /**
     * 订单号
     */
    private String orderId;
    /**
     * Shows orderId as received; orderId is for display only and is not sent with the upload.
     */
    private TextView orderNumView;
    /**
     * 总价
     */
    private String totalPrice;
    private TextView priceView;
    /**
     * 运费
     */
    private String yunPrice;
    private TextView yunfeiView;
    /**
     * 汇款人姓名
     */
    private EditText nameEdit;
    /**
     * 汇款图片
     */
    private ImageView picView;
    private TextView submitView;
    /**
     * Read from the lowercase "tradeid" extra and sent with the upload to identify the trade on
     * the server.
     */
    private String tradeId;
    /**
     * 进入相机
     */
    private boolean fromCamera;
    /**
     * 上传图片
     */
    private File picFile;

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        fromCamera = false;
        // The key is lowercase here, matching what OrderPaymentActivity puts for its offline
        // button, while that activity itself reads "tradeId".
        tradeId = intent.getStringExtra("tradeid");
        orderId = intent.getStringExtra("orderId");
        totalPrice = intent.getStringExtra("total_price");
        yunPrice = intent.getStringExtra("yun_price");
    }

    @Override
    public void initView() {
        inflateContent(R.layout.activity_off_line_payment);
        setTitleVisible(true);
        setTitleText(getStringRes(R.string.unline_title));
        orderNumView = findViewById(R.id.tv_order_number);
        priceView = findViewById(R.id.tv_price);
        yunfeiView = findViewById(R.id.tv_yunfei);
        nameEdit = findViewById(R.id.et_pay_name);
        picView = findViewById(R.id.iv_choose_pic);
        submitView = findViewById(R.id.tv_submit);

        // A missing extra leaves these strings null; setText shows nothing for orderId, and the
        // price line shows "null" followed by the unit.
        orderNumView.setText(orderId);
        priceView.setText(totalPrice + getStringRes(R.string.unline_unit));
        // Only the exact string "0.0" counts as free freight, so "0", "0.00" or an empty string
        // take the else branch. An empty value prints des1 and des2 with nothing between them.
        // yunPrice must be non-null here or equals throws.
        if (yunPrice.equals("0.0")) {
            yunfeiView.setText(getStringRes(R.string.unline_no_yunfei));
        } else {
            yunfeiView.setText(getStringRes(R.string.unline_yunfei_des1) + yunPrice + getStringRes(R.string.unline_yunfei_des2));
        }
        // Bound only after every findViewById above, because the listeners reach picView,
        // submitView and nameEdit.
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the camera or gallery, so the name field
        // takes focus again.
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
    }

    @Override
    public void initListener() {

    }

    private void bindListeners() {
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickDialog();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked first, so an empty name is reported even when no picture was
                // chosen. The name is sent exactly as typed, without trimming.
                String payName = nameEdit.getText().toString();
                if (TextUtils.isEmpty(payName)) {
                    ToastUtils.show(getStringRes(R.string.unline_pay_name_null));
                } else if (picFile == null) {
                    ToastUtils.show(getStringRes(R.string.unline_pay_pic_null));
                } else {
                    uploadPayment(payName);
                }
            }
        });
    }

    /**
     * Measures the decoded image in memory, not the file size: getRowBytes times height. For
     * example, 4000x3000 at 4 bytes per pixel is 16000 × 3000 = 48,000,000 bytes, which exceeds 8
     * × 1024 × 1024 = 8,388,608. Only over that limit is a smaller copy made and rotated, and then
     * picFile points at the copy. Otherwise the original file is sent unchanged.
     */
    private void uploadPayment(String payName) {
        Bitmap bitmap = BitmapFactory.decodeFile(picFile.getAbsolutePath());
        long size = bitmap.getRowBytes() * bitmap.getHeight();
        if (size > 8 * 1024 * 1024) {
            //超过8M,压缩图片
            double ratio = Math.sqrt(size / (8.0 * 1024 * 1024));
            Bitmap compressBitmap = decodeScaledBitmap(picFile.getAbsolutePath(), ratio);
            //调整图片角度
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(picFile.getAbsolutePath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(90);
                    compressBitmap = Bitmap.createBitmap(compressBitmap, 0, 0,
                            compressBitmap.getWidth(), compressBitmap.getHeight(),
                            matrix, false);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(270);
                    compressBitmap = Bitmap.createBitmap(compressBitmap, 0, 0,
                            compressBitmap.getWidth(), compressBitmap.getHeight(),
                            matrix, false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            String path = saveBitmapToFile(compressBitmap);
            // if the smaller copy can't be written, the picture itself is sent
            if (!TextUtils.isEmpty(path)) {
                picFile = new File(path);
            }
        }

        // A single form part named "img" carries the file, labeled image/jpeg whatever its real
        // format, and uses the file's own name.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), picFile);
        builder.addFormDataPart("img", picFile.getName(), requestBody);
        MultipartBody multipartBody = builder.build();

        // The loading dialog is dismissed in both callbacks, so every path out of the request
        // closes it.
        LoadingDialog.show(this, getStringRes(R.string.common_isloading));
        ApiClient.submitOfflinePayment(payName, tradeId,
                multipartBody,
                new ApiCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LoadingDialog.dismiss();
                        showSuccessDialog(result);
                    }

                    @Override
                    public void onFailure(String message) {
                        LoadingDialog.dismiss();
                        ToastUtils.show(message);
                    }
                });
    }

    /**
     * Only a reply of exactly "ok" opens the dialog. Any other successful reply closes the loading
     * dialog and leaves the screen as it is, with no message.
     */
    private void showSuccessDialog(String result) {
        if (!TextUtils.isEmpty(result) && result.equals("ok")) {
            new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                    .setConfirmButton(getStringRes(R.string.wechat_know), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            // This screen finishes before MainActivity is started with type 2, so
                            // Back from there does not return to the payment form.
                            finish();
                            Intent intent = new Intent(OffLinePaymentActivity.this, MainActivity.class);
                            intent.putExtra("type", 2);
                            startActivity(intent);
                        }
                    })
                    .setContentText(getStringRes(R.string.unline_dialog_success))
                    .setTitleText(getStringRes(R.string.unline_dialog_title))
                    .show();
        }
    }

    /**
     * Each item sets fromCamera before checking permissions, because the later steps, including
     * those resumed after a permission prompt, read the flag to choose the source.
     */
    private void showPickDialog() {
        new ActionSheetDialog(this).builder().addSheetItem(getStringRes(R.string.unline_camera),
                ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        fromCamera = true;
                        checkCameraPermission();
                    }
                }).addSheetItem(getStringRes(R.string.unline_album),
                ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        fromCamera = false;
                        checkAlbumPermission();
                    }
                }).show();
    }

    /**
     * The camera path needs CAMERA first and then WRITE_EXTERNAL_STORAGE; a missing permission
     * hands off to PermissionRequester and stops here.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(OffLinePaymentActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionRequester.requestCameraPermission(OffLinePaymentActivity.this);
        } else {
            checkStoragePermission();
        }
    }

    /**
     * The album path checks READ_EXTERNAL_STORAGE first and then goes through the same
     * write-storage gate as the camera.
     */
    private void checkAlbumPermission() {
        if (ContextCompat.checkSelfPermission(OffLinePaymentActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionRequester.requestAlbumPermission(OffLinePaymentActivity.this);
        } else {
            checkStoragePermission();
        }
    }

    /**
     * Continues to the storage check rather than opening the camera, so both grants are needed
     * before anything opens.
     */
    void onCameraPermissionGranted() {
        checkStoragePermission();
    }

    /**
     * Opens the source chosen in the sheet directly, without another permission check.
     */
    void onPermissionGranted() {
        if (fromCamera) {
            openCamera();
        } else {
            openAlbum();
        }
    }

    void onAlbumPermissionGranted() {
        checkStoragePermission();
    }

    /**
     * All three denial hooks show the same tip, whichever permission was refused.
     */
    void showCameraPermissionDenied() {
        ToastUtils.show(getStringRes(R.string.common_permission_open_tip));
    }

    void showAlbumPermissionDenied() {
        ToastUtils.show(getStringRes(R.string.common_permission_open_tip));
    }

    void showStoragePermissionDenied() {
        ToastUtils.show(getStringRes(R.string.common_permission_open_tip));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the raw result codes so PermissionRequester can route the outcome back into
        // this activity.
        PermissionRequester.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * The last gate for both paths. Once write storage is granted, fromCamera picks the camera
     * screen or the gallery.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(OffLinePaymentActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionRequester.requestStoragePermission(OffLinePaymentActivity.this);
        } else if (fromCamera) {
            openCamera();
        } else {
            openAlbum();
        }
    }

    private void openCamera() {
        if (isSdCardMounted()) {
            Intent cameraIntent = new Intent(OffLinePaymentActivity.this, CameraActivity.class);
            // Expects CameraActivity to send back an Intent carrying the image location in a
            // "path" extra, which onActivityResult reads.
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } else {
            ToastUtils.show(getStringRes(R.string.unline_no_card));
        }
    }

    private void openAlbum() {
        if (isSdCardMounted()) {
            pickImageFromAlbum();
        } else {
            ToastUtils.show(getStringRes(R.string.unline_no_card));
        }
    }

    /**
     * Only MEDIA_MOUNTED passes, so read-only or shared storage counts as missing.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 从相册获取图片
     */
    private void pickImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * These codes route results in onActivityResult. Java allows them to be declared below the
     * methods that use them.
     */
    private final int REQUEST_CAMERA = 100;
    private final int REQUEST_ALBUM = 101;

    /**
     * resultCode is never checked, only whether data is null, so a cancel that returns no Intent
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // The path extra must be present, because new File(null) throws
                    // NullPointerException.
                    String path = data.getStringExtra("path");
                    picFile = new File(path);
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    picView.setImageBitmap(bitmap);
                    break;
                case REQUEST_ALBUM:
                    //返回的是Uri
                    String album = UriUtils.getPath(this, data.getData());
                    if (!TextUtils.isEmpty(album)) {
                        picFile = new File(album);
                        RequestOptions options = new RequestOptions().skipMemoryCache(true)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                        ImageLoader.with(this).load(album).apply(options).into(picView);
                    }
                    break;

            }
        }
    }

    /**
     * Encodes at quality 100, then while the result is over 100 KB re-encodes at 90, 80 and so on
     * down to 0. The size uses integer division, so up to 102,399 bytes already passes. After
     * trying quality 0 the counter becomes -10 and the loop stops, so there are at most 11
     * encodings. The bitmap decoded back has the same dimensions; only the JPEG artifacts carry
     * over.
     */
    public static Bitmap compressToLimit(Bitmap bitmap) {
        //1.压缩图片质量
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 90;
        while (baos.toByteArray().length / 1024 > 100 && quality >= 0) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(bais, null, null);
    }

    /**
     * The first decode fills only options.outWidth and outHeight and allocates no pixels. ceil
     * turns a scale of 2.39 into a sample size of 3, which the decoder rounds down to a power of
     * two, here 2.
     */
    public Bitmap decodeScaledBitmap(String path, double scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//获取图像width, height
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = (int) Math.ceil(scale);
        Bitmap scaledBitmap = BitmapFactory.decodeFile(path, options);
        return compressToLimit(scaledBitmap);
    }

    /**
     * Writes the bitmap to a JCamera folder under external storage, named picture_ plus the
     * current millisecond time and .jpg, at quality 100. It returns the absolute path, or "" when
     * creating or writing the file throws IOException; the try-with-resources block closes the
     * stream either way.
     */
    public String saveBitmapToFile(Bitmap bitmap) {
        long currentTime = System.currentTimeMillis();
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "JCamera";
        try {
            File filePic;
            File dir = new File(savePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            filePic = new File(savePath + File.separator + "picture_" + currentTime + ".jpg");
            if (!filePic.exists()) {
                filePic.createNewFile();
            }
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePic))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            }
            return filePic.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
