/*
 * Holds one shared, mutable record of player session values, callback function names, goods data,
 * login-button visibility flags and app identifiers, each defaulting to an empty string or false.
 * Callers reach the single instance through getInstance, and it is created on first use. Fields
 * are read and written directly, with no validation. A deprecated purchase list accepts only
 * non-empty names that are not already present.
 */
package com.taldador.huaweibranch.playerConfig

/**
 * ===============================================
 * Description：玩家配置類
 *
 * ===============================================
 */
class huaweiBranchPlayerConfig {

    var name = ""
    var uid = ""
    var token = ""
    var account = ""
    var loginTime = ""
    var overdueTime = ""
    var loginType = ""
    var registerTime = ""
    /**
     * 登錄方法名
     */
    var loginFuncName = ""
    /**
     * 註冊方法名
     */
    var registerFuncName = ""
    /**
     * 遊客登錄
     */
    var guestFuncName = ""
    /**
     * facebook登錄
     */
    var facebookLoginFuncName = ""
    /**
     * Huawei登錄
     */
    var huaweiLoginFuncName = ""
    /**
     * 忘記密碼
     */
    var forgetPasswordFuncName = ""
    /**
     * 修改密碼
     */
    var modifyPasswordFuncName = ""
    /**
     * 郵箱綁定
     */
    var bindFuncName = ""
    /**
     * 強制綁定郵箱
     */
    var forceBindFuncName = ""
    /**
     * 提交忘記密碼
     */
    var submitForgetPasswordFuncName = ""
    /**
     * 提交修改密碼
     */
    var submitModifyPasswordFuncName = ""
    /**
     * 提交郵箱綁定
     */
    var submitBindFuncName = ""
    /**
     * 提交強制綁定郵箱
     */
    var submitForceBindEmailFuncName = ""
    /**
     * 登出
     */
    var logoutFuncName = ""
    /**
     * 下單
     */
    @get:JvmName("getpOrderFuncName")
    @set:JvmName("setpOrderFuncName")
    var pOrderFuncName = ""
    /**
     * 支付回調
     */
    var payCallbackFuncName = ""
    /**
     * 更新用戶信息
     */
    var updateUserLogsFuncName = ""
    /**
     * 更新用戶遊戲數據
     */
    var updateGameInfoFuncName = ""
    /**
     * MD5碼
     */
    var md5CodeFuncName = ""
    /**
     * 清除登陸緩存帳號
     */
    var clearAccountFuncName = ""

    /**
     * 免密登陸或遊客自帶登陸
     */
    var autologinFuncName = ""

    /**
     * 修改賬號暱稱
     */
    var modifyNickNameFuncName = ""
    /**
     * 商品碼
     */
    var goodsCode = ""

    var goods = ""

    /**
     * 商品上下架狀態
     */
    var goodsStatus = ""
    /**
     * 授權登錄驗證數據
     */
    var empowerLoginData = ""
    /**
     * 遊客登錄按鈕是否展示
     */
    var guestBtnIsCanShow : Boolean = false
    /**
     * Facebook登錄按鈕是否展示
     */
    var fbBtnIsCanShow : Boolean = false
    /**
     * Huawei登錄按鈕是否展示
     */
    var huaweiBtnIsCanShow : Boolean = false

    var appId = ""

    var appKey = ""
    var channelId = ""
    var platformId = ""
    var phoneMd5Code = ""
    var adjustToken = ""
    var producteState = ""

    /**
     * The JvmName annotations fix the Java accessor names to getIsAllAllocationInManifest and
     * setIsAllAllocationInManifest, instead of the default isAllAllocationInManifest and
     * setAllAllocationInManifest.
     */
    @get:JvmName("getIsAllAllocationInManifest")
    @set:JvmName("setIsAllAllocationInManifest")
    var isAllAllocationInManifest = false

    /**
     * android原包與資源包
     */
    var packageType = ""
    var version = ""
    /**
     * 商品數組
     */
    @Deprecated("")
    private val purchaseArray : ArrayList<String> = ArrayList()

    /**
     * 添加商品，已存在或為空時忽略
     */
    @Deprecated("")
    fun setPurchaseArray(purchase: String) {
        // Empty names are dropped before the scan, so the list never holds an empty string through
        // this method.
        if (purchase.isEmpty()) return
        var sameName = false
        // For an empty list the range is 0..-1, which runs no iterations, so the first name is
        // always added.
        for (index in 0..purchaseArray.size - 1) {
            if (purchaseArray[index] == purchase) sameName = true
        }
        if (sameName) return
        // Adding only after the full scan keeps each name at most once, in insertion order; adding
        // "a", "b" and then "a" leaves ["a", "b"].
        purchaseArray.add(purchase)
    }
    /**
     * 獲取商品陣列
     */
    @Deprecated("")
    fun getPurchaseArray(): ArrayList<String> {
        // This returns the live list rather than a copy, so changes made by a caller skip the
        // duplicate and empty checks above.
        return purchaseArray
    }

    companion object {
        /**
         * by lazy builds the instance on the first getInstance call, and every later call returns
         * the same object.
         */
        private val mInstance: huaweiBranchPlayerConfig by lazy { huaweiBranchPlayerConfig() }
        /**
         * JvmStatic lets Java callers write huaweiBranchPlayerConfig.getInstance() without going
         * through Companion.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): huaweiBranchPlayerConfig {
            return mInstance
        }
    }
}
