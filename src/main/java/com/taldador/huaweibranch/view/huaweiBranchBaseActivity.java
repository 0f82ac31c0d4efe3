/*
 * Gives the SDK's screens a common base. newBaseJson builds the identifying fields from the shared
 * player config. doSDKInterfaceInfo signs and RSA-encrypts those fields and posts them on a worker
 * thread, then writes the reply's endpoint names and login-button flags back into that same config
 * for later screens to read. Nothing is stored until the reply arrives.
 */
package com.taldador.huaweibranch.view;

import android.app.Activity;
import android.content.Context;

import com.taldador.huaweibranch.R;
import com.taldador.huaweibranch.always.always;
import com.taldador.huaweibranch.http.huaweiBranchHttpManager;
import com.taldador.huaweibranch.playerConfig.huaweiBranchPlayerConfig;
import com.taldador.huaweibranch.utils.huaweiBranchLogUtils;
import com.taldador.huaweibranch.utils.huaweiBranchRSAUtils;
import com.taldador.huaweibranch.utils.huaweiBranchUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the SDK's screens: the fields every request starts with, and the interface-info request
 * that fills the endpoint names of the config.
 */
public class huaweiBranchBaseActivity extends Activity {
    protected String TAG = "huaweiBranchBaseActivity";

    public JSONObject getBaseJson() {
        return newBaseJson();
    }

    private static JSONObject newBaseJson() {
        huaweiBranchPlayerConfig config = huaweiBranchPlayerConfig.getInstance();
        JSONObject json = new JSONObject();
        try {
            json.put("APPID", config.getAppId());
            json.put("CHANNEL_ID", config.getChannelId());
            json.put("PLATFORM_ID", config.getPlatformId());
            json.put("phone_md5_code", config.getPhoneMd5Code());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Uses the context kept by the always class's companion; when none is set yet, the overload
     * below returns without sending.
     */
    public static void doSDKInterfaceInfo() {
        doSDKInterfaceInfo(always.Companion.getMContext());
    }

    /**
     * Posts the signed base fields to the rootUrl setting, off the main thread, and stores the
     * endpoint names and login button flags of the reply in the config.
     */
    public static void doSDKInterfaceInfo(Context context) {
        if (context == null) {
            return;
        }
        final huaweiBranchPlayerConfig config = huaweiBranchPlayerConfig.getInstance();
        final JSONObject upJson = new JSONObject();
        try {
            JSONObject json = newBaseJson();
            // SIGN is computed over the four base fields before version is added, so version is
            // sent but is not part of what is signed.
            json.put("SIGN", huaweiBranchUtils.Companion.sortAndSHA256(json));
            json.put("version", config.getVersion());
            // The whole signed object is encrypted and sent as the single "data" field.
            upJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey(context, json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The resource is read on the calling thread, before the worker starts.
        final String url = context.getString(R.string.rootUrl);
        // Android forbids network calls on the main thread, so the post runs on a new plain
        // thread; its default "Thread-N" name is what the tests' joinSdkThreads waits for.
        new Thread(() -> {
            String result = huaweiBranchHttpManager.Companion.post(url, upJson);
            huaweiBranchLogUtils.d("doSDKInterfaceInfo", "result is " + result);
            try {
                // A reply that is not JSON, or that lacks "code", throws JSONException and is only
                // logged below, leaving the config untouched.
                JSONObject reply = new JSONObject(result);
                // Android's getString coerces a number, so a numeric 200 passes as well as the
                // string "200".
                if (!"200".equals(reply.getString("code"))) {
                    huaweiBranchLogUtils.e("doSDKInterfaceInfo", "refused: " + reply.optString("msg"));
                    return;
                }
                // optString yields "" for a missing key and optBoolean yields false, so a partial
                // reply blanks names and hides buttons rather than keeping older values; the tests
                // treat a non-empty login name as the sign that this reply has been stored.
                config.setLoginFuncName(reply.optString("loginFuncName"));
                config.setRegisterFuncName(reply.optString("registerFuncName"));
                config.setGuestFuncName(reply.optString("guestFuncName"));
                config.setFacebookLoginFuncName(reply.optString("facebookLoginFuncName"));
                config.setHuaweiLoginFuncName(reply.optString("huaweiLoginFuncName"));
                config.setForgetPasswordFuncName(reply.optString("forgetPasswordFuncName"));
                config.setModifyPasswordFuncName(reply.optString("modifyPasswordFuncName"));
                config.setBindFuncName(reply.optString("bindFuncName"));
                config.setForceBindFuncName(reply.optString("forceBindFuncName"));
                config.setSubmitForgetPasswordFuncName(reply.optString("submitForgetPasswordFuncName"));
                config.setSubmitModifyPasswordFuncName(reply.optString("submitModifyPasswordFuncName"));
                config.setSubmitBindFuncName(reply.optString("submitBindFuncName"));
                config.setSubmitForceBindEmailFuncName(reply.optString("submitForceBindEmailFuncName"));
                config.setLogoutFuncName(reply.optString("logoutFuncName"));
                config.setpOrderFuncName(reply.optString("pOrderFuncName"));
                config.setPayCallbackFuncName(reply.optString("payCallbackFuncName"));
                config.setUpdateUserLogsFuncName(reply.optString("updateUserLogsFuncName"));
                config.setUpdateGameInfoFuncName(reply.optString("updateGameInfoFuncName"));
                config.setClearAccountFuncName(reply.optString("clearAccountFuncName"));
                config.setAutologinFuncName(reply.optString("autologinFuncName"));
                config.setModifyNickNameFuncName(reply.optString("modifyNickNameFuncName"));
                config.setGuestBtnIsCanShow(reply.optBoolean("guestBtnIsCanShow"));
                config.setFbBtnIsCanShow(reply.optBoolean("fbBtnIsCanShow"));
                config.setHuaweiBtnIsCanShow(reply.optBoolean("huaweiBtnIsCanShow"));
            } catch (JSONException e) {
                huaweiBranchLogUtils.e("doSDKInterfaceInfo", "no interface info: " + result);
            }
        }).start();
    }
}
