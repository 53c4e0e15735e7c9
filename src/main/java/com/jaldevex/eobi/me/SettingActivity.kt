/*
 * Settings screen that lets the user log out, open a fixed web page, or go to personal info.
 * Logout runs in two stages: the exit tap opens a confirmation dialog whose confirm button calls
 * viewModle.logOut(), and the exit_data observer then does the local teardown and restarts the app
 * at MainActivity. Cancelling the dialog skips both stages.
 */
package com.jaldevex.eobi.me

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.igexin.sdk.PushManager
import com.jaldevex.eobi.MainActivity
import com.jaldevex.eobi.R
import com.jaldevex.eobi.dialog.MesDialog
import com.jaldevex.eobi.me.viewmodle.SettingViewModle
import com.jaldevex.eobi.utils.Constants
import com.jaldevex.eobi.utils.MMKV
import com.jaldevex.eobi.utils.getUserId
import com.jaldevex.eobi.utils.goToNomalWebActivity

class SettingActivity : BaseVMActivity<SettingViewModle>() {
    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getModel(): Class<SettingViewModle> = SettingViewModle::class.java

    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        // This runs once the logout result arrives through exit_data.
        viewModle.exit_data.observe(this, Observer {
            // The push alias is unbound using getUserId() before MMKV.remove() runs, so the id is
            // read ahead of that call.
            PushManager.getInstance().unBindAlias(mContext, com.jaldevex.eobi.utils.getUserId(), true, Constants.push_num)
            MMKV.remove()
            // NEW_TASK together with CLEAR_TASK drops every activity in the current task, leaving
            // MainActivity as the only screen and keeping Back from returning here.
            var intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        })
        findViewById<TextView>(R.id.tv_exit).setOnClickListener {
            // Nothing happens until the user confirms; only clickSure triggers the logout request.
            MesDialog(mContext, object : MesDialog.clickListener {
                override fun clickSure() {
                    viewModle.logOut()
                }
            })
                    .setTitle("是否退出应用？")
                    .show()
        }
        // Opens the in-app web screen with a fixed title and address; no view model state is
        // involved.
        findViewById<TextView>(R.id.tv_web).setOnClickListener { goToNomalWebActivity(mContext, "隐私政策", "https://app-site.example/private") }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_info).setOnClickListener {
            goToActivity(PersonInfoActivity::class.java)
        }
    }

    override fun isRegistReceiveEvent(): Boolean = false

    override fun requestDataOnResume() {
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }

    override fun isHighLightStateBar(): Boolean =true

    override fun isTransParentStateBar(): Boolean =false

    override fun getLayoutId(): Int = R.layout.activity_setting

}
