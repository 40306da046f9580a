/*
 * Collects a driver's registration details and hands them to RegisterPresenter.register once every
 * check passes. The details are a photo, name and phone, the chosen business types, optional
 * document photos, a company, a birth date and a driving-start date. onCreate binds the views and
 * calls initData, which creates the presenter, loads the company list and per-type switches from
 * SettingInfo, and hides switched-off types. Tapping an image stores it in tempView before the
 * presenter opens the picker, and onActivityResult then uses tempView's id to route the cropped
 * path into one of four path fields. pickDate sets ageQualified and drivingAgeQualified, which
 * validateAndSubmit checks along with the paths and checkboxes; choosing another company clears
 * both flags. The presenter answers through showResultDialog, showPtTypes and showToast.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.register;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.android.common.logging.Log;
import com.taltanix.daijia.driver.yuegeshifudaijia.AppConfig;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.RegisterCompanyInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCAndPTType;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.BaseActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.WebBrowserActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.CompanyPopup;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.register.RegisterContract.RegisterView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import base.BasePresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import adapter.PtTypeAdapter;

import util.StringUtils;
import util.ToastUtils;
import util.AppUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the RegisterView for the presenter and as the single click and checked-change listener
 * for the widgets wired in bindListeners, so both callbacks dispatch on view ids.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RegisterView {


    /**
     * Label whose text gets a red asterisk in initData to mark the business type as required.
     */
    @Bind(R.id.type)
    TextView type;
    @Bind(R.id.id_card_tv)
    TextView idCardTv;
    @Bind(R.id.car_tv)
    TextView carTv;
    @Bind(R.id.driving_license_tv)
    TextView driving_tv;


    /**
     * Read as free text at submit and passed to register as num, with no check of its own.
     */
    @Bind(R.id.register_number)
    EditText etNum;

    /**
     * Each business checkbox adds one token to the comma-joined types string in validateAndSubmit
     * and drives layout visibility in onCheckedChanged.
     */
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

    @Bind(R.id.register_name)
    EditText userName;
    @Bind(R.id.register_phone)
    EditText userPhone;
    @Bind(R.id.company_name)
    TextView companyNameTxt;

    @Bind(R.id.id_card)
    ImageView idCard;
    @Bind(R.id.car)
    ImageView carIv;
    @Bind(R.id.driving_license)
    ImageView drivingLicense;

    @Bind(R.id.photo_upload)
    TextView photoMust;
    /**
     * These three labels read as required or optional depending on employApplyImgNessesary, and
     * each is hidden once its image has been picked.
     */
    @Bind(R.id.idcard_must)
    TextView idCardMust;
    @Bind(R.id.car_upload)
    TextView carMust;
    @Bind(R.id.license_upload)
    TextView licenseMust;
    @Bind(R.id.register_pic)
    ImageView userPic;

    /**
     * Shown only while paotui is checked; the items selected in its adapter become detailTypes at
     * submit.
     */
    @Bind(R.id.pt_detail_recycler)
    RecyclerView ptRecycler;
    @Bind(R.id.company_con)
    RelativeLayout companyCon;
    /**
     * Holds the driving licence image; shown while daijia, zhuanche, freight or zhuanxian is
     * checked.
     */
    @Bind(R.id.driving_layout)
    FrameLayout drivingLayout;
    /**
     * Holds the vehicle photo; shown while zhuanche, freight or zhuanxian is checked.
     */
    @Bind(R.id.register_linear)
    LinearLayout carLayout;

    @Bind(R.id.register_agreement)
    CheckBox boxAgreement;

    /**
     * Each spacer is hidden together with its checkbox, so a disabled type leaves no gap;
     * zhuanxian has no spacer.
     */
    @Bind(R.id.space_0)
    Space space0;
    @Bind(R.id.space_1)
    Space space1;
    @Bind(R.id.space_2)
    Space space2;
    @Bind(R.id.space_3)
    Space space3;
    @Bind(R.id.birthday)
    TextView birthday;
    @Bind(R.id.jiazheng_day)
    TextView jiazhengDay;
    /**
     * Shown with a reason text when the picked birth date falls outside the selected company's age
     * range.
     */
    @Bind(R.id.age_illegal_con)
    LinearLayout ageIllCon;
    @Bind(R.id.age_illegal_reason)
    TextView ageIllReason;
    @Bind(R.id.driving_age_illegal_con)
    LinearLayout drivingAgeIllCon;
    @Bind(R.id.driving_age_illegal_reason)
    TextView drivingAgeIllReason;

    /**
     * Cropped image paths, empty until the picker returns. userPicPath is always required; the
     * other three are required only as validateAndSubmit decides from the flag and the checked
     * types.
     */
    private String userPicPath;
    private String idCardPath;
    private String licensePath;
    private String carPath;
    /**
     * Created in initData; null before that runs.
     */
    private RegisterPresenter presenter;
    private PtTypeAdapter ptTypeAdapter;
    /**
     * The image view tapped last. Its id is saved in onSaveInstanceState and looked up again in
     * onCreate, so a picker result still finds its target after the activity is recreated.
     */
    private ImageView tempView;
    /**
     * Taken from the intent extras, and 0.0 when absent; used only to build the agreement page
     * address.
     */
    private double lat;
    private double lng;
    /**
     * Parsed from SettingInfo.companysStr; the first entry is preselected in initData.
     */
    List<RegisterCompanyInfo> companies;
    RegisterCompanyInfo selectedCompany;
    /**
     * Replaced on every pickDate call.
     */
    DatePickerDialog datePickerDialog;
    /**
     * Epoch millis of the picked driving-start date, set to 0 for years before 1970; sent to
     * register.
     */
    private long drivingTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding has to run before initData, which touches the bound views at once.
        ButterKnife.bind(this);
        // A saved state exists only after recreation; the stored view id is resolved against the
        // freshly bound layout.
        if (savedInstanceState != null) {
            tempView = findViewById(savedInstanceState.getInt("tempView"));
        }
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the id can be stored in a Bundle, so the view is found again by id when the
        // activity is recreated.
        super.onSaveInstanceState(outState);
        if (tempView != null) {
            outState.putInt("tempView", tempView.getId());
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return presenter;
    }

    @Override
    public void initData() {

        presenter = new RegisterPresenter(this, this);
        SettingInfo settingInfo = SettingInfo.findOne();
        companies = AppUtils.parseList(settingInfo.companysStr, RegisterCompanyInfo.class);
        // With a null or empty list nothing is selected, so pickDate returns early and submit
        // stops at the company check.
        if (companies != null && companies.size() != 0) {
            selectedCompany = companies.get(0);
            companyNameTxt.setText(companies.get(0).name);
        }

        //设置类型输入框提示为必填
        String nameStr = getString(R.string.register_name);
        // Colours the first "*" in the hint red. If the asterisk sits at index 0, the span covers
        // [0, 1).
        SpannableStringBuilder name = new SpannableStringBuilder(nameStr);
        int startInd = nameStr.indexOf("*");
        int endInd = startInd + "*".length();
        name.setSpan(new ForegroundColorSpan(Color.RED), startInd, endInd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);   //必填项必须为红色
        userName.setHint(name);
        String phoneStr = getString(R.string.register_phone);
        SpannableStringBuilder phone = new SpannableStringBuilder(phoneStr);
        startInd = phoneStr.indexOf("*");
        phone.setSpan(new ForegroundColorSpan(Color.RED), startInd, startInd + "*".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);   //必填项必须为红色
        userPhone.setHint(phone);
        String typeStr = getString(R.string.register_type);
        SpannableStringBuilder typeBuilder = new SpannableStringBuilder(typeStr);
        startInd = typeStr.indexOf("*");
        typeBuilder.setSpan(new ForegroundColorSpan(Color.RED), startInd, startInd + "*".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);   //必填项必须为红色
        type.setText(typeBuilder);
        // The fields start at 0.0, so a missing extra leaves them at zero.
        lat = getIntent().getDoubleExtra("lat", lat);
        lng = getIntent().getDoubleExtra("lng", lng);

        SettingInfo info = SettingInfo.findOne();
        bindListeners();

        // Each disabled business type hides its checkbox and its spacer, so it can never be
        // checked and never adds to types.
        if (!info.daijia) {
            daiJia.setVisibility(View.GONE);
            space0.setVisibility(View.GONE);
        }
        if (!info.zhuanche) {
            zhuanChe.setVisibility(View.GONE);
            space1.setVisibility(View.GONE);
        }
        if (!info.paotui) {
            paoTui.setVisibility(View.GONE);
            space2.setVisibility(View.GONE);
        }
        if (!info.freight) {
            freight.setVisibility(View.GONE);
            space3.setVisibility(View.GONE);
        }
        if (!info.zhuanxian) {
            zhuanxian.setVisibility(View.GONE);
        }

        // This only sets the label text; validateAndSubmit reads the same flag again to decide
        // whether the document photos are required.
        if (info.employApplyImgNessesary) {
            idCardMust.setText(getString(R.string.must_choice));
            carMust.setText(getString(R.string.must_choice));
            licenseMust.setText(getString(R.string.must_choice));
        } else {
            idCardMust.setText(getString(R.string.not_must_choice));
            carMust.setText(getString(R.string.not_must_choice));
            licenseMust.setText(getString(R.string.not_must_choice));
        }

        // Stays empty until the presenter delivers items through showPtTypes.
        ptTypeAdapter = new PtTypeAdapter(this);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        ptRecycler.setLayoutManager(llm);
        ptRecycler.setAdapter(ptTypeAdapter);
    }

    @Override
    public void showResultDialog(boolean success) {

        View view;
        if (success) {
            view = View.inflate(RegisterActivity.this, R.layout.register_dialog, null);
        } else {
            view = View.inflate(RegisterActivity.this, R.layout.register_dialog_fail, null);
        }
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomDialog)
                .setView(view).create();
        dialog.show();
        view.findViewById(R.id.register_close).setOnClickListener(v -> dialog.cancel());//点关闭直接取消

        Runnable dismissDialog = () -> dismissDialog(dialog);
        handler.postDelayed(dismissDialog, 2000);
        dialog.setOnDismissListener(dialogInterface -> {
            if (success) { //注册成功关闭当前activity
                finish();
                handler.removeCallbacks(dismissDialog);
            }
        });
    }

    /**
     * Created during construction on the main thread, so posted runnables run there.
     */
    Handler handler = new Handler();

    @Override
    public void dismissDialog(AlertDialog dialog) {
        runOnUiThread(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void validateAndSubmit() {

        String name = userName.getText().toString();
        String phone = userPhone.getText().toString();
        SettingInfo info = SettingInfo.findOne();
        if (StringUtils.isEmpty(userPicPath)) {
            showToast(getString(R.string.no_pic));
        } else if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.no_name));
        } else if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.no_phone));
        } else if (!AppUtils.isValidPhone(phone)) {
            showToast(getString(R.string.input_legal_phone));
        } else if (!paoTui.isChecked() && !daiJia.isChecked() && !zhuanChe.isChecked() && !freight.isChecked() && !zhuanxian.isChecked()) {
            showToast(getString(R.string.no_business_type));
        } else if (StringUtils.isEmpty(idCardPath) && info.employApplyImgNessesary) {
            showToast(getString(R.string.no_card));
        } else if ((zhuanChe.isChecked() || freight.isChecked() || zhuanxian.isChecked()) && (StringUtils.isEmpty(licensePath) || StringUtils.isEmpty(carPath)) && info.employApplyImgNessesary) {
            showToast(getString(R.string.no_license));
        } else if (daiJia.isChecked() && StringUtils.isEmpty(licensePath) && info.employApplyImgNessesary) {
            showToast(getString(R.string.no_license));
        } else if (!boxAgreement.isChecked()) {
            showToast(getString(R.string.not_agree_agreement));
        } else if (selectedCompany == null) {
            ToastUtils.show(this, getString(R.string.please_company));
        } else if (!ageQualified) {
            ToastUtils.show(this, getString(R.string.ill_age));
        } else if (!drivingAgeQualified) {
            ToastUtils.show(this, getString(R.string.ill_drive_age));
        } else {
            // Joins the checked types in the fixed order daijia, zhuanche, paotui, freight,
            // zhuanxian; for example zhuanche and freight give "zhuanche,freight".
            StringBuilder sb = new StringBuilder();
            if (daiJia.isChecked()) {
                sb.append("daijia");
            }
            if (zhuanChe.isChecked()) {
                if (StringUtils.isNotEmpty(sb.toString())) {
                    sb.append(",zhuanche");
                } else {
                    sb.append("zhuanche");
                }
            }
            if (paoTui.isChecked()) {
                if (StringUtils.isNotEmpty(sb.toString())) {
                    sb.append(",paotui");
                } else {
                    sb.append("paotui");
                }
            }
            if (freight.isChecked()) {
                if (StringUtils.isNotEmpty(sb.toString())) {
                    sb.append(",freight");
                } else {
                    sb.append("freight");
                }
            }
            if (zhuanxian.isChecked()) {
                if (StringUtils.isNotEmpty(sb.toString())) {
                    sb.append(",zhuanxian");
                } else {
                    sb.append("zhuanxian");
                }
            }
            String types = sb.toString();
            String num = etNum.getText().toString();
            String detailTypes = "";
            // Collects the ids of the selected sub-types, each followed by a comma, then strips
            // the last comma; ids 3 and 7 give "3,7," and then "3,7". If none is selected, a toast
            // is shown and register is never called.
            if (types.contains("paotui")) {
                List<ZCAndPTType> selected = ptTypeAdapter.getSelected();
                for (ZCAndPTType pt : selected) {
                    detailTypes = pt.isSelected ? detailTypes + (pt.id + ",") : detailTypes;
                }
                if (StringUtils.isEmpty(detailTypes)) {
                    ToastUtils.show(this, getString(R.string.please_pt_detail));
                    return;
                } else {
                    detailTypes = detailTypes.substring(0, detailTypes.length() - 1);
                }
            }
            Log.e("detailJobType", detailTypes);
            // selectedCompany is non-null here because of the earlier check, and drivingTime comes
            // from a date that passed the driving-age check.
            presenter.register(name, phone, num, userPicPath, idCardPath, licensePath, carPath, types, selectedCompany.id, drivingTime, detailTypes);

        }
    }

    @Override
    public void bindListeners() {
        daiJia.setOnCheckedChangeListener(this);  //设置可点击选择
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
    public void showPtTypes(List<ZCAndPTType> ptTypes) {
        // Fills the sub-type list that validateAndSubmit reads when paotui is checked.
        ptTypeAdapter.setData(ptTypes);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { //图片选择器回调
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    if (result != null && result.size() > 0) {
                        String path = result.get(0).getCutPath();//裁剪后路径

                        // tempView was set in onClick just before the picker opened (and is
                        // restored when the screen was recreated meanwhile). It decides which
                        // path field and which preview receive the image.
                        switch (tempView.getId()) {
                            // Each case stores the path, hides the placeholder text and the
                            // required/optional label, and loads a centre-cropped preview. The
                            // photo case has no labels to hide.
                            case R.id.id_card://身份证
                                idCardPath = path;
                                idCardTv.setVisibility(View.INVISIBLE);
                                idCardMust.setVisibility(View.INVISIBLE);
                                Glide.with(this)
                                        .load(path)
                                        .centerCrop().placeholder(R.color.color_f6).diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(idCard);
                                break;
                            case R.id.driving_license://行驶证
                                licensePath = path;
                                driving_tv.setVisibility(View.INVISIBLE);
                                licenseMust.setVisibility(View.INVISIBLE);
                                Glide.with(this)
                                        .load(path)
                                        .centerCrop().placeholder(R.color.color_f6).diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(drivingLicense);
                                break;

                            case R.id.car://车辆照片
                                carPath = path;
                                carTv.setVisibility(View.INVISIBLE);
                                carMust.setVisibility(View.INVISIBLE);
                                Glide.with(this)
                                        .load(path)
                                        .centerCrop().placeholder(R.color.color_f6).diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(carIv);
                                break;

                            case R.id.register_pic: //司机照片
                                userPicPath = path;
                                Glide.with(this)
                                        .load(path)
                                        .centerCrop().placeholder(R.color.color_f6).diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(userPic);
                                break;
                        }
                    }
                    break;
            }
        }
        // Called for every result, handled or not, so the base class still sees it.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Visibility rules: drivingLayout is shown while any of daijia, zhuanche, freight or
        // zhuanxian is checked. carLayout is shown while any of zhuanche, freight or zhuanxian is
        // checked. ptRecycler follows paotui alone.
        int id = compoundButton.getId();
        if (isChecked) {
            compoundButton.setTextColor(getResources().getColor(R.color.orange));
            switch (id) {
                case R.id.register_daijia:
                    drivingLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.register_zhuanche:
                    carLayout.setVisibility(View.VISIBLE);
                    drivingLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.register_paotui:
                    ptRecycler.setVisibility(View.VISIBLE);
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
            compoundButton.setTextColor(getResources().getColor(R.color.black));
            switch (id) {
                case R.id.register_daijia:
                    if (!zhuanChe.isChecked() && !freight.isChecked() && !zhuanxian.isChecked()) {
                        drivingLayout.setVisibility(View.GONE);
                    } else {
                        drivingLayout.setVisibility(View.VISIBLE);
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
                case R.id.register_zhuanche:
                    if (daiJia.isChecked() || freight.isChecked() || zhuanxian.isChecked()) {
                        drivingLayout.setVisibility(View.VISIBLE);
                    } else {
                        drivingLayout.setVisibility(View.GONE);
                    }
                    if (freight.isChecked() || zhuanxian.isChecked()) {
                        carLayout.setVisibility(View.VISIBLE);
                    } else {
                        carLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.register_paotui:
                    ptRecycler.setVisibility(View.GONE);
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
            }

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.id_card:
                tempView = idCard;
                presenter.openPicker(3, 2);
                break;
            case R.id.register_pic:
                tempView = userPic;
                presenter.openPicker(1, 1);
                break;
            case R.id.driving_license:
                tempView = drivingLicense;
                presenter.openPicker(16, 9);
                break;
            case R.id.car:
                tempView = carIv;
                presenter.openPicker(16, 9);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.birthday)
    void setBirthday() {
        pickDate(true, birthday);
    }

    @OnClick(R.id.jiazheng_day)
    void setJiazhengDay() {
        pickDate(false, jiazhengDay);
    }

    @OnClick(R.id.appoint_protol)
    void toAppoint() {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("title", getString(R.string.fuwuxieyi));
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.example/driver/api/rest/v4/agreement?");
        if (StringUtils.isNotEmpty("")) {
            sb.append("acKey=&");
        }
        sb.append("longitude=" + lng + "&latitude=" + lat);
        if (AppConfig.getInstance().getPrefs().getBoolean("isLogin", false)) {
            sb.append("&employToken=" + DriverApp.getInstance().getDriverInfo().employToken);
        }
        intent.putExtra("url", sb.toString());
        startActivity(intent);
    }

    @OnClick(R.id.company_con)
    void choiceCompany() {
        if (companies == null || companies.size() == 0) {
            return;
        }
        CompanyPopup companyPopup = new CompanyPopup(this, companies);
        companyPopup.setItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCompany = companies.get(position);
                companyNameTxt.setText(companies.get(position).name);
                birthday.setText("");
                ageQualified = false;
                ageIllCon.setVisibility(View.GONE);
                jiazhengDay.setText("");
                drivingAgeQualified = false;
                drivingAgeIllCon.setVisibility(View.GONE);
                companyPopup.dismiss();
            }
        });
        companyPopup.showAsDropDown(companyCon);
    }

    @OnClick(R.id.submit)
    void submit() {
        validateAndSubmit();
    }

    /**
     * Both stay false until a date in range is picked, and are reset whenever the company changes.
     */
    private boolean ageQualified = false;
    private boolean drivingAgeQualified = false;

    private void pickDate(boolean isAge, TextView show) {
        // Limits come from the selected company, so without one no dialog opens. Years count as
        // 365 days and months as 30, in milliseconds; the cast to long comes before the
        // multiplication so the product cannot overflow int. An employMinAge of 18 gives 18 ×
        // 31,536,000,000 = 567,648,000,000 ms.
        if (selectedCompany == null) return;
        long minAgeLong = (long) selectedCompany.employMinAge * 365 * 24 * 3600 * 1000;
        long maxAgeLong = (long) selectedCompany.employMaxAge * 365 * 24 * 3600 * 1000;
        long minJiazhengDayLong = (long) selectedCompany.drivingMinAge * 30 * 24 * 3600 * 1000;
        // The latest allowed date is now minus the minimum. It serves both as the dialog's
        // starting date and, below, as its maximum.
        long maxAgeDate = System.currentTimeMillis() - minAgeLong;
        long maxJiazhengDate = System.currentTimeMillis() - minJiazhengDayLong;
        Date date = new Date(isAge ? maxAgeDate : maxJiazhengDate);
        // This calendar is captured by the callback and reused there: first reset to now, then set
        // to the picked date.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        datePickerDialog = new DatePickerDialog(RegisterActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The month arrives zero-based, so it is shifted by one, and single digits are
                // padded; year 1990, month 4, day 7 becomes "1990-05-07".
                String date = year + "-" + ((month + 1) > 9 ? (month + 1) : ("0" + (month + 1))) + "-" + ((dayOfMonth > 9) ? dayOfMonth : ("0" + dayOfMonth));
                show.setText(date);
                calendar.setTimeInMillis(System.currentTimeMillis());
                long dateLong;
                // Before 1970 the elapsed time is approximated in days. The year difference counts
                // 365 days per year, the month difference 30 per month, plus the day difference. A
                // pick ten years, two months and five days back gives 3715 days.
                if (year < 1970) { //时间过于久远
                    int nowYear = calendar.get(calendar.YEAR) - 1;
                    int nowMonth = calendar.get(calendar.MONTH);
                    int nowDate = calendar.get(calendar.DATE);
                    dateLong = (long) (nowDate + nowMonth * 30 + nowYear * 365 - (dayOfMonth + month * 30 + (year - 1) * 365)) * 24 * 60 * 60 * 1000;
                } else {
                    // From 1970 on, the elapsed time is the exact millisecond gap between now and
                    // the picked day, which keeps the current time of day.
                    calendar.set(year, month, dayOfMonth);
                    dateLong = System.currentTimeMillis() - calendar.getTimeInMillis();
                }

                if (isAge) {
                    // Both bounds are inclusive. Less than the minimum means too young, more than
                    // the maximum means too old, and the reason text quotes the company limit.
                    if (dateLong < minAgeLong || dateLong > maxAgeLong) {//不满足条件
                        ageIllCon.setVisibility(View.VISIBLE);
                        ageQualified = false;
                        if (dateLong < minAgeLong) {
                            ageIllReason.setText("对不起您还未满" + selectedCompany.employMinAge + "岁，不能注册成为司机");
                        } else {
                            ageIllReason.setText("对不起您已超过" + selectedCompany.employMaxAge + "岁了，不能注册成为司机");
                        }
                    } else {
                        ageQualified = true;
                        ageIllCon.setVisibility(View.GONE);
                    }
                } else {//驾龄
                    // Stores the picked day as epoch millis. A pre-1970 pick stores 0, so
                    // drivingAge equals the current epoch millis. Only the minimum is checked
                    // here.
                    calendar.set(year, month, dayOfMonth);
                    drivingTime = calendar.getTimeInMillis();
                    if (year < 1970) {
                        drivingTime = 0;
                    }
                    long drivingAge = System.currentTimeMillis() - drivingTime;
                    if (drivingAge < minJiazhengDayLong) {
                        drivingAgeQualified = false;
                        drivingAgeIllCon.setVisibility(View.VISIBLE);
                        drivingAgeIllReason.setText("对不起，您驾龄还未满" + selectedCompany.drivingMinAge + "月，不能注册成为司机");
                    } else {
                        drivingAgeQualified = true;
                        drivingAgeIllCon.setVisibility(View.GONE);
                    }

                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Caps the selectable date at the latest allowed day, so a date inside the minimum can't
        // be chosen; the maximum age is enforced only in the callback.
        datePickerDialog.getDatePicker().setMaxDate(isAge ? maxAgeDate : maxJiazhengDate);
        datePickerDialog.show();
    }

}
