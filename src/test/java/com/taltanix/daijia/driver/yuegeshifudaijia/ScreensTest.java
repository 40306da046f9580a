/*
 * Exercises the logged-in driver's other screens (messages, notices, the More grid, settings and
 * update, the QR share page, referrer and rebate lists, reimbursement, same-order drivers and
 * weather) under Robolectric against a local server whose records live in a Store. setUp starts
 * the server and logs in, keeping the DriverInfo so tests can compare the token and share link.
 * Tests usually seed or change Store records first, open the screen through open(), which also
 * lays out the window, then wait with rows() or waitUntil for asynchronous answers before reading
 * views. The paging tests use layoutShort and stopScrollAt to make a list overflow and end a
 * scroll gesture at a chosen row, which is what starts the next page load.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.baidu.location.LocationClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DriverInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.service.LocService;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.ChangeLanguageActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.MessageActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.MoreActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.MyQRCodeActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.MyReferrerActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.NoticeActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.RebateActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.ReimbursedActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.SameOrderDriverActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.SetUpActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.WeatherActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.WebBrowserActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.WorkActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.StubWXAPI;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import app.ui.AppUpdater;
import driverapi.Store;

import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.confirmLatestDialog;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.layout;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.nextStarted;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.tap;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages, notices, more, QR code, referrer, rebate, reimbursement, same-order drivers, settings
 * and weather through their real screens against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Server data; tests seed it with add, change it through find and list, and read it back to
     * check what a screen sent.
     */
    private Store store;
    /**
     * The logged-in driver; its employToken and shareUrl are compared with what the screens send
     * or show.
     */
    private DriverInfo driver;

    @Before
    public void setUp() {
        store = AppTestSupport.startServer();
        driver = AppTestSupport.login();
    }

    /**
     * setup runs create, start and resume; laying out the decor view afterwards gives views real
     * sizes so lists create rows and taps land.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        layout(a.getWindow().getDecorView());
        return a;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits for the list to hold n rows, then lays them out so they can be read and clicked. */
    private static RecyclerView rows(Activity a, int listId, int n) {
        RecyclerView list = (RecyclerView) a.findViewById(listId);
        // The count must equal n exactly, so a list holding more rows than expected also keeps the
        // test waiting.
        AppTestSupport.waitUntil(n + " rows", () -> list.getAdapter().getItemCount() == n);
        // Layout after the wait creates child views for the new rows; getChildAt only reaches rows
        // laid out this way.
        layout(list);
        return list;
    }

    /**
     * Takes alternating keys and values and stores every value as a string; an odd number of
     * arguments throws at pairs[i + 1]. Numbers and booleans are added by the callers afterwards.
     */
    private static JsonObject record(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    @Test
    public void messagesListOpenOneAndMarkAllRead() {
        JsonObject linked = record("title", "新活动", "content", "点开看详情", "url", "http://127.0.0.1:18085/a.html");
        // The notice carries an id, owner, creation time and unread flag so it shows in this
        // driver's list and can be found again by id 9.
        linked.addProperty("id", 9L);
        linked.addProperty("driverId", 1L);
        linked.addProperty("created", System.currentTimeMillis());
        linked.addProperty("hasRead", false);
        store.add("notices", linked);

        MessageActivity a = open(MessageActivity.class);
        // Four rows are expected with this notice added, and row 0 is expected to be this new,
        // unread notice, so its dot shows.
        RecyclerView list = rows(a, R.id.message_recyclerView, 4);
        View first = list.getChildAt(0);
        assertEquals("新活动", text(first, R.id.message_title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_dot).getVisibility());

        // Tapping opens the link with the fixed notice title and also marks the notice read on the
        // server, which the wait below watches.
        tap(first);
        Intent web = nextStarted(a, WebBrowserActivity.class);
        assertEquals("http://127.0.0.1:18085/a.html", web.getStringExtra("url"));
        assertEquals(a.getString(R.string.tongzhi), web.getStringExtra("title"));
        AppTestSupport.waitUntil("notice 9 read", () -> store.first("notices", "id", 9).get("hasRead").getAsBoolean());

        tap(a, R.id.read_all_menu);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Read-all sits in a popup menu, found as the application's latest PopupWindow.
        tap(popup.getContentView().findViewById(R.id.read_all));
        RecyclerView shown = list;
        // The wait passes once no laid-out row shows an unread dot after the list reloads; the
        // store is then checked for every notice.
        AppTestSupport.waitUntil("the list reloaded all read", () -> unreadShown(shown) == 0);
        assertTrue(store.find("notices", n -> !n.get("hasRead").getAsBoolean()).isEmpty());

        // the work screen's count follows
        WorkActivity w = open(WorkActivity.class);
        // The work screen reads the count from the server, so it must show 0 and hide its badge.
        AppTestSupport.waitUntil("count 0", () -> "0".equals(text(w, R.id.work_msg_number)));
        assertEquals(View.GONE, w.findViewById(R.id.work_msg_layout).getVisibility());
    }

    /**
     * Counts only rows that are laid out; layout first so the reloaded data is bound to the views.
     */
    private static int unreadShown(RecyclerView list) {
        layout(list);
        int unread = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.message_dot).getVisibility() == View.VISIBLE) {
                unread++;
            }
        }
        return unread;
    }

    @Test
    public void noticesListAndOpenOne() {
        JsonObject linked = record("title", "服务规范更新", "content", "请查阅", "url", "http://127.0.0.1:18085/rule.html");
        linked.addProperty("id", 7L);
        linked.addProperty("created", System.currentTimeMillis());
        store.add("gonggao", linked);

        NoticeActivity a = open(NoticeActivity.class);
        // Three rows are expected with this notice added; the empty view is hidden once the list
        // has rows.
        RecyclerView list = rows(a, R.id.notice_recyclerView, 3);
        assertEquals(View.GONE, a.findViewById(R.id.empty_con).getVisibility());
        tap(list.getChildAt(0));
        Intent web = nextStarted(a, WebBrowserActivity.class);
        // Unlike messages, a notice opens with its own title.
        assertEquals("服务规范更新", web.getStringExtra("title"));
        assertEquals("http://127.0.0.1:18085/rule.html", web.getStringExtra("url"));
    }

    @Test
    public void moreEntriesOpenTheirScreens() {
        MoreActivity a = open(MoreActivity.class);
        GridView grid = (GridView) a.findViewById(R.id.grid_view);
        // Each entry pairs the label of a grid item with the screen it must start; null means the
        // item starts no screen.
        Object[][] entries = {
                {R.string.more_message, MessageActivity.class},
                {R.string.notice_title, NoticeActivity.class},
                {R.string.more_weather, WeatherActivity.class},
                {R.string.more_setting, SetUpActivity.class},
                {R.string.more_fees, ReimbursedActivity.class},
                {R.string.more_toilet, null},
        };
        for (Object[] entry : entries) {
            String label = a.getString((Integer) entry[0]);
            int position = -1;
            // The item is found by its label, not by a fixed position, so reordering the grid does
            // not break the test; if the label is missing, position stays -1 and the assertion
            // fails.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (label.equals(grid.getAdapter().getItem(i))) {
                    position = i;
                }
            }
            assertTrue(label, position >= 0);
            // Clicks with a real item view from the adapter, as a touch on the grid would.
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
            // getNextStartedActivity consumes the started intent, so each entry sees only the
            // screen its own click started.
            Intent next = shadowOf(a).getNextStartedActivity();
            if (entry[1] == null) {
                assertNull(label, next);
            } else {
                assertEquals(label, ((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            }
            // The reimbursement screen needs the driver's employToken passed in its intent.
            if (entry[1] == ReimbursedActivity.class) {
                assertEquals(driver.employToken, next.getStringExtra("employToken"));
            }
        }
    }

    @Test
    public void settingsSwitchesLanguageAndUpdate() {
        SetUpActivity a = open(SetUpActivity.class);
        assertEquals("1.0", text(a, R.id.version_name));
        tap(a, R.id.voice_switch);
        tap(a, R.id.shake_switch);
        // Lets the preference writes finish; getBoolean defaults to true, so reading false shows
        // the switch stored its value.
        AppTestSupport.idle();
        assertFalse(AppConfig.getInstance().getPrefs().getBoolean("voice", true));
        assertFalse(AppConfig.getInstance().getPrefs().getBoolean("shake", true));

        tap(a, R.id.change_language);
        // The language screen is built from the intent the settings screen started.
        ChangeLanguageActivity c = open(ChangeLanguageActivity.class, nextStarted(a, ChangeLanguageActivity.class));
        tap(c, R.id.language_zh_tw);
        // Choosing Traditional Chinese stores choice 3; the default of 1 would show that nothing
        // was written.
        assertEquals(3, AppConfig.getInstance().getPrefs().getInt("user_choice_language", 1));
        // The new locale is applied to the application's resources.
        assertEquals(Locale.TAIWAN, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
        assertTrue(c.isFinishing());

        // the server offers 1.1 (versionCode 2) over the installed 1.0
        tap(a, R.id.check_update);
        AppTestSupport.waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Confirming the update dialog queues the download with DownloadManager and keeps its id
        // under APK_DOWNLOAD_ID; the default of 0 would find no request.
        confirmLatestDialog();
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = AppConfig.getInstance().getPrefs().getLong("APK_DOWNLOAD_ID", 0);
        assertEquals("http://127.0.0.1:18085/driver/api/rest/v4/apk/driver-1.1.apk",
                shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        assertTrue(AppUpdater.progressDialog.isShowing());

        // the download completes: the receiver offers the install and closes the dialog
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppTestSupport.idle();
        // On completion the receiver starts the installer for the APK, closes the progress dialog
        // and drops the stored download id.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(AppUpdater.progressDialog.isShowing());
        assertFalse(AppConfig.getInstance().getPrefs().contains("APK_DOWNLOAD_ID"));
    }

    @Test
    public void updateCheckWithNothingNewSaysSo() {
        // Removing the second app version leaves the server nothing newer to offer, so the check
        // ends in the already-latest toast and no update dialog.
        store.list("appVersions").remove(1);
        SetUpActivity a = open(SetUpActivity.class);
        tap(a, R.id.check_update);
        AppTestSupport.waitUntil("toast", () -> a.getString(R.string.already_latest_version).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void qrCodeOfTheShareLinkAndSharing() throws Exception {
        MyQRCodeActivity a = open(MyQRCodeActivity.class);
        ImageView qr = (ImageView) a.findViewById(R.id.QR_img);
        AppTestSupport.waitUntil("QR image", () -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bmp = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        // Copies the QR image's pixels row by row, with the image width as stride, into the int
        // array RGBLuminanceSource expects.
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // ZXing binarizes and decodes the image back to text, which must be the driver's share
        // link.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
        assertEquals(driver.shareUrl, decoded);
        assertEquals(store.settings().get("showContent").getAsString(), text(a, R.id.share_courage));

        // Clears earlier sends so that get(0) is the request from this tap.
        StubWXAPI.clearSentRequests();
        tap(a, R.id.share_weixin);
        SendMessageToWX.Req req = (SendMessageToWX.Req) StubWXAPI.getSentRequests().get(0);
        // WXSceneSession shares to a chat, not to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(driver.shareUrl, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The share must carry a non-empty thumbnail image.
        assertTrue(req.message.thumbData.length > 0);

        tap(a, R.id.share_QQ);
        assertEquals("qq", Tencent.getLastShareTarget());
        assertEquals(driver.shareUrl, Tencent.getLastShareParams().getString("targetUrl"));
        // The QQ share takes its title from the server settings' shareTitle.
        assertEquals(store.settings().get("shareTitle").getAsString(), Tencent.getLastShareParams().getString("title"));
    }

    /** Lays the list out 300 px high, so that ten rows overflow it. */
    private static void layoutShort(RecyclerView list) {
        // Exact specs of 1080 by 300 px, so a list of ten rows is taller than its view and can
        // scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
    }

    /** Shows the list's row at the position and ends a scroll gesture there. */
    private static void stopScrollAt(RecyclerView list, int position) {
        // scrollToPosition takes effect only at the next layout, which layoutShort forces.
        list.scrollToPosition(position);
        layoutShort(list);
        // A one-pixel smooth scroll moves the list into the settling state and stopScroll returns
        // it to idle; that change to idle is what the screen reacts to when it checks for the
        // bottom.
        list.smoothScrollBy(0, 1);
        list.stopScroll();
    }

    @Test
    public void noticesLoadTheNextPageAtTheBottomOneAtATime() throws InterruptedException {
        // Creation times fall by 1 ms per notice, so the order is fixed; with two notices already
        // stored the list holds 25, shown ten per page.
        for (int i = 0; i < 23; i++) {                                   // 25 in all
            JsonObject g = record("title", "公告" + i, "content", "请查阅", "url", "");
            g.addProperty("id", 100L + i);
            g.addProperty("created", 1600000000000L - i);
            store.add("gonggao", g);
        }
        NoticeActivity a = open(NoticeActivity.class);
        RecyclerView list = rows(a, R.id.notice_recyclerView, 10);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.notice_refreshLayout);
        stopScrollAt(list, 0);
        // Stopping at the top must not start a load.
        assertFalse(refresh.isRefreshing());                             // not at the bottom
        stopScrollAt(list, 9);
        assertTrue(refresh.isRefreshing());
        // Stopping at the bottom again while page 1 loads must not start a second request.
        stopScrollAt(list, 9);                                           // page 1 still loading
        AppTestSupport.waitUntil("page 1", () -> !refresh.isRefreshing());
        // The pause and idle give a duplicate request time to land; exactly 20 rows shows only one
        // page was added.
        Thread.sleep(300);
        AppTestSupport.idle();
        assertEquals(20, list.getAdapter().getItemCount());
        stopScrollAt(list, 19);
        // Row 19 is the end of the second page; the last page brings the list to 25.
        rows(a, R.id.notice_recyclerView, 25);
        AppTestSupport.waitUntil("page 2", () -> !refresh.isRefreshing());
        stopScrollAt(list, 24);
        // No load starts past the last row.
        assertFalse(refresh.isRefreshing());                             // no page past the end
    }

    @Test
    public void aReferrerPageThatFailedIsAskedForAgain() {
        for (int i = 0; i < 23; i++) {                                   // 25 in all
            // Suffixes 10 to 32 give every referral a distinct eleven-digit phone.
            JsonObject r = record("name", "司机" + i, "phone", "139000001" + (10 + i));
            r.addProperty("id", 100L + i);
            r.addProperty("introducerId", 1L);
            r.addProperty("created", 1600000000000L - i);
            store.add("referrals", r);
        }
        MyReferrerActivity a = open(MyReferrerActivity.class);
        RecyclerView list = rows(a, R.id.referrer_recyclerView, 10);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.referrer_refreshLayout);
        // The API base is read from the preferences, falling back to the string resource, so it
        // can be bent and restored.
        String base = AppConfig.getInstance().getPrefs().getString("api_base_url", a.getString(R.string.api_base_url));
        // Appending "gone/" to the base makes the next page request fail.
        AppConfig.getInstance().getPrefs().edit().putString("api_base_url", base + "gone/").apply();
        stopScrollAt(list, 9);                                           // page 1 answers 404
        AppTestSupport.waitUntil("the failure", () -> !refresh.isRefreshing());
        AppConfig.getInstance().getPrefs().edit().putString("api_base_url", base).apply();
        // Stopping at row 9 again must request page 1 again, so a failed page is not counted as
        // loaded; the list then reaches 20 rows.
        stopScrollAt(list, 9);
        rows(a, R.id.referrer_recyclerView, 20);
    }

    @Test
    public void referrerAndRebateLists() {
        MyReferrerActivity r = open(MyReferrerActivity.class);
        RecyclerView list = rows(r, R.id.referrer_recyclerView, 2);
        // The count header shows two referrals, and the first row's name comes from the server
        // data.
        assertEquals("2", text(r, R.id.referrer_number));
        assertEquals("赵明", text(list.getChildAt(0), R.id.referrer_name));

        RebateActivity b = open(RebateActivity.class);
        list = rows(b, R.id.rebate_recyclerView, 2);
        // The rebate total and the first row's memo are read from the server's records.
        assertEquals("35.5", text(b, R.id.rebate_number));
        assertEquals("推荐司机赵明本月流水返利", text(list.getChildAt(0), R.id.rebate_memo));
    }

    /**
     * Opens the claim form for order 1002 with the driver's token, fills amount and reason and
     * taps submit; the returned screen is then asserted on.
     */
    private ReimbursedActivity reimburse(String money, String reason) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReimbursedActivity.class);
        intent.putExtra("employToken", driver.employToken);
        intent.putExtra("orderId", 1002L);
        intent.putExtra("orderType", "daijia");
        ReimbursedActivity a = open(ReimbursedActivity.class, intent);
        ((EditText) a.findViewById(R.id.reimbursed_money)).setText(money);
        ((EditText) a.findViewById(R.id.reimbursed_reason)).setText(reason);
        tap(a, R.id.register_submit);
        return a;
    }

    @Test
    public void reimbursementIsSent() {
        Locale locale = Locale.getDefault();
        // A German default locale writes decimals with a comma; the dot-typed amount must still be
        // read correctly.
        Locale.setDefault(Locale.GERMANY);                               // a comma as decimal separator
        try {
            ReimbursedActivity a = reimburse("120.56", "代驾途中停车费");
            AppTestSupport.waitUntil("claim stored and form closed", () -> store.list("reimbursements").size() == 1 && a.isFinishing());
            JsonObject claim = store.list("reimbursements").get(0).getAsJsonObject();
            // 120.56 is stored as 120.6, the amount rounded to one decimal place.
            assertEquals(120.6, claim.get("money").getAsDouble(), 0.001);
            assertEquals("代驾途中停车费", claim.get("reason").getAsString());
            assertEquals(1002L, claim.get("orderId").getAsLong());
            assertEquals(a.getString(R.string.err_ok), ShadowToast.getTextOfLatestToast());
        } finally {
            // The default locale is JVM-wide; restoring it keeps later tests from running in
            // German.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void reimbursementFormRules() {
        // 201 copies of one character, one more than the 200 the form allows.
        String longReason = new String(new char[201]).replace('\0', '费');
        // Each case gives an amount, a reason and the message expected: no amount, a lone dot, an
        // amount over the limit, an empty reason, and a reason that is too long.
        Object[][] cases = {
                {"", "停车费", R.string.input_money},
                {".", "停车费", R.string.input_money},
                {"100000.5", "停车费", R.string.max_100000},
                {"50", "", R.string.reimbursed_reason},
                {"50", longReason, R.string.max_200},
        };
        for (Object[] c : cases) {
            ReimbursedActivity a = reimburse((String) c[0], (String) c[1]);
            assertEquals(a.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
            // A refused claim leaves the form open, and none of the cases reaches the store.
            assertFalse(a.isFinishing());
        }
        assertEquals(0, store.list("reimbursements").size());
    }

    private SameOrderDriverActivity sameOrder(long orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SameOrderDriverActivity.class);
        intent.putExtra("orderId", orderId);
        SameOrderDriverActivity a = open(SameOrderDriverActivity.class, intent);
        // The refresh indicator stopping means the server's answer has been handled, whatever it
        // was.
        AppTestSupport.waitUntil("answer", () -> !((SwipeRefreshLayout) a.findViewById(R.id.driver_refreshLayout)).isRefreshing());
        return a;
    }

    @Test
    public void sameOrderDriversOfAnOrder() {
        SameOrderDriverActivity a = sameOrder(1002L);
        RecyclerView list = rows(a, R.id.driver_recyclerView, 1);
        assertEquals("李卫东", text(list.getChildAt(0), R.id.same_driver_name));
        assertEquals("13800000002", text(list.getChildAt(0), R.id.same_driver_phone));
        // With a driver in the list, the no-same-order banner stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.no_same_order).getVisibility());
    }

    @Test
    public void sameOrderDriversNoneOrNotTheDriversOrder() {
        // Order 1001 has no other drivers and shows the banner; order 0 gets the missing-order
        // message and no banner, so an error is told apart from an empty list.
        assertEquals(View.VISIBLE, sameOrder(1001L).findViewById(R.id.no_same_order).getVisibility());
        SameOrderDriverActivity a = sameOrder(0L);
        assertEquals(a.getString(R.string.err_order_not_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.no_same_order).getVisibility());
    }

    @Test
    public void weatherOfTheLocatedCity() {
        // Clears the set location and writes the city under stub_city, so the location service
        // started next reports that city.
        LocationClient.clearStubLocation();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("stub_city", "杭州市").apply();
        // Creating the service and sending the start-location command makes it locate, and idle
        // lets the city reach the preferences before the weather screen opens.
        Robolectric.buildService(LocService.class, new Intent(LocService.ACTION_START_LOCATION)).create().startCommand(0, 1);
        AppTestSupport.idle();
        WeatherActivity a = open(WeatherActivity.class);
        // A non-empty city text means the weather answer has been shown.
        AppTestSupport.waitUntil("weather", () -> text(a, R.id.weather_city).length() > 0);
        assertEquals("杭州", text(a, R.id.weather_city));
        assertEquals("28°", text(a, R.id.today_temperature));
        assertEquals("晴", text(a, R.id.today_type));
        assertEquals("19°/27°", text(a, R.id.tomorrow_temperature));
        assertEquals("阴", text(a, R.id.tomorrow_type));
        // The icon chosen for today's condition is checked by the drawable resource it was made
        // from.
        assertEquals(R.mipmap.icon_sunshine, shadowOf(((ImageView) a.findViewById(R.id.today_pic)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void weatherOfOneDayBelowZeroAndAnswersThatCannotBeRead() {
        // Writing the city straight into the preferences skips locating.
        AppConfig.getInstance().getPrefs().edit().putString("city", "成都").apply();
        JsonArray forecast = store.find("weather", w -> w.get("city").getAsString().equals("成都")).get(0).getAsJsonArray("forecast");
        // Removing tomorrow's entry leaves a one-day forecast, so tomorrow's temperature is shown
        // empty.
        forecast.remove(1);
        // A below-zero high must keep its minus sign when turned into the shown temperature.
        forecast.get(0).getAsJsonObject().addProperty("high", "高温 -3℃");
        WeatherActivity a = open(WeatherActivity.class);
        // The loading dialog closing marks the end of each load, whether it succeeded or not.
        AppTestSupport.waitUntil("weather", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("成都", text(a, R.id.weather_city));
        assertEquals("-3°", text(a, R.id.today_temperature));
        assertEquals("", text(a, R.id.tomorrow_temperature));

        // Replacing the forecast list with a plain string gives an answer the screen cannot read;
        // the test only needs the load to end.
        store.find("weather", w -> w.get("city").getAsString().equals("成都")).get(0).addProperty("forecast", "晴");
        open(WeatherActivity.class);
        AppTestSupport.waitUntil("the unreadable answer", () -> !ShadowDialog.getLatestDialog().isShowing());

        String url = AppConfig.getInstance().getPrefs().getString("weather_url", a.getString(R.string.weather_url));
        // Swapping the path segment makes the weather request answer 404, and the dialog must
        // still close.
        AppConfig.getInstance().getPrefs().edit().putString("weather_url", url.replace("weather_mini", "no_weather")).apply();
        open(WeatherActivity.class);
        AppTestSupport.waitUntil("the 404 answer", () -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
