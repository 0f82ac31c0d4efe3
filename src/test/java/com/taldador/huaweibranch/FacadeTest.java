/*
 * Drives the SDK only through its public calls, as a game would, and checks what becomes visible:
 * screens, toasts, logs, stored values and game callbacks. Results arrive from worker threads, so
 * each check waits on the main looper through the base class instead of asserting at once.
 */
package com.taldador.huaweibranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;

import com.taldador.huaweibranch.always.always;
import com.taldador.huaweibranch.gameJniHelper.huaweiBranchGameJniHelper;
import com.taldador.huaweibranch.huaweibranch.huaweiBranch;
import com.taldador.huaweibranch.utils.huaweiBranchUtils;
import com.taldador.huaweibranch.view.login.huaweiBranchLoginView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FacadeTest extends GameTestBase {
    @Test
    public void initThenLoginOpensTheLoginForm() {
        initSdk();
        assertTrue(config.getIsAllAllocationInManifest());
        assertTrue(config.getGuestBtnIsCanShow());
        huaweiBranch.sendLogin();
        huaweiBranchLoginView login = open(huaweiBranchLoginView.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.accountText).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginSubmitBtn).getVisibility());
        // The guest button shows because of the flag asserted above, while the Facebook and close
        // buttons stay hidden on this form.
        assertEquals(View.VISIBLE, login.findViewById(R.id.guestLoginBtn).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.facebookBtn).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.closeBtn).getVisibility());
    }

    @Test
    public void secondInitOnlyShowsAToast() {
        initSdk();
        // Blanking the login name makes a refetch detectable: a second init that reran the
        // interface-info request would fill it again.
        config.setLoginFuncName("");
        huaweiBranch.initSDK(game, game);
        awaitToast(text(R.string.sdkAlreadyInit));
        assertEquals("", config.getLoginFuncName());
    }

    @Test
    public void readManifestRefusesAMissingKeyOrAValueOutOfRange() {
        // The package's meta-data is edited in place, so readManifest sees each change directly.
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
        Object[][] cases = {{"appId", "", R.string.noappid}, {"producteState", "3", R.string.notproducteState},
                {"packageType", "zip", R.string.notPackageType}, {"com.facebook.sdk.ClientToken", "", R.string.nofbToken}};
        for (Object[] broken : cases) {
            String key = (String) broken[0];
            String kept = metaData.getString(key);
            metaData.putString(key, (String) broken[1]);
            always.readManifest(game);
            // The key is restored before asserting, so each case breaks only its own key.
            metaData.putString(key, kept);
            assertEquals(key, text((Integer) broken[2]), ShadowToast.getTextOfLatestToast());
            assertFalse(config.getIsAllAllocationInManifest());
        }
        // With every key restored, one more read must set the flag back to true.
        always.readManifest(game);
        assertTrue(config.getIsAllAllocationInManifest());
    }

    @Test
    public void packageTypeIsEmptyUntilAGoodInit() {
        // newSdk blanks every config string, so before init the package type is empty.
        assertEquals("", huaweiBranch.getPackageType());
        initSdk();
        assertEquals("huawei", huaweiBranch.getPackageType());
    }

    @Test
    public void sdkTrackTracksAnAdjustEvent() {
        initSdk();
        huaweiBranch.sendSDKTrack("level-up");
        assertEquals("trackEvent level-up", ShadowLog.getLogsForTag("Adjust").get(0).msg);
    }

    @Test
    public void switchAccountClearsTheSessionAndTheFloatView() {
        loginAsGuest();
        assertNotNull(floatButton());
        huaweiBranch.sendSwitchAccount();
        awaitCall("onSwitchAccountSuccess");
        // The float button is removed later on the UI thread, hence a wait rather than a direct
        // assertion.
        await(() -> floatButton() == null);
        assertEquals("", huaweiBranchUtils.Companion.permanentLoad(game, "huaweibranch_access_account"));
        assertEquals("", config.getUid());
        awaitToast(text(R.string.switchSuccess));
    }

    @Test
    public void updateGameInfoChecksEachFieldThenPosts() {
        loginAsGuest();
        // An empty nickname is refused with a toast; the same call with a nickname then reaches
        // the backend and logs success under the "always" tag.
        huaweiBranch.updateGameInfo("r1", "", "10", "z1", "Zone", "s1");
        awaitToast(text(R.string.nonickName));
        huaweiBranch.updateGameInfo("r1", "Hero", "10", "z1", "Zone", "s1");
        await(() -> ShadowLog.getLogsForTag("always").stream().anyMatch(l -> l.msg.equals("updateGameInfo success")));
        // With the backend stopped, the post fails to connect and the failure toast appears
        // instead.
        backendDown();
        huaweiBranch.updateGameInfo("r1", "Hero", "10", "z1", "Zone", "s1");
        awaitToast(text(R.string.updateUserLogsFailed));
    }

    @Test
    public void loadingOverlayCoversTheCurrentScreenUntilHidden() {
        initSdk();
        // Two shows followed by one hide leave no overlay, so a repeated show does not need a
        // matching hide.
        huaweiBranchGameJniHelper.showLoading();
        huaweiBranchGameJniHelper.showLoading();
        await(() -> game.findViewById(R.id.loadingView) != null);
        huaweiBranchGameJniHelper.hideLoading();
        await(() -> game.findViewById(R.id.loadingView) == null);
        assertNull(game.findViewById(R.id.loadTexture));
    }
}
