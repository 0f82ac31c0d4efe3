/*
 * Covers the register screen: a new account logs in as an e-mail account (loginType "2") and is
 * saved under the stored account key. The SDK's own checks and the backend's refusals come back as
 * toasts.
 */
package com.taldador.huaweibranch;

import static org.junit.Assert.assertEquals;

import com.taldador.huaweibranch.utils.huaweiBranchUtils;
import com.taldador.huaweibranch.view.register.huaweiBranchRegisterView;

import org.junit.Test;

public class RegisterTest extends GameTestBase {
    @Test
    public void registerLogsTheNewAccountIn() throws Exception {
        initSdk();
        register("new@example.com", "secret1");
        assertEquals("2", game.last.getString("loginType"));
        // permanentLoad reads the persisted key where the logged-in account is saved.
        assertEquals("new@example.com", huaweiBranchUtils.Companion.permanentLoad(game, "huaweibranch_access_account"));
    }

    @Test
    public void registerRefusesMismatchedPasswordsAndATakenAccountAndFailsWithTheBackendDown() {
        initSdk();
        register("taken@example.com", "secret1");
        click(switchToLoginForm(), R.id.createAccount);
        huaweiBranchRegisterView register = open(huaweiBranchRegisterView.class);
        type(register, R.id.accountText, "taken@example.com");
        type(register, R.id.passwordText1, "secret1");
        type(register, R.id.passwordText2, "secret2");
        click(register, R.id.registerBtn);
        // Mismatched passwords are caught in the SDK before any request.
        awaitToast(text(R.string.noagreementpassword));
        type(register, R.id.passwordText2, "secret1");
        click(register, R.id.registerBtn);
        // The backend's message for an existing account is shown as the toast text itself.
        awaitToast("account taken");
        backendDown();
        type(register, R.id.accountText, "fresh@example.com");
        click(register, R.id.registerBtn);
        // Without a reply, the SDK's own registerFailed text is shown.
        awaitToast(text(R.string.registerFailed));
    }
}
