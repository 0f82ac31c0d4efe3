/*
 * Shows a login screen in one of two modes, picked by the launching intent's "type" extra: a form
 * with account, password and social buttons (1), or an auto-login panel with a spinner (2). The
 * ID, stored-token, Huawei and Facebook requests share one pattern. A JSON body starts from
 * baseJson and gets a signature from huaweiBranchUtils.sortAndSHA256. Then SIGN and version are
 * added, the whole is RSA-encrypted into a "data" field, and it is posted from a worker thread to
 * an endpoint name from huaweiBranchPlayerConfig, with the reply passed to the game through
 * huaweiBranchGameJniHelper.sendLogin. Huawei sign-in uses the HMS account service, either through
 * an interactive screen whose result comes back in onActivityResult or silently, falling back to
 * that screen. The companion field app holds the live instance for click handlers and worker
 * threads and is cleared in onDestroy.
 */
package com.taldador.huaweibranch.view.login

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.account.service.AccountAuthService
import com.taldador.huaweibranch.R
import com.taldador.huaweibranch.activityManager.huaweiBranchActivityManager
import com.taldador.huaweibranch.always.always
import com.taldador.huaweibranch.gameJniHelper.huaweiBranchGameJniHelper
import com.taldador.huaweibranch.http.huaweiBranchHttpManager
import com.taldador.huaweibranch.playerConfig.huaweiBranchPlayerConfig
import com.taldador.huaweibranch.utils.huaweiBranchLogUtils
import com.taldador.huaweibranch.utils.huaweiBranchRSAUtils
import com.taldador.huaweibranch.utils.huaweiBranchUtils
import com.taldador.huaweibranch.view.forget.huaweiBranchForgetView
import com.taldador.huaweibranch.view.huaweiBranchBaseActivity
import com.taldador.huaweibranch.view.register.huaweiBranchRegisterView
import com.taldador.huaweibranch.view.tips.huaweiBranchTipsView

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * Each field below is filled in onCreate and set back to null in onDestroy.
 */
class huaweiBranchLoginView: huaweiBranchBaseActivity() {
    /**
     * Mode from the intent's "type" extra: 1 shows the form and 2 runs auto-login;
     * onWindowFocusChanged places the social buttons only when it is 1.
     */
    private var loginType = 0
    private var loginBg: ImageView? = null
    private var title: TextView? = null
    private var accountText: EditText? = null
    private var passwordText: EditText? = null
    private var createAccount: TextView? = null
    private var forgetPassword: TextView? = null
    private var loginSubmitBtn: Button? = null
    private var tishi: ImageView? = null
    private var linearLayout: LinearLayout?=null

    private var guestLoginBtn: ImageView? = null
    private var facebookBtn: ImageView? = null
    private var huaweiBtn: ImageView? = null




    private var autoLoginTitleBg: ImageView? = null
    private var nickName: TextView? = null
    private var closeBtn: ImageView? = null
    private var loadTexture: ImageView? = null
    private var loginToast: TextView? = null

    /**
     * Request code that ties the HMS sign-in intent started in gotoHuaweiLogin to its result in
     * onActivityResult.
     */
    private val HUAWEI_LOGIN_CODE = 100
    /**
     * Every Huawei operation (sign-in, silent sign-in, sign-out, cancel) rebuilds both of these,
     * so they hold whatever the most recent call set.
     */
    private var mAuthParam: AccountAuthParams? = null
    private var mAuthManager: AccountAuthService? = null

    companion object {
        /**
         * Static handle to the current instance, used by click handlers, worker threads and
         * setThreeBtnStatus; reset to null in onDestroy so the static field does not keep a
         * destroyed activity alive.
         */
        var app: huaweiBranchLoginView?=null
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_huaweibranch_login)
        huaweiBranchActivityManager.getInstance().addActivity(this)

