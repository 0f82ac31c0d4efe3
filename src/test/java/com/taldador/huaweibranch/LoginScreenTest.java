package com.taldador.huaweibranch;

import static org.junit.Assert.assertEquals;

import com.taldador.huaweibranch.huaweibranch.huaweiBranch;
import com.taldador.huaweibranch.view.login.huaweiBranchLoginView;
import com.taldador.huaweibranch.view.tips.huaweiBranchTipsView;

import org.junit.Test;

public class LoginScreenTest extends GameTestBase {
    @Test
    public void guestLoginThroughTheTipsScreen() throws Exception {
        initSdk();
        huaweiBranch.sendLogin();
        huaweiBranchLoginView login = open(huaweiBranchLoginView.class);
        click(login, R.id.guestLoginBtn);
        huaweiBranchTipsView tips = open(huaweiBranchTipsView.class);
        click(tips, R.id.confirmBtn);
        awaitCall("onLoginSuccess");
        assertEquals("1", game.last.getString("loginType"));
    }
}
