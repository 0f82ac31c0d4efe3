/*
 * Places payment orders with a backend, reports finished payments back to it, and relays the
 * server replies to the game through huaweiBranchGameJniHelper. placeOrder builds a request from
 * player and product data, adds a SIGN from sortAndSHA256, and wraps the result with
 * huaweiBranchRSAUtils.encryptByPublicKey. It posts the request on a worker thread and, on a "200"
 * code, stores oid and adPayId in the companion fields. payCallback depends on that stored order:
 * it stops while order is empty. Otherwise it sends a tracking call and posts a second encrypted
 * report carrying the payment JSON. Both methods stop early with a toast when there is no network
 * or their endpoint URL in huaweiBranchPlayerConfig is empty.
 */
package com.taldador.huaweibranch.payManager

import android.content.Context
import com.taldador.huaweibranch.R
import com.taldador.huaweibranch.gameJniHelper.huaweiBranchGameJniHelper
import com.taldador.huaweibranch.http.huaweiBranchHttpManager
import com.taldador.huaweibranch.huaweibranch.huaweiBranch
import com.taldador.huaweibranch.playerConfig.huaweiBranchPlayerConfig
import com.taldador.huaweibranch.utils.huaweiBranchLogUtils
import com.taldador.huaweibranch.utils.huaweiBranchRSAUtils
import com.taldador.huaweibranch.utils.huaweiBranchUtils
import com.taldador.huaweibranch.view.huaweiBranchBaseActivity
import org.json.JSONException
import org.json.JSONObject

