/*
 * Acts as the single static entry point a game calls: init once with an activity and a listener,
 * then login, switch account, order, pay, tracking and report calls. Each public method first
 * needs a held context and the manifest flag set by readManifest, and often a network, before it
 * hands work to the login screen, the pay manager or a background HTTP post. Replies come back as
 * Message objects on mHandler, which runs on the main looper and routes each id to a callback.
 * Those callbacks parse the JSON reply and tell the listener. mContext, listener and flLoading are
 * shared companion state, and clearSelf resets the first two so that init can run again.
 */
package com.taldador.huaweibranch.always

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.taldador.huaweibranch.R
import com.taldador.huaweibranch.activityManager.huaweiBranchActivityManager
import com.taldador.huaweibranch.gameJniHelper.huaweiBranchGameJniHelper
import com.taldador.huaweibranch.http.huaweiBranchHttpManager
import com.taldador.huaweibranch.huaweibranch.huaweiBranch
import com.taldador.huaweibranch.listener.huaweiBranchListener
import com.taldador.huaweibranch.payManager.huaweiBranchOrderInfo
import com.taldador.huaweibranch.payManager.huaweiBranchPayManager
import com.taldador.huaweibranch.playerConfig.huaweiBranchPlayerConfig
import com.taldador.huaweibranch.utils.huaweiBranchLogUtils
import com.taldador.huaweibranch.utils.huaweiBranchRSAUtils
import com.taldador.huaweibranch.utils.huaweiBranchToastUtils
import com.taldador.huaweibranch.utils.huaweiBranchUtils
import com.taldador.huaweibranch.view.forcebind.huaweiBranchForceBindView
import com.taldador.huaweibranch.view.forget.huaweiBranchForgetView
import com.taldador.huaweibranch.view.huaweiBranchBaseActivity
import com.taldador.huaweibranch.view.info.huaweiBranchUserInfoView
import com.taldador.huaweibranch.view.login.huaweiBranchLoginView
import com.taldador.huaweibranch.view.modifynickname.huaweiBranchModifyNickName
import com.taldador.huaweibranch.view.register.huaweiBranchRegisterView
import com.taldador.huaweibranch.view.suspensionWindow.huaweiBranchSyFloatView
import com.taldador.huaweibranch.view.tips.huaweiBranchTipsView

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

/**
 * Description:SDK唯一的接口。所有的接口都通过该类调用
 */
@Suppress("NAME_SHADOWING", "DEPRECATION")
class always {
    /**
     * Everything lives in the companion object, so there is one context, one listener and one
     * loading overlay for the whole process, shared by every call below.
     */
    companion object{
        private val TAG = "always"

        // 提供Activity上下文逻辑实现
        var mContext: Context? = null

        // sdk回调监听
        private var listener: huaweiBranchListener? = null

        // load view
        private var flLoading: FrameLayout? = null

        // handler
        private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
            // Checks info.what against the helper's constants and runs at most one branch. An id
            // that matches none is only logged. The handler is bound to the main looper, so every
            // callback and toast below runs on the UI thread.
            override fun handleMessage(info: Message) {
                super.handleMessage(info)
                huaweiBranchLogUtils.d(TAG, "id " + info.what)
                val id = info.what
                if (id == huaweiBranchGameJniHelper.LOGIN_REQUEST) {
                    // Bundle.getString returns null for a missing key, and Kotlin's toString on
                    // that null gives the text "null". That text is not empty, so it passes the
                    // empty check, fails to parse and is dropped inside the callback.
                    onLoginCallback(info.data.getString("value").toString())
                } else if (id == huaweiBranchGameJniHelper.ORDER_REQUEST) {
                    onPlaceOrderCallback(info.data.getString("value").toString())
                } else if (id == huaweiBranchGameJniHelper.PAY_REQUEST) {
                    onPayCallback(info.data.getString("value").toString())
                } else if (id == huaweiBranchGameJniHelper.SWITCH_ACCOUNT_REQUEST) {
                    onSwitchAccountCallback(info.data.getString("value").toString())
                } else if (id == huaweiBranchGameJniHelper.DELETE_ACCOUNT_REQUEST) {
                    onDeleteAccountCallback(info.data.getString("value").toString())
                } else if (id == huaweiBranchGameJniHelper.SHORT_TOAST) {
                    // SHORT_TOAST and LONG_TOAST carry plain text under "value", not JSON.
                    showToastShort(info.data.getString("value").toString())
                } else if (id == huaweiBranchGameJniHelper.LONG_TOAST) {
                    showToastLong(info.data.getString("value").toString())
                } else if (id == huaweiBranchGameJniHelper.SHOW_LOADING) {
                    // SHOW_LOADING and HIDE_LOADING carry no data, so the Bundle is not read for
                    // them.
                    showLoading()
                } else if (id == huaweiBranchGameJniHelper.HIDE_LOADING) {
                    hideLoading()
                }
            }
        }

        /**
         * Runs in a fixed order: store context and listener, hand over mHandler, read the
         * manifest, then register the activity and fetch interface info. The last two steps run
         * only if the manifest passed every check.
         */
        @JvmStatic
        fun init(context: Context,listen : huaweiBranchListener){
            // Either field being set blocks a second init. clearSelf resets both, so a new activity
            // can init the SDK again after a logout.
            if(mContext != null || listener != null){
                huaweiBranchToastUtils.show(context,huaweiBranchUtils.getValueFromXML(context,R.string.sdkAlreadyInit))
                // Nothing else happens, so the first caller's context and listener stay in use.
                return
            }
            // Both fields are set before the manifest is read. If a check fails below, they stay
            // held and the guard above turns away the next init until clearSelf runs.
            mContext = context
            listener = listen
            // The handler is passed on before any request is made, and the ids it switches on are
            // the helper's own constants.
            huaweiBranchGameJniHelper.init(mHandler)
            // 读取配置参数
            readManifest(context)
            // readManifest only ever sets this flag to true, and only as its last step. A failed
            // read on a fresh config ends init here without registering the activity or calling
            // the server. A value left true by an earlier successful read stays true.
            if(!huaweiBranchPlayerConfig.getInstance().isAllAllocationInManifest){
                huaweiBranchToastUtils.show(context,huaweiBranchUtils.getValueFromXML(context,R.string.noAllSuccess))
                return
            }
            // add activity
            huaweiBranchActivityManager.getInstance().addActivity(context as Activity)
            // init data
            this.initRootUrl()
        }

