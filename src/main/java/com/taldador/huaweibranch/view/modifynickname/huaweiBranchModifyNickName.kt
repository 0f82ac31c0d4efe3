/*
 * Collects a new nickname from a full-screen form, checks it locally, and passes it to the tips
 * screen. onCreate registers the activity with the activity manager, stores itself in the
 * companion app field, and wires the OK button to doModifyNickName and the back button to finish.
 * onDestroy clears app again, and doModifyNickName dereferences app with !!, so it must only run
 * while the activity is alive. No server call is made here: the cleaned name travels to
 * huaweiBranchTipsView as Bundle extras.
 */
package com.taldador.huaweibranch.view.modifynickname

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.taldador.huaweibranch.R
import com.taldador.huaweibranch.activityManager.huaweiBranchActivityManager
import com.taldador.huaweibranch.gameJniHelper.huaweiBranchGameJniHelper
import com.taldador.huaweibranch.utils.huaweiBranchUtils
import com.taldador.huaweibranch.view.huaweiBranchBaseActivity
import com.taldador.huaweibranch.view.tips.huaweiBranchTipsView

class huaweiBranchModifyNickName : huaweiBranchBaseActivity() {

    companion object {
        /**
         * Static handle to the live instance, set in onCreate and reset to null in onDestroy.
         */
        var app: huaweiBranchModifyNickName? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_huaweibranch_modify_nickname)

        huaweiBranchActivityManager.getInstance().addActivity(this)
        app = this

        TAG = "huaweiBranchModifyNickName"

        // Stretches the window to the full screen and centres its content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)

        val nickNameText: EditText = findViewById(R.id.accountText)

        //确定修改昵称
        val okBtn: Button = findViewById(R.id.okBtn)
        okBtn.setOnClickListener() {
            doModifyNickName(nickNameText.text.toString())
        }

        val backBtn: ImageView = findViewById(R.id.backBtn)
        backBtn.setOnClickListener() {
            finish()
        }
    }

    private fun doModifyNickName(nickName: String) {
        // Trimming with the predicate it <= ' ' strips leading and trailing spaces and control
        // characters, so input like "   " counts as empty and is rejected with a toast.
        if (TextUtils.isEmpty(nickName.trim { it <= ' ' })) {//判断输入框是否为空，如果为空，我们就直接提示用户好了
            //提示昵称不合法
            huaweiBranchGameJniHelper.showToastShort(huaweiBranchUtils.getValueFromXML(app!!,R.string.nullNickName))
            return
        }

        // Every run of whitespace is removed, inner ones too, so "ab cd" becomes "abcd" before the
        // length check; this local shadows the parameter.
        val nickName = nickName.replace("\\s+".toRegex(), "")

        // Bounds 4 and 12 go to strIsLength together with the length-toast text, and a false
        // result ends the method without opening the tips screen.
        if (!huaweiBranchUtils.strIsLength(nickName,4,12,huaweiBranchUtils.getValueFromXML(app!!,R.string.nickNameLengthToast))) {
            return
        }

        val bundle = Bundle()
        // The tips screen receives index "3" together with the cleaned name under "value".
        bundle.putString("index", "3")
        bundle.putString("value", nickName)
        val intent = Intent(app, huaweiBranchTipsView::class.java)
        intent.putExtras(bundle)
        app!!.startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()

        app = null
    }
}
