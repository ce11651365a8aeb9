/*
 * Walks through the login flows by playing the game's platform calls and taps on the SDK screens.
 * It then checks the toasts, the screen on top, the server log and the openIds in the login
 * callbacks. Covered are the terms check, account register and login, quick register, phone code,
 * Google and Facebook, logout and switching, switch user, and exit.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.belsano.main.BELSANO;
import com.belsano.main.NB;

import java.security.Permission;

import org.junit.Test;

/**
 * The terms, the ways to log in, logout and switching, exit.
 */
public class LoginTest extends GameCase {

    @Test
    public void termsAreAskedOnEachLoginUntilAgreedAndThePermissionIsAsked() throws Exception {
        launch();
        // Tapping isOk without ticking the checkbox requests the phone-state permission, shows a
        // toast and leaves the terms screen on top.
        play("LP_Login {}", "tap isOk");
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity()).getLastRequestedPermission().requestedPermissions[0]);
        String refused = player.report();
        assertTrue(refused.contains("toast: 请先阅读并同意服务条款") && refused.contains("on top: PassportTermsService"));
        // The terms are asked again on the next login. Once agreed, the third-party login screen
        // comes up.
        play("LP_Login {}", "tap checkBox", "tap isOk");
        assertTrue(player.report().contains("on top: PassportLoginThird"));
    }

    @Test
    public void registerThenLogInWithTheAccountAndRegisterQuickly() throws Exception {
        launch();
        play("LP_Login {}", "tap checkBox", "tap isOk", "tap accountLoginBtn", "tap userRegBtn", "type username reg5bc01",
                "type password1 secret55", "type password2 secret55", "tap regBtn", "tap closeBtn");
        // Logging in again with the registered account gives the same openId as the registration
        // did. The log shows that the entered username and password were sent.
        play("LP_Logout {}", "LP_Login {}", "tap accountLoginBtn", "tap loginBtn", "tap closeBtn");
        assertEquals(openId(0), openId(1));
        assertTrue(serverLog().contains("-> /passport/user/login password=secret55 username=reg5bc01"));
        // A quick registration creates another account, so its openId differs.
        play("LP_Logout {}", "LP_Login {}", "tap accountLoginBtn", "tap qregBtn");
        assertNotEquals(openId(1), openId(2));
    }

    @Test
    public void phoneLoginNeedsTheSmsCode() throws Exception {
        launch();
        play("LP_Login {}", "tap checkBox", "tap isOk", "tap accountLoginBtn", "tap phoneRegBtn",
                "type etPhoneNumber 13900139005", "tap btGetCode", "type etAuthCode 0", "tap PhoneloginBtn");
        // A wrong code shows an error toast and produces no login callback at all.
        assertTrue(player.report().contains("toast: 验证码错误"));
        assertTrue(callbacks("LP_LoginCallback").isEmpty());
        play("type etAuthCode $CODE", "tap PhoneloginBtn");
        // With the right code, the callback's openId equals the SDK's PFUid.
        assertEquals(NB.getInstance().getPFUid(), openId(0));
    }

    @Test
    public void googleAndFacebookSignInsLogInThroughRegisterThird() throws Exception {
        launch();
        // A sign-in result with no account set leaves the third-party login screen on top.
        play("LP_Login {}", "tap checkBox", "tap isOk", "tap googleLoginBtn", "result");
        assertTrue(player.report().contains("on top: PassportLoginThird"));
        // Once an account is set, the result goes to register-third with the google key and the
        // account's id and token.
        play("call com.google.android.gms.auth.api.signin.GoogleSignIn.setNextAccount g-user gtoken", "tap googleLoginBtn", "result");
        assertTrue(serverLog().contains("-> /passport/user/register-third openid=g-user login_pfkey=google token=gtoken"));
        play("LP_Logout {}", "LP_Login {}", "call com.facebook.login.LoginManager.setNextLogin fb-user fbtoken", "tap facebookLoginBtn");
        assertTrue(serverLog().contains("-> /passport/user/register-third openid=fb-user login_pfkey=facebook token=fbtoken"));
        // The two sign-ins give two login callbacks with different openIds.
        assertEquals(2, callbacks("LP_LoginCallback").size());
        assertNotEquals(openId(0), openId(1));
    }

    @Test
    public void logoutAndSwitchAccountReportToTheCallbackSetLast() throws Exception {
        launch();
        // the platform logs out before the game set a logout callback: nobody to tell, the choice again
        play("LP_Login {}", "tap checkBox", "tap isOk", "tap guestLoginBtn", "tap dialogYES", "call com.belsano.main.BELSANO.switchAccount");
        assertTrue(player.report().contains("on top: PassportLoginThird"));
        play("tap guestLoginBtn", "tap dialogYES", "LP_Logout {}");
        // The game's logout produces exactly one logout callback and leaves the SDK logged out.
        assertEquals(1, callbacks("LP_onLogoutCallback").size());
        assertFalse(NB.getInstance().isLogined());
        // With LP_authorize set last, switchAccount answers the authorize callback. The logout
        // count stays at 1 and the choice screen comes back.
        play("LP_Login {}", "tap guestLoginBtn", "tap dialogYES", "LP_authorize {}", "call com.belsano.main.BELSANO.switchAccount");
        assertEquals(1, callbacks("LP_onLogoutCallback").size());
        assertEquals(1, callbacks("LP_onAuthorizeCallback").size());
        assertTrue(player.report().contains("on top: PassportLoginThird"));
    }

    @Test
    public void switchUserAnswersTheGameAndExitEndsTheActivity() throws Exception {
        launch();
        play("LP_SwitchUser {}");
        assertEquals(1, callbacks("LP_SwitchUserCallback").size());
        // The current manager is saved and put back in finally. checkExit throws, so System.exit
        // turns into a SecurityException carrying the status. The empty checkPermission lets every
        // other check through.
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            BELSANO.getInstance().exit();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(none);
        }
        assertEquals("exit 0", exit);
        // The exit was cut off at System.exit, so the activity must have been finished earlier
        // inside exit().
        assertTrue(activity().isFinishing());
    }
}
