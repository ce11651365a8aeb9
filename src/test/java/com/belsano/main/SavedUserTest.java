/*
 * End-to-end tests of the saved guest token: after a restart the fast login sends it, and
 * PassportAutoLogin uses it when the fast choice is declined. A stale token instead leads to the
 * login page and is cleared, while the last user stays remembered.
 */
package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import start.GameCase;

/**
 * Auto-login with the saved token and the saved-user rules it rests on: the fast login (CheckUser) and PassportAutoLogin.
 */
public class SavedUserTest extends GameCase {

    /** The next start: a fresh SDK on the same device. */
    private void restart() throws Exception {
        // Finishing the activity and resetting the SDK leaves stored data in place, so the next
        // launch sees the saved user and token.
        activity().finish();
        resetSdk();
        launch();
    }

    private void loginAsGuest() throws Exception {
        launch();
        play("LP_Login {}", "tap checkBox", "tap isOk", "tap guestLoginBtn", "tap dialogYES");
    }

    @Test
    public void theSavedTokenLogsInFastAndAutomatically() throws Exception {
        loginAsGuest();
        String guest = Passport.getInstance().lastUser();
        String token = Passport.getInstance().getToken(guest);
        String uid = Passport.getInstance().getUid(token);
        restart();
        play("LP_Login {}", "tap dialogYES");
        // The fast login sends the token both as token and as password.
        assertTrue(serverLog().contains("-> /passport/user/login token=" + token + " uid=" + uid + " password=" + token + " username=" + guest));
        assertEquals(uid, openId(0));
        assertEquals("", Passport.getInstance().getPwd(guest));
        restart();
        play("LP_Login {}", "tap dialogNO", "tap accountLoginBtn");
        assertTrue(player.report().contains("on top: PassportAutoLogin | username=" + guest));
        // Waits past the automatic login page's delay before settling.
        Thread.sleep(1600);
        player.settle();
        assertEquals(uid, openId(0));
    }

    @Test
    public void aStaleTokenFallsBackToTheChoiceThenToTheLoginPageAndIsDropped() throws Exception {
        loginAsGuest();
        String guest = Passport.getInstance().lastUser();
        // Replaces the saved token with one the server refuses.
        Passport.getInstance().addToken(guest, "stale");
        restart();
        play("LP_Login {}");
        String fast = player.report();
        assertTrue(fast.contains("toast: 登录已失效，请重新登录") && fast.contains("on top: PassportLoginThird"));
        play("tap accountLoginBtn");
        Thread.sleep(1600);
        player.settle();
        assertTrue(player.report().contains("on top: PassportLogin | 账号登录 | version=v3.8.5 | username=" + guest + " | password=请输入密码"));
        assertEquals(guest, Passport.getInstance().lastUser());
        // The refused token is cleared, but the user name is kept for the login page.
        assertEquals("", Passport.getInstance().getToken(guest));
    }
}
