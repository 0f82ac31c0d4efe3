/*
 * Drives the SDK's login screens end to end: guest login, account and password, auto-login, and
 * HMS sign-in with a forced e-mail bind. Each result is checked through the listener calls that
 * the test activity records in game.calls and game.last. A test starts from initSdk() or
 * loginAsGuest(), asks for a screen with huaweiBranch.sendLogin(), and picks up that screen with
 * open(...). It then acts on the screen with type and click. Replies arrive after the click
 * returns, so results are waited for with await, awaitCall or awaitToast; joinSdkThreads is used
 * where the point is that nothing arrives.
 */
package com.taldador.huaweibranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.taldador.huaweibranch.huaweibranch.huaweiBranch;
import com.taldador.huaweibranch.view.forcebind.huaweiBranchForceBindView;
import com.taldador.huaweibranch.view.login.huaweiBranchLoginView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class LoginScreenTest extends GameTestBase {
    @Test
    public void guestLoginThroughTheTipsScreen() throws Exception {
        loginAsGuest();
        // "1" is the loginType of a guest login; in this file "2" marks account-and-password
        // logins and "6" marks HMS-ID logins.
        assertEquals("1", game.last.getString("loginType"));
        assertTrue(game.last.getString("uid").length() > 0);
        // After a finished guest login, the login view's companion must no longer hold an app.
        assertTrue(huaweiBranchLoginView.Companion.getApp() == null);
        // The user-log upload finishes after the login callback, so the test polls the "always"
        // log tag for it instead of asserting at once.
        await(() -> ShadowLog.getLogsForTag("always").stream().anyMatch(l -> l.msg.equals("updateSDKUserLogs success")));
    }

    @Test
    public void idLoginRefusesAWrongPasswordThenLogsIn() throws Exception {
        initSdk();
        register("player@example.com", "secret1");
        // switchToLoginForm hands back the login screen with the account form shown, ready for
        // typing.
        huaweiBranchLoginView login = switchToLoginForm();
        type(login, R.id.accountText, "player@example.com");
        type(login, R.id.passwordText, "secret9");
        click(login, R.id.loginSubmitBtn);
        awaitCall("onLoginFailed");
        // The backend's refusal text reaches onLoginFailed unchanged.
        assertEquals("wrong password", game.last.getString("msg"));
        type(login, R.id.passwordText, "secret1");
        click(login, R.id.loginSubmitBtn);
        // calls keeps every earlier callback, so the wait asks for an onLoginSuccess recorded
        // after the failure rather than any onLoginSuccess.
        await(() -> game.calls.lastIndexOf("onLoginSuccess") > game.calls.indexOf("onLoginFailed"));
        assertEquals("2", game.last.getString("loginType"));
    }

    @Test
    public void submitNeedsBothAValidAccountAndAValidPassword() throws Exception {
        initSdk();
        huaweiBranch.sendLogin();
        huaweiBranchLoginView login = open(huaweiBranchLoginView.class);
        type(login, R.id.accountText, "abc");
        type(login, R.id.passwordText, "secret1");
        click(login, R.id.loginSubmitBtn);
        // "abc" is not an e-mail address, so the SDK refuses it with a toast before its password
        // is judged.
        awaitToast(text(R.string.mustemail));
        type(login, R.id.accountText, "nobody@example.com");
        type(login, R.id.passwordText, "abc");
        click(login, R.id.loginSubmitBtn);
        // A valid address with a three-character password is refused next; RulesTest shows that
        // six characters is the shortest accepted password.
        awaitToast(text(R.string.shortpassword));
        Thread.sleep(300);
        await(() -> true);
        // The pause and the always-true await give a late reply time to land, so an empty calls
        // list shows that neither bad form produced a callback.
        assertTrue(game.calls.isEmpty());
    }

    @Test
    public void autoLoginReplaysTheSavedAccount() throws Exception {
        loginAsGuest();
        String uid = game.last.getString("uid");
        huaweiBranch.sendLogin();
        huaweiBranchLoginView login = open(huaweiBranchLoginView.class);
        // The guest auto-login text is on screen as soon as the login screen opens, before any
        // reply.
        assertEquals(text(R.string.guestAutoLogining), ((TextView) login.findViewById(R.id.loginToast)).getText().toString());
        // Two calls means the guest login's success plus exactly one replayed login.
        await(() -> game.calls.size() == 2);
        assertEquals("onLoginSuccess", game.calls.get(1));
        // The same uid shows that the saved guest account was reused and no new guest was made.
        assertEquals(uid, game.last.getString("uid"));
    }

    @Test
    public void autoLoginWithTheBackendDownWaitsForTheCloseButtonToShowTheForm() throws Exception {
        loginAsGuest();
        backendDown();
        huaweiBranch.sendLogin();
        huaweiBranchLoginView login = open(huaweiBranchLoginView.class);
        joinSdkThreads();
        // With the backend down the auto-login fails, and the screen then offers only the close
        // button.
        assertEquals(View.VISIBLE, login.findViewById(R.id.closeBtn).getVisibility());
        click(login, R.id.closeBtn);
        // Tapping close swaps in the full form: the account field and the guest button appear, and
        // the close button is hidden.
        assertEquals(View.VISIBLE, login.findViewById(R.id.accountText).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.closeBtn).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.guestLoginBtn).getVisibility());
        type(login, R.id.accountText, "player@example.com");
        type(login, R.id.passwordText, "secret1");
        click(login, R.id.loginSubmitBtn);
        joinSdkThreads();
        // A submit that gets no reply leaves the login screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void huaweiIdBoundToNoAccountIsForceBoundThenLogsIn() throws Exception {
        initSdk();
        huaweiBranch.sendLogin();
        // This HMS identity has no bound account, so the SDK opens the force-bind screen instead
        // of logging in.
        huaweiSignIn(open(huaweiBranchLoginView.class), "Hua Player", "hms-token-1");
        huaweiBranchForceBindView bind = open(huaweiBranchForceBindView.class);
        // The config already carries login type "6" before the bind finishes.
        assertEquals("6", config.getLoginType());
        type(bind, R.id.accountText, "hua@example.com");
        click(bind, R.id.getBtn);
        await(() -> console.toString().contains("code for hua@example.com"));
        // codeFor reads back the code printed on the console for that address.
        type(bind, R.id.VerificationCode, codeFor("hua@example.com"));
        click(bind, R.id.okBtn);
        awaitCall("onLoginSuccess");
        assertEquals("6", game.last.getString("loginType"));

        // After switching accounts, signing in again with the same name and token should land on
        // the account bound above.
        huaweiBranch.sendSwitchAccount();
        awaitCall("onSwitchAccountSuccess");
        huaweiBranch.sendLogin();
        huaweiSignIn(open(huaweiBranchLoginView.class), "Hua Player", "hms-token-1");
        // onLoginSuccess already appears before the switch, so only a success recorded after
        // onSwitchAccountSuccess counts.
        await(() -> game.calls.lastIndexOf("onLoginSuccess") > game.calls.indexOf("onSwitchAccountSuccess"));
        assertEquals("hua@example.com", config.getAccount());

        int logins = game.calls.size();
        huaweiBranch.sendLogin();
        huaweiBranchLoginView auto = open(huaweiBranchLoginView.class);
        // A third sendLogin replays the saved HMS login automatically; the wait expects exactly
        // one new callback.
        assertEquals(text(R.string.huaweiAutoLogining), ((TextView) auto.findViewById(R.id.loginToast)).getText().toString());
        await(() -> game.calls.size() == logins + 1);
        assertEquals("6", game.last.getString("loginType"));
    }

    @Test
    public void forceBindWithTheBackendDownEndsQuietly() throws Exception {
        initSdk();
        huaweiBranch.sendLogin();
        huaweiSignIn(open(huaweiBranchLoginView.class), "Down Player", "hms-token-2");
        huaweiBranchForceBindView bind = open(huaweiBranchForceBindView.class);
        // The backend goes down only after the bind screen is open, so both the code request and
        // the submit get no reply; the code typed is never checked.
        backendDown();
        type(bind, R.id.accountText, "down@example.com");
        click(bind, R.id.getBtn);
        type(bind, R.id.VerificationCode, "123456");
        click(bind, R.id.okBtn);
        joinSdkThreads();
        assertFalse(bind.isFinishing());
        assertTrue(game.calls.isEmpty());
    }

    /** Taps the Huawei button and answers the HMS sign-in screen with that account. */
    private void huaweiSignIn(huaweiBranchLoginView login, String name, String idToken) {
        click(login, R.id.huaweiBtn);
        // Robolectric records the HMS sign-in activity instead of running it, and
        // getNextStartedActivity takes that recorded intent.
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountAuthService.ACTION_SIGN_IN, signIn.getAction());
        // receiveResult hands RESULT_OK, with a display name and an ID token, back to the login
        // screen as the sign-in would.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(AccountAuthManager.EXTRA_DISPLAY_NAME, name)
                .putExtra(AccountAuthManager.EXTRA_ID_TOKEN, idToken));
    }
}
