/*
 * Driver sign-up screen: it collects name, phone, an optional introducer number, business-type
 * checkboxes and up to four photos (portrait, ID card, driving licence, car), then validates them
 * against SettingInfo and posts them as one multipart request. onClick records which image view is
 * being filled and opens a chooser. Gallery picks and system-camera shots go through the system
 * crop activity, while camera shots for the ID card, licence and car go through a custom camera
 * and are cropped in onActivityResult. Every path ends in setBitmap, which stores the image in the
 * bitmap field that matches currentImageView. checkAndSubmit and uploadRegister then read those
 * fields.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import util.AppUtils;
import util.ErrorMessages;
import util.ImageHelper;
import util.LogUtils;
import util.StringUtils;
import util.ToastUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltanix.daijia.driver.yuegeshifudaijia.AppConfig;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.camera.Camera2Activity;
import com.taltanix.daijia.driver.yuegeshifudaijia.camera.CameraActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.camera.ImageUtils;
import com.taltanix.daijia.driver.yuegeshifudaijia.camera.ScreenUtils;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the listener for both kinds of input. onClick handles the four image views and
 * onCheckedChanged handles the five business checkboxes; both are registered in bindListeners.
 */
public class RegisterActivityCropPhotoBySys extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @Bind(R.id.register_pic)
    ImageView userPic;
    @Bind(R.id.register_name)
    EditText userName;
    @Bind(R.id.register_phone)
    EditText userPhone;
    @Bind(R.id.register_daijia)
    CheckBox daiJia;
    @Bind(R.id.register_zhuanche)
    CheckBox zhuanChe;
    @Bind(R.id.register_paotui)
    CheckBox paoTui;
    @Bind(R.id.register_freight)
    CheckBox freight;
    @Bind(R.id.register_zhuanxian)
    CheckBox zhuanxian;
    @Bind(R.id.id_card)
    ImageView idCard;
    @Bind(R.id.id_card_tv)
    TextView idCardTv;
    @Bind(R.id.driving_layout)
    FrameLayout drivingLayout;
    @Bind(R.id.driving_license)
    ImageView drivingLicense;
    @Bind(R.id.driving_license_tv)
    TextView driving_tv;
    @Bind(R.id.register_linear)
    LinearLayout carLayout;
    @Bind(R.id.car)
    ImageView carIv;
    @Bind(R.id.car_tv)
    TextView carTv;
    @Bind(R.id.register_agreement)
    CheckBox boxAgreement;
    @Bind(R.id.register_number)
    EditText etNum;
    @Bind(R.id.space_0)
    Space space0;
    @Bind(R.id.space_1)
    Space space1;
    @Bind(R.id.space_2)
    Space space2;
    @Bind(R.id.space_3)
    Space space3;
    @Bind(R.id.photo_upload)
    TextView photoMust;
    @Bind(R.id.car_upload)
    TextView carMust;
    @Bind(R.id.license_upload)
    TextView licenseMust;
    @Bind(R.id.idcard_must)
    TextView idCardMust;

    /**
     * Latitude and longitude stay 0.0 unless the starting intent carries "lat" and "lng" extras.
     * They are only used to build the agreement URL in toAppoint.
     */
    private double latitude;
    private double longitude;
    /**
     * Each of the four bitmaps stays null until setBitmap stores a picture for its slot.
     * checkAndSubmit treats null as "not provided", uploadRegister encodes the non-null ones, and
     * onDestroy recycles them.
     */
    private Bitmap picBitmap;
    private Bitmap idCardBitmap;
    private Bitmap licenseBitmap;
    private Bitmap carBitmap;

    /**
     * Set in onClick before any picker button can be pressed, and kept across a recreation. All
     * later results (pick, capture, crop) are routed by its id, so it must not change while a pick
     * is in flight.
     */
    private ImageView currentImageView;//当前ImageView

    /**
     * Holds "4:3" or "2:1" and is set only when the custom camera is chosen. The CAMERA_CROP
     * result calls equals on it, so it must be set by then. It is saved in the instance state
     * because the activity can be recreated while the camera is open.
     */
    private String cropShape;

    /**
     * These request codes are how onActivityResult tells which of the four launched activities is
     * returning.
     */
    private static final int CAPTURE_REQUEST_CODE = 1;  //拍照时的requestCode
    private static final int PICK_REQUEST_CODE = 2;  //从相册选取的requestCode
    private static final int CROP_REQUEST_CODE = 3;  //裁剪时的requestCode
    private static final int CAMERA_CROP_REQUEST_CODE = 4;  //自定义相机拍照裁剪时的requestCode
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    private File tempFile;
    /**
     * Decides which file the handler decodes when the crop returns no data. It is true after a
     * gallery pick, which reads the ImageHelper path, and false after a system camera capture,
     * which reads tempPath.
     */
    private boolean fromGallery = false;
    /**
     * Holds the absolute path of the timestamped jpg that either camera writes to. The CAPTURE
     * result and the handler fallback read it back.
     */
    private String tempPath;

    /**
     * A new helper is built for each gallery pick. It supplies the Uri handed to the crop and the
     * file path used when the crop returns no data.
     */
    private ImageHelper imageHelper;

    /**
     * Opens WebBrowserActivity with the agreement title and a URL whose query carries the stored
     * coordinates. They are appended as Java doubles, so missing extras appear as 0.0.
     */
    @OnClick(R.id.to_appointment)
    void toAppoint() {
        Intent intent = new Intent(RegisterActivityCropPhotoBySys.this, WebBrowserActivity.class);
        intent.putExtra("title", getString(R.string.fuwuxieyi));
        StringBuilder url = new StringBuilder();
        url.append("http://agreement-host.example/driver/api/rest/v4/agreement?");
        if (StringUtils.isEmpty(""))
            url.append("acKey=&");
        url.append("longitude=" + longitude + "&latitude=" + latitude);
        // The employ token is added only when the "isLogin" preference is true, so signed-out
        // users get the page without it.
        if (AppConfig.getInstance().getPrefs().getBoolean("isLogin", false)) {
            url.append("&employToken=" + DriverApp.getInstance().getDriverInfo().employToken);
        }
        intent.putExtra("url", url.toString());
        startActivity(intent);
    }

    /**
     * Reached only through the debounced listener in the binder, so one tap runs a single
     * validation and upload.
     */
    @OnClick(R.id.register_submit)
    void submit() {
        checkAndSubmit();
    }

    /**
     * Must run after ButterKnife.bind because it touches bound views. It reads the coordinates and
     * registers the listeners. It hides each business checkbox that SettingInfo disables, together
     * with the Space after it; zhuanxian has no spacer to hide.
     */
    protected void applySettings() {
        // The default passed to getDoubleExtra is the field itself, so a missing extra keeps the
        // current value, which is 0.0 on first creation.
        latitude = getIntent().getDoubleExtra("lat", latitude);
        longitude = getIntent().getDoubleExtra("lng", longitude);
        bindListeners();
        SettingInfo settingInfo = SettingInfo.findOne();
        if (!settingInfo.daijia) {
            daiJia.setVisibility(View.GONE);
            space0.setVisibility(View.GONE);
        }
        if (!settingInfo.zhuanche) {
            zhuanChe.setVisibility(View.GONE);
            space1.setVisibility(View.GONE);
        }
        if (!settingInfo.paotui) {
            paoTui.setVisibility(View.GONE);
            space2.setVisibility(View.GONE);
        }
        if (!settingInfo.freight) {
            freight.setVisibility(View.GONE);
            space3.setVisibility(View.GONE);
        }
        if (!settingInfo.zhuanxian) {
            zhuanxian.setVisibility(View.GONE);
        }

        // This flag also decides the image checks in checkAndSubmit, so the labels tell the user
        // which photos will be demanded. The portrait label is untouched because the portrait is
        // always required.
        if (settingInfo.employApplyImgNessesary) {
            idCardMust.setText(getString(R.string.must_choice));
            carMust.setText(getString(R.string.must_choice));
            licenseMust.setText(getString(R.string.must_choice));
        } else {
            idCardMust.setText(getString(R.string.not_must_choice));
            carMust.setText(getString(R.string.not_must_choice));
            licenseMust.setText(getString(R.string.not_must_choice));
        }
    }

    /**
     * The order matters: setContentView, then bind, then applySettings, which needs bound views.
     * currentImageView is restored last, by id, once the view tree exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        setTranslucentStatus();
        applySettings();
        if (savedInstanceState != null) {
            // When no id was saved, getInt yields 0.
            currentImageView = findViewById(savedInstanceState.getInt("currentImageView"));
            cropShape = savedInstanceState.getString("cropShape");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentImageView != null) {
            // A view cannot go into a Bundle, so only its id is saved. This lets a camera or crop
            // result that arrives after recreation still reach the right slot.
            outState.putInt("currentImageView", currentImageView.getId());
        }
        outState.putString("cropShape", cropShape);
    }

    /**
     * Shows the success or failure layout in a custom dialog that closes itself after two seconds.
     * After success, closing it by any route finishes the activity. After failure the user stays
     * on the form to retry.
     */
    private void showResultDialog(final boolean success) {
        View view = null;
        if (success) {
            view = View.inflate(RegisterActivityCropPhotoBySys.this, R.layout.register_dialog, null);
        } else {
            view = View.inflate(RegisterActivityCropPhotoBySys.this, R.layout.register_dialog_fail, null);
        }
        final AlertDialog dialog = new AlertDialog.Builder(RegisterActivityCropPhotoBySys.this, R.style.CustomDialog).setView(view).create();

        dialog.show();

        view.findViewById(R.id.register_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel also dismisses the dialog, so the dismiss listener below runs for the
                // close button as well.
                dialog.cancel();
            }
        });

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dismissDialog(dialog);
            }
        };

        // The posted Runnable is run directly by the handler and never reaches its Callback, so it
        // does not collide with the message-0 decode path.
        handler.postDelayed(runnable, 2000);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On success the pending auto-dismiss is removed, since the activity is finishing.
                // On failure it stays posted and finds the dialog already closed.
                if (success) {
                    RegisterActivityCropPhotoBySys.this.finish();
                    handler.removeCallbacks(runnable);
                }
            }
        });

    }

    /**
     * The isShowing check makes a second dismissal harmless when the user has already closed the
     * dialog before the two-second timer fires.
     */
    private void dismissDialog(final AlertDialog dialog) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Runs the checks in a fixed order, and the first failure shows a toast and stops. The order
     * is: portrait, name, phone present and valid, at least one business type, ID card when images
     * are mandatory, then licence and car photos for the chosen types, then the agreement box.
     * Only after all pass is jobType built and the upload started.
     */
    private void checkAndSubmit() {
        String name = userName.getText().toString();
        String phone = userPhone.getText().toString();
        SettingInfo settingInfo = SettingInfo.findOne();
        if (picBitmap == null) {
            showToast(getString(R.string.no_pic));
            return;
        }
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.no_name));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.no_phone));
            return;
        }
        if (!AppUtils.isValidPhone(phone)) {
            showToast(getString(R.string.input_legal_phone));
            return;
        }
        if (!paoTui.isChecked() && !daiJia.isChecked() && !zhuanChe.isChecked() && !freight.isChecked() && !zhuanxian.isChecked()) {
            showToast(getString(R.string.no_business_type));
            return;
        }

        // The ID card is required only when SettingInfo marks images as mandatory; otherwise a
        // missing one is allowed and simply not sent.
        if (idCardBitmap == null && settingInfo.employApplyImgNessesary) {
            showToast(getString(R.string.no_card));
            return;
        }

        // Any of zhuanche, freight or zhuanxian needs both a licence and a car photo when images
        // are mandatory. Either one missing shows the same no_license toast.
        if ((zhuanChe.isChecked() || freight.isChecked() || zhuanxian.isChecked()) && (licenseBitmap == null || carBitmap == null) && settingInfo.employApplyImgNessesary) {
            showToast(getString(R.string.no_license));
            return;
        }

        if (daiJia.isChecked() && licenseBitmap == null && settingInfo.employApplyImgNessesary) {
            showToast(getString(R.string.no_license));
            return;
        }

        if (!boxAgreement.isChecked()) {
            showToast(getString(R.string.not_agree_agreement));
            return;
        }

        // Joins the checked types with commas in the fixed order daijia, zhuanche, paotui,
        // freight, zhuanxian. Each name after the first gets a leading comma, so checking zhuanche
        // and freight gives "zhuanche,freight".
        StringBuilder stringBuilder = new StringBuilder();
        if (daiJia.isChecked())
            stringBuilder.append("daijia");
        if (zhuanChe.isChecked()) {
            if (StringUtils.isNotEmpty(stringBuilder.toString()))
                stringBuilder.append(",zhuanche");
            else
                stringBuilder.append("zhuanche");
        }


        if (paoTui.isChecked()) {
            if (StringUtils.isNotEmpty(stringBuilder.toString()))
                stringBuilder.append(",paotui");
            else
                stringBuilder.append("paotui");
        }
        if (freight.isChecked()) {
            if (StringUtils.isNotEmpty(stringBuilder.toString()))
                stringBuilder.append(",freight");
            else
                stringBuilder.append("freight");
        }

        if (zhuanxian.isChecked()) {
            if (StringUtils.isNotEmpty(stringBuilder.toString()))
                stringBuilder.append(",zhuanxian");
            else
                stringBuilder.append("zhuanxian");
        }

        String jobType = stringBuilder.toString();

        // The introducer number is passed through unchecked and may be an empty string.
        uploadRegister(name, phone, etNum.getText().toString(), picBitmap, idCardBitmap, licenseBitmap, carBitmap, jobType);
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers cancel, gallery and camera. Cancel does nothing. Gallery works the same for every
     * slot, while camera depends on which slot currentImageView names when the button is pressed.
     */
    private void showPicChooser(String title) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(getString(R.string.from_gallery), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pickFromGallery();
                    }
                })
                .setNegativeButton(getString(R.string.from_camera), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The portrait goes through the system camera and system crop. The other
                        // three slots use the custom camera, with 4:3 for the ID card and 2:1 for
                        // the car and licence.
                        if (currentImageView.getId() == R.id.register_pic) {
                            startSystemCamera();
                        } else {
                            cropShape = "4:3";
                            if (currentImageView.getId() == R.id.car || currentImageView.getId() == R.id.driving_license) {
                                cropShape = "2:1";
                            }
                            startCameraCapture(cropShape);
                        }
                    }
                })
                .show();
    }

    //自定义相机参数
    private void startCameraCapture(String shape) {
        // create Intent to take a picture and return control to the calling application
        //start Custom Activity
        File dirfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/EmDjTemp");
        // Captures go into an EmDjTemp folder on external storage, which onDestroy empties.
        if (!dirfile.exists()) {
            dirfile.mkdirs();
        }
        // The name is twelve digits, two each for year, month, day, hour, minute and second, so
        // two captures within one second reuse the same file name.
        File file = new File(dirfile, new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + ".jpg");
        tempPath = file.getAbsolutePath();

        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(this, Camera2Activity.class);
        } else {
            intent = new Intent(this, CameraActivity.class);
        }
        // The custom camera writes to this path and returns it in a "file" extra. maxPicturePixels
        // is 3840 * 2160 = 8,294,400. shape tells it which frame to draw, and the result branch
        // uses the same shape to crop.
        intent.putExtra("file", file.toString());

        intent.putExtra("hint", "请将证件尽量充满框内。将裁剪图片，只保留框内区域的图像");
        intent.putExtra("hideBounds", false);
        intent.putExtra("maxPicturePixels", 3840 * 2160);
        intent.putExtra("shape", shape);

        startActivityForResult(intent, CAMERA_CROP_REQUEST_CODE);
    }

    /**
     * bind listeners
     */
    private void bindListeners() {
        daiJia.setOnCheckedChangeListener(this);
        zhuanChe.setOnCheckedChangeListener(this);
        paoTui.setOnCheckedChangeListener(this);
        freight.setOnCheckedChangeListener(this);
        zhuanxian.setOnCheckedChangeListener(this);
        idCard.setOnClickListener(this);
        drivingLicense.setOnClickListener(this);
        carIv.setOnClickListener(this);
        userPic.setOnClickListener(this);
    }

    /**
     * 照相获取图片 7.0
     */
    private void startSystemCamera() {
        // When external storage is not mounted, no camera is started and only a toast is shown.
        if (isSdCardMounted()) {
            File dirfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/EmDjTemp");
            if (!dirfile.exists()) {
                dirfile.mkdirs();
            }
            File file = new File(dirfile, new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + ".jpg");
            tempPath = file.getAbsolutePath();
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full-size photo to this Uri instead of returning a thumbnail.
            // The CAPTURE branch rebuilds the same Uri from tempPath.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, CAPTURE_REQUEST_CODE);
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 从相册获取图片
     */
    private void pickFromGallery() {
        Intent intent;
        // Below KitKat any content picker for images is asked; from KitKat on the MediaStore image
        // picker is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, PICK_REQUEST_CODE);
    }

    /**
     * sdcard是否存在
     *
     * @return 当前外部存储设备是否可用
     */
    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 裁剪图片
     */
    private void startCrop(Uri uri, int outputX, int outputY, int aspectX, int aspectY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The grant flags let the crop app read and write a content Uri made by FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX); // 裁剪框比例
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX); // 输出图片大小
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // The input Uri doubles as the output, so a crop that writes a file replaces the source.
        // That is why the no-data fallback decodes the source path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 输出路径

        // Asks for the cropped bitmap in the "data" extra, which the CROP branch reads first.
        intent.putExtra("return-data", true); // 直接返回bitmap格式数据
        intent.putExtra("noFaceDetection", true);   //去除默认的人脸识别，否则和剪裁匡重叠
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch is chosen by request code. The pick, capture and crop branches chain into
        // one another through startCrop, and both crop branches end in setBitmap.
        if (requestCode == PICK_REQUEST_CODE) {
            if (data != null && data != null) {
                Uri uri = data.getData();

                imageHelper = new ImageHelper(this, uri);
                if (currentImageView.getId() == R.id.register_pic) {
                    startCrop(imageHelper.getCropUri(), 360, 360, 1, 1);
                } else if (currentImageView.getId() == R.id.id_card) {
                    startCrop(imageHelper.getCropUri(), 360, 270, 4, 3);
                } else if (currentImageView.getId() == R.id.car) {
                    startCrop(imageHelper.getCropUri(), 360, 180, 2, 1);
                } else if (currentImageView.getId() == R.id.driving_license) {
                    startCrop(imageHelper.getCropUri(), 360, 180, 2, 1);
                }
                // This is recorded after startCrop so the handler knows to decode the ImageHelper
                // path if the crop returns no data.
                fromGallery = true;
            }
        } else if (requestCode == CAPTURE_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // A null tempPath means no capture file was set up, and the user sees the no-storage
            // toast.
            if (tempPath != null) {
                File tmp = new File(tempPath);
                Uri photoUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", tmp);
                } else {
                    photoUri = Uri.fromFile(tmp);
                }
                if (currentImageView.getId() == R.id.register_pic) {
                    startCrop(photoUri, 360, 360, 1, 1);
                } else if (currentImageView.getId() == R.id.id_card) {
                    startCrop(photoUri, 360, 270, 4, 3);
                } else if (currentImageView.getId() == R.id.car) {
                    startCrop(photoUri, 360, 180, 2, 1);
                } else if (currentImageView.getId() == R.id.driving_license) {
                    startCrop(photoUri, 360, 180, 2, 1);
                }
                fromGallery = false;
            } else {
                ToastUtils.show(RegisterActivityCropPhotoBySys.this,
                        getResources().getString(R.string.no_sdcard));
            }
        } else if (requestCode == CROP_REQUEST_CODE) {
            // A cancelled crop keeps the previous picture.
            if (resultCode != RESULT_OK) {
                return;
            }
            // A successful crop with no Intent is treated as "written to disk", and message 0
            // makes the handler decode the file.
            if (data == null) {
                handler.sendEmptyMessage(0);
            } else {
                Bundle extras = data.getExtras();
                Bitmap photo = null;
                // The bitmap returned in extras is used first. Only when there are no extras is
                // the result Uri decoded. If that file is missing, photo stays null and setBitmap
                // ignores it.
                if (extras != null) {
                    photo = extras.getParcelable("data");
                } else {
                    try {
                        photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                setBitmap(photo);
            }
        } else if (requestCode == CAMERA_CROP_REQUEST_CODE && (resultCode == RESULT_OK || resultCode == 200)) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();

            // The margins describe the frame the custom camera draws. The 2:1 frame has a taller
            // bottom margin, 60 dp instead of 30.
            int mPreviewMarginLeft = ScreenUtils.dp(30);
            int mPreviewMarginBottom = ScreenUtils.dp(30);
            if (cropShape.equals("2:1"))
                mPreviewMarginBottom = ScreenUtils.dp(60);


            Bitmap capturedBitmap = ImageUtils.loadSampledBitmap(new File(data.getStringExtra("file")), height * width);
            //将bitmap进行旋转
            Bitmap rotated = ImageUtils.rotateBitmap(capturedBitmap);
            final int bitmapWidth = rotated.getWidth();
            final int bitmapHeight = rotated.getHeight();
            Log.e("bitmap", "bitmap width--->" + bitmapWidth);
            Log.e("bitmap", "bitmap height--->" + bitmapHeight);
            //计算裁剪区域
            int bmpCropWidth = (int) (bitmapWidth * (1 - 5.0 * mPreviewMarginLeft / height));
            int bmpCropHeight = (int) (bitmapHeight * (1 - 2.0 * mPreviewMarginBottom / width));
            Bitmap cropped = null;

            //裁剪
            if (cropShape.equals("2:1"))
                cropped = ImageUtils.scaleBitmap(Bitmap.createBitmap(rotated,
                        mPreviewMarginLeft * bitmapWidth / height,
                        mPreviewMarginBottom * bitmapHeight / width,
                        bmpCropWidth, bmpCropHeight), 360, 180);
            else
                cropped = ImageUtils.scaleBitmap(Bitmap.createBitmap(rotated,
                        mPreviewMarginLeft * bitmapWidth / height,
                        mPreviewMarginBottom * bitmapHeight / width,
                        bmpCropWidth, bmpCropHeight), 360, 270);
            setBitmap(cropped);
            if (rotated != null && cropped.isRecycled()) {
                rotated.recycle();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置图片
     */
    private void setBitmap(Bitmap photo) {
        if (photo != null) {
            switch (currentImageView.getId()) {
                case R.id.register_pic:
                    picBitmap = photo;
                    userPic.setImageBitmap(picBitmap);
                    break;

                case R.id.id_card:
                    idCardTv.setVisibility(View.INVISIBLE);
                    idCardMust.setVisibility(View.INVISIBLE);
                    idCardBitmap = photo;
                    idCard.setImageBitmap(idCardBitmap);
                    break;

                case R.id.driving_license:
                    driving_tv.setVisibility(View.INVISIBLE);
                    licenseMust.setVisibility(View.INVISIBLE);
                    licenseBitmap = photo;
                    drivingLicense.setImageBitmap(licenseBitmap);
                    break;

                case R.id.car:
                    carTv.setVisibility(View.INVISIBLE);
                    carMust.setVisibility(View.INVISIBLE);
                    carBitmap = photo;
                    carIv.setImageBitmap(carBitmap);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created with the activity on the main thread. Message 0, sent when a crop returns no Intent,
     * decodes the whole source file: the ImageHelper path after a gallery pick, or tempPath after
     * a capture. Returning true marks the message as handled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bitmap photo = null;
                    if (fromGallery) {
                        photo = BitmapFactory.decodeFile(imageHelper.getFilePath());
                    } else {
                        photo = BitmapFactory.decodeFile(tempPath);
                    }
                    setBitmap(photo);
                    break;
            }
            return true;
        }
    });

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // drivingLayout is shown while any of daijia, zhuanche, freight or zhuanxian is checked.
        // carLayout is shown only while zhuanche, freight or zhuanxian is checked. paotui affects
        // neither. This matches the image rules in checkAndSubmit.
        if (isChecked) {
            buttonView.setTextColor(getResources().getColor(R.color.orange));
            switch (id) {
                case R.id.register_daijia:
                    drivingLayout.setVisibility(View.VISIBLE);

                    break;

                case R.id.register_zhuanche:
                    drivingLayout.setVisibility(View.VISIBLE);
                    carLayout.setVisibility(View.VISIBLE);
                    break;

                case R.id.register_paotui:

                    break;

                case R.id.register_freight:
                    drivingLayout.setVisibility(View.VISIBLE);
                    carLayout.setVisibility(View.VISIBLE);
                    break;

                case R.id.register_zhuanxian:
                    drivingLayout.setVisibility(View.VISIBLE);
                    carLayout.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        } else {
            // Unchecking recomputes each layout from the other boxes instead of just hiding it.
            // For example, with daijia and zhuanche checked, unchecking zhuanche keeps the licence
            // layout (daijia still needs it) but hides the car layout.
            buttonView.setTextColor(getResources().getColor(R.color.black));
            switch (id) {
                case R.id.register_daijia:
                    if (!zhuanChe.isChecked() && !freight.isChecked() && !zhuanxian.isChecked()) {
                        drivingLayout.setVisibility(View.GONE);
                    } else {
                        drivingLayout.setVisibility(View.VISIBLE);
                    }


                    break;

                case R.id.register_zhuanche:
                    if (!daiJia.isChecked() && !freight.isChecked() && !zhuanxian.isChecked()) {
                        drivingLayout.setVisibility(View.GONE);
                    } else {
                        drivingLayout.setVisibility(View.VISIBLE);
                    }
                    if (!freight.isChecked() && !zhuanxian.isChecked()) {
                        carLayout.setVisibility(View.GONE);
                    } else {
                        carLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.register_paotui:

                    break;

                case R.id.register_freight:
                    if (!daiJia.isChecked() && !zhuanChe.isChecked() && !zhuanxian.isChecked()) {
                        drivingLayout.setVisibility(View.GONE);
                    } else {
                        drivingLayout.setVisibility(View.VISIBLE);
                    }

                    if (!zhuanChe.isChecked() && !zhuanxian.isChecked()) {
                        carLayout.setVisibility(View.GONE);
                    } else {
                        carLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.register_zhuanxian:
                    if (!daiJia.isChecked() && !freight.isChecked() && !zhuanChe.isChecked()) {
                        drivingLayout.setVisibility(View.GONE);
                    } else {
                        drivingLayout.setVisibility(View.VISIBLE);
                    }
                    if (!freight.isChecked() && !zhuanChe.isChecked()) {
                        carLayout.setVisibility(View.GONE);
                    } else {
                        carLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the four image ids registered in bindListeners arrive here; any other view is
        // ignored.
        switch (v.getId()) {
            case R.id.register_pic:
                showPicChooser(getString(R.string.choice_pic));
                currentImageView = userPic;
                break;

            case R.id.id_card:
                showPicChooser(getString(R.string.choice_card));
                currentImageView = idCard;
                break;

            case R.id.driving_license:
                showPicChooser(getString(R.string.choice_license));
                currentImageView = drivingLicense;
                break;

            case R.id.car:
                showPicChooser(getString(R.string.choice_driver_license));
                currentImageView = carIv;
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Each bitmap is recycled only if it is non-null and not yet recycled. Then the EmDjTemp
        // capture folder is emptied, removing the timestamped files written by either camera path.
        super.onDestroy();
        if (picBitmap != null && !picBitmap.isRecycled()) {
            picBitmap.recycle();
        }
        if (licenseBitmap != null && !licenseBitmap.isRecycled()) {
            licenseBitmap.recycle();
        }
        if (idCardBitmap != null && !idCardBitmap.isRecycled()) {
            idCardBitmap.recycle();
        }
        if (carBitmap != null && !carBitmap.isRecycled()) {
            carBitmap.recycle();
        }
        ImageHelper.deleteFiles(Environment.getExternalStorageDirectory().getAbsolutePath() + "/EmDjTemp");


    }


    /**
     * Shows the loading view and builds an image part only for each photo that exists. Each photo
     * is sent as image/png under a fixed field and file name, and the request is queued
     * asynchronously. The text fields are always sent.
     */
    private void uploadRegister(String name, String phone, String introducer, Bitmap headFile, Bitmap idCardFile, Bitmap licenseFile, Bitmap carFile, String jobType) {
        LogUtils.debug("asdc", name + phone + jobType);
        showLoading(false);
        ApiService apiService = ErrorMessages.createService(ApiService.class);
        MultipartBody.Part photoPart = null, idCardPhotoPart = null, licensePart = null, travelPart = null;
        // A null part is left out of the request body by Retrofit, so photos the user skipped are
        // simply not sent.
        if (headFile != null) {
            photoPart = MultipartBody.Part.createFormData("photoFile", "photoFile.png",
                    RequestBody.create(MediaType.parse("image/png"), AppUtils.toByteArray(headFile)));
        }
        if (idCardFile != null) {
            idCardPhotoPart = MultipartBody.Part.createFormData("idCardPhotoFile", "idCardPhotoFile.png",
                    RequestBody.create(MediaType.parse("image/png"), AppUtils.toByteArray(idCardFile)));
        }
        // The licence is sent only for daijia, zhuanche, freight or zhuanxian, and the car photo
        // only for zhuanche, freight or zhuanxian. Photos picked for a type that was later
        // unchecked stay off the request.
        if (licenseFile != null && (jobType.contains("zhuanche") || jobType.contains("freight") || jobType.contains("daijia") || jobType.contains("zhuanxian"))) {
            licensePart = MultipartBody.Part.createFormData("licenseFile", "licenseFile.png",
                    RequestBody.create(MediaType.parse("image/png"), AppUtils.toByteArray(licenseFile)));
        }
        if (carFile != null && (jobType.contains("zhuanche") || jobType.contains("freight") || jobType.contains("zhuanxian"))) {
            travelPart = MultipartBody.Part.createFormData("travelFile", "travelFile.png",
                    RequestBody.create(MediaType.parse("image/png"), AppUtils.toByteArray(carFile)));
        }
        // No company or licence date is asked on this screen, so those two parts are left out.
        apiService.employApply(MultipartBody.Part.createFormData("realName", name),
                MultipartBody.Part.createFormData("phone", phone),
                MultipartBody.Part.createFormData("introducer", introducer),
                photoPart, idCardPhotoPart, licensePart, travelPart,
                MultipartBody.Part.createFormData("jobType", jobType), null, null, null).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                dismissLoading();
                // A non-200 HTTP status reuses the failure path, which shows the network-error
                // toast and the failure dialog. With a 200 status, body code 0 means success, and
                // any other code is shown through ErrorMessages.
                if (response.code() != 200) {
                    onFailure(null, null);
                } else if (response.body().code == 0) {
                    showResultDialog(true);
                } else {
                    showResultDialog(false);
                    ToastUtils.show(RegisterActivityCropPhotoBySys.this, ErrorMessages.getMessage(RegisterActivityCropPhotoBySys.this, response.body().code));
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                // Covers both transport errors and the non-200 case above. The loading view is
                // cleared before the failure dialog appears.
                ToastUtils.show(RegisterActivityCropPhotoBySys.this, ErrorMessages.getMessage(RegisterActivityCropPhotoBySys.this, ErrorMessages.NETWORK_ERROR));
                dismissLoading();
                showResultDialog(false);
            }
        });
    }

    /**
     * Encodes the bitmap as PNG into memory and returns a stream over those bytes. PNG is
     * lossless, so quality has no effect.
     */
    private InputStream bitmapToStream(Bitmap bitmap, int quality) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, output);
        return new ByteArrayInputStream(output.toByteArray());
    }


    /**
     * 转换 content:// uri
     */
    private Uri toFileUri(Uri uri) {
        Uri outputUri = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        String notFindStr = getString(R.string.not_find_pic);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imagePath = cursor.getString(columnIndex);
            cursor.close();
            if (imagePath != null && !imagePath.equals("null")) {
                outputUri = Uri.fromFile(new File(imagePath));
            } else {
                Toast toast = Toast.makeText(this, notFindStr, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            File file = new File(uri.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, notFindStr, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                outputUri = Uri.fromFile(file);
            }
        }
        return outputUri;
    }

}
