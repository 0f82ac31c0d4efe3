/*
 * Runs an email-and-password registration form and posts it to the server on a background thread.
 * onCreate registers the activity, stores it in app, and wires the register button through a chain
 * of checks before doRegister runs: network, configured register URL, email format, password
 * checks and matching passwords. Each failed check shows a short toast and stops the flow.
 * doRegister adds the fields to baseJson, signs them with sortAndSHA256, adds the version,
 * RSA-encrypts the whole JSON under "data" and posts it to registerFuncName. The reply then leads
 * either to sendLogin for the game or to a toast.
 */
package com.taldador.huaweibranch.view.register

import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.taldador.huaweibranch.R
import com.taldador.huaweibranch.activityManager.huaweiBranchActivityManager
import com.taldador.huaweibranch.gameJniHelper.huaweiBranchGameJniHelper
import com.taldador.huaweibranch.http.huaweiBranchHttpManager
import com.taldador.huaweibranch.playerConfig.huaweiBranchPlayerConfig
import com.taldador.huaweibranch.utils.huaweiBranchLogUtils
import com.taldador.huaweibranch.utils.huaweiBranchRSAUtils
import com.taldador.huaweibranch.utils.huaweiBranchUtils
import com.taldador.huaweibranch.view.huaweiBranchBaseActivity
import org.json.JSONException
import org.json.JSONObject

class huaweiBranchRegisterView : huaweiBranchBaseActivity() {

    companion object {
        /**
         * Static instance handle, set in onCreate and cleared in onDestroy; the click handler and
         * doRegister dereference it with !!.
         */
        var app: huaweiBranchRegisterView? =null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_huaweibranch_register)

        huaweiBranchActivityManager.getInstance().addActivity(this)
        app = this

        TAG = "huaweiBranchRegisterView"

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)

        val accountText: EditText = findViewById(R.id.accountText)
        val passwordText1: EditText = findViewById(R.id.passwordText1)
        val passwordText2: EditText = findViewById(R.id.passwordText2)

        //注册点击事件
        val registerBtn: Button = findViewById(R.id.registerBtn)
        registerBtn.setOnClickListener() {
            // Network and a non-empty register URL are checked before the fields are read, so an
            // empty registerFuncName stops the flow before any input is validated.
            if (!huaweiBranchUtils.isConnectNetwork(app!!)) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!,R.string.nonetwork))
                return@setOnClickListener
            }

            if (huaweiBranchPlayerConfig.getInstance().registerFuncName.isEmpty()) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!,R.string.interfaceNameFailed))
                return@setOnClickListener
            }

            val account: String = accountText.text.toString()
            val password1: String = passwordText1.text.toString()
            val password2: String = passwordText2.text.toString()

            if (!huaweiBranchUtils.isEmail(account)) {
                //提示账号不合法
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!,R.string.mustemail))
                return@setOnClickListener
            }

            // The flow stops here only when verificatPassword returns false for both password1 and
            // password2; if either passes, control reaches the equality check.
            if (!huaweiBranchUtils.verificatPassword(app!!,password1)) {
                if (!huaweiBranchUtils.verificatPassword(app!!,password2)) {
                    return@setOnClickListener
                }
            }

            // Strings are compared by content, and only on a match does doRegister get called,
            // with password1.
            if (password1.equals(password2)) {
                doRegister(account, password1)
            } else {
                //显示前后密码不一致
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!,R.string.noagreementpassword))
            }
        }

        //关闭Dialog
        val closeBtn: ImageView = findViewById(R.id.backBtn)
        closeBtn.setOnClickListener() {
            finish()
        }
    }

    fun doRegister(account: String,password: String) {
        // The sign is computed before SIGN and version are added, so it covers the baseJson fields
        // plus account and password but not version.
        val json: JSONObject = baseJson
        json.put("account", account)
        json.put("password", password)
        val newSign: String = huaweiBranchUtils.sortAndSHA256(json)
        huaweiBranchLogUtils.d(TAG,"doRegister newSign is " + newSign)
        json.put("SIGN", newSign)
        json.put("version",huaweiBranchPlayerConfig.getInstance().version)
        val upJson = JSONObject()
        // The whole signed JSON, including SIGN and version, is encrypted as one string and sent
        // wrapped in a single "data" field.
        upJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey(app!!, json.toString()))
        // The post runs on a new plain Thread so the network call stays off the main thread; the
        // response is handled on that same background thread.
        Thread(Runnable {
            val url: String = huaweiBranchPlayerConfig.getInstance().registerFuncName
            huaweiBranchLogUtils.d(TAG,"doRegister url is " + url)
            val result: String = huaweiBranchHttpManager.post(url, upJson)
            huaweiBranchLogUtils.d(TAG,"doRegister result is " + result)
            // An empty string from post is treated as a failed registration.
            if (result.isEmpty()) {
                //注册失败
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(this@huaweiBranchRegisterView,R.string.registerFailed))
            } else {
                // The response is read as JSON with a string "code"; any other response is a failed
                // registration. The code is compared as the text "200", and on success the raw
                // response goes to the game unchanged.
                try {
                    val resultJson = JSONObject(result)
                    val code: String = resultJson.getString("code")
                    if (code == "200") {

                        //通知游戏注册成功
                        huaweiBranchGameJniHelper.sendLogin(result)
                    } else {
                        // For a code other than "200", the server's "msg" text is shown as is; if
                        // "msg" is missing, getString throws JSONException and the generic failure
                        // toast below is shown instead.
                        val msg: String = resultJson.getString("msg")
                        huaweiBranchGameJniHelper.showToastShort(msg)
                    }
                } catch (e: JSONException) {
                    // Also reached when the body is not valid JSON or has no "code" field.
                    huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(this@huaweiBranchRegisterView,R.string.registerFailed))
                }
            }
        }).start()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cleared so the companion field does not keep a destroyed activity.
        app = null
    }
}
