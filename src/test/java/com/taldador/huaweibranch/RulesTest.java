/*
 * Tests the input rules and request signing in huaweiBranchUtils directly, then shows that the
 * backend refuses a login signed with another app key.
 */
package com.taldador.huaweibranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldador.huaweibranch.huaweibranch.huaweiBranch;
import com.taldador.huaweibranch.utils.huaweiBranchUtils;
import com.taldador.huaweibranch.view.login.huaweiBranchLoginView;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class RulesTest extends GameTestBase {
    private final huaweiBranchUtils.Companion utils = huaweiBranchUtils.Companion;

    @Test
    public void accountPasswordAndCodeChecks() {
        assertTrue(utils.verificatAccount(game, "a.b@x-y.com"));
        assertFalse(utils.verificatAccount(game, "a@b.c"));
        assertFalse(utils.verificatAccount(game, "player-name"));
        assertFalse(utils.verificatAccount(game, "abcdefghijklmnopqrstuvwxy@example.com"));
        // "secret" (6 characters) passes, while "short" (5), 21 digits and the empty string fail.
        assertTrue(utils.verificatPassword(game, "secret"));
        assertFalse(utils.verificatPassword(game, "short"));
        assertFalse(utils.verificatPassword(game, "012345678901234567890"));
        assertFalse(utils.verificatPassword(game, ""));
        // Six digits pass as a code; "12a4" does not.
        assertTrue(utils.verificatCode(game, "012345"));
        assertFalse(utils.verificatCode(game, "12a4"));
        assertFalse(utils.isEmail("a@b"));
    }

    @Test
    public void signIsTheSha256OfAppIdSortedFieldsAndAppKey() throws Exception {
        JSONObject json = new JSONObject().put("b", "2").put("a", "1").put("B", "3");
        // Keys are sorted by character code, so "B" comes before "a" and "b": "B=3&a=1&b=2".
        assertEquals("B=3&a=1&b=2", utils.getJsonSort(json));
        config.setAppId("A");
        config.setAppKey("K");
        StringBuilder hex = new StringBuilder();
        // The expected sign is the hex SHA-256 of appId, the sorted pairs and appKey: "A" +
        // "B=3&a=1&b=2" + "K".
        for (byte b : MessageDigest.getInstance("SHA-256").digest("AB=3&a=1&b=2K".getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), utils.sortAndSHA256(json));
    }

    @Test
    public void backendRefusesASignMadeWithAnotherAppKey() throws Exception {
        initSdk();
        // Changing the key after init makes the SDK sign with a key the backend does not check
        // against, so the backend answers "bad SIGN" and onLoginFailed carries it.
        config.setAppKey("not-the-app-key");
        huaweiBranch.sendLogin();
        huaweiBranchLoginView login = open(huaweiBranchLoginView.class);
        type(login, R.id.accountText, "player@example.com");
        type(login, R.id.passwordText, "secret1");
        click(login, R.id.loginSubmitBtn);
        awaitCall("onLoginFailed");
        assertEquals("bad SIGN", game.last.getString("msg"));
    }
}
