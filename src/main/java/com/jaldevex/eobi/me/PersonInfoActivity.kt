/*
 * Shows a user's profile, either the signed-in user's, with an edit entry, or another user's when
 * a userId extra is passed. initViewAndEvents reads the extra, requests the profile through
 * MeViewModle and fills the views from its userInfo LiveData via bindData. The edit screen is
 * opened for a result, and the UserBean it returns is shown through the same bindData, without a
 * new query.
 */
package com.jaldevex.eobi.me

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.callback.ResultCallBack
import com.example.library.event.EventCenter
import com.jaldevex.eobi.R
import com.jaldevex.eobi.UserBean
import com.jaldevex.eobi.me.viewmodle.MeViewModle
import com.jaldevex.eobi.utils.userPhoto

class PersonInfoActivity : BaseVMActivity<MeViewModle>() {
    /**
     * Left at its initial value when the activity starts without extras, and sent to queryUserInfo
     * as it is.
     */
    var userId = ""

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getModel(): Class<MeViewModle> {
        return MeViewModle::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_person_info
    }

    override fun initViewAndEvents() {
        // Any extras bundle switches to viewing another user; the !! after getString throws if
        // that bundle has no userId string.
        if (intent!!.extras != null) {
            userId = intent!!.extras!!.getString("userId")!!
            findViewById<TextView>(R.id.tv_title).setText("TA的资料")
            findViewById<LinearLayout>(R.id.ll_edit).visibility = View.GONE
        }
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        viewModle.queryUserInfo(userId)

        viewModle.userInfo.observe(this, {
            bindData(it.user)
            // Level 0 hides the badge, level 1 shows the blue icon and any other level shows the
            // yellow one.
            findViewById<ImageView>(R.id.img_type).visibility = if (it.user.userLevel == 0) View.GONE else View.VISIBLE
            findViewById<ImageView>(R.id.img_type).setImageResource(if (it.user.userLevel == 1) R.drawable.ic_vip_blue_24 else R.drawable.ic_vip_yellow_24)
        })

        findViewById<LinearLayout>(R.id.ll_edit).setOnClickListener {
            // Request code 100; the callback casts the serializable extra "bean" to UserBean and
            // fails if it is missing or of another type.
            goToActivityForResult(Intent(this, EditPersonInfoActivity::class.java), 100, object : ResultCallBack {
                override fun getResultCallBackIntent(requestCode: Int, intent: Intent) {
                    val bean = intent.getSerializableExtra("bean") as UserBean
                    bindData(bean)
                }
            })
        }
        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }
    }

    /**
     * Shared by the query result and the edit result, so both paths render a profile the same way.
     */
    fun bindData(user: UserBean) {
        userPhoto(user.photo, user.userName, findViewById<RelativeLayout>(R.id.rl_me_head), false, 36)
        findViewById<TextView>(R.id.tv_name).text = user.userName
        findViewById<TextView>(R.id.tv_intro).text = user.intro
        // Only 0 and 1 have their own labels; every other value, including undefined codes, gets
        // the last label.
        findViewById<TextView>(R.id.tv_sex).text = when (user.gender) {
            0 -> "保密"
            1 -> "男"
            else -> "女"
        }
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

    override fun requestDataOnResume() {

    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

}
