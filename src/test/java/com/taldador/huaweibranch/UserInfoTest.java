/*
 * Exercises the user-info screen opened after a guest login: copying, gift code, delete after a
 * countdown, logout, switching account, nickname change and screenshot. It also covers those
 * actions failing with the backend down. Each test begins with loginAndOpenUserInfo, which leaves
 * the screen in info. Results are checked through the clipboard, toasts, views, stored keys,
 * config and listener calls.
 */
package com.taldador.huaweibranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldador.huaweibranch.huaweibranch.huaweiBranch;
import com.taldador.huaweibranch.utils.huaweiBranchUtils;
import com.taldador.huaweibranch.view.info.huaweiBranchUserInfoView;
import com.taldador.huaweibranch.view.login.huaweiBranchLoginView;
import com.taldador.huaweibranch.view.modifynickname.huaweiBranchModifyNickName;
import com.taldador.huaweibranch.view.tips.huaweiBranchTipsView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class UserInfoTest extends GameTestBase {
    /**
     * JUnit creates a fresh test instance per method, so info always belongs to the current test's
     * screen.
     */
    private huaweiBranchUserInfoView info;

    private void loginAndOpenUserInfo() {
        loginAsGuest();
        info = openUserInfo();
    }

    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // Assumes the primary clip exists and its first item has text.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void floatViewTapOpensUserInfo() {
        loginAndOpenUserInfo();
        assertEquals(config.getUid(), ((TextView) info.findViewById(R.id.idPromptText)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.bindBtn).getVisibility());
        // After a guest login the bind button shows and the modify button is gone.
        assertEquals(View.GONE, info.findViewById(R.id.modifyBtn).getVisibility());
    }

    @Test
    public void copyPutsTheAccountOnTheClipboard() {
        loginAndOpenUserInfo();
        click(info, R.id.copyBtn);
        // Copy writes three lines: Account, ID and Nickname, each after a colon.
        assertEquals("Account:" + config.getAccount() + "\nID:" + config.getUid() + "\nNickname:" + config.getName(), clipboard());
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newRawUri("shot", Uri.parse("content://media/1")));
        // A clip holding only a URI has no text, so pasteText returns "".
        assertEquals("", huaweiBranchUtils.Companion.pasteText(game));
    }

    @Test
    public void goodsCodeCopiesTheActivationCode() {
        loginAndOpenUserInfo();
        click(info, R.id.goodsCodeBtn);
        // The activation code is "GIFT-" followed by the uid.
        assertEquals("GIFT-" + config.getUid(), clipboard());
        awaitToast(text(R.string.copyed));
    }

    @Test
    public void deleteAccountAfterTheCountdown() {
        loginAndOpenUserInfo();
        click(info, R.id.clearBtn);
        huaweiBranchTipsView tips = open(huaweiBranchTipsView.class);
        Button confirm = tips.findViewById(R.id.confirmBtn);
        assertFalse(confirm.isEnabled());
        // Confirm starts disabled, with a "Delete(" countdown label.
        assertTrue(confirm.getText().toString().startsWith("Delete("));
        // Idling the main looper 16 seconds runs the countdown's posted ticks, which enables the
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        awaitCall("onDeleteAccountSuccess");
        // Deleting clears the saved account to "".
        assertEquals("", huaweiBranchUtils.Companion.permanentLoad(game, "huaweibranch_access_account"));
    }

    @Test
    public void logoutClosesEveryScreenAndTheGame() {
        loginAndOpenUserInfo();
        click(info, R.id.exitBtn);
        await(() -> game.isFinishing());
        // Exit finishes both the game activity and the info screen.
        assertTrue(info.isFinishing());
        // the game started again, in the same process, inits the SDK again
        game = Robolectric.buildActivity(TestGame.class).setup().get();
        initSdk();
        huaweiBranch.sendLogin();
        // After re-init in the same process, sendLogin must still bring up the login screen.
        open(huaweiBranchLoginView.class);
    }

    @Test
    public void requestsWithTheBackendDownFail() throws Exception {
        loginAndOpenUserInfo();
        backendDown();
        click(info, R.id.exitBtn);
        awaitToast(text(R.string.exitFailed));
        // With the backend down, exit only toasts and the screen stays open.
        assertFalse(info.isFinishing());
        click(info, R.id.modifyNicknameBtn);
        huaweiBranchModifyNickName modify = open(huaweiBranchModifyNickName.class);
        type(modify, R.id.accountText, "New Hero");
        click(modify, R.id.okBtn);
        click(open(huaweiBranchTipsView.class), R.id.confirmBtn);
        // The failed nickname change is confirmed through a tips screen, and the toast expected
        // here is clearAccountFailed.
        awaitToast(text(R.string.clearAccountFailed));
        click(info, R.id.clearBtn);
        huaweiBranchTipsView tips = open(huaweiBranchTipsView.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        click(tips, R.id.confirmBtn);
        joinSdkThreads();
        // Even after the countdown, a delete with no reply gives no success callback.
        assertFalse(game.calls.contains("onDeleteAccountSuccess"));
    }

    @Test
    public void switchAccountFromUserInfo() {
        loginAndOpenUserInfo();
        click(info, R.id.switchBtn);
        awaitCall("onSwitchAccountSuccess");
        assertTrue(info.isFinishing());
    }

    @Test
    public void nicknameOfFourToTwelveCharactersIsChanged() {
        loginAndOpenUserInfo();
        click(info, R.id.modifyNicknameBtn);
        huaweiBranchModifyNickName modify = open(huaweiBranchModifyNickName.class);
        type(modify, R.id.accountText, "a b");
        click(modify, R.id.okBtn);
        // "a b" is outside the four-to-twelve-character range and is refused with a toast.
        awaitToast(text(R.string.nickNameLengthToast));
        type(modify, R.id.accountText, "New Hero");
        click(modify, R.id.okBtn);
        huaweiBranchTipsView tips = open(huaweiBranchTipsView.class);
        // Spaces are dropped, so "New Hero" is offered as "NewHero".
        assertTrue(((TextView) tips.findViewById(R.id.showText)).getText().toString().endsWith(" NewHero"));
        click(tips, R.id.confirmBtn);
        awaitToast(text(R.string.modifyAccountSuccess));
        assertEquals("NewHero", config.getName());
        // The new name is kept in config and in the persisted nickname key.
        assertEquals("NewHero", huaweiBranchUtils.Companion.permanentLoad(game, "huaweibranch_access_nickName"));
    }

    @Test
    public void screenshotGoesToThePhotoAlbum() {
        loginAndOpenUserInfo();
        // The write permission is granted before the tap, and the test then expects the
        // saved-to-album toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(info, R.id.screenshotBtn);
        awaitToast(text(R.string.saveToAlbumScuuess));
    }
}
