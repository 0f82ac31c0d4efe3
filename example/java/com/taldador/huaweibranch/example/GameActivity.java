/*
 * Stands in for a game's own activity. On creation it hands itself to the SDK as both the context
 * and the callback receiver, then requests a login at once. Every callback the SDK makes later is
 * printed to standard output together with its JSON payload.
 */
package com.taldador.huaweibranch.example;

import android.app.Activity;
import android.os.Bundle;

import com.taldador.huaweibranch.huaweibranch.huaweiBranch;
import com.taldador.huaweibranch.listener.huaweiBranchListener;

import org.json.JSONObject;

/**
 * The game's activity: it starts the SDK, asks for a login once it is up, and prints every
 * callback the SDK makes.
 */
public class GameActivity extends Activity implements huaweiBranchListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initSDK comes first, and sendLogin is issued in the same onCreate right after it,
        // without waiting for any reply.
        huaweiBranch.initSDK(this, this);
        huaweiBranch.sendLogin();
    }

    /**
     * A null payload prints the callback name alone, for example "game: onSwitchAccountSuccess";
     * otherwise the JSON follows after a space.
     */
    private static void print(String callback, JSONObject json) {
        System.out.println("game: " + callback + (json == null ? "" : " " + json));
    }

    @Override public void onLoginSuccess(JSONObject loginResult) { print("onLoginSuccess", loginResult); }
    @Override public void onLoginFailed(JSONObject loginError) { print("onLoginFailed", loginError); }
    @Override public void onPlaceOrderSuccess(JSONObject placeOrderResult) { print("onPlaceOrderSuccess", placeOrderResult); }
    @Override public void onPlaceOrderFailed(JSONObject placeOrderError) { print("onPlaceOrderFailed", placeOrderError); }
    @Override public void onPaySuccess(JSONObject payResult) { print("onPaySuccess", payResult); }
    @Override public void onPayFailed(JSONObject payError) { print("onPayFailed", payError); }
    @Override public void onSwitchAccountSuccess() { print("onSwitchAccountSuccess", null); }
    @Override public void onSwitchAccountFailed(JSONObject switchAccountError) { print("onSwitchAccountFailed", switchAccountError); }
    @Override public void onDeleteAccountSuccess() { print("onDeleteAccountSuccess", null); }
    @Override public void onDeleteAccountFailed(JSONObject deleteAccountError) { print("onDeleteAccountFailed", deleteAccountError); }
}
