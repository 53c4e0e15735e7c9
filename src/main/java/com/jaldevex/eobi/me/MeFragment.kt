/*
 * Runs the user's "me" screen: clicks on its rows open other activities, and a user-info observer
 * fills in the name, avatar, level badge, admin entry and two message counters. The info is
 * reloaded in onResume whenever a token is stored, and again when the push event arrives in
 * onGetEvent. Each result that reaches the observer also posts a red_point event saying whether to
 * show or hide the red dot.
 */
@file:JvmName("MeFragmentKt")

package com.jaldevex.eobi.me

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.example.library.BaseVMFragment
import com.example.library.event.EventCenter
import com.jaldevex.eobi.R
import com.jaldevex.eobi.me.viewmodle.MeViewModle
import com.jaldevex.eobi.push.push_point_code
import com.jaldevex.eobi.utils.goToManagerWebActivity
import com.jaldevex.eobi.utils.mesShape
import com.jaldevex.eobi.utils.userId
import com.jaldevex.eobi.utils.userPhoto
import com.jaldevex.eobi.utils.userToken

/**
 * Event code posted on every user-info update, with a text that says to show or hide the red dot.
 */
const val red_point = 101

class MeFragment : BaseVMFragment<MeViewModle>() {
    override fun getModel(): Class<MeViewModle> {
       return  MeViewModle::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return  null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }

    /**
     * Returns true to opt in to events, so onGetEvent can receive push_point_code.
     */
    override fun isRegistReceiveEvent(): Boolean {
        return true
    }

    /**
     * push_point_code, the push service's event, asks this screen to reload the user info; any
     * other code is ignored here.
     */
    override fun onGetEvent(eventCenter: EventCenter<*>) {
        if (eventCenter.code == push_point_code) {
            //刷新信息
            viewModle.queryUserInfo()
        }
    }

    override fun initViewAndEvents() {
        this.requireView().findViewById<TextView>(R.id.tv_history).setOnClickListener {
            //发布历史
            goToActivity(PublishHistoryActivity::class.java)
        }
        this.requireView().findViewById<TextView>(R.id.tv_draft).setOnClickListener {
            //草稿箱
            goToActivityWithBundle(MyDraftActivity::class.java, Bundle().apply { putString("type", "1") })
        }
        this.requireView().findViewById<TextView>(R.id.tv_my_follow).setOnClickListener {
            //我的关注
            goToActivityWithBundle(FollowHistoryActivity::class.java, Bundle().apply {
                // Passes the signed-in user's own id and isSelf true, so the follow list opens as
                // the user's own.
                putString("userId", userId)
                putBoolean("isSelf", true)
            })
        }
        this.requireView().findViewById<TextView>(R.id.tv_mylike).setOnClickListener {
            //我喜欢的
            goToActivity(MyLikeActivity::class.java)
        }

        this.requireView().findViewById<TextView>(R.id.tv_my_collect).setOnClickListener {
            //我收藏的
            goToActivity(MyCollectActivity::class.java)
        }
        this.requireView().findViewById<TextView>(R.id.tv_manager).setOnClickListener {
            //后台管理
            goToManagerWebActivity(mContext,"https://op.sample-admin.example?token=" + userToken)
        }

        this.requireView().findViewById<LinearLayout>(R.id.ll_mes).setOnClickListener {
            //个人基本信息
            goToActivity(UserMesActivity::class.java)
        }

        // The fragment is the lifecycle owner, so updates arrive only while it is started, and the
        // latest value is redelivered when it becomes active again.
        viewModle.userInfo.observe(this, Observer {
            userPhoto(it.user.photo,
                    it.user.userName,
                    this.requireView().findViewById(R.id.rl_me_head),
                    true,
                    32
                    )
            this.requireView().findViewById<TextView>(R.id.tv_name).text = it.user.userName
            // The admin entry shows only when isAdministrator is exactly 1.
            this.requireView().findViewById<TextView>(R.id.tv_manager).visibility = if(it.isAdministrator == 1) View.VISIBLE else View.GONE
            // Level 0 hides the badge. Level 1 shows the blue icon, and any other level, such as
            // 2, shows the yellow one.
            this.requireView().findViewById<ImageView>(R.id.img_type).visibility = if(it.user.userLevel == 0) View.GONE else View.VISIBLE
            this.requireView().findViewById<ImageView>(R.id.img_type).setImageResource(if(it.user.userLevel == 1) R.drawable.ic_vip_blue_18 else R.drawable.ic_vip_yellow_18)
            this.requireView().findViewById<TextView>(R.id.tv_message_count).text = it.noticeCounts.toString()
            // A count of 3 shows "3". A count of 0 or less hides the badge.
            this.requireView().findViewById<TextView>(R.id.tv_message_count).visibility = if(it.noticeCounts > 0) View.VISIBLE else View.GONE
            this.requireView().findViewById<TextView>(R.id.tv_modified_count).text = it.toBeModifiedMessageCounts.toString()
            // This check (<= 0) hides the badge in the same cases as the > 0 test above, including
            // negative counts.
            this.requireView().findViewById<TextView>(R.id.tv_modified_count).visibility = if(it.toBeModifiedMessageCounts <= 0) View.GONE else  View.VISIBLE
            // The dot is hidden only when both counts are exactly zero. A pair such as 0 and -1
            // still posts "show".
            if(it.noticeCounts == 0 && it.toBeModifiedMessageCounts == 0) {
                //隐藏红点
                postEvent(EventCenter(red_point, "隐藏红点"))
            } else {
                postEvent(EventCenter(red_point, "显示红点"))
            }
            // This runs after the text and visibility are set, and takes the raw count with its
            // view.
            mesShape(it.toBeModifiedMessageCounts, this.requireView().findViewById(R.id.tv_modified_count))
            mesShape(it.noticeCounts, this.requireView().findViewById(R.id.tv_message_count))
        })

        this.requireView().findViewById<LinearLayout>(R.id.ll_change_mes).setOnClickListener {
            //待修改
            goToActivityWithBundle(MyDraftActivity::class.java, Bundle().apply { putString("type", "0") })
        }
        this.requireView().findViewById<ImageView>(R.id.img_setting).setOnClickListener {
            //设置
            goToActivity(SettingActivity::class.java)
        }
        this.requireView().findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            //主页编辑
            goToActivity(EditPersonInfoActivity::class.java)
        }
        this.requireView().findViewById<TextView>(R.id.tv_my_comment).setOnClickListener {
            //我的评论
            goToActivity(MyCommentActivity::class.java)
        }
        this.requireView().findViewById<TextView>(R.id.tv_comment_me).setOnClickListener {
            //评论我的
            goToActivity(CommentMeActivity::class.java)
        }

    }

    override fun onResume() {
        super.onResume()
        // An empty token skips the request, so a signed-out user triggers no query. Otherwise the
        // info refreshes every time the screen returns to the front.
        if(userToken.isNotEmpty()) {
            viewModle.queryUserInfo()
        }
    }
}
