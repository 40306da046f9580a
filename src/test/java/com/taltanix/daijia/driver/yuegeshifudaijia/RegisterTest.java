/*
 * Drives the app's three driver-registration screens (RegisterActivityRetrofit, the MVP
 * RegisterActivity and RegisterActivityCropPhotoBySys) under Robolectric against a local server
 * whose records live in a Store. Each test fills the form as a user would, then checks both what
 * the server stored under "employApplies" and what the screen shows. setUp starts the server,
 * saves the server's settings locally so the screens see companies and the picture rule, and
 * writes a small blue PNG that the album and gallery steps hand back. The helpers read dialogs and
 * popups as "latest", so each one must run right after the tap that opens them.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.picture.ui.AlbumDirectoryActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.camera.Camera2Activity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.register.RegisterActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.LoginActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.RegisterActivityCropPhotoBySys;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.RegisterActivityRetrofit;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.WebBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;


import driverapi.Store;

import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.confirmLatestDialog;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.nextStarted;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.tap;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three register screens: filled in and sent as a new driver would, and the form's rules.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

    /**
     * Server data for this test, read through list("employApplies") to see what a screen sent;
     * setUp replaces it for every test.
     */
    private Store store;
    /**
     * PNG written in setUp; assertStored compares its byte length with the stored licence file
     * size to show the picked file went out unchanged.
     */
    private File picture;

    @Before
    public void setUp() throws IOException {
        store = AppTestSupport.startServer();
        // the settings (companies, services, picture rule) the server sent at an earlier log-in
        new Gson().fromJson(store.settings(), SettingInfo.class).save();
        // The pictures directory may not exist yet in the sandbox; without mkdirs the
        // FileOutputStream below would throw FileNotFoundException.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        picture = new File(dir, "me.png");
        // A 120 by 90 image filled with one colour gives a real, non-empty file; PNG is lossless,
        // so the quality argument of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // try-with-resources closes the stream before any test runs, so picture.length() reports
        // the complete file.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * setChecked only notifies listeners when the state changes, so ticking a box that is already
     * checked does nothing.
     */
    private static void tick(Activity a, int id) {
        ((CheckBox) a.findViewById(id)).setChecked(true);
    }

    /** Taps the slot and picks the picture in the album stand-in. */
    private static void pickPhoto(Activity a, int slot) {
        tap(a, slot);
        // getNextStartedActivityForResult consumes the request the tap started, so each call
        // handles only its own slot; a tap that starts nothing leaves null here and fails.
        pickInAlbum(a, shadowOf(a).getNextStartedActivityForResult().intent);
    }

    /** Picks the picture in the album stand-in that the request opened; the screen gets it. */
    private static void pickInAlbum(Activity a, Intent request) {
        // The album is built from the screen's own request intent, so it sees the same extras and
        // its result can be matched to that request.
        Activity album = Robolectric.buildActivity(AlbumDirectoryActivity.class, request).setup().get();
        // Walks the album's layout by position: the first child of the content view, then that
        // child's second child, is taken to be the list; a change in the album's layout order
        // breaks this line.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        list.performItemClick(null, 0, 0);
        // Hands the album's result code and data back to the screen against the original request,
        // as a real return from the album would.
        shadowOf(a).receiveResult(request, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
    }

    /** Taps the row that opens the date picker and sets the date there. */
    private static void pickDate(Activity a, int row, int year, int month, int day) {
        tap(a, row);
        // The cast holds only if the tap just opened a DatePickerDialog; any dialog shown later
        // would be picked up instead.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument counts from zero, so 4 is shown as 05 in the birthday field and 0
        // means January.
        picker.updateDate(year, month, day);
        // The date reaches the screen only through the positive button; updateDate alone leaves
        // the field unchanged.
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void chooseCompany(Activity a, int position) {
        tap(a, R.id.company_con);
        // The company list is shown in a PopupWindow, found as the application's latest popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) popup.findViewById(R.id.company_list)).performItemClick(null, position, position);
    }

    /**
     * Waits for both the stored record and the result dialog's close button, since the server can
     * store the record before the dialog appears; closeResult relies on that button being there.
     */
    private JsonObject waitForApplication() {
        AppTestSupport.waitUntil("the stored application", () -> store.list("employApplies").size() == 1
                && ShadowDialog.getLatestDialog().findViewById(R.id.register_close) != null);
        return store.list("employApplies").get(0).getAsJsonObject();
    }

    /** Closes the result dialog; after the success dialog the screen closes too. */
    private static void closeResult(Activity a) {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.register_close));
    }

    /** The common part of the form of the Retrofit and MVP screens, up to the submit tap. */
    private void fillForm(Activity a, int birthdayRow, int licenceRow, boolean paotui) {
        type(a, R.id.register_name, "李明");
        type(a, R.id.register_phone, "13912345678");
        type(a, R.id.register_number, "13800000001");
        // Position 1 is the second company in the list; assertStored expects it to be stored with
        // company id 2.
        chooseCompany(a, 1);
        assertEquals("城北出行服务有限公司", text(a, R.id.company_name));
        // Year 1990 with month index 4 is asserted below as month 05 in the birthday text.
        pickDate(a, birthdayRow, 1990, 4, 20);
        pickDate(a, licenceRow, 2010, 2, 1);
        assertEquals("1990-05-20", text(a, R.id.birthday));
        tick(a, R.id.register_daijia);
        if (paotui) {
            tick(a, R.id.register_paotui);
        }
        // Ticking the designated-driving box is what shows the licence area, checked here before
        // the licence photo is picked.
        assertEquals(View.VISIBLE, a.findViewById(R.id.driving_layout).getVisibility());
        pickPhoto(a, R.id.register_pic);
        pickPhoto(a, R.id.id_card);
        pickPhoto(a, R.id.driving_license);
        // Once a picture fills the ID card slot its hint text is hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.id_card_tv).getVisibility());
        tick(a, R.id.register_agreement);
    }

    /**
     * Checks the fields common to the Retrofit and MVP screens; exactly three files are expected,
     * one for each photo picked in fillForm.
     */
    private void assertStored(JsonObject apply, String jobType) {
        assertEquals("李明", apply.get("realName").getAsString());
        assertEquals("13912345678", apply.get("phone").getAsString());
        assertEquals("13800000001", apply.get("introducer").getAsString());
        assertEquals(jobType, apply.get("jobType").getAsString());
        assertEquals(2, apply.get("companyId").getAsLong());
        assertEquals(picture.length(), apply.getAsJsonObject("files").getAsJsonObject("licenseFile").get("size").getAsLong());
        assertEquals(3, apply.getAsJsonObject("files").size());
    }

    @Test
    public void retrofitScreenFromLoginSendsTheApplication() {
        // a fresh install: nobody has logged in, no settings stored; the login screen fetches them
        db.DbManager.getInstance().getDatabase().delete("t_settinginfo", null, null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppTestSupport.waitUntil("the settings", () -> SettingInfo.findOne().id != 0);
        tap(login, R.id.login_register);
        // The register screen is built from the very intent the login screen started, so any
        // extras it passed reach it.
        Intent started = shadowOf(login).getNextStartedActivity();
        RegisterActivityRetrofit a = Robolectric.buildActivity(RegisterActivityRetrofit.class, started).setup().get();

        tap(a, R.id.to_appointment);
        Intent agreement = nextStarted(a, WebBrowserActivity.class);
        // The agreement page URL is expected to carry the location as query parameters.
        assertTrue(agreement.getStringExtra("url").contains("/agreement?longitude="));

        // The Retrofit screen opens its date pickers from the birthday_con and jiazheng_day_con
        // rows; paotui true makes jobType "daijia,paotui".
        fillForm(a, R.id.birthday_con, R.id.jiazheng_day_con, true);
        tap(a, R.id.register_submit);
        JsonObject apply = waitForApplication();
        assertStored(apply, "daijia,paotui");
        long licenceTime = apply.get("licenseTime").getAsLong();
        // The window is 600,000,000 ms wide, about 6.9 days, so the check holds whatever the time
        // zone or time of day the licence date is turned into.
        assertTrue(licenceTime > 1267000000000L && licenceTime < 1267600000000L); // 2010-03-01
        closeResult(a);
        assertTrue(a.isFinishing());

        // a login afterwards stores the driver's own settings (driver 2: daijia only)
        ((EditText) login.findViewById(R.id.login_et_account)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_et_password)).setText("654321");
        // Login goes through only with the agreement box ticked.
        tick(login, R.id.checkbox_agreement);
        tap(login, R.id.login_button);
        AppTestSupport.waitUntil("the login", login::isFinishing);
        // The second driver's own settings replace the ones fetched before login, and that driver
        // offers only designated driving, so zhuanche reads false.
        assertFalse(SettingInfo.findOne().zhuanche);
    }

    @Test
    public void retrofitScreenRules() {
        RegisterActivityRetrofit a = Robolectric.buildActivity(RegisterActivityRetrofit.class).setup().get();
        // no photo, then no name: the code's message, nothing sent
        type(a, R.id.register_name, "李明");
        // With a name but no photo the photo message comes first, so the photo check runs before
        // the name check.
        tap(a, R.id.register_submit);
        assertEquals(a.getString(R.string.no_pic), ShadowToast.getTextOfLatestToast());
        pickPhoto(a, R.id.register_pic);
        type(a, R.id.register_name, "");
        tap(a, R.id.register_submit);
        assertEquals(a.getString(R.string.no_name), ShadowToast.getTextOfLatestToast());

        // older than the company's 60 years
        type(a, R.id.register_name, "李明");
        type(a, R.id.register_phone, "13800000001");
        tick(a, R.id.register_daijia);
        pickPhoto(a, R.id.id_card);
        pickPhoto(a, R.id.driving_license);
        tick(a, R.id.register_agreement);
        // The licence date is set before the birthday so that only the age can make the form fail.
        pickDate(a, R.id.jiazheng_day_con, 2010, 2, 1);
        pickDate(a, R.id.birthday_con, 1950, 0, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.age_illegal_con).getVisibility());
        assertEquals("对不起您已超过60岁了，不能注册成为司机", text(a, R.id.age_illegal_reason));
        tap(a, R.id.register_submit);
        assertEquals("年龄不符合规定", ShadowToast.getTextOfLatestToast());
        // Lets any request the tap might have sent reach the store before the count of zero is
        // checked.
        AppTestSupport.idle();
        assertEquals(0, store.list("employApplies").size());

        // a fitting age goes out; the server refuses a phone that already has an account
        pickDate(a, R.id.birthday_con, 1980, 0, 1);
        assertEquals(View.GONE, a.findViewById(R.id.age_illegal_con).getVisibility());
        tap(a, R.id.register_submit);
        // The refusal text is whatever ErrorMessages gives for code -5, so the test does not
        // depend on its wording.
        String refused = util.ErrorMessages.getMessage(a, -5);
        AppTestSupport.waitUntil("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        closeResult(a);
        // After a refusal, closing the dialog leaves the screen open; only the success dialog
        // closes the screen too.
        assertFalse(a.isFinishing());
        assertEquals(0, store.list("employApplies").size());
    }

    @Test
    public void mvpScreenSendsTheApplication() {
        // The MVP and crop screens take the position from the "lat" and "lng" extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("lat", 30.27).putExtra("lng", 120.16);
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // The MVP screen opens its date pickers from the birthday and jiazheng_day views
        // themselves.
        fillForm(a, R.id.birthday, R.id.jiazheng_day, true);
        RecyclerView ptTypes = a.findViewById(R.id.pt_detail_recycler);
        // The errand sub-types load asynchronously once errands are ticked; three are expected
        // from the server.
        AppTestSupport.waitUntil("the errand sub-types", () -> ptTypes.getAdapter().getItemCount() == 3);
        tap(a, R.id.submit);
        // Errands without a chosen sub-type are refused locally with please_pt_detail, and nothing
        // reaches the store.
        assertEquals(a.getString(R.string.please_pt_detail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.list("employApplies").size());
        // The RecyclerView only creates child views after measure and layout; 1080 by 200 px is
        // room for the sub-type rows.
        ptTypes.measure(0, 0);
        ptTypes.layout(0, 0, 1080, 200);
        // The second sub-type is chosen; it is stored below as detailJobType "22".
        tap(ptTypes.getChildAt(1).findViewById(R.id.pt_type_name));
        tap(a, R.id.submit);
        JsonObject apply = waitForApplication();
        assertStored(apply, "daijia,paotui");
        assertEquals("22", apply.get("detailJobType").getAsString());
        closeResult(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void mvpScreenTakesThePictureWhenRecreatedWhileTheAlbumIsOpen() {
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        tap(screen.get(), R.id.id_card);
        // The request is captured before recreate, which swaps in a new activity; screen.get()
        // then returns the new one.
        Intent request = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        screen.recreate(); // the phone is turned meanwhile
        // The result goes to the recreated screen, which must still fill the ID card slot that the
        // old instance asked for.
        pickInAlbum(screen.get(), request);
        assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.id_card_tv).getVisibility());
    }

    @Test
    public void cropPhotoScreenSendsTheApplication() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivityCropPhotoBySys.class)
                .putExtra("lat", 30.27).putExtra("lng", 120.16);
        RegisterActivityCropPhotoBySys a = Robolectric.buildActivity(RegisterActivityCropPhotoBySys.class, intent).setup().get();
        type(a, R.id.register_name, "李明");
        type(a, R.id.register_phone, "13912345678");
        tick(a, R.id.register_daijia);
        // Ticking the special-car box makes jobType "daijia,zhuanche", with no errands.
        tick(a, R.id.register_zhuanche);

        // portrait: the system gallery, then the system crop
        tap(a, R.id.register_pic);
        // Confirming the source dialog chooses the gallery, which must start an ACTION_PICK
        // request.
        confirmLatestDialog();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery answers with a file URI to the PNG from setUp, which starts the system crop
        // request that follows.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries the cropped image as a Bitmap in the "data" extra rather than as
        // a file.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888)));

        // ID card, licence and vehicle: the document camera
        for (int slot : new int[]{R.id.id_card, R.id.driving_license, R.id.car}) {
            tap(a, slot);
            // The negative button of the source dialog chooses the document camera for this slot.
            tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
            ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
            Activity shot = Robolectric.buildActivity(Camera2Activity.class, camera.intent).setup().get();
            // Taking the shot sets the camera screen's result, which is then handed back to the
            // register screen.
            tap(shot, R.id.camera_take);
            shadowOf(a).receiveResult(camera.intent, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
        }
        assertEquals(View.INVISIBLE, a.findViewById(R.id.car_tv).getVisibility());
        tick(a, R.id.register_agreement);
        tap(a, R.id.register_submit);

        JsonObject apply = waitForApplication();
        assertEquals("daijia,zhuanche", apply.get("jobType").getAsString());
        // Four files are expected: portrait, ID card, licence and vehicle.
        assertEquals(4, apply.getAsJsonObject("files").size());
        // This screen is never given a company, so no companyId is sent.
        assertFalse(apply.has("companyId"));
        closeResult(a);
        assertTrue(a.isFinishing());
    }
}