class huaweiBranchPayManager {
    companion object {

        private val TAG = "huaweiBranchPayManager"
        /**
         * Written only by placeOrder's worker thread when the reply code is "200". payCallback
         * reads it and treats "" as no order placed. Nothing clears it, so later payCallback calls
         * reuse the last successful order.
         */
        private var order: String = ""
        /**
         * The adPayId of the last successful order, passed to huaweiBranch.sendSDKTrack by
         * payCallback.
         */
        private var adjustCode: String = ""
        fun placeOrder(
            mContext: Context,
            payCode: String,
            oid: String,
            adPayId: String,
            playerId: String,
            playerName: String,
            playerLevel: String,
            playerVipLevel: String,
            serverId: String,
            serverName: String,
            rmb: Double,
            doller: Double,
            orderNumber: Int
        ) {
            huaweiBranchLogUtils.e(TAG, "placeOrder is called")
            huaweiBranchLogUtils.e(TAG, "payCode is $payCode")
            huaweiBranchLogUtils.e(TAG, "oid is $oid")
            huaweiBranchLogUtils.e(TAG, "adPayId is $adPayId")
            huaweiBranchLogUtils.e(TAG, "playerId is $playerId")
            huaweiBranchLogUtils.e(TAG, "playerName is $playerName")
            huaweiBranchLogUtils.e(TAG, "playerLevel is $playerLevel")
            huaweiBranchLogUtils.e(TAG, "playerVipLevel is $playerVipLevel")
            huaweiBranchLogUtils.e(TAG, "serverId is $serverId")
            huaweiBranchLogUtils.e(TAG, "serverName is $serverName")
            huaweiBranchLogUtils.e(TAG, "rmb is $rmb")
            huaweiBranchLogUtils.e(TAG, "doller is $doller")
            huaweiBranchLogUtils.e(TAG, "orderNumber is $orderNumber")
            if (!huaweiBranchUtils.isConnectNetwork(mContext)) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext, R.string.nonetwork))
                return
            }

            // With no order URL configured, doSDKInterfaceInfo is called and this order is
            // dropped. The caller has to invoke placeOrder again.
            if (huaweiBranchPlayerConfig.getInstance().pOrderFuncName.isEmpty()) {
                huaweiBranchGameJniHelper.showToastShort(
                    huaweiBranchUtils.getValueFromXML(
                        mContext,
                        R.string.interfaceNameFailed
                    )
                )
                huaweiBranchBaseActivity.doSDKInterfaceInfo()
                return
            }

            // Player details travel as base64 of this object's JSON text in game_log, not as a
            // nested object.
            val gameLogJson = JSONObject()
            gameLogJson.put("uid", playerId)
            gameLogJson.put("nickname", playerName)
            gameLogJson.put("player_level", playerLevel)
            gameLogJson.put("player_vip_level", playerVipLevel)
            gameLogJson.put("server_id", serverId)
            gameLogJson.put("server_name", serverName)

            val metaJson = JSONObject()
            metaJson.put("payCode", payCode)
            metaJson.put("adPayId", adPayId)

            val json = JSONObject()
            json.put("APPID", huaweiBranchPlayerConfig.getInstance().appId)
            json.put("CHANNEL_ID", huaweiBranchPlayerConfig.getInstance().channelId)
            json.put("PLATFORM_ID", huaweiBranchPlayerConfig.getInstance().platformId)
            json.put("user_id", huaweiBranchPlayerConfig.getInstance().uid)
            json.put("order_sign", oid)
            json.put("game_log", huaweiBranchUtils.base64Encode(gameLogJson.toString()))
            json.put("type", huaweiBranchPlayerConfig.getInstance().loginType)

            // order_type comes from the persisted value under "huaweibranch_access_logintype".
            // This is separate from "type", which is read from the config.
            json.put(
                "order_type",
                huaweiBranchUtils.permanentLoad(mContext, "huaweibranch_access_logintype")
            )

            json.put("product_id", huaweiBranchUtils.base64Encode(payCode))
            // Amounts are sent as Double text, so 6 becomes "6.0". The count is sent as plain
            // integer text, for example "30".
            json.put("rmb", rmb.toString())
            json.put("doller", doller.toString())
            json.put("number", orderNumber.toString())
            // The sign is computed over only the fields put so far. meta_type, SIGN and version
            // are added afterwards and stay outside the signed input, so moving a put across this
            // line changes what the server has to verify.
            val newSign = huaweiBranchUtils.sortAndSHA256(json)
            huaweiBranchLogUtils.d(TAG, "placeOrder newSign is $newSign")

            json.put("meta_type", huaweiBranchUtils.urlEncode(metaJson.toString()))
            json.put("SIGN", newSign)
            json.put("version", huaweiBranchPlayerConfig.getInstance().version)

            val upJson = JSONObject()
            // The whole request, sign included, is sent as one encrypted string under "data".
            upJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey(mContext, json.toString()))

            huaweiBranchLogUtils.e(TAG, "upJson is $upJson")

            // The post blocks, so it runs on a new Thread and placeOrder returns before any reply
            // arrives. Toasts and JNI callbacks are issued from this worker thread.
            Thread {
                val url = huaweiBranchPlayerConfig.getInstance().pOrderFuncName
                huaweiBranchLogUtils.d(TAG, "placeOrder url is $url")
                val result = huaweiBranchHttpManager.post(url, upJson)
                huaweiBranchLogUtils.d(TAG, "placeOrder result is $result")
                // "" means a non-200 status. An IOException instead yields non-empty "post err:
                // ..." text, which fails JSON parsing below and ends in the orderFailed toast.
                if (result.isEmpty()) {
                    huaweiBranchGameJniHelper.showToastShort(
                        huaweiBranchUtils.getValueFromXML(
                            mContext,
                            R.string.orderFailed
                        )
                    )
                    return@Thread
                }

                try {
                    val mineJson = JSONObject(result)

                    // getString throws JSONException when "code" is missing. It also returns a
                    // numeric 200 as the text "200", so both forms pass the check.
                    val code = mineJson.getString("code")
                    if (code == "200") {
                        order = oid
                        adjustCode = adPayId
                    }
                    // The reply is forwarded whatever its code, so the game also sees failure
                    // codes. Only "200" updates order and adjustCode.
                    huaweiBranchGameJniHelper.sendPlaceOrder(mineJson.toString())
                } catch (e: JSONException) {
                    huaweiBranchGameJniHelper.showToastShort(
                        huaweiBranchUtils.getValueFromXML(
                            mContext,
                            R.string.orderFailed
                        )
                    )
                }

            }.start()
        }

        /**
         * json is the payment result, sent base64-encoded as pay_log against the order stored by
         * the last successful placeOrder.
         */
        fun payCallback(mContext: Context, json: String) {
            huaweiBranchLogUtils.e(TAG, "payCallback json is $json")

            if (!huaweiBranchUtils.isConnectNetwork(mContext)) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext, R.string.nonetwork))
                return
            }

            if (huaweiBranchPlayerConfig.getInstance().payCallbackFuncName.isEmpty()) {
                huaweiBranchGameJniHelper.showToastShort(
                    huaweiBranchUtils.getValueFromXML(
                        mContext,
                        R.string.interfaceNameFailed
                    )
                )
                return
            }

            // order is non-empty only after a placeOrder reply with code "200".
            if (order.isEmpty()) {
                huaweiBranchGameJniHelper.showToastShort(
                    huaweiBranchUtils.getValueFromXML(
                        mContext,
                        R.string.huaweipayorderfailed
                    )
                )
                return
            }

            // Tracking fires before the report is posted and does not depend on that post's
            // outcome.
            huaweiBranch.sendSDKTrack(adjustCode)

            val mineJson = JSONObject()
            mineJson.put("APPID", huaweiBranchPlayerConfig.getInstance().appId)
            mineJson.put("CHANNEL_ID", huaweiBranchPlayerConfig.getInstance().channelId)
            mineJson.put("PLATFORM_ID", huaweiBranchPlayerConfig.getInstance().platformId)
            mineJson.put("user_id", huaweiBranchPlayerConfig.getInstance().uid)
            // order_sign is the fixed text "android" here. The order id goes in sdk_order_id
            // instead.
            mineJson.put("order_sign", "android")
            mineJson.put("sdk_order_id", order)
            mineJson.put("pay_log", huaweiBranchUtils.base64Encode(json))
            // As in placeOrder, only the fields put so far, APPID through pay_log, are signed.
            // SIGN and version are added afterwards.
            val newSign = huaweiBranchUtils.sortAndSHA256(mineJson)
            huaweiBranchLogUtils.d(TAG, "payCallback newSign is $newSign")
            mineJson.put("SIGN", newSign)
            mineJson.put("version", huaweiBranchPlayerConfig.getInstance().version)

            val upJson = JSONObject()
            upJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey(mContext, mineJson.toString()))

            Thread {
                val url = huaweiBranchPlayerConfig.getInstance().payCallbackFuncName
                huaweiBranchLogUtils.d(TAG, "payCallback url is $url")
                val result = huaweiBranchHttpManager.post(url, upJson)
                huaweiBranchLogUtils.d(TAG, "payCallback result is $result")
                // Only a non-200 status gives "". IOException text such as "post err: timeout" is
                // non-empty and reaches sendPay unchanged.
                if (result.isEmpty()) {
                    huaweiBranchGameJniHelper.showToastShort(
                        huaweiBranchUtils.getValueFromXML(
                            mContext,
                            R.string.payFailed
                        )
                    )
                    return@Thread
                }
                if (result.isNotEmpty())
                    huaweiBranchGameJniHelper.sendPay(result)
            }.start()
        }
    }
}
