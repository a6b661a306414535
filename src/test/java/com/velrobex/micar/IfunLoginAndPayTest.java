/*
 * Runs the ifun login and pay adapter under Robolectric against one account server that is shared
 * by the whole class, with a fresh GameHarness per test wired in as the adapter's activity and
 * callback. Each test opens the login screen through callLogin, taps buttons by id on the device,
 * and then checks the reports that reach the harness lists and the values stored in GameValue. Pay
 * tests script the purchase flow through the static BillingClient.checkout. Teardown resets
 * checkout and the social-login system properties, so one test's user or purchase script does not
 * carry over into the next test.
 */
package com.velrobex.micar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velrobex.common.GameValue;
import com.zaltanex.base.PlatformAndGameInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import standin.AccountServer;

/** The ifun platform as the game calls it: login screens, user centre, pay and role reports. */
@RunWith(RobolectricTestRunner.class)
public class IfunLoginAndPayTest {
    private static AccountServer server;
    /**
     * Incremented at each use and combined with System.nanoTime, so the names and numbers signed
     * up on the shared server differ from test to test.
     */
    private static int serial;
    private GameHarness game;
    private IfunLoginAndPay ifun;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        game = new GameHarness(server);
        // The callback is set before init is called, so the init report lands in this test's
        // harness, where the guest test reads it as the first entry of inits.
        ifun = IfunLoginAndPay.getInstance();
        ifun.setGameAppStateCallback(game);
        ifun.init(game, new PlatformAndGameInfo.GameInfo());
        // This runs after init and uses the new activity, so each test starts with empty RoleData
        // preferences and no saved guest.
        game.getActivity().getSharedPreferences("RoleData", 0).edit().clear().commit();
    }

    @After
    public void tearDown() {
        game.device.shutdown();
        // With checkout reset to null, a later test gets no scripted purchase; the unpaid test
        // relies on this to get a failure.
        BillingClient.checkout = null;
        System.clearProperty("standin.facebook.user");
        System.clearProperty("standin.google.user");
        System.clearProperty("standin.naver.user");
    }

    private void openLogin() {
        ifun.callLogin("p1-p2");
        // settle runs before the top screen is read, so the login screen opened by callLogin is
        // already in place when its name is checked.
        game.device.settle();
        assertEquals("LoginActivity", game.screenName());
    }

    /** Logs in on the login screen with the button given, then goes back to the game. */
    private PlatformAndGameInfo.LoginInfo loginWith(String button) {
        openLogin();
        game.device.tap(button);
        // The device's screen description is used as the failure message, so a failed login shows
        // what was on screen at the time.
        assertEquals(game.device.screen(), "RoleActivity", game.screenName());
        // The login report is read only after this tap leaves the role screen for the game.
        game.device.tap("Btn_Role_006");
        PlatformAndGameInfo.LoginInfo info = game.logins.get(game.logins.size() - 1);
        assertEquals(0, info.login_result);
        // The reported uid and session must equal the login id and token that GameValue holds
        // after the login.
        assertEquals(GameValue.getLoginid(), info.account_uid_str);
        assertEquals(GameValue.getToken(), info.login_session);
        return info;
    }

    private String signUp(String name) throws Exception {
        // Waits for the sign-up answer from the shared server; secret1 is the password that the
        // login tests later type as the correct one.
        com.velrobex.account.AccountRequestsTest.await(h ->
                new com.velrobex.account.SignUp(game.getActivity()).signUp(4, name, "secret1", h));
        return name;
    }

    private static String payJson(boolean withProduct, String productId) {
        // When withProduct is false, the ifun_productid field is left out altogether, which the
        // malformed-pay test expects to fail parsing; when it is present, tests pick p1, p2 or p9
        // to reach different outcomes.
        return "{\"order_id\":\"o-1\",\"product_id\":\"gem60\",\"product_name\":\"60 gems\",\"price\":\"1.99\","
                + "\"orignal_price\":\"1.99\",\"count\":\"1\",\"description\":\"gems\",\"cpUserInfo\":\"u\","
                + "\"role_balance\":\"10\",\"role_vip\":\"0\",\"role_level\":\"3\",\"role_userparty\":\"\","
                + "\"role_name\":\"Hero\",\"role_id\":\"r1\",\"role_servername\":\"S1\",\"role_serverid\":\"1\","
                + "\"ifun_usd\":\"1.99\",\"ifun_twd\":\"60\"" + (withProduct ? ",\"ifun_productid\":\"" + productId + "\"" : "") + "}";
    }

    @Test
    public void guestLoginReportsTheServersLoginAndReadiesPay() throws Exception {
        // Init was already reported with result 0 during setUp, before any login took place.
        assertEquals(0, game.inits.get(0).init_result);
        PlatformAndGameInfo.LoginInfo info = loginWith("Btn_login_001");
        assertTrue(ifun.isLogin());

        // The scripted checkout answers with a single purchase whose productId echoes the SKU that
        // was asked for, so GPA.1 comes back as the order number.
        BillingClient.checkout = (activity, params) -> {
            try {
                return Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\",\"purchaseToken\":\"t1\",\"productId\":\""
                        + params.getSkuDetails().getSku() + "\"}", ""));
            } catch (Exception e) {
                // The Purchase constructor can throw on its JSON; rethrowing as AssertionError
                // fails the test rather than hiding the error.
                throw new AssertionError(e);
            }
        };
        ifun.callPayRecharge(payJson(true, "p2"));
        game.device.settle();
        PlatformAndGameInfo.PayInfo paid = game.pays.get(game.pays.size() - 1);
        assertEquals(0, paid.result);
        assertEquals("GPA.1", paid.orderNumber);
        // order_serial keeps the game's own order_id from payJson, while orderNumber comes from
        // the purchase.
        assertEquals("o-1", paid.order_serial);

        // The same scripted checkout is still in place, but product p9 is answered with result 1.
        ifun.callPayRecharge(payJson(true, "p9"));
        game.device.settle();
        assertEquals(1, game.pays.get(game.pays.size() - 1).result);
    }

    @Test
    public void savedGuestLogsInAgainAsTheSameAccount() {
        String first = loginWith("Btn_login_001").account_uid_str;
        // After ChangeAccount, tapping the guest button must report the uid of the first login,
        // because the saved guest is used again.
        ifun.ChangeAccount();
        game.device.settle();
        assertEquals("LoginActivity", game.screenName());
        game.device.tap("Btn_login_001");
        game.device.tap("Btn_Role_006");
        assertEquals(first, game.logins.get(game.logins.size() - 1).account_uid_str);
    }

    @Test
    public void accountLoginAndWrongPassword() throws Exception {
        // The name is acct, then the serial, then the last digits of nanoTime, for example acct1
        // followed by a number from 0 to 999.
        String name = signUp("acct" + (++serial) + System.nanoTime() % 1000);
        openLogin();
        game.device.type("Edit_login001", name);
        game.device.type("Edit_login002", "wrong99");
        game.device.tap("Btn_login_006");
        // A wrong password keeps the login screen and shows an alert with the server's message;
        // the alert is dismissed before the retry.
        assertEquals("LoginActivity", game.screenName());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("wrong password", shadowOf(alert).getMessage().toString());
        alert.dismiss();

        game.device.type("Edit_login002", "secret1");
        game.device.tap("Btn_login_006");
        // With the right password, the role screen shows the account name that logged in.
        assertEquals(name, game.text("tView_Role_101"));
        game.device.tap("Btn_Role_006");
        assertEquals(0, game.logins.get(game.logins.size() - 1).login_result);
    }

    @Test
    public void phoneLogin() throws Exception {
        // The number is 0955, then the serial, then nanoTime modulo 10000, so it is unique enough
        // for a server that is shared across tests.
        String phone = "0955" + (++serial) + System.nanoTime() % 10000;
        com.velrobex.account.AccountRequestsTest.await(h ->
                new com.velrobex.account.CodeRequest(game.getActivity()).send(2, "852", phone, h));
        // Reads back the code the server holds for that area code and number, so sign-up can
        // finish with a valid code.
        String code = server.codeFor("852", phone);
        com.velrobex.account.AccountRequestsTest.await(h ->
                new com.velrobex.account.SignUp(game.getActivity()).signUpWithCode(2, "852", phone, "secret1", code, h));
        openLogin();
        // Btn_login_005 switches to the phone form, which hides the account-name field; spinner
        // index 1 is then expected to select area code 852.
        game.device.tap("Btn_login_005");
        assertFalse(game.shown("Edit_login001"));
        ((android.widget.Spinner) game.device.find("spinner_aLoginmgr")).setSelection(1);
        game.device.type("Edit_login003", phone);
        game.device.type("Edit_login002", "secret1");
        game.device.tap("Btn_login_006");
        assertEquals("RoleActivity", game.screenName());
        assertEquals(2, GameValue.getLoginType());
        assertEquals("852", GameValue.getPhoneTitle());
    }

    @Test
    public void facebookGoogleAndNaverLogins() {
        // Each property gives the user, as id then colon then name, for the login behind the next
        // button; the serial keeps the ids distinct.
        System.setProperty("standin.facebook.user", "5550001" + (++serial) + ":Fay Lin");
        loginWith("Btn_login_002");
        assertEquals(5, GameValue.getLoginType());
        assertEquals("Fay Lin", GameValue.getFbName());

        System.setProperty("standin.google.user", "11772233" + (++serial) + ":Gina");
        loginWith("Btn_login_004");
        assertEquals(6, GameValue.getLoginType());
        assertEquals("Gina", GameValue.getGpName());

        System.setProperty("standin.naver.user", "nina" + (++serial) + "@naver.example:Nina");
        loginWith("Btn_login_009");
        assertEquals(7, GameValue.getLoginType());
        assertEquals("Nina", GameValue.getNaverName());

        // Once the property is cleared, tapping that button leaves the test on the login screen
        // and adds no login report.
        System.clearProperty("standin.google.user");
        int before = game.logins.size();
        openLogin();
        game.device.tap("Btn_login_004");
        assertEquals("LoginActivity", game.screenName());
        assertEquals(before, game.logins.size());
    }

    @Test
    public void logoutReturnsToTheLoginScreen() {
        openLogin();
        game.device.tap("Btn_login_001");
        // Btn_Role_005 logs out from the role screen, after which the login type reads 0.
        game.device.tap("Btn_Role_005");
        assertEquals("LoginActivity", game.screenName());
        assertEquals(0, GameValue.getLoginType());
    }

    @Test
    public void unpaidAndMalformedPayBothAnswerFailure() {
        loginWith("Btn_login_001");
        // No checkout is scripted in this test, so the purchase does not complete and the pay
        // report carries result 1.
        ifun.callPayRecharge(payJson(true, "p1"));
        game.device.settle();
        PlatformAndGameInfo.PayInfo unpaid = game.pays.get(game.pays.size() - 1);
        assertEquals(1, unpaid.result);

        // A checkout that throws shows that the malformed request is rejected before any purchase
        // flow starts.
        BillingClient.checkout = (activity, params) -> {
            throw new AssertionError("no purchase flow for a malformed request");
        };
        ifun.callPayRecharge(payJson(false, "p1"));
        game.device.settle();
        PlatformAndGameInfo.PayInfo malformed = game.pays.get(game.pays.size() - 1);
        assertEquals(1, malformed.result);
        assertEquals("failed, json analysis error", malformed.description);
    }

    @Test
    public void roleReportsReachTheAccountServer() {
        loginWith("Btn_login_001");
        String id = GameValue.getLoginid();
        String base = "{\"role_id\":\"r-9\",\"role_name\":\"Hero\",\"role_level\":\"%s\",\"role_balance\":\"0\","
                + "\"role_vip\":\"0\",\"role_userparty\":\"\",\"server_name\":\"S2\",\"server_id\":\"2\","
                + "\"role_infostate\":\"%s\",\"pass_stage_id\":\"\"}";
        // Four reports for one role: infostate 1 and then 2 at level 1, 4 at level 5, and 7 with a
        // new name; the assertions expect create, login, levelup and rename events for them.
        ifun.uploadUserData(String.format(base, "1", "1"));
        ifun.uploadUserData(String.format(base, "1", "2"));
        ifun.uploadUserData(String.format(base, "5", "4"));
        ifun.uploadUserData(String.format(base, "5", "7").replace("Hero", "Hero2"));
        // settle runs before roleEvents is read, so the uploaded reports have reached the server
        // by the time they are checked.
        game.device.settle();
        assertTrue(server.roleEvents().contains("create " + id + " server=2 name=Hero role=r-9"));
        assertTrue(server.roleEvents().contains("login " + id + " server=2 name=Hero level=1"));
        assertTrue(server.roleEvents().contains("levelup " + id + " server=2 name=Hero level=5"));
        assertTrue(server.roleEvents().contains("rename " + id + " server=2 role=r-9 name=Hero2"));
    }

    @Test
    public void customOpensTheUserCentreAndReportsAChangedLogin() {
        String first = loginWith("Btn_login_001").account_uid_str;
        // expandInterface with ifun_Custom opens the user centre, which is expected to be the role
        // screen.
        ifun.expandInterface("{\"method_name\":\"ifun_Custom\"}");
        game.device.settle();
        assertEquals("RoleActivity", game.screenName());
        game.device.tap("Btn_Role_005");
        // Blanking FastAccount drops the saved guest, so the next guest login must create an
        // account with a different uid.
        game.getActivity().getSharedPreferences("RoleData", 0).edit().putString("FastAccount", "").commit();
        int before = game.logins.size();
        game.device.tap("Btn_login_001");
        game.device.tap("Btn_Role_006");
        assertEquals(before + 1, game.logins.size());
        // The report at index before is the first one that arrived after the logout.
        assertFalse(first.equals(game.logins.get(before).account_uid_str));
    }
}
