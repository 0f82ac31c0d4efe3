/*
 * Callback interface that delivers the results of login, order placement, payment, account
 * switching and account deletion, each as a success and failed pair. Every failure carries a
 * JSONObject, while switch-account and delete-account successes carry no data.
 */
package com.taldador.huaweibranch.listener;

import org.json.JSONObject;

public interface huaweiBranchListener {
    //登录
    //登录成功
    void onLoginSuccess(JSONObject loginResult);
    //登陆失败
    void onLoginFailed(JSONObject loginError);

    //下单回调
    //下单成功
    void onPlaceOrderSuccess(JSONObject PlaceOrderResult);

    //下单失败
    void onPlaceOrderFailed(JSONObject PlaceOrderError);

    //支付
    //支付成功
    void onPaySuccess(JSONObject payResult);

    //支付失败
    void onPayFailed(JSONObject payError);


    //切换账号成功
    void onSwitchAccountSuccess();
    //切换账号失败
    void onSwitchAccountFailed(JSONObject switchAccountError);

    //删除账号
    void onDeleteAccountSuccess();

    void onDeleteAccountFailed(JSONObject deleteAccountError);



}
