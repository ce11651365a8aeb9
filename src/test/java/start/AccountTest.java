/*
 * Drives the account flows end to end through the player: scripted taps, typing and calls against
 * a test server, with report, serverLog, callbacks and recordResults read back for assertions.
 * Each test launches afresh, registers or logs in, then walks one flow: retrieval by bound phone,
 * password editing after account lookup, phone binding after a name registration, the bind-phone
 * page and calls, and the settings menu for a named account and for a guest.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.belsano.main.BELSANO;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.List;

import org.junit.Test;

/**
 * Retrieve a password, change it, bind a phone, the settings menu.
 */
public class AccountTest extends GameCase {

    /**
     * Registers a new account by phone after ticking checkBox and confirming isOk, and leaves it
     * logged in.
     */
    private void registerByPhone(String phone) throws Exception {
        play("LP_Login {}", "tap checkBox", "tap isOk", "tap accountLoginBtn", "tap phoneRegBtn",
                "type etPhoneNumber " + phone, "tap btGetCode", "type etAuthCode $CODE", "tap PhoneloginBtn");
    }

    @Test
    public void forgottenPasswordIsResetByTheBoundPhoneAndLogsIn() throws Exception {
        launch();
        registerByPhone("13500135001");
        // The account has a phone but no e-mail, so the e-mail button must stop with a toast on
        // PassportRetrievePwdA.
        play("LP_Logout {}", "LP_Login {}", "tap accountLoginBtn", "tap retrievePassTextV", "tap retrieveByBindBtn",
                "type retrieveUsername 13500135001", "tap retrieveEmailBtn");
        assertTrue(player.report().contains("toast: 该账号未绑定邮箱"));
        // A wrong code must toast and keep the verify dialog on top.
        play("tap retrievePhoneBtn", "tap retrieveGetCodeBtn", "type retrieveCode 00000", "tap retrieveVerifyBtn");
        String shown = player.report();
        assertTrue(shown, shown.contains("toast: 验证码错误") && shown.contains("on top: PassportRetrievePwdBVerify"));
        play("type retrieveCode $CODE", "tap retrieveVerifyBtn",
                "type EditPwdText1 newpass1", "type EditPwdText2 newpass1", "tap verifyEditPwdBtn",
                "type username 13500135001", "type password newpass1", "tap loginBtn");
        // Logging in with the new password yields the same openId as the registration.
        assertEquals(openId(0), openId(1));
    }

    @Test
    public void editPwdRefusesAnUnequalRepeatAndShowsTheServersRefusal() throws Exception {
        launch();
        registerByPhone("13500135002");
        // Reaches the edit page through account lookup instead, taking the first listed account
        // and its reset button.
        play("LP_Logout {}", "LP_Login {}", "tap accountLoginBtn", "tap retrieveUserTextV", "item retrieveUserList 0",
                "tap retrieveResetBtn", "tap retrieveGetCodeBtn", "type retrieveCode $CODE", "tap retrieveVerifyBtn");
        player.report();
        // Marks the log length so that only requests made afterwards are searched.
        int before = serverLog().length();
        play("type EditPwdText1 abcdef1", "type EditPwdText2 abcdef2", "tap verifyEditPwdBtn");
        assertTrue(player.report().contains("toast: 输入密码不一致，请重新输入"));
        // Unequal repeats are refused on the device: no reset-pass request is sent.
        assertFalse(serverLog().substring(before).contains("reset-pass"));
        // A three-character password is refused and the edit page stays on top.
        play("type EditPwdText1 abc", "type EditPwdText2 abc", "tap verifyEditPwdBtn");
        String shown = player.report();
        assertTrue(shown, shown.contains("toast: 密码须为6-20位") && shown.contains("on top: PassportEditPwd"));
        play("type EditPwdText1 abcdef1", "type EditPwdText2 abcdef1", "tap verifyEditPwdBtn");
        assertTrue(player.report().contains("on top: PassportLogin"));
        play("type password abcdef1", "tap loginBtn");
        assertEquals(openId(0), openId(1));
    }

    @Test
    public void loginWithoutAPhoneOpensTheBindDialogThatBindsOne() throws Exception {
        launch();
        play("LP_Login {}", "tap checkBox", "tap isOk", "tap accountLoginBtn", "tap userRegBtn",
                "type username bindme01", "type password1 secret1", "type password2 secret1", "tap regBtn");
        // An account without a phone is led straight to PassportPhoneBind after registering.
        assertTrue(player.report().contains("on top: PassportPhoneBind"));
        play("type etPhoneNumber 13500135003", "tap btGetCode", "type etAuthCode $CODE", "tap BindBtn");
        String shown = player.report();
        // After binding, the bind dialog must be gone.
        assertTrue(shown, shown.contains("toast: 绑定成功") && !shown.contains("on top: PassportPhoneBind"));
    }

