/*
 * Registration screen where a prospective driver enters name, phone and referrer, picks service
 * types, photos, a company, a birth date and a licence date, then submits an application. onCreate
 * binds views and calls initHints, which marks required labels, reads the location extras,
 * attaches listeners and hides service types the settings don't offer; the company list comes from
 * settings with its first entry preselected. Tapping an image slot records it in pendingImageView
 * and opens the picker, and onActivityResult stores the returned path for that slot. The date
 * pickers set ageValid, drivingAgeValid and licenseDateMillis against the selected company's
 * limits, and choosing another company clears them. validateAndSubmit checks the form in a fixed
 * order, builds the job type string and hands off to submitApply, which sends a multipart request
 * and shows a result dialog.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import util.AppUtils;
import util.ErrorMessages;
import util.LogUtils;
import util.StringUtils;
import util.ToastUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltanix.daijia.driver.yuegeshifudaijia.AppConfig;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.RegisterCompanyInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.CompanyPopup;
import com.luck.picture.ui.AlbumDirectoryActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
* 注册界面
* */
public class RegisterActivityRetrofit extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * 可以选择上传的头像
     */
    @Bind(R.id.register_pic)
    ImageView userPic;

    /**
     * 名字
     */
    @Bind(R.id.register_name)
    EditText userName;

    /**
     * 手机号
     */
    @Bind(R.id.register_phone)
    EditText userPhone;

    /**
     * 代驾
     */
    @Bind(R.id.register_daijia)
    CheckBox daiJia;

    /**
     * 专车
     */
    @Bind(R.id.register_zhuanche)
    CheckBox zhuanChe;

    /**
     * 跑腿
     */
    @Bind(R.id.register_paotui)
    CheckBox paoTui;

    /**
     * 货运
     */
    @Bind(R.id.register_freight)
    CheckBox freight;

    /**
     * 专线
     */
    @Bind(R.id.register_zhuanxian)
    CheckBox zhuanxian;

    /**
     * 身份证
     */
    @Bind(R.id.id_card)
    ImageView idCard;

    /**
     * 身份证提示文字
     */
    @Bind(R.id.id_card_tv)
    TextView idCardTv;

    /**
     * 驾驶证布局
     */
    @Bind(R.id.driving_layout)
    FrameLayout drivingLayout;

    /**
     * 驾驶证
     */
    @Bind(R.id.driving_license)
    ImageView drivingLicense;

    /**
     * 驾驶证提示文字
     */
    @Bind(R.id.driving_license_tv)
    TextView driving_tv;

    /**
     * 行驶证布局
     */
    @Bind(R.id.register_linear)
    LinearLayout carLayout;

    /**
     * 车辆
     */
    @Bind(R.id.car)
    ImageView carIv;

    /**
     * 车辆提示文字
     */
    @Bind(R.id.car_tv)
    TextView carTv;

    /**
     * 阅读条款
     */
    @Bind(R.id.register_agreement)
    CheckBox boxAgreement;

    /**
     * 推荐人
     */
    @Bind(R.id.register_number)
    EditText etNum;

    /**
     * Spacers that follow the daijia, zhuanche, paotui and freight checkboxes; initHints hides
     * each one together with its checkbox so a disabled type leaves no gap.
     */
    @Bind(R.id.space_0)
    Space space0;
    @Bind(R.id.space_1)
    Space space1;
    @Bind(R.id.space_2)
    Space space2;
    @Bind(R.id.space_3)
    Space space3;
    /**
     * Markers beside the image slots; initHints fills the id card, car and licence markers from
     * settings, and onActivityResult hides a marker once its slot has a picture.
     */
    @Bind(R.id.photo_upload)
    TextView photoMust;
    @Bind(R.id.car_upload)
    TextView carMust;
    @Bind(R.id.license_upload)
    TextView licenseMust;
    @Bind(R.id.idcard_must)
    TextView idCardMust;

    /**
     * 出生日期
     */
    @Bind(R.id.birthday)
    TextView birthday;
    /**
     * 驾证时间
     */
    @Bind(R.id.jiazheng_day)
    TextView jiazhengDay;

    /**
     * 提示年龄不符合规定布局
     */
    @Bind(R.id.age_illegal_con)
    LinearLayout ageIllCon;
    /**
     * 年龄不符合规定原因
     */
    @Bind(R.id.age_illegal_reason)
    TextView ageIllReason;
    /**
     * 提示驾驶时间不符合规定布局
     */
    @Bind(R.id.driving_age_illegal_con)
    LinearLayout drivingAgeIllCon;
    /**
     * 驾龄小于多久不符合规定注册说明
     */
    @Bind(R.id.driving_age_illegal_reason)
    TextView drivingAgeIllReason;

    /**
     * 公司名称
     */
    @Bind(R.id.company_name)
    TextView companyNameTxt;
    /**
     * 选择公司布局
     */
    @Bind(R.id.company_con)
    RelativeLayout companyCon;
    /*
    * 业务类型
    * */
    @Bind(R.id.type)
    TextView type;

    /**
     * Replaced with a new dialog every time showDatePicker opens one.
     */
    DatePickerDialog datePickerDialog;
    /**
     * The image slot whose picker is open: onClick sets it before launching the picker and
     * onActivityResult reads it to decide which path and view the result fills.
     */
    private ImageView pendingImageView;

    //上传图片的属性
    private String photoPath;
    /**
     * Local paths of the chosen images, empty until a picture is picked; submitApply leaves out
     * the upload part for any path that is empty.
     */
    private String idCardPath;
    private String drivingLicensePath;
    private String carPhotoPath;
    /**
     * Picker options passed unchanged to startPhoto for every slot; only cropRatio is changed per
     * slot, in onClick.
     */
    private int maxSelectCount = 1;// 图片的最大选择数量
    private int cropRatio = 0;
    private boolean circleCrop = false;// 是否头像裁切模式
    private boolean showCamera = true;//是否显示拍摄
    private boolean freeCrop = true;//是否可以自由裁切
    private int cropAspectX = 1;
    private int cropAspectY = 2;// 裁剪比例 宽、高(X * Y)
    private boolean compressImage = true;//是否压缩图片

    /**
     * Set only by the date picker callbacks and cleared when another company is chosen;
     * validateAndSubmit refuses while either is false, so both dates must be picked after the
     * final company choice.
     */
    private boolean ageValid = false;
    private boolean drivingAgeValid = false;
    /**
     * Filled from the lat and lng intent extras in initHints and left at 0.0 when absent; used
     * only as query parameters of the agreement page.
     */
    private double latitude;
    private double longitude;

    /**
     * 机构列表
     */
    List<RegisterCompanyInfo> companies;
    /**
     * 当前所选择的机构
     */
    RegisterCompanyInfo selectedCompany;
    /**
     * 证件获得时间
     */
    private long licenseDateMillis;

    /**
     * 阅读服务协议
     */
    @OnClick(R.id.to_appointment)
    void toAppoint() {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("title", getString(R.string.fuwuxieyi));
        // The agreement address gets the location and, for a logged-in driver, the employ token
        // appended as query parameters before it is opened in the in-app browser with the
        // agreement title.
        StringBuilder sb = new StringBuilder();
        sb.append("http://driver-api.example/driver/api/rest/v4/agreement?");
        if (StringUtils.isNotEmpty("")) {
            sb.append("acKey=&");
        }
        sb.append("longitude=" + longitude + "&latitude=" + latitude);
        // isLogin defaults to false, so with no stored preference the token is left off the
        // address.
        if (AppConfig.getInstance().getPrefs().getBoolean("isLogin", false)) {
            String employToken = DriverApp.getInstance().getDriverInfo().employToken;
            sb.append("&employToken=" + employToken);
        }
        intent.putExtra("url", sb.toString());
        startActivity(intent);
    }

    /**
     * 提交审核
     */
    @OnClick(R.id.register_submit)
    void submit() {
        validateAndSubmit();

    }

    @OnClick(R.id.birthday_con)
    void setBirthday() {
        // true selects the birth-date rules and the minimum-age latest date; the picked date is
        // written into birthday.
        showDatePicker(true, birthday);
    }

    @OnClick(R.id.jiazheng_day_con)
    void setJiazhengDay() {
        // false selects the licence-date rules, which also record licenseDateMillis for the submit
        // request.
        showDatePicker(false, jiazhengDay);
    }

    @OnClick(R.id.company_con)
    void choiceCompany() {
        // With no companies parsed from settings there is nothing to choose from, so the tap is
        // ignored and selectedCompany keeps what onCreate set.
        if (companies == null || companies.size() == 0)
            return;
        CompanyPopup companyPopup = new CompanyPopup(this, companies);
        companyPopup.setItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //在这里设置机构监听
                selectedCompany = companies.get(position);
                companyNameTxt.setText(companies.get(position).name);
                birthday.setText("");
                ageValid = false;
                ageIllCon.setVisibility(View.GONE);
                jiazhengDay.setText("");
                drivingAgeValid = false;
                drivingAgeIllCon.setVisibility(View.GONE);
                companyPopup.dismiss();
            }
        });
        companyPopup.showAsDropDown(companyCon);
    }


    /**
     * Besides hints, this reads the location extras, attaches listeners and applies settings to
     * the visible types, so it needs the views already bound.
     */
    protected void initHints() {
        //用户名*
        String userNameStr = getString(R.string.register_name);
        SpannableStringBuilder userNameBuilder = new SpannableStringBuilder(userNameStr);
        ForegroundColorSpan userNameSpan = new ForegroundColorSpan(Color.RED);
        // Each label string is expected to hold one '*'; the span covers just that character, e.g.
        // a '*' at index 4 gives a red span from 4 to 5.
        int userNameIndex = userNameStr.indexOf("*");
        int userNameLength = userNameIndex + "*".length();
        userNameBuilder.setSpan(userNameSpan, userNameIndex, userNameLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        userName.setHint(userNameBuilder);
        //手机号*
        String userPhoneStr = getString(R.string.register_phone);
        SpannableStringBuilder userPhoneBuilder = new SpannableStringBuilder(userPhoneStr);
        ForegroundColorSpan userPhoneSpan = new ForegroundColorSpan(Color.RED);
        int userPhoneIndex = userPhoneStr.indexOf("*");
        int userPhoneLength = userPhoneIndex + "*".length();
        userPhoneBuilder.setSpan(userPhoneSpan, userPhoneIndex, userPhoneLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        userPhone.setHint(userPhoneBuilder);
        //业务类型*
        String typeStr = getString(R.string.register_type);
        SpannableStringBuilder typeBuilder = new SpannableStringBuilder(typeStr);
        ForegroundColorSpan typeSpan = new ForegroundColorSpan(Color.RED);
        int typeIndex = typeStr.indexOf("*");
        int typeLength = typeIndex + "*".length();
        typeBuilder.setSpan(typeSpan, typeIndex, typeLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The type label is a caption rather than an input, so the marked string goes in as its
        // text instead of its hint.
        type.setText(typeBuilder);

        // The current field value, 0.0 on first use, is the fallback when the extra is missing.
        latitude = getIntent().getDoubleExtra("lat", latitude);
        longitude = getIntent().getDoubleExtra("lng", longitude);

        setListeners();
        /**
         * 根据设置信息，隐藏未开通服务的类型
         */
        SettingInfo settingInfo = SettingInfo.findOne();
        // Each service that settings leave off hides its checkbox and the spacer after it;
        // zhuanxian is last and has no spacer.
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
        // Only the marker text changes here; validateAndSubmit reads the same flag again to decide
        // whether the id card, licence and car photos are actually required.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding must come before initHints and the company lookup, which both use the bound
        // views.
        ButterKnife.bind(this);
        setTranslucentStatus();

        initHints();

        // The first company is preselected so the date pickers and submit work without opening the
        // popup; with a null or empty list selectedCompany stays null, both date pickers do
        // nothing and submit reports that no company is chosen.
        companies = AppUtils.parseList(SettingInfo.findOne().companysStr, RegisterCompanyInfo.class);
        if (companies != null && companies.size() != 0) {
            selectedCompany = companies.get(0);
            companyNameTxt.setText(companies.get(0).name);
        }
    }

    /**
     * Created with the activity on the main thread and used to close the result dialog after a
     * delay.
     */
    Handler handler = new Handler();

    /**
     * Shows the success or failure layout; it closes through its close button or after 2000 ms,
     * and a success dialog finishes the activity however it goes away, since cancel also runs the
     * dismiss listener.
     */
    private void showResultDialog(final boolean isSuccess) {
        View dialogView;
        if (isSuccess) {
            dialogView = View.inflate(this, R.layout.register_dialog, null);
        } else {
            dialogView = View.inflate(this, R.layout.register_dialog_fail, null);
        }

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomDialog)
                .setView(dialogView)
                .create();
        dialog.show();

        dialogView.findViewById(R.id.register_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        final Runnable dismissTask = new Runnable() {
            @Override
            public void run() {
                dismissDialog(dialog);
            }
        };
        // On failure the delayed task stays posted, but dismissDialog checks isShowing, so closing
        // a dialog the user already closed does nothing.
        handler.postDelayed(dismissTask, 2000);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isSuccess) {
                    finish();
                    // When the user closes the success dialog first, the pending auto-close is
                    // dropped.
                    handler.removeCallbacks(dismissTask);
                }
            }
        });

    }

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
     * Checks run in a fixed order and only the first failure is reported, e.g. a missing user
     * photo is toasted even when the phone number is also wrong; the user photo is always
     * required, the others depend on settings and the checked types.
     */
    private void validateAndSubmit() {
        String name = userName.getText().toString();
        String phone = userPhone.getText().toString();
        SettingInfo settingInfo = SettingInfo.findOne();
        if (StringUtils.isEmpty(photoPath)) {
            Toast.makeText(this, getString(R.string.no_pic), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(name)) {

            Toast.makeText(this, getString(R.string.no_name), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {

            Toast.makeText(this, getString(R.string.no_phone), Toast.LENGTH_SHORT).show();
        } else if (!AppUtils.isValidPhone(phone)) {

            Toast.makeText(this, getString(R.string.input_legal_phone), Toast.LENGTH_SHORT).show();
        } else if (!(paoTui.isChecked() || daiJia.isChecked() ||
                zhuanChe.isChecked() || freight.isChecked() || zhuanxian.isChecked())) {

            Toast.makeText(this, getString(R.string.no_business_type), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(idCardPath) && settingInfo.employApplyImgNessesary) {

            Toast.makeText(this, getString(R.string.no_card), Toast.LENGTH_SHORT).show();

        } else if ((zhuanChe.isChecked() || freight.isChecked() || zhuanxian.isChecked()) && ((StringUtils.isEmpty
                (drivingLicensePath) || StringUtils.isEmpty(carPhotoPath)) && settingInfo.employApplyImgNessesary)) {

            Toast.makeText(this, getString(R.string.no_license), Toast.LENGTH_SHORT).show();

        } else if ((StringUtils.isEmpty(drivingLicensePath) && settingInfo.employApplyImgNessesary)
                && daiJia.isChecked()) {

            Toast.makeText(this, getString(R.string.no_license), Toast.LENGTH_SHORT).show();
        } else if (!boxAgreement.isChecked()) {

            Toast.makeText(this, getString(R.string.not_agree_agreement), Toast.LENGTH_SHORT).show();
        } else if (selectedCompany == null) {
            ToastUtils.show(this, "请选择您要注册的公司");

        } else if (!ageValid) {

            ToastUtils.show(this, "年龄不符合规定");

        } else if (!drivingAgeValid) {

            ToastUtils.show(this, "驾龄不符合规定");

        } else {

            // Checked types are joined in the fixed order daijia, zhuanche, paotui, freight,
            // zhuanxian, with a comma only after a prior entry, e.g. zhuanche and freight give
            // "zhuanche,freight"; the earlier check guarantees at least one entry.
            StringBuilder builder = new StringBuilder();

            if (daiJia.isChecked()) builder.append("daijia");
            if (zhuanChe.isChecked())

                if (StringUtils.isNotEmpty(builder.toString()))
                    builder.append(",zhuanche");
                else
                    builder.append("zhuanche");
            if (paoTui.isChecked())
                if (StringUtils.isNotEmpty(builder.toString()))
                    builder.append(",paotui");
                else
                    builder.append("paotui");
            if (freight.isChecked())
                if (StringUtils.isNotEmpty(builder.toString()))
                    builder.append(",freight");
                else
                    builder.append("freight");
            if (zhuanxian.isChecked())
                if (StringUtils.isNotEmpty(builder.toString()))
                    builder.append(",zhuanxian");
                else
                    builder.append("zhuanxian");
            String jobType = builder.toString();
            // licenseDateMillis is only set by picking a licence date, which drivingAgeValid has
            // already required; it holds 0 for years before 1970.
            submitApply(name, phone, etNum.getText().toString(),
                    photoPath, idCardPath, drivingLicensePath, carPhotoPath, jobType, selectedCompany.id, licenseDateMillis);
        }
    }
    //参数检查结束

    private void setListeners() {
        // The activity handles both type check changes and image slot taps; the agreement checkbox
        // gets no listener and is read only at submit.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns another result code, so the slot, its path and its markers
        // stay as they were.
        if (resultCode == RESULT_OK) {
            // 88: 图片选择的请求码
            if (requestCode == 88) {
                // Only the first path is used because maxSelectCount limits the picker to one
                // image.
                List<String> resultList = (ArrayList<String>) data.getSerializableExtra("outputList");
                if (resultList != null && resultList.size() > 0) {
                    // All slots share request code 88, so pendingImageView is the only thing that
                    // tells which slot the result belongs to.
                    switch (pendingImageView.getId()) {
                        case R.id.register_pic://上传人像
                            photoPath = resultList.get(0);
                            // The user photo slot has no prompt or marker to hide; only the path
                            // and the preview change.
                            Glide.with(this)
                                    .load(resultList.get(0))
                                    .centerCrop()
                                    .dontAnimate()
                                    .placeholder(R.color.color_f6)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(userPic);
                            break;
                        case R.id.id_card://身份证
                            idCardPath = resultList.get(0);
                            // The prompt and the marker are hidden once the slot holds a picture
                            // and nothing shows them again, so picking a new image only replaces
                            // the path and preview.
                            idCardTv.setVisibility(View.INVISIBLE);
                            idCardMust.setVisibility(View.INVISIBLE);

                            Glide.with(this)
                                    .load(resultList.get(0))
                                    .centerCrop()
                                    .dontAnimate()
                                    .placeholder(R.color.color_f6)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(idCard);
                            break;
                        case R.id.driving_license://驾驶证
                            drivingLicensePath = resultList.get(0);
                            driving_tv.setVisibility(View.INVISIBLE);
                            licenseMust.setVisibility(View.INVISIBLE);

                            Glide.with(this)
                                    .load(resultList.get(0))
                                    .centerCrop()
                                    .dontAnimate()
                                    .placeholder(R.color.color_f6)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(drivingLicense);
                            break;
                        case R.id.car://行驶证
                            carPhotoPath = resultList.get(0);
                            carTv.setVisibility(View.INVISIBLE);
                            carMust.setVisibility(View.INVISIBLE);

                            Glide.with(this)
                                    .load(resultList.get(0))
                                    .centerCrop()
                                    .dontAnimate()
                                    .placeholder(R.color.color_f6)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(carIv);
                            break;
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Keeps drivingLayout visible while any of daijia, zhuanche, freight or zhuanxian is
        // checked, and carLayout while any of zhuanche, freight or zhuanxian is; paotui needs
        // neither, so checking it only recolours its label.
        int id = button.getId();

        if (isChecked) {
            button.setTextColor(getResources().getColor(R.color.orange));
            switch (id) {
                case R.id.register_daijia:
                    drivingLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.register_zhuanche:
                    drivingLayout.setVisibility(View.VISIBLE);
                    carLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.register_freight:
                    drivingLayout.setVisibility(View.VISIBLE);
                    carLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.register_zhuanxian:
                    drivingLayout.setVisibility(View.VISIBLE);
                    carLayout.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            button.setTextColor(getResources().getColor(R.color.black));
            switch (id) {
                // Unchecking works out visibility from the other boxes instead of hiding at once,
                // e.g. unchecking zhuanche while daijia stays checked keeps the licence slot and
                // hides the car slot.
                case R.id.register_daijia:
                    if (!zhuanChe.isChecked() && !freight.isChecked() && !zhuanxian.isChecked())
                        drivingLayout.setVisibility(View.GONE);
                    else drivingLayout.setVisibility(View.VISIBLE);

                    break;
                case R.id.register_zhuanche:
                    if (daiJia.isChecked() || freight.isChecked() || zhuanxian.isChecked()) {
                        drivingLayout.setVisibility(View.VISIBLE);
                    } else {
                        drivingLayout.setVisibility(View.GONE);
                    }

                    if (freight.isChecked() || zhuanxian.isChecked())
                    {
                        carLayout.setVisibility(View.VISIBLE);
                    } else {
                        carLayout.setVisibility(View.GONE);

                    }
                    break;
                case R.id.register_freight:
                    if (daiJia.isChecked() || zhuanChe.isChecked() || zhuanxian.isChecked()) {
                        drivingLayout.setVisibility(View.VISIBLE);
                    } else {
                        drivingLayout.setVisibility(View.GONE);
                    }

                    if (zhuanChe.isChecked() || zhuanxian.isChecked()) {
                        carLayout.setVisibility(View.VISIBLE);
                    } else {
                        carLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.register_zhuanxian:

                    if (daiJia.isChecked() || freight.isChecked() || zhuanChe.isChecked()) {
                        drivingLayout.setVisibility(View.VISIBLE);
                    } else {
                        drivingLayout.setVisibility(View.GONE);
                    }

                    if (freight.isChecked() || zhuanChe.isChecked()) {
                        carLayout.setVisibility(View.VISIBLE);
                    } else {
                        carLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Each slot marks itself pending, then opens the picker with its own cropRatio while the
        // other options stay shared; the order matters because the result is matched against the
        // pending slot.
        switch (v.getId()) {
            case R.id.register_pic://上传人像
                pendingImageView = userPic;
                cropRatio = 11;
                AlbumDirectoryActivity.startPhoto(this, maxSelectCount, cropRatio, cropAspectX,
                        cropAspectY, compressImage, circleCrop, freeCrop, showCamera);
                break;
            case R.id.id_card://身份证
                pendingImageView = idCard;
                cropRatio = 32;
                AlbumDirectoryActivity.startPhoto(this, maxSelectCount, cropRatio, cropAspectX,
                        cropAspectY, compressImage, circleCrop, freeCrop, showCamera);
                break;
            case R.id.driving_license://驾驶证
                pendingImageView = drivingLicense;
                cropRatio = 169;
                AlbumDirectoryActivity.startPhoto(this, maxSelectCount, cropRatio, cropAspectX,
                        cropAspectY, compressImage, circleCrop, freeCrop, showCamera);
                break;
            case R.id.car://行驶证
                pendingImageView = carIv;
                cropRatio = 169;
                AlbumDirectoryActivity.startPhoto(this, maxSelectCount, cropRatio, cropAspectX,
                        cropAspectY, compressImage, circleCrop, freeCrop, showCamera);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 提交审核
     *
     * @param realName          姓名
     * @param phone             手机号
     * @param introducer        推荐人
     * @param photoFilePath     头像
     * @param idCardFilePath    身份证照片路径
     * @param licenseFilePath   驾驶证照片路径
     * @param travelFilePath    行驶证照片路径
     * @param jobType           业务类型
     * @param companyId         机构
     * @param licenseMillisTime 证件时间毫秒数
     */
    private void submitApply(final String realName, String phone, String introducer,
                             String photoFilePath, String idCardFilePath, String licenseFilePath,
                             String travelFilePath, String jobType, Long companyId, Long licenseMillisTime) {
        LogUtils.debug("asdc", realName + phone + jobType);
        // The loading view stays up until either callback dismisses it.
        showLoading(false);
        ApiService apiService = ErrorMessages.createService(ApiService.class);
        // Parts stay null for images not chosen; the licence is also left out unless a type
        // needing it is present, and the vehicle photo unless zhuanche, freight or zhuanxian is,
        // e.g. a leftover licence path with jobType "paotui" is not sent.
        MultipartBody.Part photoPart = null, idCardPhotoPart = null, licensePart = null, travelPart = null;

        if (StringUtils.isNotEmpty(photoFilePath)) {

            RequestBody requestPhoto = RequestBody.create(MediaType.parse("image/png"), new File(photoFilePath));
            photoPart = MultipartBody.Part.createFormData("photoFile", "photoFile.png", requestPhoto);
        }
        if (StringUtils.isNotEmpty(idCardFilePath)) {

            RequestBody requestIdCard = RequestBody.create(MediaType.parse("image/png"), new File
                    (idCardFilePath));
            idCardPhotoPart = MultipartBody.Part.createFormData("idCardPhotoFile", "idCardPhotoFile.png", requestIdCard);
        }
        if (StringUtils.isNotEmpty(licenseFilePath) && (jobType.contains("zhuanche") || jobType.contains("freight") || jobType.contains("daijia") || jobType
                .contains("zhuanxian"))) {
            RequestBody requestLicense = RequestBody.create(MediaType.parse("image/png"), new File
                    (licenseFilePath));
            licensePart = MultipartBody.Part.createFormData("licenseFile", "licenseFile.png", requestLicense);
        }
        if (StringUtils.isNotEmpty(travelFilePath) && (jobType.contains("zhuanche") || jobType.contains("freight") || jobType.contains("zhuanxian"))) {
            RequestBody requestTravel = RequestBody.create(MediaType.parse("image/png"), new File
                    (travelFilePath));
            travelPart = MultipartBody.Part.createFormData("travelFile", "travelFile.png", requestTravel);
        }
        // Text fields travel as form-data parts next to the optional image parts; companyId and
        // the licence time are sent as decimal strings, e.g. company id 3 becomes "3".
        Call<NormalBody> call = apiService.employApply(
                MultipartBody.Part.createFormData("realName", realName),
                MultipartBody.Part.createFormData("phone", phone),
                MultipartBody.Part.createFormData("introducer", introducer),
                photoPart, idCardPhotoPart, licensePart, travelPart,
                MultipartBody.Part.createFormData("jobType", jobType),
                MultipartBody.Part.createFormData("companyId", String.valueOf(companyId)),
                MultipartBody.Part.createFormData("licenseTime", String.valueOf(licenseMillisTime)), null);

        // enqueue runs the request off the main thread and delivers both callbacks on the main
        // thread, so they can update views directly.
        call.enqueue(new Callback<NormalBody>() {

            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {


                dismissLoading();
                // Any HTTP status other than 200 goes through onFailure, which ignores its
                // arguments and gives the same network-error toast and failure dialog.
                if (response.code() != 200) {
                    onFailure(null, null);
                } else {
                    NormalBody normalBody = response.body();
                    com.baidu.android.common.logging.Log.e("code", "" + normalBody.code);
                    // Code 0 means the application was accepted: the success dialog then finishes
                    // the activity when it closes, while any other code shows the failure dialog
                    // and the message ErrorMessages maps to that code.
                    if (normalBody.code == 0) {

                        showResultDialog(true);
                    } else {
                        showResultDialog(false);
                        ToastUtils.show(RegisterActivityRetrofit.this, ErrorMessages.getMessage
                                (RegisterActivityRetrofit.this, normalBody.code));
                    }

                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {

                com.baidu.android.common.logging.Log.e("code", "-100");
                ToastUtils.show(RegisterActivityRetrofit.this, ErrorMessages.getMessage
                        (RegisterActivityRetrofit.this, ErrorMessages.NETWORK_ERROR));
                dismissLoading();
                showResultDialog(false);
            }
        });
    }

    /**
     * 显示日期选择对话框
     *
     * @param isbirthday 是否是出生日期，或者是驾驶证获取时间
     * @param view       显示所选日期的控件
     */
    private void showDatePicker(final boolean isbirthday, final TextView view) {
        // The limits come from the selected company, so with none selected the tap does nothing.
        if (selectedCompany != null) {
            // Years count as 365 days and months as 30, e.g. a minimum age of 18 becomes 6570 days
            // and a minimum of 12 driving months becomes 360 days.
            final long yearLong = 365 * 24 * 60 * 60 * 1000L;
            final long monthLong = 30 * 24 * 60 * 60 * 1000L;
            final long minAgeTime = selectedCompany.employMinAge * yearLong;
            final long maxAgeTime = selectedCompany.employMaxAge * yearLong;
            final long minDrivingTime = monthLong * selectedCompany.drivingMinAge;
            // maxAgeNow is the latest birth date that still meets the minimum age and
            // minDrivingTimeNow the latest licence date that meets the minimum driving months; the
            // picker opens on that date and is capped there as its maximum.
            final long maxAgeNow = System.currentTimeMillis() - minAgeTime;
            final long minDrivingTimeNow = System.currentTimeMillis() - minDrivingTime;
            Date date = new Date(isbirthday ? maxAgeNow : minDrivingTimeNow);
            final Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTime(date);
            datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view1, int year, int monthOfYear, int dayOfMonth) {
                    // The picker's month is 0-based, so one is added, and month and day are
                    // zero-padded, e.g. year 1990, monthOfYear 2, day 5 gives "1990-03-05".
                    String date = year + "-" + (monthOfYear + 1 > 9 ? 1 + monthOfYear : "0" + (monthOfYear + 1)) + "-" + (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth);
                    view.setText(date);
                    // The calendar is reused: it is reset to now so the pre-1970 branch can read
                    // today's year, month and day.
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    long webTime;
                    // For years before 1970 the elapsed time is counted in days from year, month
                    // and day with 365-day years and 30-day months, then turned into milliseconds.
                    if (year < 1970) {
                        int currentWebYear = calendar.get(Calendar.YEAR) - 1;
                        int currentWebMonth = calendar.get(Calendar.MONTH);
                        int currentWebDay = calendar.get(Calendar.DAY_OF_MONTH);
                        webTime = ((currentWebYear * 365 + currentWebMonth * 30 + currentWebDay - (
                                (year - 1) * 365 + monthOfYear * 30 + dayOfMonth)) * 24L * 60L * 60L * 1000L);
                    } else {
                        // From 1970 on, elapsed time is now minus the picked day, which keeps the
                        // current time of day.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        webTime = System.currentTimeMillis() - calendar.getTimeInMillis();
                    }
                    if (isbirthday) {
                        // Both bounds are inclusive; a date that is too recent shows the
                        // minimum-age reason and one that is too old shows the maximum-age reason.
                        if (webTime >= minAgeTime && webTime <= maxAgeTime) {
                            ageValid = true;
                            ageIllCon.setVisibility(View.GONE);
                        } else {
                            ageIllCon.setVisibility(View.VISIBLE);
                            ageValid = false;
                            if (webTime < minAgeTime) {
                                ageIllReason.setText("对不起您还未满" + selectedCompany.employMinAge + "岁，不能注册成为司机");
                            } else {
                                ageIllReason.setText("对不起您已超过" + selectedCompany.employMaxAge + "岁了，不能注册成为司机");
                            }
                        }
                    } else {
                        // The licence date is kept in millis for the submit request; any year
                        // before 1970 is stored as 0.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        licenseDateMillis = calendar.getTimeInMillis();
                        if (year < 1970) licenseDateMillis = 0;
                        long nowTime = System.currentTimeMillis();
                        // Too recent a licence date clears drivingAgeValid and shows the company's
                        // minimum in months, e.g. with drivingMinAge 12, fewer than 360 days since
                        // the date fails.
                        if (nowTime - licenseDateMillis < minDrivingTime) {
                            drivingAgeValid = false;
                            drivingAgeIllCon.setVisibility(View.VISIBLE);
                            drivingAgeIllReason.setText("对不起，您驾龄还未满" + selectedCompany.drivingMinAge + "月，不能注册成为司机");
                        } else {
                            drivingAgeValid = true;
                            drivingAgeIllCon.setVisibility(View.GONE);
                        }
                    }
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            /*设置可选的最大日期*/
            datePickerDialog.getDatePicker().setMaxDate(isbirthday ? maxAgeNow : minDrivingTimeNow);
            datePickerDialog.show();
        }
    }

    /**
     * Formats epoch millis as yyyy-MM-dd in the device's default time zone, the same shape
     * onDateSet writes into the date fields.
     */
    public String formatDate(long date) {
        Date dateT = new Date(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(dateT);
    }
}
