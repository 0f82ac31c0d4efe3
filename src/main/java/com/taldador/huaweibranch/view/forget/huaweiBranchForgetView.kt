/*
 * Runs one of three account flows chosen by the "index" extra: "1" (forget password), "2" (change
 * password) and "3" (bind). Each flow has the same two steps. The get-code button checks its
 * input, starts a 30-second button countdown and posts a signed, RSA-encrypted request for a
 * verification code. The OK button checks account, code and new password, then posts the same kind
 * of request to the flow's submit endpoint. The countdown state lives in the companion object, so
 * a screen recreated mid-countdown keeps showing it, and the timer thread and the main thread
 * share it.
 */
package com.taldador.huaweibranch.view.forget

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.taldador.huaweibranch.R
import com.taldador.huaweibranch.activityManager.huaweiBranchActivityManager
import com.taldador.huaweibranch.gameJniHelper.huaweiBranchGameJniHelper
import com.taldador.huaweibranch.http.huaweiBranchHttpManager
import com.taldador.huaweibranch.playerConfig.huaweiBranchPlayerConfig
import com.taldador.huaweibranch.utils.huaweiBranchLogUtils
import com.taldador.huaweibranch.utils.huaweiBranchRSAUtils
import com.taldador.huaweibranch.utils.huaweiBranchUtils
import com.taldador.huaweibranch.view.huaweiBranchBaseActivity
import com.taldador.huaweibranch.view.info.huaweiBranchUserInfoView
import org.json.JSONException
import org.json.JSONObject

class huaweiBranchForgetView : huaweiBranchBaseActivity() {

    /**
     * State shared by every instance and by the timer thread. It outlives a single activity
     * object, which is how a recreated screen picks up a running countdown.
     */
    companion object {
        /**
         * Set in onCreate and cleared in onDestroy. The helpers use it as their Context through
         * app!!, so they must not run after onDestroy.
         */
        var app: huaweiBranchForgetView? = null
        private var getBtn: Button? = null

        /**
         * Seconds left before the get-code button is enabled again. It is reset to 30 by the back
         * button, by a successful submit, by onDestroy while finishing, and at the end of each
         * timer run.
         */
        private var countDown: Int = 30

        private var mHandler: Handler? = null

        /**
         * True while a countdown should keep running. Setting it false makes the timer loop exit
         * after its current sleep of at most one second.
         */
        private var isRunHandle = false
    }