        app = this@huaweiBranchLoginView
        TAG = "huaweiBranchLoginView"
        val extras = intent.extras
        // extras!! throws if the activity starts without extras, and a missing "type" key reads as
        // 0, which runs neither initLogin nor initAutoLogin and leaves the views as the layout
        // declares them.
        loginType = extras!!.getInt("type")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //隐藏状态栏和导航栏
            val windowInsetsController = window.insetsController
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                windowInsetsController.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else { //设置全屏
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

     initFacebookLogin()

        facebookBtn = findViewById(R.id.facebookBtn)
        facebookBtn!!.setOnClickListener {

            facebookLogout()
            gotoFaceBookLogin()
        }

        huaweiBtn = findViewById(R.id.huaweiBtn)
        // The sign-out task is asynchronous, so gotoHuaweiLogin starts the sign-in screen without
        // waiting for it to finish.
        huaweiBtn!!.setOnClickListener {
            huaweiLogout()
            gotoHuaweiLogin()
        }
        guestLoginBtn = findViewById(R.id.guestLoginBtn)
        guestLoginBtn!!.setOnClickListener {
            doGuestLogin()
        }


        linearLayout = findViewById(R.id.btnsLayout)
        loginBg = findViewById(R.id.loginBg)
        title = findViewById(R.id.title)
        accountText = findViewById(R.id.accountText)
        passwordText = findViewById(R.id.passwordText)
        passwordText!!.setTypeface(Typeface.DEFAULT)
        passwordText!!.setTransformationMethod(PasswordTransformationMethod())
        createAccount = findViewById(R.id.createAccount)
        forgetPassword = findViewById(R.id.forgetPassword)
        loginSubmitBtn = findViewById(R.id.loginSubmitBtn)
        tishi = findViewById(R.id.tishi)

        loginSubmitBtn!!.setOnClickListener {
            if (!huaweiBranchUtils.isConnectNetwork(app!!)) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.nonetwork))
                return@setOnClickListener
            }
            // With no endpoint name there is nowhere to post, so doSDKInterfaceInfo is called and
            // this tap ends; the user must tap again to log in.
            if (huaweiBranchPlayerConfig.getInstance().loginFuncName.isEmpty()) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.interfaceNameFailed))
                doSDKInterfaceInfo()
                return@setOnClickListener
            }
            val account = accountText!!.text.toString()
            val password = passwordText!!.text.toString()
            // && short-circuits, so the password is only checked when the account passes, and
            // doIDLogin runs only when both pass.
            if (huaweiBranchUtils.verificatAccount(app!!, account) && huaweiBranchUtils.verificatPassword(app!!, password)) {
                doIDLogin(account, password)
            }
        }

        forgetPassword!!.setOnClickListener{
            doForgetPassword()
        }
        createAccount!!.setOnClickListener {
            doCreateAccount()
        }




        autoLoginTitleBg = findViewById(R.id.autoLoginTitle)
        nickName = findViewById(R.id.nickName)
        closeBtn = findViewById(R.id.closeBtn)
        loadTexture = findViewById(R.id.loadTexture)
        loginToast = findViewById(R.id.loginToast)
        // Leaves auto-login for the form and tells the game with sendSwitchAccount("1"); a reply
        // from an auto-login request still in flight is not cancelled by this.
        closeBtn!!.setOnClickListener {
            showView(1)
            huaweiBranchGameJniHelper.sendSwitchAccount("1")
        }

        // Runs last because showView dereferences every view field with !!, so all the
        // findViewById calls above must already have run.
        if (loginType == 1) {
            initLogin()
        } else if (loginType == 2) {
            initAutoLogin()
        }

    }

    /**
     * Form mode: shows the form, and the social buttons are placed once the window has focus.
     */
    fun initLogin() {
        showView(1)



    }

    /**
     * Auto-login mode: shows the panel, starts the spinner and replays the login method saved from
     * last time.
     */
    fun initAutoLogin() {
        showView(2)


        // One turn from 0 to 359 degrees about the view's centre (0.5f of its own width and
        // height) every 500 ms, repeated until showView(1) or onDestroy clears it.
        val animateInfo = AnimationSet(true)
        val rotate = RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        rotate.repeatCount = Animation.INFINITE // 设置动画播放次数
        rotate.startOffset = 0
        rotate.duration = 500
        animateInfo.interpolator = LinearInterpolator() // 设置匀速旋转
        animateInfo.addAnimation(rotate)
        loadTexture!!.startAnimation(animateInfo) // 执行动画


        // This local shadows the field. "1" and "2" both replay the stored token through
        // gotoAutoLogin, while "4" and "6" go to the Facebook and Huawei paths; any other value
        // leaves the spinner running and sends no request.
        val loginType = huaweiBranchUtils.permanentLoad(app!!, "huaweibranch_access_logintype")
        huaweiBranchLogUtils.e(TAG, "loginType is $loginType")
        if (loginType == "1") {
            // The toast text is set after the call returns, and gotoAutoLogin only starts a
            // thread, so the text appears before any reply arrives.
            gotoAutoLogin()
            loginToast!!.text = huaweiBranchUtils.getValueFromXML(app!!, R.string.guestAutoLogining)
        }
        else if (loginType == "2") {
            gotoAutoLogin()
            loginToast!!.text = huaweiBranchUtils.getValueFromXML(app!!, R.string.IDAutoLogining)
        }
        else if (loginType == "4") {
            gotoFaceBookLogin()
            loginToast!!.text = huaweiBranchUtils.getValueFromXML(app!!, R.string.facebookAutoLogining)

        }
        else if (loginType == "6") {
            gotoHuaweiAutoLogin()
            loginToast!!.text = huaweiBranchUtils.getValueFromXML(app!!, R.string.huaweiAutoLogining)
        }



    }
    /**
     * Becomes true on the first focus gain and is never reset. showView(1) uses it to tell whether
     * linearLayout has been laid out, because setThreeBtnStatus reads its width.
     */
    private var isHasFocus = false
    /**
     * Each focus gain in form mode places the social buttons again, which covers the first layout
     * pass and the return from screens this activity opens, such as tips, register and forget.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Recorded in auto-login mode as well, for when its close button shows the form.
        if (hasFocus) {
            isHasFocus = true
        }
        if (hasFocus && loginType == 1) {
            setThreeBtnStatus(huaweiBranchPlayerConfig.getInstance().fbBtnIsCanShow, huaweiBranchPlayerConfig.getInstance().huaweiBtnIsCanShow, huaweiBranchPlayerConfig.getInstance().guestBtnIsCanShow)
        }
    }







    // SHOW VIEW
    private fun showView(type: Int) {
        // Wrapped in runOnUiThread because gotoAutoLogin calls this from a worker thread; when
        // called from the UI thread the block runs at once.
        runOnUiThread(Runnable {
            when (type) {
                1 -> {
                    // Shows the form and stops the spinner. The three social buttons change only
                    // through setThreeBtnStatus, which makes buttons visible and never hides them,
                    // so a button hidden by mode 2 and not enabled in config stays hidden.
                    loginBg!!.visibility = View.VISIBLE

                    title!!.visibility = View.VISIBLE
                    accountText!!.visibility = View.VISIBLE
                    passwordText!!.visibility = View.VISIBLE
                    createAccount!!.visibility = View.VISIBLE
                    forgetPassword!!.visibility = View.VISIBLE
                    loginSubmitBtn!!.visibility = View.VISIBLE
                    tishi!!.visibility = View.VISIBLE

                    autoLoginTitleBg!!.visibility = View.INVISIBLE
                    nickName!!.visibility = View.INVISIBLE
                    closeBtn!!.visibility = View.INVISIBLE
                    loadTexture!!.visibility = View.INVISIBLE
                    loadTexture!!.clearAnimation()
                    loginToast!!.visibility = View.INVISIBLE

                    // Before the first focus gain the layout width may still be 0, so placing the
                    // buttons is left to onWindowFocusChanged.
                    if (isHasFocus) {
                        setThreeBtnStatus(huaweiBranchPlayerConfig.getInstance().fbBtnIsCanShow, huaweiBranchPlayerConfig.getInstance().huaweiBtnIsCanShow, huaweiBranchPlayerConfig.getInstance().guestBtnIsCanShow)
                    }
                }
                2 -> {
                    loginBg!!.visibility = View.INVISIBLE
                    title!!.visibility = View.INVISIBLE
                    accountText!!.visibility = View.INVISIBLE
                    passwordText!!.visibility = View.INVISIBLE

                    createAccount!!.visibility = View.INVISIBLE
                    forgetPassword!!.visibility = View.INVISIBLE
                    loginSubmitBtn!!.visibility = View.INVISIBLE
                    tishi!!.visibility = View.INVISIBLE

                    huaweiBtn!!.visibility = View.INVISIBLE
                    facebookBtn!!.visibility = View.INVISIBLE
                    guestLoginBtn!!.visibility = View.INVISIBLE

                    autoLoginTitleBg!!.visibility = View.VISIBLE
                    closeBtn!!.visibility = View.VISIBLE
                    loadTexture!!.visibility = View.VISIBLE
                    loginToast!!.visibility = View.VISIBLE

                    // nickName is shown only when a stored nickname exists; with an empty one it
                    // keeps whatever visibility it had before.
                    val pName = huaweiBranchUtils.permanentLoad(app!!, "huaweibranch_access_nickName")
                    if (pName.isNotEmpty()) {
                        nickName!!.visibility = View.VISIBLE
                        nickName!!.text = pName
                    }
                }
            }
        })
    }

    // ID LOGIN
    private fun doIDLogin(account:String,password:String) {
        // The signature is computed before SIGN and version are added, so it covers baseJson's
        // fields plus account and password only. The body is built on the UI thread, and only the
        // post runs on a worker thread, since Android does not allow network calls on the main
        // thread.
        val json: JSONObject = baseJson
        json.put("account", account)
        json.put("password", password)
        val newSign = huaweiBranchUtils.sortAndSHA256(json)
        huaweiBranchLogUtils.d(TAG, "doIDLogin newSign is $newSign")
        json.put("SIGN", newSign)
        json.put("version", huaweiBranchPlayerConfig.getInstance().version)
        val upJson = JSONObject()
        // The server receives only the encrypted text under "data", never the plain JSON fields.
        upJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey(app!!, json.toString()))
        huaweiBranchGameJniHelper.showLoading()
        Thread {
            val url: String = huaweiBranchPlayerConfig.getInstance().loginFuncName
            huaweiBranchLogUtils.d(TAG, "doIDLogin url is $url")
            val result: String = huaweiBranchHttpManager.post(url, upJson)
            huaweiBranchLogUtils.d(TAG, "doIDLogin result is $result")
            // An empty reply counts as failure and is only toasted; any non-empty text goes to the
            // game unparsed.
            if (result.isEmpty()) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(this@huaweiBranchLoginView, R.string.IDloginFailed))
                return@Thread
            }
            huaweiBranchGameJniHelper.sendLogin(result)
        }.start()
    }

    // FORGET PASSWORD
    private fun doForgetPassword() {
        // Fills in the recovery screen with "index" set to "1" and the current account field as
        // "email", which may be empty.
        val intent = Intent(app, huaweiBranchForgetView::class.java)
        val bundle = Bundle()
        bundle.putString("index", "1")
        bundle.putString("email", accountText!!.text.toString())
        intent.putExtras(bundle)
        startActivity(intent)
    }
    // CREATE ACCOUNT
    private fun doCreateAccount() {
        val intent = Intent(app, huaweiBranchRegisterView::class.java)
        startActivity(intent)
    }

    // GUEST LOGIN
    private fun doGuestLogin() {
        // No request is made here; the tips screen opens with "index" "1" and an empty "value".
        val bundle = Bundle()
        bundle.putString("index", "1")
        bundle.putString("value", "")
        val intent = Intent(app, huaweiBranchTipsView::class.java)
        intent.putExtras(bundle)
        app!!.startActivity(intent)
    }

    // AUTO LOGIN
    private fun gotoAutoLogin() {
        // Returns silently if onDestroy has already cleared app.
        if (app ==null) {
            return
        }
        // Both stored values are sent exactly as read, with no empty check here.
        val access_token = huaweiBranchUtils.permanentLoad(app!!, "huaweibranch_access_token")
        val account = huaweiBranchUtils.permanentLoad(app!!, "huaweibranch_access_account")
        huaweiBranchLogUtils.e(TAG, "gotoAutoLogin account is $account")

        // A failure before the request leaves the auto-login panel and spinner on screen; only the
        // close button leads back to the form.
        if (!huaweiBranchUtils.isConnectNetwork(app!!)) {
            huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.nonetwork))
            return
        }
        if (huaweiBranchPlayerConfig.getInstance().autologinFuncName.isEmpty()) {
            huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.interfaceNameFailed))
            doSDKInterfaceInfo()
            return
        }

        val json: JSONObject = baseJson
        json.put("access_token", access_token)
        json.put("account", account)
        val newSign = huaweiBranchUtils.sortAndSHA256(json)
        huaweiBranchLogUtils.d(TAG, "gotoAutoLogin newSign is $newSign")
        json.put("SIGN", newSign)
        json.put("version", huaweiBranchPlayerConfig.getInstance().version)
        val upJson = JSONObject()
        upJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey(app!!, json.toString()))
        // No loading dialog is shown on this path; the spinning loadTexture is the only progress
        // shown.
        Thread {
            val url: String = huaweiBranchPlayerConfig.getInstance().autologinFuncName
            huaweiBranchLogUtils.d(TAG, "gotoAutoLogin url is $url")
            val result: String = huaweiBranchHttpManager.post(url, upJson)
            huaweiBranchLogUtils.d(TAG, "gotoAutoLogin result is $result")
            // An empty reply ends the thread with no toast, and the spinner keeps turning.
            if (result.isEmpty()) {
                return@Thread
            }
            // The reply must be JSON with a "code" field. Any other reply ends here quietly, like
            // an empty one.
            try {
                val resultJson = JSONObject(result)
                val code = resultJson.getString("code")
                // getString turns a numeric code into text, so 200 and "200" both count as
                // success. Any other code switches to the form, but the reply still goes to the
                // game: code 401, for example, shows the form and then calls sendLogin.
                if (code != "200") {
                    showView(1)
                }
                huaweiBranchGameJniHelper.sendLogin(result)
            } catch (e: JSONException) {
                // Not JSON, or no code: see above.
            }
        }.start()
    }

    // HUAWEI LOGIN
    private fun gotoHuaweiLogin() {
        // Asks for an ID token on top of the default parameters; the result of the sign-in screen
        // arrives in onActivityResult under HUAWEI_LOGIN_CODE.
        mAuthParam = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
            .setIdToken()
            .createParams()
        mAuthManager = AccountAuthManager.getService(app,mAuthParam)
        startActivityForResult(mAuthManager?.signInIntent, HUAWEI_LOGIN_CODE)
    }

    // HUAWEI AUTO LOGIN
    private fun gotoHuaweiAutoLogin() {
        // The endpoint check happens before HMS is contacted, so a missing huaweiLoginFuncName
        // stops silent sign-in entirely.
        if (!huaweiBranchUtils.isConnectNetwork(app!!)) {
            huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.nonetwork))
            return
        }
        if (huaweiBranchPlayerConfig.getInstance().huaweiLoginFuncName.isEmpty()) {
            huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.interfaceNameFailed))
            doSDKInterfaceInfo()
            return
        }
        mAuthParam = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
            .setIdToken()
            .createParams()
        mAuthManager = AccountAuthManager.getService(app, mAuthParam)
        // On success the account goes to handleHuawei, and an ApiException failure falls back to
        // the interactive screen; a failure of any other exception type is not handled here.
        val task = mAuthManager?.silentSignIn()
        task?.addOnSuccessListener {
            huaweiBranchLogUtils.e(TAG,"silentSignIn success")
            handleHuawei(it)

        }
        task?.addOnFailureListener {
            if (it is ApiException) {
                gotoHuaweiLogin()
            }
        }
    }

    private fun handleHuawei(authAccount: AuthAccount?) {
        // When authAccount is null the ?. reads give null, and the name!! and token!! lines below
        // then throw; the same happens if either field alone is null.
        val name = authAccount?.displayName
        val token = authAccount?.idToken
        val accountFlag = authAccount?.accountFlag
        huaweiBranchLogUtils.e(TAG, "handleHuawei displayName is $name accountFlag is $accountFlag")

        val mineJson: JSONObject = baseJson
        // This path fixes email and id to "1". The server gets name and token base64-encoded,
        // while always.setEmpowerLoginData receives them raw.
        val email = "1"
        val id = "1"
        mineJson.put("email", email)
        mineJson.put("id", id)
        mineJson.put("name", huaweiBranchUtils.base64Encode(name!!))
        mineJson.put("token", huaweiBranchUtils.base64Encode(token!!))

        always.setEmpowerLoginData(email, id, name, token)
        tellToHttpAboutHuawei(mineJson)
    }

    // TELL HTTP ABOUT HUAWEI
    private fun tellToHttpAboutHuawei(json:JSONObject) {
        // Follows the doIDLogin pattern without showLoading: it signs the fields present, adds
        // SIGN and version, encrypts, and posts to huaweiLoginFuncName on a worker thread.
        val newSign = huaweiBranchUtils.sortAndSHA256(json)
        huaweiBranchLogUtils.d(TAG, "tellToHttpAboutHuawei newSign is $newSign")
        json.put("SIGN", newSign)
        json.put("version", huaweiBranchPlayerConfig.getInstance().version)
        val upJson = JSONObject()
        upJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey(app!!, json.toString()))
        Thread {
            val url: String = huaweiBranchPlayerConfig.getInstance().huaweiLoginFuncName
            huaweiBranchLogUtils.d(TAG, "tellToHttpAboutHuawei url is $url")
            val result: String = huaweiBranchHttpManager.post(url, upJson)
            huaweiBranchLogUtils.d(TAG, "tellToHttpAboutHuawei result is $result")
            if (result.isEmpty()) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(this@huaweiBranchLoginView, R.string.huaweiloginFailed))
                return@Thread
            }


            huaweiBranchGameJniHelper.sendLogin(result)
        }.start()
    }

    // HUAWEI LOGOUT
    private fun huaweiLogout() {
        // Builds the service with ID-token and access-token parameters just to call signOut;
        // success and failure are only logged.
        mAuthParam = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
            .setIdToken()
            .setAccessToken()
            .createParams()
        mAuthManager = AccountAuthManager.getService(app,mAuthParam)
        val task = mAuthManager?.signOut()

        task?.addOnSuccessListener {
            huaweiBranchLogUtils.e(TAG,"signOut Success")
        }?.addOnFailureListener { e -> huaweiBranchLogUtils.e(TAG,"signOut fail") }
    }

    // HUAWEI CANCEL AUTHORIZATION
    private fun cancelHuaweiAuthorization() {
        // Revokes the app's authorisation through cancelAuthorization; the outcome is only logged,
        // with the exception's class name on failure.
        mAuthParam = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
            .setProfile()
            .setAuthorizationCode()
            .createParams()
        mAuthManager = AccountAuthManager.getService(app,mAuthParam)
        val task = mAuthManager?.cancelAuthorization()
        task?.addOnSuccessListener {
            huaweiBranchLogUtils.e(TAG,"cancelAuthorization success")
        }
        task?.addOnFailureListener { e ->
            huaweiBranchLogUtils.e(TAG,"cancelAuthorization failure：" + e.javaClass.simpleName)
        }
    }

    // FACEBOOK
    private fun initFacebookLogin() {

    }
    /**
     * Checks the network and facebookLoginFuncName, toasting and returning if either fails; called
     * from the Facebook button and from auto-login type "4".
     */
    fun gotoFaceBookLogin() {
        if (!huaweiBranchUtils.isConnectNetwork(app!!)) {
            huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.nonetwork))
            return
        }
        if (huaweiBranchPlayerConfig.getInstance().facebookLoginFuncName.isEmpty()) {
            huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.interfaceNameFailed))
            doSDKInterfaceInfo()
            return
        }
    }
    // TELL HTTP ABOUT FACEBOOK
    private fun tellToHttpAboutFacebook(mineJson:JSONObject) {

        // Same flow as tellToHttpAboutHuawei except for the endpoint facebookLoginFuncName and the
        // failure message; its log labels read faceBookLoginCallback.
        val newSign = huaweiBranchUtils.sortAndSHA256(mineJson)
        huaweiBranchLogUtils.d(TAG, "faceBookLoginCallback newSign is $newSign")
        mineJson.put("SIGN", newSign)
        mineJson.put("version", huaweiBranchPlayerConfig.getInstance().version)
        val upJson = JSONObject()
        upJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey(app!!, mineJson.toString()))
        Thread {
            val url: String = huaweiBranchPlayerConfig.getInstance().facebookLoginFuncName
            huaweiBranchLogUtils.d(TAG, "faceBookLoginCallback url is $url")
            val result: String = huaweiBranchHttpManager.post(url, upJson)
            huaweiBranchLogUtils.d(TAG, "faceBookLoginCallback result is $result")
            if (result.isEmpty()) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(this@huaweiBranchLoginView, R.string.facebookloginFailed))
                return@Thread
            }
            huaweiBranchGameJniHelper.sendLogin(result)
        }.start()
    }
    internal fun facebookLogout() {
    }

    // THREE BTN STATUS

    internal fun setThreeBtnStatus(fbStatus:Boolean, huaweiStatus:Boolean, guestStatus:Boolean) {
        // Returns when app is null, for example after onDestroy.
        if (app == null) {
            return
        }
        // Collects the enabled buttons in a fixed order (Facebook, Huawei, guest), so they are
        // laid out left to right in that order.
        val array = ArrayList<ImageView>()
        array.clear()

        if (fbStatus) {
            if (app!!.facebookBtn != null) {
                array.add(app!!.facebookBtn!!)
            }
        }
        if (huaweiStatus) {
            if (app!!.huaweiBtn != null) {
                array.add(app!!.huaweiBtn!!)
            }
        }
        if (guestStatus) {
            if (app!!.guestLoginBtn != null) {
                array.add(app!!.guestLoginBtn!!)
            }
        }
        val length = array.size
        huaweiBranchLogUtils.d(TAG, "length is $length")
        if (length > 3) {
            return
        }
        app!!.runOnUiThread {
            // Spreads the buttons evenly: the layout width is split into length + 1 gaps using
            // integer division, and each button's x is at gap index minus 40 and 15. With width
            // 900 and three buttons, 900 / 4 = 225, giving x = 170, 395 and 620; with only Huawei
            // and guest, 900 / 3 = 300, giving 245 and 545.
            for (index in 1..length) {
                val btn = array[index - 1]
                btn.visibility = View.VISIBLE
                val x = (linearLayout!!.width / (length + 1) * index) - 40f - 15f
                huaweiBranchLogUtils.e(TAG, "linearLayout.width is " + linearLayout!!.width + " linearLayout.height is " + linearLayout!!.height + " btn.width is " + btn.width + " x is " + x)
                btn.x = x
            }
        }
    }

    /**
     * Only HUAWEI_LOGIN_CODE is handled. Success goes to handleHuawei, and failure logs the HMS
     * status code; an exception that is not an ApiException would throw at the cast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == HUAWEI_LOGIN_CODE) {
            val authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data)
            if (authAccountTask.isSuccessful) {
                handleHuawei(authAccountTask.result)
            } else {
                huaweiBranchLogUtils.e(TAG, "signIn get code failed: " + (authAccountTask.exception as ApiException).statusCode)
            }
        }
    }

    /**
     * Drops every view reference and stops the spinner. Clearing app makes gotoAutoLogin and
     * setThreeBtnStatus return early if they are reached later.
     */
    override fun onDestroy() {
        super.onDestroy()
        loginBg = null
        title = null
        accountText = null
        passwordText = null
        createAccount = null
        forgetPassword = null
        loginSubmitBtn = null
        tishi = null

        huaweiBtn = null
        facebookBtn = null
        guestLoginBtn = null
        autoLoginTitleBg = null
        nickName = null
        closeBtn = null

        loadTexture?.clearAnimation()
        loadTexture = null
        loginToast = null
        app = null

    }
}
