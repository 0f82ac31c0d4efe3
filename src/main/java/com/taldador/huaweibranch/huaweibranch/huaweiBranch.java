/*
 * Static entry point that forwards login, account switching, order placement, payment, tracking,
 * package-type lookup and game-role updates straight to always. Only initialization is guarded,
 * through the shared isInit flag. initSDK is the only method here that hands always a Context and
 * a listener.
 */
package com.taldador.huaweibranch.huaweibranch;

import android.content.Context;

import com.taldador.huaweibranch.R;
import com.taldador.huaweibranch.always.always;
import com.taldador.huaweibranch.listener.huaweiBranchListener;
import com.taldador.huaweibranch.payManager.huaweiBranchOrderInfo;
import com.taldador.huaweibranch.utils.huaweiBranchToastUtils;
import com.taldador.huaweibranch.utils.huaweiBranchUtils;

public class huaweiBranch {

    /**
     * Public and static, so any code can read or reset it; while true, initSDK shows a toast and
     * returns without calling always.
     */
    public static boolean isInit = false;

    /**
     * Only the first call reaches always.init, until a logout clears the SDK; later calls show a
     * toast and return, and their listener is not passed on.
     */
    public static void initSDK(Context context, huaweiBranchListener listen){
        if (isInit) {
            huaweiBranchToastUtils.show(context, huaweiBranchUtils.getValueFromXML(context, R.string.sdkAlreadyInit));
            return;
        }

        // The flag is set before always.init runs, so if that call throws, the flag stays true and
        // later initSDK calls are still refused.
        isInit = true;
        always.init(context, listen);

    }
    public static void sendLogin() {
        always.sendLogin();
    }

    public static void sendSwitchAccount() {
        always.sendSwitchAccount();
    }

    public static void sendPlaceOrder(huaweiBranchOrderInfo order) {
        always.sendPlaceOrder(order);
    }

    /**
     * The payment payload goes through as a raw JSON string, unlike sendPlaceOrder, which takes an
     * order object.
     */
    public static void sendPay(String json) {
        always.sendPay(json);
    }

    public static void sendSDKTrack(String value) {
        always.sendSDKTrack(value);
    }


    public static String getPackageType() {
        return always.getPackageType();
    }

    /**
     * All six values are strings and are passed on unchanged, in the same order.
     */
    public static void updateGameInfo(String roleId, String nickName, String gameGrade, String zoneId, String zoneName, String sid) {
        always.updateGameInfo(roleId, nickName, gameGrade, zoneId, zoneName, sid);
    }

}