    /**
     * Flow selector read from the intent. Any value other than "1", "2" or "3" leaves the title
     * unset and makes both request URLs empty strings.
     */
    private var index: String? = null
    /**
     * Read from the "email" extra; only flow "1" shows and saves it.
     */
    private var nEmail: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_huaweibranch_forget)
        huaweiBranchActivityManager.getInstance().addActivity(this)

        // Must be assigned before the branches below, because they reach the helpers through
        // app!!.
        app = this

        TAG = "huaweiBranchForgetView"

        // The handler is bound to the main looper so the timer thread can change the button by
        // posting to it.
        mHandler = Handler(Looper.getMainLooper())

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        // Must run before the index branches read index. It throws if the intent carries no
        // extras, because of bundle!!.
        getInfo()

        val accountText = findViewById<EditText>(R.id.accountText)
        val verificationCode = findViewById<EditText>(R.id.VerificationCode)
        verificationCode.inputType = InputType.TYPE_CLASS_NUMBER
        val passwordText = findViewById<EditText>(R.id.newPasswordText)
        val title = findViewById<TextView>(R.id.titleText)

        // Prefills the account field per flow: flow 1 from the email extra, flow 2 from the stored
        // "huaweibranch_access_account", and flow 3 from the temporary email saved by an earlier
        // get-code tap in that flow.
        if (index == "1") {
            // 忘记密码
            title.text = huaweiBranchUtils.getValueFromXML(app!!, R.string.ForgetPassword)
            accountText.setText(nEmail)
        } else if (index == "2") {
            // 修改密码
            title.text = huaweiBranchUtils.getValueFromXML(app!!, R.string.changePasswordTitle)
            val account = huaweiBranchUtils.permanentLoad(app!!, "huaweibranch_access_account")
            accountText.setText(account)
        } else if (index == "3") {
            // 绑定
            title.text = huaweiBranchUtils.getValueFromXML(app!!, R.string.bind)
            val emailStr =
                huaweiBranchUtils.permanentLoad(app!!, "huaweibranch_temporary_email")
            accountText.setText(emailStr)
        }

        //region 获取Code
        getBtn = findViewById(R.id.getBtn)
        // The checks run in this order, and the first failure ends the tap: network, then all six
        // configured endpoint names, then the account rules, then the per-flow step, and only then
        // the request.
        getBtn!!.setOnClickListener {
            val nAccount = accountText.text.toString()
            // region 判断是否联网
            if (!huaweiBranchUtils.isConnectNetwork(app!!)) {
                huaweiBranchGameJniHelper.showToastShort(
                    huaweiBranchUtils.getValueFromXML(
                        app!!, R.string.nonetwork
                    )
                )
                return@setOnClickListener
            }
            // endregion

            // region 走流程之前需要判断是否获取了接口
            if (huaweiBranchPlayerConfig.getInstance().forgetPasswordFuncName
                    .isNotEmpty() && huaweiBranchPlayerConfig.getInstance().modifyPasswordFuncName
                    .isNotEmpty() && huaweiBranchPlayerConfig.getInstance().bindFuncName.isNotEmpty()
                && huaweiBranchPlayerConfig.getInstance().submitForgetPasswordFuncName
                    .isNotEmpty() && huaweiBranchPlayerConfig.getInstance()
                    .submitModifyPasswordFuncName
                    .isNotEmpty() && huaweiBranchPlayerConfig.getInstance().submitBindFuncName
                    .isNotEmpty()
            ) {
                // region 判断账号是否符合规则
                if (!huaweiBranchUtils.verificatAccount(app!!, nAccount)) {
                    return@setOnClickListener
                }
                // endregion

                //region 储存数据
                if (index == "1") {
                    // Flow 1 saves the email extra, not the typed account. nEmail!! throws if the
                    // extra was absent.
                    huaweiBranchUtils.permanentSave(
                        app!!,
                        "huaweibranch_temporary_email",
                        nEmail!!
                    )
                } else if (index == "2") {
                    // In flow 2 the typed account must match the logged-in account held in the
                    // player config. Otherwise a toast is shown and no code is requested.
                    if (!nAccount.equals(huaweiBranchPlayerConfig.getInstance().account)) {
                        huaweiBranchGameJniHelper.showToastShort(
                            huaweiBranchUtils.getValueFromXML(
                                app!!,
                                R.string.noagreementaccount
                            )
                        )
                        return@setOnClickListener
                    }
                } else if (index == "3") {
                    // In flow 3 the typed account is saved so that a recreated bind screen
                    // prefills it (see the flow-3 branch above).
                    huaweiBranchUtils.permanentSave(
                        app!!,
                        "huaweibranch_temporary_email",
                        nAccount
                    )
                    huaweiBranchLogUtils.e(
                        TAG, "nAccount is ${nAccount} huaweibranch_temporary_email is ${
                            huaweiBranchUtils.permanentLoad(
                                app!!,
                                "huaweibranch_temporary_email"
                            )
                        }"
                    )
                }
                //endregion


                doGetVerificationCode(nAccount)
                //endregion
            } else {
                // If any of the six endpoint names is empty, the tap only shows a toast and calls
                // doSDKInterfaceInfo. No request is sent.
                huaweiBranchGameJniHelper.showToastShort(
                    huaweiBranchUtils.getValueFromXML(
                        app!!,
                        R.string.interfaceNameFailed
                    )
                )
                doSDKInterfaceInfo()
            }
            // endregion
        }

        // Restores the disabled look of the button when the screen is recreated during a
        // countdown. The running timer thread sets alpha on its next tick.
        if (isRunHandle) {
            getBtn!!.isEnabled = false
            getBtn!!.text = countDown.toString() + "S"
        }
        //endregion

        //region 确认按钮
        val okBtn = findViewById<Button>(R.id.okBtn)
        // Uses the same network and endpoint-name checks as the get-code button, then the full
        // field validation, then the submit.
        okBtn.setOnClickListener {

            // region 判断是否联网
            if (!huaweiBranchUtils.isConnectNetwork(app!!)) {
                huaweiBranchGameJniHelper.showToastShort(
                    huaweiBranchUtils.getValueFromXML(
                        app!!, R.string.nonetwork
                    )
                )
                return@setOnClickListener
            }
            // endregion

            // region 走流程之前需要判断是否获取了接口
            if (huaweiBranchPlayerConfig.getInstance().forgetPasswordFuncName
                    .isNotEmpty() && huaweiBranchPlayerConfig.getInstance().modifyPasswordFuncName
                    .isNotEmpty() && huaweiBranchPlayerConfig.getInstance().bindFuncName.isNotEmpty()
                && huaweiBranchPlayerConfig.getInstance().submitForgetPasswordFuncName
                    .isNotEmpty() && huaweiBranchPlayerConfig.getInstance()
                    .submitModifyPasswordFuncName
                    .isNotEmpty() && huaweiBranchPlayerConfig.getInstance().submitBindFuncName
                    .isNotEmpty()
            ) {
                // region 账号判断

                val nAccount = accountText.text.toString()
                val nVerificationCode = verificationCode.text.toString()
                val nPasswordText = passwordText.text.toString()


                // Returns early when any field fails. checkVerificationCode stops at the first
                // rule that fails.
                if (checkVerificationCode(nAccount, nVerificationCode, nPasswordText) == false) {
                    return@setOnClickListener
                }

                //endregion

                if (index == "2") {
                    if (!accountText.text.toString().equals(
                            huaweiBranchPlayerConfig.getInstance().account
                        )
                    ) {
                        huaweiBranchGameJniHelper.showToastShort(
                            huaweiBranchUtils.getValueFromXML(
                                app!!,
                                R.string.noagreementaccount
                            )
                        )
                        return@setOnClickListener
                    }
                }

                doOkForget(nAccount, nVerificationCode, nPasswordText)
            } else {
                huaweiBranchGameJniHelper.showToastShort(
                    huaweiBranchUtils.getValueFromXML(
                        app!!,
                        R.string.interfaceNameFailed
                    )
                )
                doSDKInterfaceInfo()
            }
            // endregion
        }
        //endregion

        val backBtn = findViewById<ImageView>(R.id.backBtn)
        // Stops the countdown and drops any button updates already posted, so the next screen
        // opened starts from 30 with an enabled button.
        backBtn.setOnClickListener {
            if (null != app) {

                isRunHandle = false
                countDown = 30
                if (mHandler != null) {
                    mHandler!!.removeCallbacksAndMessages(null)
                }

                finish()
            }
        }

    }

    private fun getInfo() {
        val bundle = intent.extras
        index = bundle!!.getString("index")
        nEmail = bundle.getString("email")
    }


    /**
     * Runs on its own thread, started by doGetVerificationCode. Each pass posts a button update to
     * the main thread, sleeps one second, then decrements. Starting from 30, the button shows 30S,
     * 29S, ... 1S over about 30 seconds. After that, a final post re-enables it with the get-code
     * text.
     */
    class MyCountDownTimer : Runnable {
        override fun run() {
            while (isRunHandle && countDown > 0) {
                mHandler?.post {
                    getBtn?.isEnabled = false
                    getBtn?.alpha = 0.5F
                    getBtn?.text = countDown.toString() + "S"
                }
                Thread.sleep(1000)
                countDown--;
            }

            // Also runs when the loop ended early because isRunHandle went false, so the button is
            // always restored if the handler still exists.
            mHandler?.post {
                isRunHandle = false
                getBtn?.alpha = 1.0F
                getBtn?.isEnabled = true
                getBtn?.text =
                    huaweiBranchUtils.getValueFromXML(
                        app!!,
                        R.string.getCode
                    ) // 设置按钮文本信息
            }

            // Runs on the timer thread right after the final post is queued, ready for the next
            // countdown.
            countDown = 30
        }
    }

    /**
     * Clears the companion references so they do not keep this activity and its button alive. When
     * the screen is finishing, a running countdown sees isRunHandle false and exits; a recreated
     * screen shows it.
     */
    override fun onDestroy() {
        super.onDestroy()
        getBtn = null
        mHandler = null
        if (isFinishing) {
            countDown = 30
            isRunHandle = false
        }
        app = null
    }

    private fun doGetVerificationCode(account: String) {
        //region 发送验证码
        // The button is disabled at once, so a second tap sends no second request.
        getBtn?.isEnabled = false
        isRunHandle = true
        Thread(MyCountDownTimer()).start()


        // The signature is computed before SIGN and version are added, so version is sent but is
        // not part of the signed content.
        val json = baseJson
        json.put("account", account)
        val newSign = huaweiBranchUtils.sortAndSHA256(json)

        huaweiBranchLogUtils.d(TAG, "doGetVerificationCode newSign is ${newSign}")
        json.put("SIGN", newSign)
        json.put("version", huaweiBranchPlayerConfig.getInstance().version)

        // Only the RSA-encrypted JSON text is sent, under the single key "data".
        val upJson = JSONObject()
        upJson.put(
            "data",
            huaweiBranchRSAUtils.encryptByPublicKey(app!!, json.toString())
        )

        // Runs on a worker thread because the HTTP post is a blocking call. The URL is picked per
        // flow, using the same index values as the title.
        Thread(Runnable {

            var url = ""
            if (index == "1") {
                url = huaweiBranchPlayerConfig.getInstance().forgetPasswordFuncName
            } else if (index == "2") {
                url = huaweiBranchPlayerConfig.getInstance().modifyPasswordFuncName
            } else if (index == "3") {
                url = huaweiBranchPlayerConfig.getInstance().bindFuncName
            }

            huaweiBranchLogUtils.d(TAG, "doGetVerificationCode url is ${url}")
            val result = huaweiBranchHttpManager.post(url, upJson)

            // An empty reply ends with no message. The countdown keeps running either way, because
            // it was started before the request.
            if (result.isEmpty()) { // 结果请求没对
                return@Runnable
            }
            huaweiBranchLogUtils.d(TAG, "doGetVerificationCode result is ${result}")
            // 解析 JSON 字符串
            try {
                val resultJson = JSONObject(result)
                val code = resultJson.getString("code")

                // The server's msg is shown whatever code it returned. This toast call is made
                // from the worker thread.
                huaweiBranchGameJniHelper.showToastShort(resultJson.getString("msg"))
            } catch (e: JSONException) {
                // A reply that is not JSON, or lacks a field read here, ends quietly like an empty one.
            }
        }).start()
        //endregion
    }

    /**
     * Submits account, new password and verification code to the flow's submit endpoint. On code
     * "200" it closes this screen and finishes the user info screen if it is open.
     */
    fun doOkForget(account: String, verificationCode:String, passwordText: String) {
        //region 提交
        val json = baseJson
        json.put("account", account.replace("\\s+".toRegex(), ""))
        json.put("password", passwordText)
        json.put("code", verificationCode)
        val newSign = huaweiBranchUtils.sortAndSHA256(json)

        huaweiBranchLogUtils.d(TAG, "doOkForget newSign is ${newSign}")
        json.put("SIGN", newSign)
        json.put("version", huaweiBranchPlayerConfig.getInstance().version)

        val upJson = JSONObject()
        upJson.put(
            "data",
            huaweiBranchRSAUtils.encryptByPublicKey(app!!, json.toString())
        )

        Thread(Runnable {

            var url = ""
            if (index == "1") {
                url = huaweiBranchPlayerConfig.getInstance().submitForgetPasswordFuncName
            } else if (index == "2") {
                url = huaweiBranchPlayerConfig.getInstance().submitModifyPasswordFuncName
            } else if (index == "3") {
                url = huaweiBranchPlayerConfig.getInstance().submitBindFuncName
            }


            huaweiBranchLogUtils.d(TAG, "doOkForget url is ${url}")
            val result = huaweiBranchHttpManager.post(url, upJson)
            huaweiBranchLogUtils.d(TAG, "doOkForget result is ${result}")
            // 解析 JSON 字符串
            try {
                val resultJson = JSONObject(result)
                val code = resultJson.getString("code")

                // Only the exact string "200" counts as success. Any other code only shows msg and
                // leaves the screen open for another try.
                if (code.equals("200")) {

                    isRunHandle = false
                    countDown = 30
                    // Finishes the user info screen only if one is currently registered in its
                    // companion.
                    huaweiBranchUserInfoView.app?.finish()

                    if (index == "1") {
                        huaweiBranchUtils.permanentSave(this@huaweiBranchForgetView, "huaweibranch_temporary_email", "")
                    }

                    // A successful bind switches loginType to "2", takes the account from the
                    // reply, clears the stored access token and persists the new account.
                    if (index == "3") {
                        huaweiBranchUtils.permanentSave(this@huaweiBranchForgetView, "huaweibranch_temporary_email", "")
                        huaweiBranchPlayerConfig.getInstance().loginType = "2"
                        huaweiBranchPlayerConfig.getInstance().account = resultJson.getString("account")
                        huaweiBranchUtils.permanentSave(this@huaweiBranchForgetView, "huaweibranch_access_token", "")
                        huaweiBranchUtils.permanentSave(
                            this@huaweiBranchForgetView,
                            "huaweibranch_access_account",
                            huaweiBranchPlayerConfig.getInstance().account
                        )
                    }

                    // Drops any countdown posts still queued so they do not touch the button after
                    // finish.
                    if (mHandler != null) {
                        mHandler!!.removeCallbacksAndMessages(null)
                    }

                    finish()
                }

                // Reached on success as well, so the server's msg is shown in both cases.
                huaweiBranchGameJniHelper.showToastShort(resultJson.getString("msg"))
            } catch (e: JSONException) {
                // An empty reply, or one that is not JSON or lacks a field read here, ends quietly.
            }
        }).start()
        //endregion
    }

    /**
     * Checks run in this order: account rules, then (flow 2 only) a match with the logged-in
     * account, then code rules, then password rules. It returns false at the first failure and
     * true only when every check passes.
     */
    fun checkVerificationCode(account: String, verificationCode:String, passwordText: String): Boolean {
        if (!huaweiBranchUtils.verificatAccount(app!!, account)) {
            return false
        }

        if (index == "2") {
            if (!account.equals(huaweiBranchPlayerConfig.getInstance().account)) {
                huaweiBranchGameJniHelper.showToastShort(
                    huaweiBranchUtils.getValueFromXML(
                        this,
                        R.string.noagreementaccount
                    )
                )
                return false
            }
        }

        if (!huaweiBranchUtils.verificatCode(app!!, verificationCode)) {
            return false
        }

        if (!huaweiBranchUtils.verificatPassword(app!!, passwordText)) {
            return false
        }

        return true
    }

}
