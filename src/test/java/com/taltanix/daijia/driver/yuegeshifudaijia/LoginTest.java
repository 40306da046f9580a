/*
 * Exercises start-up and the login screen against the stub server. It covers which screen launches
 * and what the application starts when already logged in. It also covers how the login button, the
 * agreement box and the remember option behave, and what a good or wrong password leaves in
 * preferences, in DriverApp and on the server. Each test starts a fresh server and clears the stub
 * location. Login answers arrive asynchronously, so the helpers wait for the next screen instead
 * of asserting at once.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.baidu.location.LocationClient;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DriverInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.service.UploadService;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.LoginActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.WebBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import cn.jpush.android.api.JPushInterface;
import driverapi.Store;
import util.ErrorMessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up and the login screen against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private DriverApp app;
    private Store store;

    @Before
    public void setUp() {
        store = AppTestSupport.startServer();
        app = (DriverApp) RuntimeEnvironment.getApplication();
        // Clears any stub location an earlier test set;
        // agreementLinkOpensTheBrowserWithThePosition sets its own.
        LocationClient.clearStubLocation();
    }

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static EditText account(LoginActivity a) {
        return (EditText) a.findViewById(R.id.login_et_account);
    }

    private static EditText password(LoginActivity a) {
        return (EditText) a.findViewById(R.id.login_et_password);
    }

    private static Button button(LoginActivity a) {
        return (Button) a.findViewById(R.id.login_button);
    }

    /**
     * Fills both fields and sets both boxes before clicking, so every case goes through the same
     * button press.
     */
    private static void submit(LoginActivity a, String acc, String pwd, boolean agree, boolean remember) {
        account(a).setText(acc);
        password(a).setText(pwd);
        ((CheckBox) a.findViewById(R.id.checkbox_agreement)).setChecked(agree);
        ((CheckBox) a.findViewById(R.id.checkbox_remember)).setChecked(remember);
        button(a).performClick();
    }

    private static Intent waitForNextScreen(LoginActivity a) {
        // Waits for two things together: a started activity and the login screen finishing. Either
        // one alone could be seen too early.
        AppTestSupport.waitUntil("the next screen", () -> shadowOf(a).peekNextStartedActivity() != null && a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void appStartsOnTheLoginScreen() {
        assertSame(app, DriverApp.getInstance());
        assertTrue(JPushInterface.isInitialized());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // LoginActivity is the launch target, and with empty fields its button starts disabled.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertFalse(button(a).isEnabled());
        // not logged in: no location service at start-up
        assertNull(shadowOf(app).getNextStartedService());

        // logged in: the next start locates the driver at once, in the chosen language (3, 繁中)
        AppConfig.getInstance().getPrefs().edit().putBoolean("isLogin", true).putInt("user_choice_language", 3).apply();
        // onCreate is called again directly to replay start-up with isLogin and the language set.
        app.onCreate();
        assertEquals(Locale.TAIWAN, app.getResources().getConfiguration().locale);
        Intent location = shadowOf(app).getNextStartedService();
        // Start-up must start the location service with this action and with "application" as the
        // from extra.
        assertEquals("com.taltanix.daijia.driver.yuegeshifudaijia.location.ACTION_START_LOCATION", location.getAction());
        assertEquals("application", location.getStringExtra("from"));
    }

    @Test
    public void loginStoresTheDriverAndOpensTheWorkScreen() {
        LoginActivity a = start();
        submit(a, AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD, true, false);

        // Success opens WorkActivity, sets isLogin and stores the driver. The stored token must
        // map back to the same driver on the server.
        Intent next = waitForNextScreen(a);
        assertEquals("com.taltanix.daijia.driver.yuegeshifudaijia.view.WorkActivity", next.getComponent().getClassName());
        assertTrue(AppConfig.getInstance().getPrefs().getBoolean("isLogin", false));
        assertEquals(AppTestSupport.DRIVER_ID, app.getDriverId());
        DriverInfo driver = app.getDriverInfo();
        assertEquals("张建国", driver.name);
        assertEquals("daijia,zhuanche,paotui,freight,zhuanxian", driver.driverJobType);
        // the stored token is the one the server issued to this driver
        assertEquals(AppTestSupport.DRIVER_ID, store.driverByToken(driver.employToken).get("id").getAsLong());
        // After this login the server's driver record holds deviceType "3".
        assertEquals("3", store.driverById(AppTestSupport.DRIVER_ID).get("deviceType").getAsString());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() {
        LoginActivity a = start();
        submit(a, AppTestSupport.ACCOUNT, "000000", true, false);

        // The toast must be ErrorMessages' text for the server's -3 answer.
        String expected = ErrorMessages.getMessage(app, -3);
        AppTestSupport.waitUntil("the error toast", () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Nothing is kept after the failure: isLogin stays false and the driver id stays 0.
        assertFalse(AppConfig.getInstance().getPrefs().getBoolean("isLogin", false));
        assertEquals(0L, app.getDriverId());
    }

    @Test
    public void loginButtonNeedsBothFields() {
        LoginActivity a = start();
        assertFalse(button(a).isEnabled());
        account(a).setText(AppTestSupport.ACCOUNT);
        assertFalse(button(a).isEnabled());
        password(a).setText(AppTestSupport.PASSWORD);
        assertTrue(button(a).isEnabled());
        account(a).setText("");
        assertFalse(button(a).isEnabled());
    }

    @Test
    public void untickedAgreementOnlyShowsItsToast() {
        LoginActivity a = start();
        submit(a, AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD, false, false);
        // An unticked agreement stops the login before anything is sent, so idling is enough. The
        // driver record gaining no lastLogin shows the server saw no login.
        AppTestSupport.idle();

        assertEquals(app.getString(R.string.tongyixieyi), ShadowToast.getTextOfLatestToast());
        assertFalse(store.driverById(AppTestSupport.DRIVER_ID).has("lastLogin"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rememberedCredentialsFillTheNextLoginScreen() {
        LoginActivity a = start();
        submit(a, AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD, true, true);
        // Only a login with remember ticked fills the next LoginActivity. Both fields are then
        // filled, so its button is enabled at once.
        waitForNextScreen(a);

        LoginActivity b = start();
        assertEquals(AppTestSupport.ACCOUNT, account(b).getText().toString());
        assertEquals(AppTestSupport.PASSWORD, password(b).getText().toString());
        assertTrue(button(b).isEnabled());

        // logging in without "remember" forgets them
        submit(b, AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD, true, false);
        waitForNextScreen(b);
        // After the login without remember, the account field on the next screen is empty again
        // and the button is disabled.
        LoginActivity c = start();
        assertEquals("", account(c).getText().toString());
        assertFalse(button(c).isEnabled());
    }

    @Test
    public void agreementLinkOpensTheBrowserWithThePosition() {
        // Stub position lat 30.5, lng 104.25; the url carries them as longitude first, then
        // latitude.
        LocationClient.setStubLocation(30.5, 104.25, null);
        LoginActivity a = start();
        // Idling lets the stub position reach the screen before the link is clicked.
        AppTestSupport.idle();
        a.findViewById(R.id.text_agreement).performClick();

        Intent next = AppTestSupport.nextStarted(a, WebBrowserActivity.class);
        assertEquals(app.getString(R.string.fuwuxieyi), next.getStringExtra("title"));
        String url = next.getStringExtra("url");
        assertTrue(url, url.endsWith("agreement?longitude=104.25&latitude=30.5"));

        // WebBrowserActivity shows the title extra as its title and loads the url extra unchanged.
        WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.fuwuxieyi), web.getTitle().toString());
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        // logged in: the token goes along, over https only
        AppTestSupport.login();
        AppTestSupport.idle();
        a.findViewById(R.id.text_agreement).performClick();
        String withToken = AppTestSupport.nextStarted(a, WebBrowserActivity.class).getStringExtra("url");
        assertTrue(withToken, withToken.startsWith("https://") && withToken.endsWith("&employToken=" + app.getDriverInfo().employToken));
    }

    @Test
    public void expiredTokenReturnsToLogin() {
        AppTestSupport.login();
        store.reset(); // the server forgets the token
        // Any screen can be in front when the token expires; about:blank keeps the browser from
        // loading a page.
        Intent intent = new Intent(app, WebBrowserActivity.class).putExtra("title", "t").putExtra("url", "about:blank");
        WebBrowserActivity screen = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();

        // the status upload meets the expired token
        Robolectric.buildService(UploadService.class).create().startCommand(0, 1);

        // The expired-token answer must finish the front screen, start LoginActivity and show
        // login_out_date.
        AppTestSupport.waitUntil("the screen to close", screen::isFinishing);
        AppTestSupport.nextStarted(screen, LoginActivity.class);
        assertEquals(app.getString(R.string.login_out_date), ShadowToast.getTextOfLatestToast());
        // getBoolean defaults to true here, so false proves isLogin was actually written as false,
        // not just left absent.
        assertFalse(AppConfig.getInstance().getPrefs().getBoolean("isLogin", true));
    }
}
