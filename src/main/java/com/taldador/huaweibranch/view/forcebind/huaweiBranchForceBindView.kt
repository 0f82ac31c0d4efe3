/*
 * Shows a screen where the player enters an email account and a numeric code to bind the current
 * login to that account. Both buttons check the network and that both server URLs in the player
 * config are set, then build a base JSON, add fields, sign it, append the version, RSA-encrypt the
 * whole string under "data" and post it on a background thread. Asking for a code also starts a
 * countdown thread that disables the button for 30 seconds; it reaches the UI only through the
 * handler and button held in the companion. A successful bind stores the returned activation data
 * and passes the reply to always.loginSuccess.
 */
package com.taldador.huaweibranch.view.forcebind

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.taldador.huaweibranch.R
import com.taldador.huaweibranch.activityManager.huaweiBranchActivityManager
import com.taldador.huaweibranch.always.always
import com.taldador.huaweibranch.gameJniHelper.huaweiBranchGameJniHelper
import com.taldador.huaweibranch.http.huaweiBranchHttpManager
import com.taldador.huaweibranch.playerConfig.huaweiBranchPlayerConfig
import com.taldador.huaweibranch.utils.huaweiBranchLogUtils
import com.taldador.huaweibranch.utils.huaweiBranchRSAUtils
import com.taldador.huaweibranch.utils.huaweiBranchUtils
import com.taldador.huaweibranch.view.huaweiBranchBaseActivity
import org.json.JSONException
import org.json.JSONObject

class huaweiBranchForceBindView: huaweiBranchBaseActivity() {
    /**
     * Kept in the companion so a running countdown survives recreation of this activity; onDestroy
     * resets it when the screen is finishing.
     */
    companion object {
        /**
         * The current instance, used as the Context for helper calls and for the countdown's final
         * post; onDestroy clears it.
         */
        var app: huaweiBranchForceBindView? = null
        /**
         * Shared so that the countdown thread updates whichever instance's button is current at
         * each tick.
         */
        private var getBtn: Button? = null
        /**
         * Seconds left on the get-code countdown; the countdown thread resets it to 30 when it
         * ends.
         */
        private var countDown = 30
        private var mHandler: Handler? = null
        /**
         * True while a countdown is running; the countdown's final post clears it, and onDestroy
         * clears it only when the screen is finishing.
         */
        private var isRunHandle = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_huaweibranch_force_bind)
        huaweiBranchActivityManager.getInstance().addActivity(this)
        app = this
        TAG = "huaweiBranchForceBindView"
        // A fresh main-looper handler on each creation; a countdown thread started by an earlier
        // instance reads mHandler on every tick, so its posts reach this one.
        mHandler = Handler(Looper.getMainLooper())
        // Stretches the window to fill the screen, with its content centred.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        val accountText: EditText = findViewById(R.id.accountText)
        val VerificationCode: EditText = findViewById(R.id.VerificationCode)
        VerificationCode.inputType = InputType.TYPE_CLASS_NUMBER
        getBtn = findViewById(R.id.getBtn)
        getBtn!!.setOnClickListener {
            val nAccount = accountText.text.toString()

            // Without a network connection a toast is shown and nothing is sent.
            if (!huaweiBranchUtils.isConnectNetwork(app!!)) {
                huaweiBranchGameJniHelper.showToastShort(
                    huaweiBranchUtils.getValueFromXML(app!!,R.string.nonetwork)
                )
                return@setOnClickListener
            }
            // Both URLs must be set even though this button only posts to forceBindFuncName. If
            // either is empty, a toast is shown and doSDKInterfaceInfo is called instead.
            if (huaweiBranchPlayerConfig.getInstance().forceBindFuncName.isNotEmpty()
                && huaweiBranchPlayerConfig.getInstance().submitForceBindEmailFuncName.isNotEmpty()
            ) {
                // An account that fails the email check stops here, and this code shows no message
                // of its own.
                if (!huaweiBranchUtils.isEmail(nAccount)) {
                    return@setOnClickListener
                }
                doGetVerificationCode(nAccount)
            } else {
                huaweiBranchGameJniHelper.showToastShort(
                    huaweiBranchUtils.getValueFromXML(app!!,R.string.interfaceNameFailed)
                )
                doSDKInterfaceInfo()
            }
        }
        // Restores the locked state after recreation mid-countdown; with countDown at 12, the
        // button shows "12S" until the thread's next tick.
        if (isRunHandle) {
            getBtn!!.isEnabled = false
            getBtn!!.text = countDown.toString() + "S"
        }

