/*
 * A dialog-style screen that confirms one of three account actions, chosen by the "index" extra:
 * guest login ("1"), account deletion ("2") or nickname change ("3", with "value" as the new
 * name). onCreate reads the extras through getInfo, sets the prompt text and wires the confirm
 * button. Before any request, the button checks the network and the matching endpoint name in
 * huaweiBranchPlayerConfig. Each do* method signs a base JSON, RSA-encrypts it into a "data" field
 * and posts it on a new thread. Results go back through huaweiBranchGameJniHelper, and the static
 * app reference lives from onCreate to onDestroy.
 */
package com.taldador.huaweibranch.view.tips

import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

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

//url方式访问都在子线程中，其他访问放在主线程
class huaweiBranchTipsView : huaweiBranchBaseActivity(){

    companion object{
        /**
         * Points at the current instance. It is set in onCreate and cleared in onDestroy, and the
         * methods here dereference it with !!, so they expect a live screen.
         */
        var app: huaweiBranchTipsView? = null
    }

    /**
     * Holds "1", "2" or "3" from the extras. Any other value leaves the prompt text unchanged, and
     * the button then does nothing beyond the network check.
     */
    private var index: String? = null
    /**
     * Read only in mode "3", where the click handler forces it non-null with !!.
     */
    private var value: String? = null
    /**
     * Seconds shown on the delete button; it is counted down by the timer and reset to 15 when the
     * timer finishes.
     */
    private var countDown: Long = 15
    private var confirmBtn: Button? = null
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_huaweibranch_tips)
        huaweiBranchActivityManager.getInstance().addActivity(this)
        // Assigned before the code below runs, because the click handler and the text setup read
        // app!!.
        app = this
        TAG = "huaweiBranchTipsView"
        // Must run before the index checks below; it forces the intent extras non-null, so a
        // launch without extras throws.
        getInfo()

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER)

        confirmBtn = findViewById(R.id.confirmBtn)
        confirmBtn!!.setOnClickListener {
            // Checked first, so that while offline neither the endpoint check nor a request
            // happens.
            if(!huaweiBranchUtils.isConnectNetwork(app!!)){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.nonetwork))
                return@setOnClickListener
            }
            if(index == "1"){
                // With no endpoint name, it shows a toast, calls doSDKInterfaceInfo and returns
                // without sending; the user has to tap again.
                if(huaweiBranchPlayerConfig.getInstance().guestFuncName.isEmpty()){
                    huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.interfaceNameFailed))
                    doSDKInterfaceInfo()
                    return@setOnClickListener
                }
                doGuestLogin()
            }else if(index == "2"){
                if(huaweiBranchPlayerConfig.getInstance().clearAccountFuncName.isEmpty()){
                    huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.interfaceNameFailed))
                    doSDKInterfaceInfo()
                    return@setOnClickListener
                }
                doClearAccount()
            }else if(index == "3"){
                if(huaweiBranchPlayerConfig.getInstance().modifyNickNameFuncName.isEmpty()){
                    huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.interfaceNameFailed))
                    doSDKInterfaceInfo()
                    return@setOnClickListener
                }
                doModifyNickName(value!!)
            }
        }

        val showText: TextView = findViewById(R.id.showText)
        if(index == "1"){
            showText.text = huaweiBranchUtils.getValueFromXML(app!!, R.string.tips1)
        }else if(index == "2"){
            showText.text = huaweiBranchUtils.getValueFromXML(app!!, R.string.tips2)
            // In delete mode the button stays disabled and dimmed until the timer's onFinish
            // enables it.
            confirmBtn!!.isEnabled = false
            confirmBtn!!.alpha = 0.5f
            confirmBtn!!.text = "Delete(" + countDown + "S" + ")"
            // Fifteen seconds with a tick every second. The label comes from countDown, not from
            // millisUntilFinished, and each tick shows the value before decrementing it, e.g. 15
            // then 14.
            timer =  object : CountDownTimer(15000,1000){
                override fun onTick(millisUntilFinished:Long) {
                    if (confirmBtn != null){
                        confirmBtn!!.text = "Delete(" + countDown + "S" + ")"
                    }
                    confirmBtn?.alpha = 0.5f
                    countDown--
                }
                override fun onFinish() {
                    countDown = 15
                    confirmBtn?.alpha = 1f
                    confirmBtn?.isEnabled = true
                    confirmBtn?.setText(R.string.Delete)
                }
            }
            // This timer is cancelled in onDestroy.
            timer!!.start()
        }else if(index == "3"){
            // The pending nickname is appended after the prompt so the user sees the new name.
            showText.text = huaweiBranchUtils.getValueFromXML(app!!, R.string.tips3) + " " + this.value
        }

        val backBtn: ImageView = findViewById(R.id.backBtn)
        backBtn.setOnClickListener {
            finish()
        }

    }

    private fun getInfo(){
        val bundle = intent.extras
        index = bundle!!.getString("index")
        value = bundle.getString("value")
    }

    fun doGuestLogin() {
        huaweiBranchGameJniHelper.showLoading()
        val json = getBaseJson()
        // The signature covers only the fields present at this point; SIGN and version are added
        // afterwards, so neither is part of the signed content.
        val newSign = huaweiBranchUtils.sortAndSHA256(json)
        huaweiBranchLogUtils.d(TAG, "doGuestLogin newSign is " + newSign)
        json.put("SIGN", newSign)
        json.put("version",huaweiBranchPlayerConfig.getInstance().version)
        val upJson = JSONObject()
        // The whole JSON, including SIGN and version, is encrypted and sent as the single "data"
        // field.
        upJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey(app!!, json.toString()))
        Thread {
            val url = huaweiBranchPlayerConfig.getInstance().guestFuncName
            huaweiBranchLogUtils.d(TAG, "doGuestLogin url is $url")
            val result = huaweiBranchHttpManager.post(url, upJson)
            huaweiBranchLogUtils.d(TAG, "doGuestLogin result is $result")
            // An empty reply shows the failure toast; any non-empty reply is passed to sendLogin
            // unparsed.
            if (result.isEmpty()) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(this@huaweiBranchTipsView, R.string.guestloginFailed))
                return@Thread
            }
            huaweiBranchGameJniHelper.sendLogin(result)
        }.start()
    }

    private fun doClearAccount(){
        huaweiBranchGameJniHelper.showLoading()
        val mineJson = getBaseJson()
        // user_id, loginType and token go in before signing, so the signature covers them.
        mineJson.put("user_id",huaweiBranchPlayerConfig.getInstance().uid)
        mineJson.put("loginType",huaweiBranchPlayerConfig.getInstance().loginType)
        mineJson.put("token","1")
        val newSign = huaweiBranchUtils.sortAndSHA256(mineJson)
        huaweiBranchLogUtils.d(TAG, "doClearAccount newSign is $newSign")
        mineJson.put("SIGN",newSign)
        mineJson.put("version",huaweiBranchPlayerConfig.getInstance().version)
        val upJson = JSONObject()
        upJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey(app!!, mineJson.toString()))
        Thread {
            val url = huaweiBranchPlayerConfig.getInstance().clearAccountFuncName
            huaweiBranchLogUtils.d(TAG, "doClearAccount url is $url")
            val result = huaweiBranchHttpManager.post(url, upJson)
            huaweiBranchLogUtils.d(TAG, "doClearAccount result is $result")
            if (result.isEmpty()) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(this@huaweiBranchTipsView, R.string.clearAccountFailed))
                return@Thread
            }
            // A non-empty reply is forwarded raw to sendDeleteAccount without being parsed here.
            huaweiBranchGameJniHelper.sendDeleteAccount(result)
        }.start()
    }

    private fun doModifyNickName(value: String){
        huaweiBranchGameJniHelper.showLoading()
        val mineJson = getBaseJson()
        mineJson.put("user_id",huaweiBranchPlayerConfig.getInstance().uid)
        // The nickname is URL-encoded before signing, so both the signature and the encrypted
        // payload use the encoded form.
        mineJson.put("nickname",huaweiBranchUtils.urlEncode(value))
        val newSign = huaweiBranchUtils.sortAndSHA256(mineJson)
        huaweiBranchLogUtils.d(TAG, "doModifyNickName newSign is $newSign")
        mineJson.put("SIGN",newSign)
        mineJson.put("version",huaweiBranchPlayerConfig.getInstance().version)
        val upJson = JSONObject()
        upJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey(app!!, mineJson.toString()))
        Thread {
            val url = huaweiBranchPlayerConfig.getInstance().modifyNickNameFuncName
            huaweiBranchLogUtils.d(TAG, "doModifyNickName url is $url")
            val result = huaweiBranchHttpManager.post(url, upJson)
            huaweiBranchLogUtils.d(TAG, "doModifyNickName result is $result")
            if (result.isEmpty()) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(this@huaweiBranchTipsView, R.string.clearAccountFailed))
                return@Thread
            }
            // The loading indicator is hidden only once a non-empty reply arrives, before the
            // reply is parsed.
            huaweiBranchGameJniHelper.hideLoading()
            try {
                val json = JSONObject(result)
                val code = json.getString("code")
                // code is compared as a string. On "200" the response must also hold "name"; otherwise
                // "msg" is shown. A response without them, or not JSON, fails like an empty one.
                if (code == "200") {
                    // closeView runs before "name" is read. A 200 reply without "name" therefore
                    // still closes the view, then lands in the catch block and shows its toast.
                    always.closeView()//用户信息已修改，关闭界面
                    val nickName = json.getString("name")
                    huaweiBranchPlayerConfig.getInstance().name = nickName
                    // The nickname is stored under this key as well as in the config, so the new
                    // name is kept in both places.
                    huaweiBranchUtils.permanentSave(this@huaweiBranchTipsView, "huaweibranch_access_nickName", nickName)
                    huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(this@huaweiBranchTipsView, R.string.modifyAccountSuccess))
                }else{
                    // On any code other than "200", the server's "msg" text is shown to the user
                    // as is.
                    huaweiBranchGameJniHelper.showToastShort(json.getString("msg"))
                }
            } catch (e: JSONException) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(this@huaweiBranchTipsView, R.string.clearAccountFailed))
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The fields are cleared and the timer is cancelled, so a pending onTick or onFinish
        // cannot reach the button after the screen is gone.
        index = null
        confirmBtn = null
        timer?.cancel()
        timer = null
        // Clearing the static reference lets the finished activity be released; code that reads
        // app!! after this point would throw.
        app = null
    }

}
