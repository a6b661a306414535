/*
 * Walks a user through the account SDK's screens under Robolectric by tapping and typing into
 * views found by resource name. One account server is started for the whole class. Each test opens
 * on the login screen, which ifunSDK opens with a callback that collects results, and starts with
 * the RoleData preferences cleared. Accounts a test needs beforehand are made directly through the
 * request classes with AccountRequestsTest.await. Verification codes are read from the server with
 * codeFor.
 */
package com.velrobex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrobex.account.AccountRequestsTest;
import com.velrobex.account.CodeRequest;
import com.velrobex.account.AccountLoginRequest;
import com.velrobex.account.SignUp;
import com.velrobex.common.GameValue;
import com.velrobex.function.ResourceHelper;
import com.velrobex.ifunSDK;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AccountServer;
import standin.Device;

/** The SDK's screens beside the login screen and the user centre, opened as the SDK opens them. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
    private static AccountServer server;
    /**
     * Counts up across the class so that unique names still differ when nanoTime's last three
     * digits repeat.
     */
    private static int serial;
    private final Device device = new Device();
    /**
     * Holds every result string the SDK hands back through the callback given to open_SDK, oldest
     * first.
     */
    private final List<String> results = new ArrayList<>();
    private Activity game;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The game is running and has opened the SDK's login screen. */
    @Before
    public void openLogin() {
        game = device.launch(new Intent(device.app(), Activity.class));
        // Starts each test with no saved role data, such as the PassWord that changeThePassword
        // reads back.
        game.getSharedPreferences("RoleData", 0).edit().clear().commit();
        ifunSDK.init_SDK(game);
        // results::add collects each result the SDK sends back to the game.
        ifunSDK.open_SDK(game, 1, 1, true, results::add);
        device.settle();
        assertEquals("LoginActivity", screen());
    }

    @After
    public void clearSignIns() {
        device.shutdown();
        // Clears the sign-in users set by bindAGuestToFacebookGoogleAndNaver so they do not carry
        // into later tests.
        for (String s : new String[]{"facebook", "google", "naver"}) System.clearProperty("standin." + s + ".user");
    }

    // ---- a person's hands and eyes -----------------------------------------------------------

    private String screen() {
        // Gives the simple class name of the top activity, which the tests compare with names such
        // as LoginActivity.
        return device.top().getClass().getSimpleName();
    }

    private void tap(String id) {
        device.tap(id);
    }

    private void type(String id, String text) {
        device.type(id, text);
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    private boolean shown(String id) {
        // A view that does not exist counts as not shown instead of throwing.
        return device.find(id) != null && device.find(id).isShown();
    }

    private void select(String id, int position) {
        ((Spinner) device.find(id)).setSelection(position);
        // Settles so that the screen's reaction to the selection has run before the next step.
        device.settle();
    }

    private String str(String name) {
        // Looks up a string by its resource name through the SDK's ResourceHelper, so the expected
        // texts are the SDK's own.
        return game.getString(ResourceHelper.getResourceId(game, "string", name));
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String alertText() {
        return shadowOf(alert()).getMessage().toString();
    }

    // ---- accounts made on the server beforehand ----------------------------------------------

    private static String unique(String prefix) {
        // For example, the third call with nanoTime ending in 482 makes unique("player") give
        // player3482.
        return prefix + (++serial) + System.nanoTime() % 1000;
    }

    private String account() throws Exception {
        String name = unique("player");
        // Signs the name up on the server with password secret1 and type 4, the login type that
        // name accounts show in the user centre.
        AccountRequestsTest.await(h -> new SignUp(game).signUp(4, name, "secret1", h));
        return name;
    }

    /** A phone account under Taiwan's code, the first entry of the phone code list. */
    private String phoneAccount() throws Exception {
        String phone = unique("0912");
        // Requests a code for the phone under 886, then signs up with the code the server issued,
        // using type 2 like the phone accounts in the user centre.
        AccountRequestsTest.await(h -> new CodeRequest(game).send(2, "886", phone, h));
        AccountRequestsTest.await(h -> new SignUp(game).signUpWithCode(2, "886", phone, "secret1",
                server.codeFor("886", phone), h));
        return phone;
    }

    /**
     * Fills the name and password fields and taps the login button, after which the user centre
     * must be on top.
     */
    private void logIn(String name) {
        type("Edit_login001", name);
        type("Edit_login002", "secret1");
        tap("Btn_login_006");
        assertEquals("RoleActivity", screen());
    }

    /** A new guest in the user centre, on the bind screen; returns the guest's loginid. */
    private String guestOnBindScreen() {
        // Btn_login_001 logs in as a new guest, and Btn_Role_007 then opens the bind screen from
        // the user centre.
        tap("Btn_login_001");
        String guest = GameValue.getLoginid();
        tap("Btn_Role_007");
        assertEquals("BindOldAccActivity", screen());
        return guest;
    }

    /** In the user centre as the account the guest was bound to, with the guest's loginid. */
    private void assertBound(String guest, int loginType, String name) {
        // device.screen() is the message shown if the check fails.
        assertEquals(device.screen(), "RoleActivity", screen());
        assertEquals(loginType, GameValue.getLoginType());
        assertEquals(name, text("tView_Role_101"));
        // A bind keeps the guest's loginid instead of taking a new one.
        assertEquals(guest, GameValue.getLoginid());
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void createAnAccountByPhoneAndByName() throws Exception {
        // Btn_login_005 switches to phone mode, so the create screen opens on its phone form.
        tap("Btn_login_005");
        tap("Btn_login_007");
        assertEquals("CreateActivity", screen());
        String phone = unique("0933");
        type("Edit_Create003", phone);
        type("Edit_Create004", "");
        // The first code request sends a code (String_060), and a second tap while the wait runs
        // is refused with String_064. After 60 s of main-looper time a code can be asked for
        // again.
        tap("Btn_Create010");
        assertEquals(str("String_060"), toast());
        tap("Btn_Create010");
        assertEquals(str("String_064"), toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        tap("Btn_Create010");
        assertEquals(str("String_060"), toast());
        // The code is the one the server recorded for this phone under 886.
        type("Edit_Create004", server.codeFor("886", phone));
        tap("Btn_Create002");
        type("Edit_Create005", "secret1");
        type("Edit_Create006", "secret1");
        tap("Btn_Create003");
        assertEquals(device.screen(), "RoleActivity", screen());
        assertEquals(2, GameValue.getLoginType());
        assertEquals(phone, text("tView_Role_101"));

        // Logs out and tries to create the same phone again. Typing into the next field checks the
        // phone and reports it as taken (String_049). A code request for it is then refused with
        // String_104.
        tap("Btn_Role_005");
        tap("Btn_login_005");
        tap("Btn_login_007");
        type("Edit_Create003", phone);
        type("Edit_Create004", "");
        assertEquals(str("String_049"), toast());
        tap("Btn_Create010");
        assertEquals(str("String_104"), toast());
        // create_btn goes back from the create screen to the login screen.
        tap("create_btn");

        String taken = account();
        tap("Btn_login_003");
        tap("Btn_login_007");
        // The name "short" is rejected with String_101 once the next field is typed into, and a
        // name already taken is rejected with String_049.
        type("Edit_Create001", "short");
        type("Edit_Create002", "");
        assertEquals(str("String_101"), toast());
        type("Edit_Create001", taken);
        type("Edit_Create002", "secret1");
        assertEquals(str("String_049"), toast());
        String name = unique("maker");
        type("Edit_Create001", name);
        type("Edit_Create002", "secret1");
        type("Edit_Create007", "secret2");
        // A confirm password that does not match gives String_100. The first tap on cbx_create
        // changes the box so creating stops at an alert (String_139), and the second tap restores
        // it.
        tap("Btn_Create001");
        assertEquals(str("String_100"), toast());
        type("Edit_Create007", "secret1");
        tap("cbx_create");
        tap("Btn_Create001");
        assertEquals(str("String_139"), alertText());
        alert().dismiss();
        tap("cbx_create");
        tap("Btn_Create001");
        assertEquals("RoleActivity", screen());
        assertEquals(4, GameValue.getLoginType());
        assertEquals(name, text("tView_Role_101"));
    }

    @Test
    public void findAPasswordByAccountAndByPhone() throws Exception {
        String name = account();
        String phone = phoneAccount();
        // Without Btn_login_005 the find screen asks by account (String_070), and after it, by
        // phone (String_071).
        tap("Btn_login_008");
        assertEquals("FindPassActivity", screen());
        assertEquals(str("String_070"), text("textView23"));
        type("eText_findpass_001", name);
        tap("Btn_findpass_001");
        // A request by name hides the input layout and shows String_107, and a request by phone
        // shows String_106. Btn_findpass_003 goes back to the login screen.
        assertFalse(shown("layout_findpass_001"));
        assertEquals(str("String_107"), text("tView_findpass_010"));
        tap("Btn_findpass_003");

        tap("Btn_login_005");
        tap("Btn_login_008");
        assertEquals(str("String_071"), text("textView23"));
        type("eText_findpass_003", phone);
        tap("Btn_findpass_002");
        assertTrue(shown("tView_findpass_010"));
        assertEquals(str("String_106"), text("tView_findpass_010"));
        tap("Btn_findpass_003");
        assertEquals("LoginActivity", screen());
    }

    @Test
    public void bindAGuestToANewAccount() {
        String guest = guestOnBindScreen();
        // From the bind screen, Btn_login_007 opens the new-account bind screen, titled
        // String_062.
        tap("Btn_login_007");
        assertEquals("BindNewAccActivity", screen());
        assertEquals(str("String_062"), text("title_create001"));
        String name = unique("binder");
        type("Edit_Create001", name);
        type("Edit_Create002", "secret1");
        type("Edit_Create007", "secret1");
        tap("Btn_Create001");
        assertBound(guest, 4, name);
        // Btn_Role_006 hands the result back to the game, and the last result contains the guest's
        // loginid.
        tap("Btn_Role_006");
        assertTrue(results.get(results.size() - 1).contains(guest));
    }

    @Test
    public void bindAGuestToAnExistingAccountByNameAndByPhone() throws Exception {
        String name = account();
        String phone = phoneAccount();
        String guest = guestOnBindScreen();
        // The bind screen reuses the login form's fields. Binding to a name account gives login
        // type 4, and binding to a phone account gives type 2.
        assertEquals(str("String_067"), text("Text_login001"));
        type("Edit_login001", name);
        type("Edit_login002", "secret1");
        tap("Btn_login_006");
        assertBound(guest, 4, name);

        // Btn_Role_005 logs out so that a fresh guest is made for the phone bind.
        tap("Btn_Role_005");
        guest = guestOnBindScreen();
        tap("Btn_login_005");
        type("Edit_login003", phone);
        type("Edit_login002", "secret1");
        tap("Btn_login_006");
        assertBound(guest, 2, phone);
    }

    @Test
    public void bindAGuestToFacebookGoogleAndNaver() {
        // Each row holds the property prefix, the button, the user id and display name the sign-in
        // returns as id:name, and the expected login type (5, 6 or 7).
        String[][] signIns = {{"facebook", "Btn_login_002", "5550123" + (++serial), "Fay Lin", "5"},
                {"google", "Btn_login_004", "11772233" + (++serial), "Gina", "6"},
                {"naver", "Btn_login_009", "nina" + (++serial) + "@naver.example", "Nina", "7"}};
        for (String[] s : signIns) {
            System.setProperty("standin." + s[0] + ".user", s[2] + ":" + s[3]);
            String guest = guestOnBindScreen();
            tap(s[1]);
            assertBound(guest, Integer.parseInt(s[4]), s[3]);
            tap("Btn_Role_005");
        }
        // Finally feeds parseNaverResponse an error page and NaverProfileTask a null profile; the
        // bind screen stays open.
        guestOnBindScreen();
        BindOldAccActivity bind = (BindOldAccActivity) device.top();
        bind.parseNaverResponse("Service Unavailable");
        bind.new NaverProfileTask().onProfileLoaded(null);
        assertEquals("BindOldAccActivity", screen());
    }

    @Test
    public void changeThePassword() throws Exception {
        String name = account();
        logIn(name);
        tap("Btn_Role_008");
        assertEquals("ChangePassActivity", screen());
        type("eText_chgpass_001", "secret1");
        type("eText_chgpass_002", "secret1");
        type("eText_chgpass_003", "secret1");
        // The same old and new password is refused with String_080, and a confirm field that does
        // not match the new password gives String_075. Once they match, the success layout shows
        // and RoleData's PassWord is updated.
        tap("Btn_chgpass_001");
        assertEquals(str("String_080"), toast());
        type("eText_chgpass_002", "secret9");
        tap("Btn_chgpass_001");
        assertEquals(str("String_075"), toast());
        type("eText_chgpass_003", "secret9");
        tap("Btn_chgpass_001");
        assertTrue(shown("layout_chgpass_002"));
        assertEquals("secret9", game.getSharedPreferences("RoleData", 0).getString("PassWord", ""));
        tap("Btn_chgpass_003");
        assertEquals("RoleActivity", screen());
        // A fresh login with secret9 confirms that the server took the new password.
        assertTrue(AccountRequestsTest.await(h -> new AccountLoginRequest(game).login(4, name, "secret9", h))
                .getBoolean("sendresult"));
    }

    @Test
    public void editTheProfile() throws Exception {
        logIn(account());
        tap("Btn_Role_004");
        assertEquals("RoleInfoActivity", screen());
        Activity info = device.top();
        type("eText_RoleInfo_001", "Mia Chen");
        tap("rBtn_roleinfo_002");
        select("spinner_roleinfo_002", 30);
        select("spinner_roleinfo_003", 4);
        assertEquals(31, ((Spinner) device.find("spinner_roleinfo_004")).getCount()); // April's 30 days
        select("spinner_roleinfo_003", 5);
        select("spinner_roleinfo_004", 17);
        select("spinner_roleinfo_005", 1);
        String phone = unique("0966");
        type("eText_RoleInfo_006", phone);
        // Requesting a code for the new phone sends one (String_060), and the code is read from
        // the server under 852.
        tap("Btn_rloeinfo_011");
        assertEquals(str("String_060"), toast());
        type("eText_RoleInfo_010", server.codeFor("852", phone));
        type("eText_RoleInfo_008", "mia@example.com");
        type("eText_RoleInfo_007", "1 Harbour Road");
        // Saving asks for confirmation (String_053). Accepting it saves with String_040 and
        // returns to the user centre.
        tap("Btn_rloeinfo_009");
        assertEquals(str("String_053"), alertText());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        assertEquals(str("String_040"), toast());
        assertEquals("RoleActivity", screen());
        // the finished screen's code countdown is no longer scheduled
        assertFalse(((Handler) ReflectionHelpers.getField(info, "timerHandler"))
                .hasCallbacks(ReflectionHelpers.getField(info, "countdownRunnable")));

        // When the profile is reopened, it shows each saved value and disables every text field,
        // the radio button and all four spinners.
        tap("Btn_Role_004");
        String[][] saved = {{"eText_RoleInfo_001", "Mia Chen"}, {"eText_RoleInfo_006", phone},
                {"eText_RoleInfo_008", "mia@example.com"}, {"eText_RoleInfo_007", "1 Harbour Road"}};
        for (String[] field : saved) {
            assertEquals(field[1], text(field[0]));
            assertFalse(field[0], device.find(field[0]).isEnabled());
        }
        assertTrue(((RadioButton) device.find("rBtn_roleinfo_002")).isChecked());
        assertFalse(device.find("rBtn_roleinfo_002").isEnabled());
        int[][] spinners = {{2, 30}, {3, 5}, {4, 17}, {5, 1}};
        for (int[] s : spinners) {
            Spinner spinner = (Spinner) device.find("spinner_roleinfo_00" + s[0]);
            assertEquals(s[1], spinner.getSelectedItemPosition());
            assertFalse(spinner.isEnabled());
        }
    }

    @Test
    public void openTheWebPages() throws Exception {
        // From the create screen, textView2 opens the terms page with a lang parameter; title_btn
        // and create_btn then lead back.
        tap("Btn_login_007");
        tap("textView2");
        assertTrue(shadowOf((WebView) device.find("web_view_001")).getLastLoadedUrl().contains("/note-mobile.html?lang="));
        tap("title_btn");
        tap("create_btn");
        logIn(account());
        String[][] pages = {{"Btn_Role_001", "String_022", ":17168/sdkaction.html"},
                {"Btn_Role_002", "String_023", ":17168/sdkgift.html"},
                {"Btn_Role_003", "String_024", ":17178/support.html"}};
        for (String[] page : pages) {
            tap(page[0]);
            assertEquals("WebActivity", screen());
            assertEquals(str(page[1]), text("title_web"));
            // Robolectric's web view keeps no posted page: the screen's own request is checked.
            Intent post = device.top().getIntent();
            assertEquals("http://127.0.0.1" + page[2], post.getStringExtra("url"));
            assertTrue(post.getStringExtra("data").startsWith("loginid=" + GameValue.getLoginid() + "&gameid=1&token="));
            tap("title_btn");
            assertEquals("RoleActivity", screen());
        }
        // tView_contract loads the terms page without lang, and textView2 on the profile screen
        // opens the privacy page titled String_033.
        tap("tView_contract");
        assertTrue(shadowOf((WebView) device.find("web_view_001")).getLastLoadedUrl().endsWith("/note-mobile.html"));
        tap("title_btn");
        tap("Btn_Role_004");
        tap("textView2");
        assertEquals(str("String_033"), text("title_web"));
        assertTrue(shadowOf((WebView) device.find("web_view_001")).getLastLoadedUrl().contains("/privacy-mobile.html"));
        tap("title_btn");
        assertEquals("RoleInfoActivity", screen());

        // Web2Activity form-encodes its extras into the URL and leaves missing ones empty: "Tom &
        // Jerry #1" becomes Tom+%26+Jerry+%231.
        device.launch(new Intent(game, Web2Activity.class).putExtra("title", "Tom & Jerry #1").putExtra("quote", "a b"));
        assertTrue(shadowOf((WebView) device.find("web_view_001")).getLastLoadedUrl()
                .endsWith("&picture=&title=Tom+%26+Jerry+%231&description=&quote=a+b"));
    }

    // ---- the floating button ---------------------------------------------------------------

    /** The overlay window holding the view with this id. */
    private View overlay(String id) {
        // Searches the views that Robolectric's window manager holds and returns the first overlay
        // root containing the id, or null when there is none.
        WindowManager wm = (WindowManager) device.app().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(ResourceHelper.getResourceId(game, "id", id)) != null) return v;
        }
        return null;
    }

    /** Drags the icon by (dx, dy) and lets it go after 300 ms; returns where it settles. */
    private WindowManager.LayoutParams drag(int dx, int dy) {
        View pop = overlay("floating_pop_btn");
        long t = SystemClock.uptimeMillis();
        // Each row is action, time offset in ms, x and y: down at (0,0), then a move and the
        // release both at (dx,dy) 300 ms later.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 0, 0, 0}, {MotionEvent.ACTION_MOVE, 300, dx, dy}, {MotionEvent.ACTION_UP, 300, dx, dy}};
        for (int[] s : steps) {
            pop.findViewById(ResourceHelper.getResourceId(game, "id", "floating_pop_btn"))
                    .dispatchTouchEvent(MotionEvent.obtain(t, t + s[1], s[0], s[2], s[3], 0));
        }
        // The overlay root's params after release hold where the button settled.
        return (WindowManager.LayoutParams) pop.getLayoutParams();
    }

    private void openPanel() {
        // The button must be visible, and tapping it must make the panel holding floating_user
        // visible.
        assertEquals(View.VISIBLE, overlay("floating_pop_btn").getVisibility());
        tap("floating_pop_btn");
        assertEquals(View.VISIBLE, overlay("floating_user").getVisibility());
    }

    @Test
    public void floatingButtonOpensTheProfile() throws Exception {
        logIn(account());
        // No floating button exists while the user centre is open, and Btn_Role_006 adds one.
        assertNull(overlay("floating_pop_btn"));
        tap("Btn_Role_006");
        int halfLong = GameValue.getScreenLong() / 2, halfShort = GameValue.getScreenShort() / 2;
        // Dragging left by half the long side and up to 10 short of half the short side gives the
        // top y that the next check mirrors.
        int top = drag(-halfLong, 10 - halfShort).y;
        assertEquals(-top, drag(0, 2 * halfShort - 20).y); // the bottom mirrors the top
        assertEquals(halfLong, drag(halfLong - 50, top).x); // near the right edge it goes to that edge
        openPanel();
        // For a signed-up account, floating_user3 opens the profile and hides the panel.
        tap("floating_user3");
        assertEquals("RoleInfoActivity", screen());
        assertEquals(View.INVISIBLE, overlay("floating_user").getVisibility());
    }

    @Test
    public void floatingButtonRefusesGuestsAndCloses() {
        tap("Btn_login_001");
        tap("Btn_Role_006");
        openPanel();
        // As a guest, floating_user3 only shows String_138 and the game stays on top.
        // floating_close3 then hides both the panel and the button.
        tap("floating_user3");
        assertEquals(str("String_138"), toast());
        assertEquals(game, device.top());
        tap("floating_close3");
        assertEquals(View.INVISIBLE, overlay("floating_user").getVisibility());
        assertEquals(View.INVISIBLE, overlay("floating_pop_btn").getVisibility());
        assertEquals(game, device.top());
    }
}