        val okBtn: Button = findViewById(R.id.okBtn)
        okBtn.setOnClickListener {
            val nAccount = accountText.text.toString()
            val nVerificationCode = VerificationCode.text.toString()
            if (!huaweiBranchUtils.isConnectNetwork(app!!)) {
                huaweiBranchGameJniHelper.showToastShort(
                    huaweiBranchUtils.getValueFromXML(app!!,R.string.nonetwork)
                )
                return@setOnClickListener
            }
            if (huaweiBranchPlayerConfig.getInstance().forceBindFuncName.isNotEmpty()
                && huaweiBranchPlayerConfig.getInstance().submitForceBindEmailFuncName.isNotEmpty()
            ) {
                if (!huaweiBranchUtils.isEmail(nAccount)) {
                    return@setOnClickListener
                }
                // The code text is checked after the email check and before any request is built.
                if (!huaweiBranchUtils.verificatCode(app!!,VerificationCode.text.toString())) {
                    return@setOnClickListener
                }
                doForceBind(nAccount, nVerificationCode)
            } else {
                huaweiBranchGameJniHelper.showToastShort(
                    huaweiBranchUtils.getValueFromXML(app!!,R.string.interfaceNameFailed)
                )
                doSDKInterfaceInfo()
            }
        }


    }

    private fun doGetVerificationCode(account: String) {
        // The countdown starts before the request is sent and runs its full length whatever the
        // server answers. The button is disabled at once, so a second tap sends no second request.
        getBtn?.isEnabled = false
        isRunHandle = true
        Thread(MyCountDownTimer()).start()
        val json = getBaseJson()
        json.put("account", account)
        json.put("type", huaweiBranchPlayerConfig.getInstance().loginType)

        // SIGN is computed from the fields put so far; version is added after it, so it is not
        // part of the signed input.
        val newSign = huaweiBranchUtils.sortAndSHA256(json)
        huaweiBranchLogUtils.d(TAG, "doGetVerificationCode newSign is $newSign")
        json.put("SIGN", newSign)
        json.put("version", huaweiBranchPlayerConfig.getInstance().version)

        val upJson = JSONObject()
        // The whole signed JSON string is encrypted and sent as the single "data" field.
        upJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey(app!!,json.toString()))
        Thread {
            val url = huaweiBranchPlayerConfig.getInstance().forceBindFuncName
            huaweiBranchLogUtils.d(TAG, "doGetVerificationCode url is $url")
            val result = huaweiBranchHttpManager.post(url, upJson)
            // An empty reply ends the thread without a toast.
            if (result.isEmpty()) {
                return@Thread
            }
            huaweiBranchLogUtils.d(TAG, "doGetVerificationCode result is $result")
            try {
                val resultJson = JSONObject(result)
                val msg = resultJson.getString("msg")
                huaweiBranchGameJniHelper.showToastShort(msg)
            } catch (e: JSONException) {
                // A reply that is not JSON, or lacks a field read here, ends quietly like an empty one.
            }
        }.start()
    }

    private fun doForceBind(account: String, verificationCode: String) {
        // Reads email, id, name and token from the stored login data; token and name are
        // base64-encoded before sending, while id and email go as they are.
        val empowerLoginJson = JSONObject(always.getEmpowerLoginData())
        val email = empowerLoginJson.getString("email")
        val id = empowerLoginJson.getString("id")
        val name = empowerLoginJson.getString("name")
        val token = empowerLoginJson.getString("token")
        val json = getBaseJson()
        json.put("email", email)
        json.put("code", verificationCode)
        json.put("account", account)
        json.put("type", huaweiBranchPlayerConfig.getInstance().loginType)
        json.put("token", huaweiBranchUtils.base64Encode(token))
        json.put("name", huaweiBranchUtils.base64Encode(name))
        json.put("id", id)

        val newSign = huaweiBranchUtils.sortAndSHA256(json)
        huaweiBranchLogUtils.d(TAG, "doForceBind newSign is $newSign")
        json.put("SIGN", newSign)
        json.put("version", huaweiBranchPlayerConfig.getInstance().version)

        val upJson = JSONObject()
        upJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey(app!!,json.toString()))
        Thread {
            val url = huaweiBranchPlayerConfig.getInstance().submitForceBindEmailFuncName
            huaweiBranchLogUtils.d(TAG, "doForceBind url is $url")
            val result = huaweiBranchHttpManager.post(url, upJson)
            huaweiBranchLogUtils.d(TAG, "doForceBind result is $result")
            if (result.isEmpty()) {
                return@Thread
            }
            try {
                val resultJson = JSONObject(result)
                val code = resultJson.getString("code")
                // Only the code "200" counts as success; any other code passes the full reply to
                // always.loginFailed.
                if (code == "200") {
                    // The activation code and config are stored before loginSuccess runs.
                    huaweiBranchPlayerConfig.getInstance().goodsCode = resultJson.getString("activation_code")
                    huaweiBranchPlayerConfig.getInstance().goods =  resultJson.getString("activation_config")

                    // Drops any countdown posts still queued on the handler before the login is
                    // handed off.
                    mHandler?.removeCallbacksAndMessages(null)
                    always.loginSuccess(resultJson)
                } else {
                    always.loginFailed(resultJson)
                }
                // msg is read after the success or failure call, so the toast comes after it; a
                // missing msg reaches the catch only after that call has already run.
                val msg = resultJson.getString("msg")
                huaweiBranchGameJniHelper.showToastShort(msg)
            } catch (e: JSONException) {
                // A reply that is not JSON, or lacks a field read here, ends quietly like an empty one.
            }
        }.start()
    }

    internal class MyCountDownTimer : Runnable {
        override fun run() {
            // Starting from 30, each pass posts the current value, sleeps one second and
            // decrements, so the loop runs 30 times, about 30 seconds. It stops early if
            // isRunHandle is cleared.
            while (isRunHandle && countDown > 0) {
                mHandler?.post {
                    getBtn?.isEnabled = false
                    getBtn?.alpha = 0.5f
                    getBtn?.text = countDown.toString() + "S"
                }
                Thread.sleep(1000)
                countDown--
            }
            // Re-enables the button and restores its label on the main thread, and clears
            // isRunHandle there.
            mHandler?.post {
                isRunHandle = false
                getBtn?.alpha = 1.0f
                getBtn?.isEnabled = true
                getBtn?.text = huaweiBranchUtils.getValueFromXML(app!!,R.string.getCode)
            }
            // Runs on the countdown thread right after the final post, so the next request starts
            // again from 30.
            countDown = 30
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // The button and handler are dropped so the shared statics no longer point at this
        // instance's views.
        getBtn = null
        mHandler = null
        // When the screen is finishing, clearing the flag ends the countdown loop at its next check,
        // and the null handler turns its later posts into no-ops. A recreated screen keeps both.
        if (isFinishing) {
            countDown = 30
            isRunHandle = false
        }
        app = null
    }
}
