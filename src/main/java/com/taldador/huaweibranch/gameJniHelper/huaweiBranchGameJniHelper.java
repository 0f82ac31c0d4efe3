/*
 * Turns SDK requests, toasts and loading-overlay commands into Handler messages. init stores the
 * Handler, and each public sender picks a message code. send then packs the string into a Bundle
 * and posts it, so the Handler's owner decides which thread the work runs on.
 */
package com.taldador.huaweibranch.gameJniHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Hands results and UI requests to always's handler, which runs them on the main looper whatever
 * thread sends them. Each message carries its text under the Bundle key "value".
 */
public class huaweiBranchGameJniHelper {
    public static final int LOGIN_REQUEST = 1;
    public static final int ORDER_REQUEST = 2;
    public static final int PAY_REQUEST = 3;
    public static final int SWITCH_ACCOUNT_REQUEST = 4;
    public static final int DELETE_ACCOUNT_REQUEST = 5;
    public static final int SHORT_TOAST = 6;
    public static final int LONG_TOAST = 7;
    public static final int SHOW_LOADING = 8;
    public static final int HIDE_LOADING = 9;

    /**
     * Shared by every sender, and null until init is called.
     */
    private static Handler mHandler;

    public static void init(Handler handler) {
        mHandler = handler;
    }

    public static void sendLogin(String value) {
        send(LOGIN_REQUEST, value);
    }

    public static void sendPlaceOrder(String value) {
        send(ORDER_REQUEST, value);
    }

    public static void sendPay(String value) {
        send(PAY_REQUEST, value);
    }

    public static void sendSwitchAccount(String value) {
        send(SWITCH_ACCOUNT_REQUEST, value);
    }

    public static void sendDeleteAccount(String value) {
        send(DELETE_ACCOUNT_REQUEST, value);
    }

    public static void showToastShort(String text) {
        send(SHORT_TOAST, text);
    }

    /**
     * The loading messages still carry a "value" entry, set to an empty string.
     */
    public static void showLoading() {
        send(SHOW_LOADING, "");
    }

    public static void hideLoading() {
        send(HIDE_LOADING, "");
    }

    private static void send(int what, String value) {
        // Before init, or after init was given null, each message is dropped silently rather than
        // queued.
        if (mHandler == null) {
            return;
        }
        Message message = mHandler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString("value", value);
        message.setData(data);
        mHandler.sendMessage(message);
    }
}