    @Test
    public void bindPhonePageAndCallsReportTheirOutcomes() throws Exception {
        launch();
        play("LP_Login {}", "tap checkBox", "tap isOk", "tap guestLoginBtn", "tap dialogYES");
        List<String> results = recordResults();
        String server = System.getProperty("nohttp.baseUrl");
        play("call com.belsano.main.BELSANO.bindPhone");
        play("web nbbindphone_webview " + server + "/bonusmission/belsano_e9jGvY8C_success");
        play("call com.belsano.main.BELSANO.bindPhone");
        play("web nbbindphone_webview " + server + "/bonusmission/belsano_e9jGvY8C_close");
        assertFalse(player.report().contains("nbbindphone_webview"));
        play("call com.belsano.main.BELSANO.getAuthCode 13500135004 bind",
                "call com.belsano.main.BELSANO.bindMobileCheck 13500135004 00000",
                "call com.belsano.main.BELSANO.bindMobileCheck 13500135004 $CODE",
                "call com.belsano.main.BELSANO.bindMobile 13500135004 $CODE pass1234");
        // The close URL adds no entry: the five results come from the success page and the four
        // calls, in order, with the wrong code giving 312.
        assertEquals("[307 {}, 309 {msg=验证码已发送}, 312 {msg=验证码错误}, 311 {msg=验证码正确}, 307 {msg=绑定成功}]", results.toString());
    }

    @Test
    public void settingsLogOutAndCancelTheAccountWhichTheNextLoginUndoes() throws Exception {
        launch();
        play("LP_authorize {}", "LP_Login {}", "tap checkBox", "tap isOk", "tap accountLoginBtn", "tap userRegBtn",
                "type username cancelme01", "type password1 secret1", "type password2 secret1", "tap regBtn", "tap closeBtn",
                "LP_EnterPlatform {}", "tap set_kefu", "tap set_logout", "tap dialogYES");
        assertTrue(player.report().contains("intent: Intent { act=android.intent.action.VIEW"));
        assertEquals(1, callbacks("LP_onAuthorizeCallback").size());
        List<String> results = recordResults();
        play("LP_Login {}", "tap accountLoginBtn", "tap loginBtn", "tap closeBtn",
                "LP_EnterPlatform {}", "tap set_xiaohu", "tap dialogYES");
        // Cancelling the account reports 500, and the request carries the password and delay=7.
        assertEquals("500 {}", results.get(results.size() - 1));
        assertTrue(serverLog().contains("-> /passport/user/cancel optype=do password=secret1 delay=7 username=cancelme01"));
        // The next start: a fresh SDK on the same device; the auto login finds the cancellation pending.
        activity().finish();
        resetSdk();
        launch();
        // Accepting the fast login on the next start undoes the pending cancellation.
        play("LP_Login {}", "tap dialogYES");
        assertTrue(player.report().contains("toast: 已取消注销，账号恢复正常"));
    }

    @Test
    public void settingsRefuseLogoutAndCancellationToGuestsAndLinkOnlyThem() throws Exception {
        launch();
        play("LP_authorize {}", "LP_Login {}", "tap checkBox", "tap isOk", "tap guestLoginBtn", "tap dialogYES");
        int before = serverLog().length();
        player.report();
        play("LP_EnterPlatform {}", "tap set_logout", "tap set_xiaohu");
        String shown = player.report();
        // A guest may neither log out nor cancel the account, and the settings page stays on top.
        assertTrue(shown, shown.contains("toast: 游客账号不能注销") && shown.contains("toast: 游客账号不能销户")
                && shown.contains("on top: PassportLoginThirdSet"));
        assertTrue(callbacks("LP_onAuthorizeCallback").isEmpty());
        GoogleSignIn.setNextAccount("account-test-link", "link-token");
        play("tap set_guanlian_google", "tap dialogYES", "result");
        String requests = serverLog().substring(before);
        // Linking sends the Google openid together with the guest's uid, and never a cancel
        // request.
        assertTrue(requests, requests.contains("openid=account-test-link") && requests.contains("guest_uid="));
        assertFalse(requests.contains("/passport/user/cancel"));
        play("LP_EnterPlatform {}", "tap set_guanlian_facebook");
        // Once linked, the account is no longer a guest, so a second link is refused.
        assertTrue(player.report().contains("toast: 非游客账号不可关联"));
    }
}
