package com.taldador.huaweibranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.taldador.huaweibranch.huaweibranch.huaweiBranch;
import com.taldador.huaweibranch.utils.huaweiBranchUtils;
import com.taldador.huaweibranch.view.forget.huaweiBranchForgetView;
import com.taldador.huaweibranch.view.login.huaweiBranchLoginView;

import org.junit.Test;

public class ForgetTest extends GameTestBase {
    /** Asks for a code for the account on the screen, then submits it with the new password. */
    private void submitWithCode(huaweiBranchForgetView forget, String account, String password) {
        click(forget, R.id.getBtn);
        // The button disables once the request is under way, and the code is read only after the
        // backend has printed it.
        await(() -> !forget.findViewById(R.id.getBtn).isEnabled());
        await(() -> console.toString().contains("code for " + account + ":"));
        type(forget, R.id.VerificationCode, codeFor(account));
        type(forget, R.id.newPasswordText, password);
        click(forget, R.id.okBtn);
    }

    @Test
    public void forgotPasswordResetsItWithAMailedCode() throws Exception {
        initSdk();
        // Registering logs the new account in, so the switch below is needed before the login form
        // reopens.
        register("forgot@example.com", "secret1");
        huaweiBranchLoginView login = switchToLoginForm();
        type(login, R.id.accountText, "forgot@example.com");
        click(login, R.id.forgetPassword);
        huaweiBranchForgetView forget = open(huaweiBranchForgetView.class);
        // The account typed on the login form carries over into the reset screen.
        assertEquals("forgot@example.com", ((EditText) forget.findViewById(R.id.accountText)).getText().toString());
        submitWithCode(forget, "forgot@example.com", "secret2");
        awaitToast("password changed");
        assertTrue(forget.isFinishing());
        type(login, R.id.passwordText, "secret2");
        click(login, R.id.loginSubmitBtn);
        // Only a login after the switch counts, which proves the new password worked.
        await(() -> game.calls.lastIndexOf("onLoginSuccess") > game.calls.indexOf("onSwitchAccountSuccess"));
    }

    @Test
    public void forgotPasswordWithTheBackendDownEndsQuietly() throws Exception {
        initSdk();
        huaweiBranch.sendLogin();
        huaweiBranchLoginView login = open(huaweiBranchLoginView.class);
        type(login, R.id.accountText, "down@example.com");
        click(login, R.id.forgetPassword);
        huaweiBranchForgetView forget = open(huaweiBranchForgetView.class);
        // The backend stops only after the screen is open, so the failures hit the code request
        // and the submit.
        backendDown();
        click(forget, R.id.getBtn);
        type(forget, R.id.VerificationCode, "123456");
        type(forget, R.id.newPasswordText, "secret2");
        click(forget, R.id.okBtn);
        // After the SDK's threads are waited out the screen is still open; the base class also
        // fails the test if one of those threads crashed.
        joinSdkThreads();
        assertFalse(forget.isFinishing());
    }

    @Test
    public void changePasswordOnlyForTheAccountLoggedIn() {
        initSdk();
        register("change@example.com", "secret1");
        click(openUserInfo(), R.id.modifyBtn);
        huaweiBranchForgetView forget = open(huaweiBranchForgetView.class);
        assertEquals("change@example.com", ((EditText) forget.findViewById(R.id.accountText)).getText().toString());
        // An account other than the logged-in one is refused with the noagreementaccount toast.
        type(forget, R.id.accountText, "other@example.com");
        click(forget, R.id.getBtn);
        awaitToast(text(R.string.noagreementaccount));
        type(forget, R.id.accountText, "change@example.com");
        submitWithCode(forget, "change@example.com", "secret3");
        awaitToast("password changed");
    }

    @Test
    public void bindTurnsTheGuestIntoAnEmailAccount() {
        loginAsGuest();
        click(openUserInfo(), R.id.bindBtn);
        huaweiBranchForgetView forget = open(huaweiBranchForgetView.class);
        // The same screen class serves binding, told apart here by its title.
        assertEquals(text(R.string.bind), ((TextView) forget.findViewById(R.id.titleText)).getText().toString());
        type(forget, R.id.accountText, "bound@example.com");
        submitWithCode(forget, "bound@example.com", "secret1");
        await(() -> "bound@example.com".equals(huaweiBranchUtils.Companion.permanentLoad(game, "huaweibranch_access_account")));
        // Binding also sets the stored login type to "2", with the email as the stored account.
        assertEquals("2", config.getLoginType());
    }
}
