/*
 * Records each huaweiBranchListener callback in order in calls and keeps its JSON in last; the
 * tests read both after waiting for the SDK.
 */
package com.taldador.huaweibranch;

import android.app.Activity;

import com.taldador.huaweibranch.listener.huaweiBranchListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The game's activity in the tests: it records each listener callback, with its JSON. */
public class TestGame extends Activity implements huaweiBranchListener {
    /**
     * Holds every callback name in arrival order, repeats included, so tests can compare indexOf
     * and lastIndexOf to tell new calls from old ones.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Only the newest JSON is kept; it is null after onSwitchAccountSuccess and
     * onDeleteAccountSuccess, which carry none.
     */
    public JSONObject last;

    private void record(String call, JSONObject json) {
        calls.add(call);
        last = json;
    }

    @Override public void onLoginSuccess(JSONObject json) { record("onLoginSuccess", json); }
    @Override public void onLoginFailed(JSONObject json) { record("onLoginFailed", json); }
    @Override public void onPlaceOrderSuccess(JSONObject json) { record("onPlaceOrderSuccess", json); }
    @Override public void onPlaceOrderFailed(JSONObject json) { record("onPlaceOrderFailed", json); }
    @Override public void onPaySuccess(JSONObject json) { record("onPaySuccess", json); }
    @Override public void onPayFailed(JSONObject json) { record("onPayFailed", json); }
    @Override public void onSwitchAccountSuccess() { record("onSwitchAccountSuccess", null); }
    @Override public void onSwitchAccountFailed(JSONObject json) { record("onSwitchAccountFailed", json); }
    @Override public void onDeleteAccountSuccess() { record("onDeleteAccountSuccess", null); }
    @Override public void onDeleteAccountFailed(JSONObject json) { record("onDeleteAccountFailed", json); }
}
