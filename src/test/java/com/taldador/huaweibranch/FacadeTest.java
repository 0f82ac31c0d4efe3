package com.taldador.huaweibranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.taldador.huaweibranch.huaweibranch.huaweiBranch;
import com.taldador.huaweibranch.view.login.huaweiBranchLoginView;

import org.junit.Test;

public class FacadeTest extends GameTestBase {
    @Test
    public void initThenLoginOpensTheLoginForm() {
        initSdk();
        assertTrue(config.getIsAllAllocationInManifest());
        huaweiBranch.sendLogin();
        huaweiBranchLoginView login = open(huaweiBranchLoginView.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.accountText).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginSubmitBtn).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.closeBtn).getVisibility());
    }
}
