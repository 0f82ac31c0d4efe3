/*
 * Shows the signed-in player's account, ID, nickname and, depending on stored status, a goods
 * code, all read from the huaweiBranchPlayerConfig singleton, and wires buttons that copy these
 * values, open other screens, switch account, log out or save a screenshot. onCreate stores the
 * activity in the companion field app, which most handlers use as their context, and onDestroy
 * clears it, so those handlers depend on running between the two. Logout signs and RSA-encrypts a
 * JSON body, posts it on a worker thread, and on a "200" code clears local state and calls
 * huaweiBranchActivityManager's exit. Screenshots pass a storage permission check, then render the
 * window's decor view into a bitmap that is written to MediaStore as a PNG.
 */
package com.taldador.huaweibranch.view.info

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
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
import com.taldador.huaweibranch.view.modifynickname.huaweiBranchModifyNickName
import com.taldador.huaweibranch.view.tips.huaweiBranchTipsView
import org.json.JSONException
import org.json.JSONObject

class huaweiBranchUserInfoView : huaweiBranchBaseActivity() {
    /**
     * Request code passed to requestPermissions in doScreenshot and matched in
     * onRequestPermissionsResult; results for any other request code are ignored there.
     */
    val REQUEST_WRITE_EXTERNAL_STORAGE = 1

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            // grantResults can be empty when the permission request is interrupted, so its size is
            // checked before index 0 is read; only the first result matters because doScreenshot
            // asks for a single permission, and a grant resumes the screenshot it started.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeScreenshot(app!!)
            } else {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.photoAlbum))
            }
        }
    }

    // Replaces every fully transparent pixel with the given color.
    fun processTransparentPixels(
        bitmap: Bitmap,
        color: Int
    ): Bitmap {
        // Reads and writes pixels one call at a time, so a 1080 x 2340 screen costs 2,527,200
        // getPixel calls; the bitmap is changed in place, must be mutable for setPixel, and the
        // same object is returned.
        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                val pixel = bitmap.getPixel(x, y)
                val alpha = Color.alpha(pixel)
                if (alpha == 0) {
                    bitmap.setPixel(x, y, color)
                }
            }
        }
        return bitmap
    }

    fun takeScreenshot(
        activity: Activity,
        color: Int = Color.TRANSPARENT
    ) {
        val displayMetrics = activity.resources.displayMetrics
        // A new ARGB_8888 bitmap starts fully transparent, so the fill below turns the whole
        // background into color before the window is drawn over it; with the default
        // Color.TRANSPARENT the pixels stay as they were.
        val bitmap = Bitmap.createBitmap(
            displayMetrics.widthPixels,
            displayMetrics.heightPixels,
            Bitmap.Config.ARGB_8888
        )
        val ret = processTransparentPixels(bitmap, color)
        val canvas = Canvas(ret)
        // Only this window's decor view is drawn, at the display size used for the bitmap.
        activity.window.decorView.draw(canvas)
        saveBitmapToPhoto(activity, ret, "Screenshot")
    }

    fun saveBitmapToPhoto(
        activity: Activity,
        bitmap: Bitmap,
        imageName: String
    ) {
        // The image is stored under the name passed in, "Screenshot" when called from
        // takeScreenshot, as a PNG; DATE_ADDED takes whatever huaweiBranchUtils.getCurrentDate
        // returns.
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, imageName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(
                MediaStore.Images.Media.DATE_ADDED,
                huaweiBranchUtils.getCurrentDate()
            )
        }
        val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        // If the insert or the stream open returns null, nothing is written and no toast is shown;
        // the success toast follows compress whether or not compress reported success, and use
        // closes the stream after the flush.
        uri?.let {
            activity.contentResolver.openOutputStream(uri)?.use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(activity, R.string.saveToAlbumScuuess))
                outputStream.flush()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_huaweibranch_userinfo)
        // Registers the screen with huaweiBranchActivityManager, whose exit() doLogout calls after
        // a successful logout.
        huaweiBranchActivityManager.getInstance().addActivity(this)
        // app must be set before any handler below runs, since they dereference it with !!.
        app = this

        TAG = "huaweiBranchUserInfoView"

        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        window.setGravity(Gravity.CENTER)

        val accountText = findViewById<TextView>(R.id.accountPromptText)
        // The account is shown after passing through addDotsToEnd with 15, while doCopy copies the
        // full value.
        accountText.text =
            huaweiBranchUtils.addDotsToEnd(huaweiBranchPlayerConfig.getInstance().account, 15)

        val idText = findViewById<TextView>(R.id.idPromptText)
        idText.text = huaweiBranchPlayerConfig.getInstance().uid

        val namePrompttText = findViewById<TextView>(R.id.namePrompttText)
        namePrompttText.text = huaweiBranchPlayerConfig.getInstance().name

        val copyBtn = findViewById<Button>(R.id.copyBtn)
        copyBtn.setOnClickListener {
            doCopy()
        }

        val clearBtn = findViewById<Button>(R.id.clearBtn)
        clearBtn.setOnClickListener {
            doClear()
        }

        val exitBtn = findViewById<Button>(R.id.exitBtn)
        exitBtn.setOnClickListener {
            // Checks run in order: no network stops with a toast; an empty logoutFuncName, which
            // is the URL doLogout posts to, shows a toast and calls doSDKInterfaceInfo instead of
            // logging out, so the user has to tap again later.
            if (!huaweiBranchUtils.isConnectNetwork(
                    app!!
                )
            ) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.nonetwork))
                return@setOnClickListener
            }
            if (huaweiBranchPlayerConfig.getInstance().logoutFuncName.isEmpty()) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.interfaceNameFailed))
                doSDKInterfaceInfo()
                return@setOnClickListener
            }
            doLogout()
        }

        val switchBtn = findViewById<Button>(R.id.switchBtn)
        switchBtn.setOnClickListener {
            // Switching also requires a network connection, checked here before handing off to the
            // game side.
            if (!huaweiBranchUtils.isConnectNetwork(
                    app!!
                )
            ) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.nonetwork))
                return@setOnClickListener
            }
            doSwitchAccount()
        }

        val modifyBtn = findViewById<Button>(R.id.modifyBtn)
        modifyBtn.setOnClickListener {
            doModify()
        }

        val bindBtn = findViewById<Button>(R.id.bindBtn)
        bindBtn.setOnClickListener {
            doBind()
        }

        val modifyNicknameBtn = findViewById<Button>(R.id.modifyNicknameBtn)
        modifyNicknameBtn.setOnClickListener {
            doModifyNickname()
        }

        val screenshotBtn = findViewById<Button>(R.id.screenshotBtn)
        screenshotBtn.setOnClickListener {
            doScreenshot()
        }

        val backBtn = findViewById<ImageView>(R.id.backBtn)
        backBtn.setOnClickListener {
            finish()
        }

        // showGoods runs before the visibility rules below and touches only the goods views.
        showGoods()

        huaweiBranchLogUtils.d(
            TAG,
            "getLoginType is " + huaweiBranchPlayerConfig.getInstance().loginType
        )
        // Four buttons are always made visible; bindBtn only when loginType is "1", modifyBtn only
        // when it is "2", and for any other value neither.
        clearBtn.visibility = View.VISIBLE
        exitBtn.visibility = View.VISIBLE
        switchBtn.visibility = View.VISIBLE
        modifyNicknameBtn.visibility = View.VISIBLE
        if (huaweiBranchPlayerConfig.getInstance().loginType == "1") {
            bindBtn.visibility = View.VISIBLE
        } else {
            if (huaweiBranchPlayerConfig.getInstance().loginType == "2") {
                modifyBtn.visibility = View.VISIBLE
            }
        }
    }

    fun doCopy() {
        // Copies the full values as three labelled lines, e.g. "Account:a", "ID:b" and
        // "Nickname:c" joined by newlines.
        val content =
            "Account:" + huaweiBranchPlayerConfig.getInstance().account + "\nID:" + huaweiBranchPlayerConfig.getInstance().uid + "\nNickname:" + huaweiBranchPlayerConfig.getInstance().name
        huaweiBranchUtils.copyText(app!!, content)
    }

    fun doClear() {
        val bundle = Bundle()
        // huaweiBranchTipsView receives index "2" with an empty value through the extras.
        bundle.putString("index", "2")
        bundle.putString("value", "")

        val intent = Intent(app, huaweiBranchTipsView::class.java)
        intent.putExtras(bundle)
        app!!.startActivity(intent)
    }

    fun doLogout() {
        // Starts from getBaseJson and adds user_id, the Base64-encoded nickname and the login time
        // before signing.
        val json = getBaseJson()
        json.put("user_id", huaweiBranchPlayerConfig.getInstance().uid)
        json.put(
            "nickName",
            huaweiBranchUtils.base64Encode(huaweiBranchPlayerConfig.getInstance().name)
        )
        json.put("logintime", huaweiBranchPlayerConfig.getInstance().loginTime)
        // The signature covers only the fields present at this point, so version, added after
        // SIGN, is not part of it; moving that put above this line would change the signature.
        val newSign = huaweiBranchUtils.sortAndSHA256(json)
        huaweiBranchLogUtils.d(TAG, "doLogout newSign is $newSign")
        json.put("SIGN", newSign)
        json.put("version", huaweiBranchPlayerConfig.getInstance().version)

        val upJson = JSONObject()
        // The whole signed JSON text is encrypted by huaweiBranchRSAUtils.encryptByPublicKey and
        // sent as the only field, data.
        upJson.put("data", huaweiBranchRSAUtils.encryptByPublicKey(app!!, json.toString()))

        // The POST runs on a new thread because Android does not allow network calls on the main
        // thread; the body is built beforehand on the calling thread.
        Thread(Runnable {
            val url: String = huaweiBranchPlayerConfig.getInstance().logoutFuncName
            huaweiBranchLogUtils.d(TAG, "doLogout url is $url")
            val result =
                huaweiBranchHttpManager.post(
                    url,
                    upJson
                )
            huaweiBranchLogUtils.d(TAG, "doLogout result is $result")
            // An empty response is treated as a failed logout. The toast takes this screen, which
            // stays usable after onDestroy clears app.
            if (result.isEmpty()) {
                huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(this@huaweiBranchUserInfoView, R.string.exitFailed))
                return@Runnable
            }
            try {
                val json = JSONObject(result)
                // A response that is not JSON, or has no "code" field, is a failed logout too. The code
                // is compared as the string "200".
                val code = json.getString("code")
                if (code == "200") {
                    // On success local state is cleared through always.clearSelf before
                    // huaweiBranchActivityManager.exit is called.
                    always.clearSelf()
                    huaweiBranchActivityManager.getInstance().exit()
                } else {
                    // A non-200 code shows the server's msg; if msg is absent, getString throws
                    // and the catch below shows exitFailed instead.
                    huaweiBranchGameJniHelper.showToastShort(json.getString("msg"))
                }
            } catch (e: JSONException) {
                huaweiBranchGameJniHelper.showToastShort(
                    huaweiBranchUtils.getValueFromXML(this@huaweiBranchUserInfoView, R.string.exitFailed)
                )
            }
        }).start()
    }

    private fun doSwitchAccount() {
        // Sends an empty string to the game side's switch-account call and closes this screen.
        huaweiBranchGameJniHelper.sendSwitchAccount("")
        finish()
    }

    private fun doModify() {
        val intent = Intent(app, huaweiBranchForgetView::class.java)
        val bundle = Bundle()
        // huaweiBranchForgetView is opened with index "2" here and "3" in doBind, each with an
        // empty email.
        bundle.putString("index", "2")
        bundle.putString("email", "")
        intent.putExtras(bundle)
        app!!.startActivity(intent)
    }

    private fun doBind() {
        val intent = Intent(this@huaweiBranchUserInfoView, huaweiBranchForgetView::class.java)
        val bundle = Bundle()
        bundle.putString("index", "3")
        bundle.putString("email", "")
        intent.putExtras(bundle)
        this@huaweiBranchUserInfoView.startActivity(intent)
    }

    private fun doModifyNickname() {
        val intent = Intent(this, huaweiBranchModifyNickName::class.java)
        startActivity(intent)
    }

    private fun doScreenshot() {
        // Both paths end in takeScreenshot: with the permission already granted it runs at once,
        // otherwise it runs from onRequestPermissionsResult after the user grants it.
        if (ContextCompat.checkSelfPermission(app!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                app!!,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_WRITE_EXTERNAL_STORAGE
            )
        } else {
            takeScreenshot(app!!)
        }
    }

    private fun showGoods() {
        // goodsStatus "0" or "2" leaves the goods views and copy button as the layout set them;
        // any other value, an empty one included, fills them and shows the button.
        if (huaweiBranchPlayerConfig.getInstance()
                .goodsStatus == "0" || huaweiBranchPlayerConfig.getInstance()
                .goodsStatus == "2"
        ) {
            return
        }
        val goodsCode = findViewById<TextView>(R.id.goodsCode)
        goodsCode.text = huaweiBranchPlayerConfig.getInstance().goodsCode

        val goods = findViewById<TextView>(R.id.goods)
        goods.text = huaweiBranchPlayerConfig.getInstance().goods

        val codeBtn = findViewById<Button>(R.id.goodsCodeBtn)
        codeBtn.visibility = View.VISIBLE
        codeBtn.setOnClickListener {
            huaweiBranchUtils.copyText(
                app!!,
                huaweiBranchPlayerConfig.getInstance().goodsCode
            )
            // The confirmation toast follows every copy, since copyText returns nothing to check.
            huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!, R.string.copyed))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared reference; handlers that read app after this point get null.
        app = null
    }

    companion object {
        /**
         * One field shared by every instance: set in onCreate, cleared in onDestroy, and read with
         * !! throughout.
         */
        var app: huaweiBranchUserInfoView? = null
    }
}
