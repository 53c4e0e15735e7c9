/*
 * Shows a splash layout, then after half a second sends the user to the guide, follow or main
 * screen based on stored flags and login state, and closes itself.
 */
package com.jaldevex.eobi

import android.os.Bundle
import com.example.library.BaseActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.example.library.net.RxManager
import com.jaldevex.eobi.follow.FollowActivity
import com.jaldevex.eobi.guide.GuideActivity
import com.jaldevex.eobi.utils.MMKV
import com.jaldevex.eobi.utils.isLogin

class SplashActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        RxManager.delay(500L) {
            val isFollow = MMKV.getBool("is_follow")
            // The guide flag defaults to true, so a fresh install with nothing stored opens the
            // guide first.
            if (MMKV.getBool("is_guide", true)) {
                goToActivity(GuideActivity::class.java)
            } else if (isLogin()) {
                // A logged-in user without is_follow set goes to the follow screen; otherwise main
                // opens.
                if (isFollow) {
                    goToActivity(MainActivity::class.java)
                } else {
                    val bundle = Bundle()
                    // Tags this launch with from set to splash.
                    bundle.putString("from", "splash")
                    goToActivityWithBundle(FollowActivity::class.java, bundle)
                }
            } else {
                goToActivity(MainActivity::class.java)
            }
            // Finishing after navigation drops the splash from the back stack, so Back does not
            // return here.
            finish()
        }
    }

    override fun requestDataOnResume() {
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

}