        private fun initRootUrl(){
            // The only caller is init, after mContext is set, so the !! here has a value.
            if(!huaweiBranchUtils.isConnectNetwork(mContext!!)){
                // Without a network the interface info is not fetched now. The report methods
                // check for an empty interface URL and call doSDKInterfaceInfo again themselves.
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.nonetwork))
                return
            }
            // Called here with the context. The report methods use the form with no argument.
            huaweiBranchBaseActivity.doSDKInterfaceInfo(mContext!!)
        }

        /**
         * @param context Activity
         * @Description: 读取Manifest文件
         * @Method_Name: readManifest
         */
        @JvmStatic
        fun readManifest(context : Context){
            // 1.读取主要参数
            val APPID = huaweiBranchUtils.getMetaData(context, "appId")
            // All keys are read first, then checked in a fixed order by the else-if chain. Only
            // the first empty or invalid key is reported, and nothing is stored, so fixing one key
            // may reveal the next on the following launch.
            val APPKEY = huaweiBranchUtils.getMetaData(context, "appkey")
            val CHANNEL_ID = huaweiBranchUtils.getMetaData(context, "channelId")
            val PLATFORM_ID = huaweiBranchUtils.getMetaData(context, "platformId")
            // Required and later stored as adjustToken. This method does not pass it to the
            // tracking library.
            val token = huaweiBranchUtils.getMetaData(context, "adjustToken")
            val producteState = huaweiBranchUtils.getMetaData(context, "producteState")
            val packageType = huaweiBranchUtils.getMetaData(context,"packageType")
            // 2. 读取华为参数
            val huaweiappid = huaweiBranchUtils.getMetaData(context, "com.huawei.hms.client.appid")
            // 3. 读取facebook相关参数
            val fbAppId = huaweiBranchUtils.getMetaData(context,"com.facebook.sdk.ApplicationId")
            val fbScheme = huaweiBranchUtils.getMetaData(context,"fb_login_protocol_scheme")
            val fbToken = huaweiBranchUtils.getMetaData(context,"com.facebook.sdk.ClientToken")
            // Example: appId present but appkey empty shows only the noappkey toast and returns,
            // so the keys further down are never examined.
            if(APPID.isEmpty()){
                huaweiBranchLogUtils.e(TAG,"APPID is null")
                huaweiBranchToastUtils.show(context,huaweiBranchUtils.getValueFromXML(context,R.string.noappid))
                return
            }else if(APPKEY.isEmpty()){
                huaweiBranchLogUtils.e(TAG,"APPKEY is null")
                huaweiBranchToastUtils.show(context,huaweiBranchUtils.getValueFromXML(context,R.string.noappkey))
                return
            }else if(CHANNEL_ID.isEmpty()){
                huaweiBranchLogUtils.e(TAG,"CHANNEL_ID is null")
                huaweiBranchToastUtils.show(context,huaweiBranchUtils.getValueFromXML(context,R.string.nochannelId))
                return
            }else if(PLATFORM_ID.isEmpty()){
                huaweiBranchLogUtils.e(TAG,"PLATFORM_ID is null")
                huaweiBranchToastUtils.show(context,huaweiBranchUtils.getValueFromXML(context,R.string.noplatformId))
                return
            }else if(token.isEmpty()){
                huaweiBranchLogUtils.e(TAG,"token is null")
                huaweiBranchToastUtils.show(context,huaweiBranchUtils.getValueFromXML(context,R.string.noadjustToken))
                return
            }else if(producteState.isEmpty()){
                huaweiBranchLogUtils.e(TAG,"producteState is null")
                huaweiBranchToastUtils.show(context,huaweiBranchUtils.getValueFromXML(context,R.string.noproducteState))
                return
            }else if(producteState != "1" && producteState != "2"){
                huaweiBranchLogUtils.e(TAG,"producteState is incorrect")
                huaweiBranchToastUtils.show(context,huaweiBranchUtils.getValueFromXML(context,R.string.notproducteState))
                return
            }
            else if(huaweiappid.isEmpty()){
                huaweiBranchLogUtils.e(TAG,"huaweiappid is null")
                huaweiBranchToastUtils.show(context,huaweiBranchUtils.getValueFromXML(context,R.string.noHuaweiAppid))
                return
            }
            else if(packageType.isEmpty()){
                huaweiBranchLogUtils.e(TAG,"packageType is null")
                huaweiBranchToastUtils.show(context,huaweiBranchUtils.getValueFromXML(context,R.string.noPackageType))
                return
            }else if(packageType != "apk" && packageType != "aab" && packageType != "huawei"){
                huaweiBranchLogUtils.e(TAG,"packageType is incorrect")
                huaweiBranchToastUtils.show(context,huaweiBranchUtils.getValueFromXML(context,R.string.notPackageType))
                return
            }
            else if(fbAppId.isEmpty()){
                huaweiBranchLogUtils.e(TAG,"fbAppId is null")
                huaweiBranchToastUtils.show(context,huaweiBranchUtils.getValueFromXML(context,R.string.nofbAppID))
                return
            }else if(fbScheme.isEmpty()){
                huaweiBranchLogUtils.e(TAG,"fbScheme is null")
                huaweiBranchToastUtils.show(context,huaweiBranchUtils.getValueFromXML(context,R.string.nofbScheme))
                return
            }else if(fbToken.isEmpty()){
                huaweiBranchLogUtils.e(TAG,"fbToken is null")
                huaweiBranchToastUtils.show(context,huaweiBranchUtils.getValueFromXML(context,R.string.nofbToken))
                return
            }
            // Logs every value read except appkey, which is stored but left out of this line.
            huaweiBranchLogUtils.d(TAG,"APPID is $APPID CHANNEL_ID is $CHANNEL_ID PLATFORM_ID is $PLATFORM_ID adjustToken is $token producteState is $producteState packageType is $packageType huaweiappid is $huaweiappid fbAppId is $fbAppId fbScheme is $fbScheme fbToken is $fbToken")
            // Assignments start only after every check has passed, so a failed read never writes a
            // partial set over the values of an earlier successful read.
            huaweiBranchPlayerConfig.getInstance().appId = APPID
            huaweiBranchPlayerConfig.getInstance().appKey = APPKEY
            huaweiBranchPlayerConfig.getInstance().channelId = CHANNEL_ID
            huaweiBranchPlayerConfig.getInstance().platformId = PLATFORM_ID
            // Unlike the other fields, this one comes from local storage, under a key that this
            // file never writes.
            huaweiBranchPlayerConfig.getInstance().phoneMd5Code = huaweiBranchUtils.permanentLoad(context, "huaweibranch_phone_md5_code")
            huaweiBranchPlayerConfig.getInstance().adjustToken = token
            huaweiBranchPlayerConfig.getInstance().producteState = producteState
            huaweiBranchPlayerConfig.getInstance().packageType = packageType
            // Set last, so it is true only after all values above were stored. Every public method
            // below checks it.
            huaweiBranchPlayerConfig.getInstance().isAllAllocationInManifest = true
        }

        /**
         * Copies each string of the "purchases" array into the config in order. Nothing here
         * catches JSONException, so non-JSON input or a missing array throws to the caller.
         */
        @Deprecated("")
        fun  readAllPurchase(data : String){
            val jRoot = JSONObject(data)
            val purchases = jRoot.getJSONArray("purchases")
            var i = 0
            // i runs from 0 to length-1. For an empty array the test 0 <= -1 fails at once and
            // nothing is added.
            while(i<=purchases.length()-1){
                huaweiBranchPlayerConfig.getInstance().setPurchaseArray(purchases.getString(i))
                i++
            }
        }

        /**
         * @Description: 登录方法
         * @Method_Name: sendLogin
         * @return void
         */
        @JvmStatic
        fun sendLogin() {
            // Returns nothing. It only opens the login screen with a type flag, and it returns
            // silently before init and after clearSelf.
            if(mContext == null){
                return
            }
            // 校验数据
            if(!huaweiBranchPlayerConfig.getInstance().isAllAllocationInManifest){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.noAllSuccess))
                return
            }
            if(!huaweiBranchUtils.isConnectNetwork(mContext!!)){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.nonetwork))
                return
            }
            // loginSuccess writes both keys, and loginFailed and clearCache empty them, so these
            // two values carry the result of the last login into this choice.
            val access_token = huaweiBranchUtils.permanentLoad(mContext!!,"huaweibranch_access_token")
            val access = huaweiBranchUtils.permanentLoad(mContext!!,"huaweibranch_access_account")
            // The token is masked in the log, while the account is written in plain text.
            huaweiBranchLogUtils.e(TAG,"access_token is ${if (access_token.isEmpty()) "empty" else "***"} access is $access")
            val args = Bundle()
            // token和account缓存都不为空时为自动登录
            if(access_token.isNotEmpty() && access.isNotEmpty()){
                // Type 2 needs both values, e.g. token "abc" with account "" still gives type 1.
                args.putInt("type", 2)
            }else{
                args.putInt("type", 1)
            }
            // While a login screen reference is held, no second screen is started. The type
            // computed above is then unused.
            if(huaweiBranchLoginView.app != null){
                return
            }
            // No task flags are added. This relies on mContext being the Activity that init was
            // given.
            val intent=Intent(mContext,huaweiBranchLoginView::class.java)
            intent.putExtras(args)
            mContext!!.startActivity(intent)
        }

        /**
         * @param value jsonstring
         * @Description: 登录回调
         * @Method_Name: onLoginCallback
         */
        private fun onLoginCallback(value: String) {
            // An empty value returns before hideLoading, so a loading overlay shown for the
            // request stays up.
            if(mContext == null){
                return
            }
            if (value.isEmpty()) {
                return
            }
            huaweiBranchLogUtils.d(TAG, "onLoginCallback value is $value")
            // Loading is hidden before parsing, so it is gone even when the reply can't be read.
            huaweiBranchGameJniHelper.hideLoading()
            try {
                val json = JSONObject(value)
                val code = json.getString("code")
                // getString turns a numeric 200 in the reply into the text "200", so numeric and
                // string codes both match.
                if(code == "200"){
                    loginSuccess(json)
                }else if(code == "505"){
                    // 跳转到强制绑定界面
                    huaweiBranchPlayerConfig.getInstance().loginType = json.getString("type")
                    // Code 505 stores the reply's type as loginType before opening the bind
                    // screen. The listener hears nothing on this path.
                    val intent = Intent(mContext,huaweiBranchForceBindView::class.java)
                    mContext!!.startActivity(intent)
                }else{
                    /**
                     * msg  error msg
                     * code other code >>  error msg
                     */
                    loginFailed(json)
                }
            } catch (e: JSONException) {
                // A reply that is not JSON, or lacks a field read here, is dropped like an empty one.
            }
        }

        /**
         * @param json json对象
         * @Description: 登录成功
         * @Method_Name: loginSuccess
         */
        internal fun loginSuccess(json : JSONObject){
            // The first nine keys are all read before anything is stored, so a reply missing any
            // of them throws before the config changes. From onLoginCallback that exception is
            // caught and the reply is dropped. The three activation keys are read later, after the
            // session fields are already set.
            val rJson = JSONObject()
            val uid = json.getString("user_id")
            val unique_id= json.getString("unique_id")
            val account = json.getString("account")
            val name= json.getString("name")
            val sylogin_online = json.getString("online")
            // The server's access_token becomes the config token and, below, the "token" sent to
            // the listener.
            val token = json.getString("access_token")
            val regesttime= json.getString("regist_time")
            val type = json.getString("type")
            val logintime = json.getString("logintime")
            huaweiBranchPlayerConfig.getInstance().name = name
            huaweiBranchPlayerConfig.getInstance().token = token
            huaweiBranchPlayerConfig.getInstance().uid = uid
            huaweiBranchPlayerConfig.getInstance().loginTime = logintime
            huaweiBranchPlayerConfig.getInstance().account = account
            // The reply's "online" value is kept as overdueTime.
            huaweiBranchPlayerConfig.getInstance().overdueTime = sylogin_online
            huaweiBranchPlayerConfig.getInstance().registerTime = regesttime
            huaweiBranchPlayerConfig.getInstance().loginType = type
            // The activation code, config and status go into the goods fields. clearSDKAllInfo
            // does not reset these.
            huaweiBranchPlayerConfig.getInstance().goodsCode  = json.getString("activation_code")
            huaweiBranchPlayerConfig.getInstance().goods  = json.getString("activation_config")
            huaweiBranchPlayerConfig.getInstance().goodsStatus  = json.getString("activation_status")
            // 正在使用的登录类型 存入缓存中
            huaweiBranchUtils.permanentSave(mContext!!, "huaweibranch_access_logintype", type)
            // 发给登录界面的昵称
            huaweiBranchUtils.permanentSave(mContext!!, "huaweibranch_access_nickName", name)

            // The listener gets a new object with only six keys. access_token is renamed token and
            // type is renamed loginType, and every other reply field stays only in the config.
            rJson.put("code",json.getString("code"))
            rJson.put("name",name)
            rJson.put("token",token)
            rJson.put("uid",uid)
            rJson.put("loginType",type)
            rJson.put("unique_id",unique_id)
            // The listener runs before the token and account are saved, so storage read inside
            // onLoginSuccess still holds the previous values.
            listener?.onLoginSuccess(rJson)
            // 保存登录成功后服务器返回的access_token
            huaweiBranchUtils.permanentSave(mContext!!,"huaweibranch_access_token", json.getString("access_token"))
            // 保存登录成功后的账号
            huaweiBranchUtils.permanentSave(mContext!!,"huaweibranch_access_account",account)
            // 上报用户日志
            updateSDKUserLogs()
            // 显示浮动窗口
            showSyFloatView()
            // 登录界面还在，需要手动关闭
            closeView()
        }

        /**
         * @param json json对象
         * @Description: 登录失败
         * @Method_Name: loginFailed
         */
        internal fun loginFailed(json : JSONObject){
            /**
             * msg  error msg
             * code other code >>  error msg
             */
            val msg = json.getString("msg")
            // "msg" is read first, so a failure reply without it throws before the listener is
            // called or storage is cleared.
            val obj = JSONObject()
            obj.put("msg",msg)
            obj.put("code",json.getString("code"))
            // The listener gets only msg and code, not the full reply.
            listener?.onLoginFailed(obj)
            // 清除登录成功后服务器返回的access_token,清除登录成功后的账号
            huaweiBranchUtils.permanentSave(mContext!!,"huaweibranch_access_token", "")
            huaweiBranchUtils.permanentSave(mContext!!,"huaweibranch_access_account", "")
        }

        /**
         * @Description: 切换账号
         * @Method_Name: sendSwitchAccount
         * @return void
         */
        @JvmStatic
        fun sendSwitchAccount() {
            // Hands an empty string to the helper. onSwitchAccountCallback closes the SDK screens
            // only when its own value is empty.
            if(mContext == null){
                return
            }
            // 校验数据
            if (!huaweiBranchPlayerConfig.getInstance().isAllAllocationInManifest) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.noAllSuccess))
                return
            }
            // The loading overlay shown here is hidden in onSwitchAccountCallback, so it stays up
            // until a SWITCH_ACCOUNT_REQUEST message arrives.
            huaweiBranchGameJniHelper.showLoading()
            huaweiBranchGameJniHelper.sendSwitchAccount("")
        }
        /**
         * value is never parsed here. Any message with this id counts as a success, and value only
         * decides whether closeView runs.
         */
        private fun onSwitchAccountCallback(value: String) {
            if(mContext == null){
                return
            }
            /*
            切换成功：
                1.    清除sdk全局的用户相关信息
                2.    隐藏浮动窗口
                3.    清空登录的配置信息
             */
            huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.switchSuccess))
            // The listener is told before the cache and the config are cleared, so during the call
            // the config still holds the old user.
            listener?.onSwitchAccountSuccess()
            // 清除sdk存储的缓存信息
            clearCache()
            // 隐藏浮动窗口
            hideFloatView()
            // 清空登录的配置信息
            clearSDKAllInfo()
            huaweiBranchGameJniHelper.hideLoading()

            // Only an empty value closes the SDK screens. Any other text leaves them open.
            if(value == ""){
                closeView()
            }

        }

        /**
         * @param value jsonstring
         * @Description: 删除账号回调
         * @Method_Name: onDeleteAccountCallback
         */
        private fun onDeleteAccountCallback(value: String) {
            // There is no empty check here: an empty value hides the loading overlay, then fails
            // to parse and is dropped.
            if(mContext == null){
                return
            }
            huaweiBranchGameJniHelper.hideLoading()
            try {
                val json = JSONObject(value)
                val code = json.getString("code")
                // Code 200 runs the same cleanup as a switch plus closeView, and the listener is
                // told last, after all user data is gone. Any other code passes the whole reply to
                // onDeleteAccountFailed and clears nothing.
                if(code == "200"){
                    // 删除账号成功：清除sdk存储的缓存信息
                    clearCache()
                    // 隐藏浮动窗口
                    hideFloatView()
                    // 清空登录的配置信息
                    clearSDKAllInfo()
                    closeView()
                    listener?.onDeleteAccountSuccess()
                }else{
                    // 删除账号失败
                    listener?.onDeleteAccountFailed(json)
                }
            } catch (e: JSONException) {
                // A reply that is not JSON, or lacks a field read here, is dropped like an empty one.
            }
        }

        /**
         * @param info 下单订单数据类
         * @Description: 下单请求
         * @Method_Name: sendPlaceOrder
         */
        @JvmStatic
        fun sendPlaceOrder(info : huaweiBranchOrderInfo) {
            // The checks run in order: context, manifest flag, network, then the order fields. The
            // first failure shows one toast and returns, and only a full pass reaches the pay
            // manager. The result arrives later through onPlaceOrderCallback, not as a return
            // value.
            if(mContext == null){
                return
            }
            // 校验数据
            if (!huaweiBranchPlayerConfig.getInstance().isAllAllocationInManifest) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.noAllSuccess))
                return
            }
            if(!huaweiBranchUtils.isConnectNetwork(mContext!!)){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.nonetwork))
                return
            }
            // Null fields become empty strings, so null and empty are rejected alike below.
            // adPayId, playerLevel, playerVipLevel and serverName are never checked and may stay
            // empty.
            val payCode = info.payCode ?: ""
            val oid = info.oid ?: ""
            val adpayId = info.adPayId ?: ""
            val playerId = info.playerId ?: ""
            val playerNickName = info.playerName ?: ""
            val playerLevel = info.playerLevel ?: ""
            val playerVipLevel = info.playerVipLevel ?: ""
            val serverId = info.serverId ?: ""
            val serverName = info.serverName ?: ""
            // The two prices and the count are taken as they are, with no fallback. Only the
            // checks below judge them.
            val rmb = info.rmb
            val dollar = info.doller
            val orderNumber = info.orderNumber
            // The order of the checks decides the toast. With payCode and oid both empty, only
            // nopayCode shows.
            if(payCode.isEmpty()){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.nopayCode))
                return
            }
            if(oid.isEmpty()){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.nooid))
                return
            }
            if(playerNickName.isEmpty()){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.noplayerName))
                return
            }
            if(playerId.isEmpty()){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.noplayerId))
                return
            }
            if(serverId.isEmpty()){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.noserverId))
                return
            }
            // One positive price is enough: rmb 0.0 with dollar 4.99 passes, while both at 0.0 or
            // below fail.
            if(rmb <= 0.0 && dollar <= 0.0){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.noPrice))
                return
            }
            // 0 or a negative count fails, and 1 passes.
            if(orderNumber <= 0){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.orderNumberZero))
                return
            }
            // Most of these arguments are strings, so they must stay in placeOrder's parameter
            // order. A swap of two of them would still compile.
            huaweiBranchPayManager.placeOrder(mContext!!,payCode,oid,adpayId,playerId, playerNickName,playerLevel,playerVipLevel,serverId, serverName,rmb,dollar,orderNumber)
        }

        /**
         * @param value jsonstring
         * @Description: 下单回调
         * @Method_Name: onPlaceOrderCallback
         */
        private fun onPlaceOrderCallback(value: String) {
            // Unlike the login and pay callbacks, this one never hides the loading overlay.
            if(mContext == null){
                return
            }
            if(value.isEmpty()){
                return
            }
            huaweiBranchLogUtils.d(TAG, "onPlaceOrderCallback is $value")
            try {
                val json = JSONObject(value)
                val code = json.getString("code")
                if (code == "200") {
                    listener?.onPlaceOrderSuccess(json)
                } else {
                    // A non-200 reply must carry "msg", or it is dropped before the listener is told.
                    val msg = json.getString("msg")
                    // The toast shows the raw reply values, e.g. code 500 with msg "busy" gives
                    // "code is 500 msg is busy".
                    huaweiBranchGameJniHelper.showToastShort("code is $code msg is $msg")
                    listener?.onPlaceOrderFailed(json)
                }
            } catch (e: JSONException) {
                // A reply that is not JSON, or lacks a field read here, is dropped like an empty one.
            }
        }

        /**
         * @param json 原生支付参数json string
         * @Description: 支付流程
         * @Method_Name: sendPay
         */
        @JvmStatic
        fun sendPay(json: String) {
            // Takes the payment parameters as a JSON string and passes them on unchanged. Only the
            // context, the manifest flag and the network are checked here.
            if(mContext == null){
                return
            }
            // 校验数据
            if (!huaweiBranchPlayerConfig.getInstance().isAllAllocationInManifest) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.noAllSuccess))
                return
            }
            if(!huaweiBranchUtils.isConnectNetwork(mContext!!)){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.nonetwork))
                return
            }
            huaweiBranchPayManager.payCallback(mContext!!,json)
        }

        /**
         * @param value jsonstring
         * @Description: 支付回调
         * @Method_Name: onPayCallback
         */
        private fun onPayCallback(value: String) {
            // An empty value returns before hideLoading, so a loading overlay that is up stays up.
            if(mContext == null){
                return
            }
            if(value.isEmpty()){
                return
            }
            // Loading is hidden before parsing, so it goes away even when the reply is then
            // dropped.
            huaweiBranchGameJniHelper.hideLoading()
            huaweiBranchLogUtils.d(TAG,"onPayCallback is $value")
            try {
                val json = JSONObject(value)
                val code = json.getString("code")
                if (code == "200") {
                    listener?.onPaySuccess(json)
                } else {
                    // A non-200 reply without "msg" throws here and is dropped, so neither the
                    // toast nor onPayFailed happens.
                    val msg = json.getString("msg")
                    huaweiBranchGameJniHelper.showToastShort("code is $code msg is $msg")
                    listener?.onPayFailed(json)
                }
            } catch (e: JSONException) {
                // A reply that is not JSON, or lacks a field read here, is dropped like an empty one.
            }
        }

        /**
         * @Description: 上报sdk用户日志
         * @Method_Name: updateSDKUserLogs
         * @return void
         */
        private fun updateSDKUserLogs(){
            // The report is built in an order that matters. The four ids and the base64 Logs are
            // placed first, and the sign is computed over exactly that set. SIGN and version are
            // added afterwards, so the sign does not cover them. The whole plaintext is then
            // encrypted with the RSA public key and posted on a new thread.
            if(mContext == null){
                return
            }
            // The network is tested before the manifest flag here, so without a network only the
            // network toast shows.
            if(!huaweiBranchUtils.isConnectNetwork(mContext!!)){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.nonetwork))
                return
            }
            if(!huaweiBranchPlayerConfig.getInstance().isAllAllocationInManifest){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.noAllSuccess))
                return
            }
            // An empty URL means no interface info has been stored yet. doSDKInterfaceInfo is
            // called, and this report is neither sent nor kept for later.
            val interfaceUrl = huaweiBranchPlayerConfig.getInstance().updateUserLogsFuncName
            if(interfaceUrl.isEmpty()){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.interfaceNameFailed))
                huaweiBranchBaseActivity.doSDKInterfaceInfo()
                return
            }
            val uploadLogJson = JSONObject()
            val plaintext = JSONObject()
            // These four ids, together with Logs below, are the fields the sign is computed over.
            plaintext.put("CHANNEL_ID", huaweiBranchPlayerConfig.getInstance().channelId)
            plaintext.put("phone_md5_code", huaweiBranchPlayerConfig.getInstance().phoneMd5Code)
            plaintext.put("APPID", huaweiBranchPlayerConfig.getInstance().appId)
            plaintext.put("PLATFORM_ID", huaweiBranchPlayerConfig.getInstance().platformId)

            // 将上报信息编码成Base64字符
            val json = JSONObject()
            // Device values: SDK level, model, release, memory and storage sizes, then the user
            // fields from the config.
            json.put("sdk", huaweiBranchUtils.getSDK())
            json.put("model", huaweiBranchUtils.getModel())
            json.put("release", huaweiBranchUtils.getRelease())
            json.put("totalMemory", huaweiBranchUtils.getTotalMemory(mContext!!))
            json.put("availMemory",huaweiBranchUtils.getAvailMemory(mContext!!))
            json.put("totalInternalSize", huaweiBranchUtils.getTotalInternalSize())
            json.put("availableInternalSize", huaweiBranchUtils.getAvailableInternalSize())
            json.put("totalSDSize", huaweiBranchUtils.getTotalSDSize())
            json.put("availableSDSize", huaweiBranchUtils.getAvailableSDSize())
            json.put("user_id", huaweiBranchPlayerConfig.getInstance().uid)
            json.put("account", huaweiBranchPlayerConfig.getInstance().account)
            json.put("regist_time", huaweiBranchPlayerConfig.getInstance().registerTime)
            json.put("phone_system", "android")
            // The manifest packageType is sent under the name equipmentType.
            json.put("equipmentType", huaweiBranchPlayerConfig.getInstance().packageType)
            json.put("type", huaweiBranchPlayerConfig.getInstance().loginType)
            huaweiBranchLogUtils.d(TAG,"updateSDKUserLogs mineJson is $json")
            // Logs holds the base64 text of the whole device JSON, not a nested object.
            plaintext.put("Logs", huaweiBranchUtils.base64Encode(json.toString()))

            // 通过加密接口获取新的sign
            val newSign = huaweiBranchUtils.sortAndSHA256(plaintext)
            huaweiBranchLogUtils.d(TAG,"updateSDKUserLogs newSign is $newSign")
            plaintext.put("SIGN", newSign)
            plaintext.put("version", huaweiBranchPlayerConfig.getInstance().version)

            // 通过rsa公钥加密
            uploadLogJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey( mContext!!,plaintext.toString()))

            // 将加密json进行请求
            Thread(Runnable {
                // The URL is read again on the new thread instead of reusing interfaceUrl from the
                // check above.
                val url = huaweiBranchPlayerConfig.getInstance().updateUserLogsFuncName
                huaweiBranchLogUtils.d(TAG,"updateSDKUserLogs url is $url")
                // post runs on this background thread. An empty result counts as a failure and
                // shows a toast.
                val result =  huaweiBranchHttpManager.post(url, uploadLogJson)
                huaweiBranchLogUtils.d(TAG,"updateSDKUserLogs result is $result")
                if(result.isEmpty()){
                    huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.updateSDKLogsFailed))
                    return@Runnable
                }
                try {
                    val resultJson = JSONObject(result)
                    val code = resultJson.getString("code")
                    // Only an empty or unreadable reply shows a toast. A non-200 code is just
                    // logged.
                    if (code == "200") {
                        huaweiBranchLogUtils.d(TAG,"updateSDKUserLogs success")
                    } else {
                        huaweiBranchLogUtils.d(TAG,"updateSDKUserLogs failed")
                    }
                } catch (e: JSONException) {
                    huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.updateSDKLogsFailed))
                }
            }).start()
        }

        /**
         * @param roleId role id
         * @param nickName nick name
         * @param gameGrade grade
         * @param zoneId zone id
         * @param zoneName zone name
         * @param sid sid
         * @Description: 上报游戏角色信息
         * @Method_Name: updateGameInfo
         * @return void
         */
        @JvmStatic
        fun updateGameInfo(roleId : String,nickName : String,gameGrade : String,zoneId : String,zoneName : String,sid : String){
            // Uses the same signed and encrypted pipeline as updateSDKUserLogs, with the role data
            // as Logs and a URL of its own. All six arguments must be non-empty.
            if(mContext == null){
                return
            }
            if(!huaweiBranchUtils.isConnectNetwork(mContext!!)){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.nonetwork))
                return
            }
            if(!huaweiBranchPlayerConfig.getInstance().isAllAllocationInManifest){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.noAllSuccess))
                return
            }
            val interfaceUrl = huaweiBranchPlayerConfig.getInstance().updateGameInfoFuncName
            if(interfaceUrl.isEmpty()){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.interfaceNameFailed))
                huaweiBranchBaseActivity.doSDKInterfaceInfo()
                return
            }
            // The arguments are checked from roleId to sid, and the first empty one decides the
            // toast.
            if(roleId.isEmpty()){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.noroleId))
                return
            }
            if(nickName.isEmpty()){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.nonickName))
                return
            }
            if(gameGrade.isEmpty()){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.nogameGrade))
                return
            }
            if(zoneId.isEmpty()){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.nozoneId))
                return
            }
            if(zoneName.isEmpty()){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.nozoneName))
                return
            }
            if(sid.isEmpty()){
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.nosid))
                return
            }
            val plaintext = JSONObject()
            plaintext.put("CHANNEL_ID", huaweiBranchPlayerConfig.getInstance().channelId)
            plaintext.put("phone_md5_code", huaweiBranchPlayerConfig.getInstance().phoneMd5Code)
            plaintext.put("APPID", huaweiBranchPlayerConfig.getInstance().appId)
            plaintext.put("PLATFORM_ID", huaweiBranchPlayerConfig.getInstance().platformId)

            // 将上报信息编码成Base64字符
            val json = JSONObject()
            // user_id comes from the config, so after a switch or a delete it is the empty string
            // that clearSDKAllInfo set.
            json.put("user_id", huaweiBranchPlayerConfig.getInstance().uid)
            json.put("role_id", roleId)
            json.put("nickName", nickName)
            json.put("game_grade", gameGrade)
            json.put("zoneId", zoneId)
            json.put("zoneName", zoneName)
            json.put("sid", sid)
            huaweiBranchLogUtils.d(TAG,"updateGameInfo mineJson is $json")
            plaintext.put("Logs", huaweiBranchUtils.base64Encode(json.toString()))

            // 通过加密接口获取新的sign
            val newSign = huaweiBranchUtils.sortAndSHA256(plaintext)
            huaweiBranchLogUtils.d(TAG,"updateGameInfo newSign is $newSign")
            // As in the user log report, SIGN and version are added only after the sign has been
            // computed.
            plaintext.put("SIGN", newSign)
            plaintext.put("version", huaweiBranchPlayerConfig.getInstance().version)

            // 通过rsa公钥加密
            val uploadLogJson = JSONObject()
            uploadLogJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey( mContext!!,plaintext.toString()))

            // 将加密json进行请求
            Thread(Runnable {
                val url = huaweiBranchPlayerConfig.getInstance().updateGameInfoFuncName
                huaweiBranchLogUtils.d(TAG,"updateGameInfo url is $url")
                val result =  huaweiBranchHttpManager.post(url, uploadLogJson)
                huaweiBranchLogUtils.d(TAG,"updateGameInfo result is $result")
                if(result.isEmpty()){
                    // This pipeline uses the updateUserLogsFailed text, while the user log report
                    // uses updateSDKLogsFailed.
                    huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.updateUserLogsFailed))
                    return@Runnable
                }
                try {
                    val resultJson = JSONObject(result)
                    val code = resultJson.getString("code")
                    if (code == "200") {
                        huaweiBranchLogUtils.d(TAG,"updateGameInfo success")
                    } else {
                        huaweiBranchLogUtils.d(TAG,"updateGameInfo failed")
                    }
                } catch (e: JSONException) {
                    huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.updateUserLogsFailed))
                }
            }).start()
        }

        /**
         * @param value string about tag
         * @Description: 配置adjust监控事件
         * @Method_Name: sendSDKTrack
         * @return void
         */
        @JvmStatic
        fun sendSDKTrack(value : String) {
            // An empty value returns silently, before the manifest check, so it gets no toast.
            if(mContext == null || value.isEmpty()){
                return
            }
            // 校验数据
            if (!huaweiBranchPlayerConfig.getInstance().isAllAllocationInManifest) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.noAllSuccess))
                return
            }
            huaweiBranchLogUtils.d(TAG,"sendSDKTrack code is $value")
            // The value is used as the event token of a new AdjustEvent. Nothing here learns
            // whether the event was recorded.
            val event = AdjustEvent(value)
            Adjust.trackEvent(event)
        }

        /**
         * @return string of package type
         * @Description: 获取马甲/子包类型
         * @Method_Name: getPackageType
         * @return String
         */
        @JvmStatic
        fun getPackageType() : String{
            // Returns "" both before init and when the manifest check failed, so the result does
            // not tell those cases apart. After a full read it is "apk", "aab" or "huawei".
            if(mContext == null){
                return ""
            }
            // 校验数据
            if (!huaweiBranchPlayerConfig.getInstance().isAllAllocationInManifest) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(mContext!!,R.string.noAllSuccess))
                return ""
            }
            return huaweiBranchPlayerConfig.getInstance().packageType
        }

        /**
         * @Description: 关闭登录界面
         * @Method_Name: closeView
         */
        internal fun closeView() {
            // Each screen's static reference is finished if it is set, and a null reference is
            // skipped by the safe call. This method does not reset the references.
            huaweiBranchLoginView.app?.finish()
            huaweiBranchLoginView.app?.finish()
            huaweiBranchRegisterView.app?.finish()
            huaweiBranchForceBindView.app?.finish()
            huaweiBranchTipsView.app?.finish()
            huaweiBranchForgetView.app?.finish()
            huaweiBranchUserInfoView.app?.finish()
            huaweiBranchModifyNickName.app?.finish()
        }

        /**
         * @Description: 显示浮动窗口
         * @Method_Name: showSyFloatView
         */
        internal fun showSyFloatView(){
            // With no context nothing happens. Otherwise the floating view is shown, and then its
            // click listener is set on the instance fetched again with the same context.
            if(mContext == null){
                return
            }
            // 显示浮动窗口
            mContext?.let {
                val syFloatView = huaweiBranchSyFloatView.getInstance(it)!!
                syFloatView.show()
            }
            val syFloatView = huaweiBranchSyFloatView.getInstance(mContext!!)!!
            // 接口监听
            syFloatView.setListener(object : huaweiBranchSyFloatView.FloatingLayerListener {
                // A tap opens the user info screen.
                override fun onClick() {
                    // 打开用户信息界面
                    val intent = Intent(mContext, huaweiBranchUserInfoView::class.java)
                    // mContext is read when the tap happens, not when the listener is set.
                    mContext!!.startActivity(intent)
                }
            })
        }

        /**
         * @Description: 隐藏浮动窗口
         * @Method_Name: hideFloatView
         */
        internal fun hideFloatView(){
            // Closes the floating view for the current context. With no context nothing happens.
            if(mContext == null){
                return
            }
            // 隐藏浮动窗口
            mContext?.let {
                val syFloatView = huaweiBranchSyFloatView.getInstance(it)!!
                syFloatView.close()
            }
        }


        /**
         * @Description: 清空sdk的所有信息
         * @Method_Name: clearSDKAllInfo
         */
        internal fun clearSDKAllInfo(){
            // Resets the eight session fields to empty strings. The manifest values, the flag, the
            // goods fields and the empower data keep their values.
            huaweiBranchPlayerConfig.getInstance().name = ""
            huaweiBranchPlayerConfig.getInstance().uid = ""
            huaweiBranchPlayerConfig.getInstance().token = ""
            huaweiBranchPlayerConfig.getInstance().account = ""
            huaweiBranchPlayerConfig.getInstance().loginTime = ""
            huaweiBranchPlayerConfig.getInstance().overdueTime = ""
            huaweiBranchPlayerConfig.getInstance().registerTime = ""
            huaweiBranchPlayerConfig.getInstance().loginType = ""
        }

        /**
         * @Description: 清空sdk信息缓存
         * @Method_Name: clearCache
         */
        internal fun clearCache(){
            // Empties all four stored keys that loginSuccess writes, so the next sendLogin sees an
            // empty token and account and picks type 1. The phone code key is not touched.
            if(mContext == null){
                return
            }
            // 清除登录成功后服务器返回的account , token
            huaweiBranchUtils.permanentSave(mContext!!,"huaweibranch_access_account","")
            huaweiBranchUtils.permanentSave(mContext!!,"huaweibranch_access_token","")
            huaweiBranchUtils.permanentSave(mContext!!,"huaweibranch_access_logintype","")
            huaweiBranchUtils.permanentSave(mContext!!,"huaweibranch_access_nickName","")
        }

        /**
         * @Description: 显示加载动画
         * @Method_Name: showLoading
         */
        internal fun showLoading() {
            // flLoading is also the "shown" flag, so calls do not nest: two shows and then one
            // hide leave no overlay.
            if (flLoading == null) {
                huaweiBranchLogUtils.e(TAG,"showLoading")
                addLoadingView()
            }
        }

        /**
         * @Description: 隐藏加载动画
         * @Method_Name: hideLoading
         */
        internal fun hideLoading() {
            // The view is removed from its parent and the field is cleared, so the next
            // showLoading builds a new overlay.
            if (flLoading != null) {
                huaweiBranchLogUtils.e(TAG,"hideLoading")
                (flLoading?.parent!! as ViewGroup).removeView(flLoading)
                flLoading = null
            }
        }

        /**
         * @Description: add loading to root view
         * @Method_Name: addLoadingView
         */
        private fun addLoadingView() {
            // The overlay fills the activity that the activity manager reports as current. If
            // there is none, nothing is added, yet flLoading is still set from the inflated tree.
            if(mContext == null){
                return
            }
            val rootView: View = View.inflate(mContext, R.layout.activity_huaweibranch_loading, null)
            val flParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,  // 大小
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            huaweiBranchActivityManager.getInstance().currentActivity?.addContentView(rootView, flParams)
            // flLoading points at the loadingView inside the inflated tree, not at its root, so
            // hideLoading removes that view from its own parent.
            flLoading = rootView.findViewById(R.id.loadingView)
            val animInfo = AnimationSet(true)
            // Each turn goes from 0 to 359 degrees about the image's center and repeats without
            // end. At 500 ms per turn that is two turns a second, at a constant speed from the
            // linear interpolator.
            val rotate =
                RotateAnimation(
                    0f,
                    359f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f
                )
            // 一直循环
            rotate.repeatCount = RotateAnimation.INFINITE
            // 开始的时间
            rotate.startOffset = 0L
            // 设置动画时间 500ms
            rotate.duration = 500
            animInfo.interpolator = LinearInterpolator()
            // 添加动画
            animInfo.addAnimation(rotate)
            (rootView.findViewById<ImageView>(R.id.loadTexture))?.startAnimation(animInfo)
        }

        /**
         * @Description: clear context data
         * @Method_Name: clearSelf
         */
        internal fun clearSelf(){
            // The context, the listener and the facade's flag are cleared, so that init runs again.
            // The stored config remains.
            mContext = null
            listener = null
            huaweiBranch.isInit = false
        }

        /**
         * @param email empower email
         * @param id string id,string method is hard code,can not be modify
         * @param name nickname
         * @param token empower token
         * @Description: 设置空登录参数
         * @Method_Name: setEmpowerLoginData
         */
        internal fun setEmpowerLoginData(email : String,id : String,name : String,token : String){
            // Packs the four values into one JSON string held in the config. getEmpowerLoginData
            // returns that string as it is, and clearSDKAllInfo does not empty it.
            val json = JSONObject()
            json.put("email",email)
            json.put("id",id)
            json.put("name",name)
            json.put("token",token)
            huaweiBranchPlayerConfig.getInstance().empowerLoginData = json.toString()
        }

        /**
         * @Description: 获取空登录参数
         * @Method_Name: getEmpowerLoginData
         */
        internal fun getEmpowerLoginData() : String{
            return huaweiBranchPlayerConfig.getInstance().empowerLoginData
        }

        /**
         * @param str Toast内容
         * @Description: 显示短吐司提示
         * @Method_Name: showToastShort
         * @return void
         */
        internal fun showToastShort(str: String) {
            // Reached from mHandler for SHORT_TOAST, so it runs on the main thread. With no
            // context the text is dropped.
            if(mContext == null){
                return
            }
            Toast.makeText(mContext!!, str, Toast.LENGTH_SHORT).show()
        }

        /**
         * @param str Toast内容
         * @Description: 显示长吐司提示
         * @Method_Name: showToastLong
         * @return void
         */
        internal fun showToastLong(str: String) {
            // The same as showToastShort, but with the long duration, for LONG_TOAST messages.
            if(mContext == null){
                return
            }
            Toast.makeText(mContext!!, str, Toast.LENGTH_LONG).show()
        }

    }
}
