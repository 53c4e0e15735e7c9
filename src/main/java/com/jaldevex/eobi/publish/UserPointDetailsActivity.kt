/*
 * Shows a single published post and lets the user rate it, delete it and comment on it. The post
 * id comes from the intent extras and is passed to `viewModle.queryNewsInfo`. The `newsInfo`
 * observer fills the views and stores the post in `bean`. The like and dislike handlers need
 * `bean`, so taps are ignored until that first result arrives. The handlers change `bean` in place
 * and redraw through `setStatus`. The delete and comment flows send their results back through the
 * view model's `deleteResult` and `addCommentResult` observers, which post events to
 * `EventCenter`.
 */
package com.jaldevex.eobi.publish

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.jaldevex.eobi.NewsInfoBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.dialog.CommentDialog
import com.jaldevex.eobi.dialog.DeleteDialog
import com.jaldevex.eobi.event.AddComment
import com.jaldevex.eobi.event.DeleteEvent
import com.jaldevex.eobi.message.fragment.CommentFragment
import com.jaldevex.eobi.message.fragment.add_code
import com.jaldevex.eobi.publish.viewmodle.UserPointViewModel
import com.jaldevex.eobi.utils.countType
import com.jaldevex.eobi.utils.goToChooseIndentity
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.listPraise
import com.jaldevex.eobi.utils.listTread
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.utils.userId
import com.jaldevex.eobi.utils.userPhotoMessage
import com.jaldevex.eobi.utils.YmengClick

class UserPointDetailsActivity : BaseVMActivity<UserPointViewModel>() {


    override fun getLayoutId(): Int {
        return R.layout.activity_point_details
    }

    override fun initViewAndEvents() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener { this@UserPointDetailsActivity.finish() }
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        // Both `!!` throw if the activity is started without extras or without an "id" string.
        val id = intent.extras!!.getString("id")!!

        viewModle.queryNewsInfo(id)
        // Each delivered post replaces `bean`, so later like or dislike taps work on the latest
        // copy.
        viewModle.newsInfo.observe(this, Observer {
            this.bean = it
            userPhotoMessage(it.photo, it.userName, findViewById<RelativeLayout>(R.id.rl_head))
            findViewById<TextView>(R.id.tv_name).text = it.userName
            findViewById<TextView>(R.id.tv_time).text = it.pubTime
            findViewById<TextView>(R.id.tv_content).text = it.content
            setStatus(it)
            // The delete icon shows only when the post's author matches the top-level `userId` of
            // the current user.
            findViewById<ImageView>(R.id.img_share).visibility =
                if (it?.userId == com.jaldevex.eobi.utils.userId) View.VISIBLE else View.GONE
            // A `userLevel` of 0 hides the badge. A level of 1 shows the blue icon, and any other
            // nonzero level shows the yellow one.
            findViewById<ImageView>(R.id.img_type).visibility =
                if (it.userLevel == 0) View.GONE else View.VISIBLE

            findViewById<ImageView>(R.id.img_type).setImageResource(if (it.userLevel == 1) R.drawable.ic_vip_blue_18 else R.drawable.ic_vip_yellow_18)
        })
        findViewById<ImageView>(R.id.img_share).setOnClickListener {
            // The dialog runs this lambda on confirm. The outcome arrives at the `deleteResult`
            // observer below.
            DeleteDialog(this) {
                viewModle.delete(id)
            }.show()
        }
        // Any emitted value is treated as success: it posts a `DeleteEvent` and closes the screen.
        viewModle.deleteResult.observe(this, Observer {
            toast("删除成功")
            postEvent(EventCenter(DeleteEvent("删除")))
            finish()
        })

        findViewById<LinearLayout>(R.id.ll_right).setOnClickListener {
            // The post has not loaded yet, so there are no counts or status to toggle.
            if (this.bean == null)
                return@setOnClickListener
            operate(findViewById<LinearLayout>(R.id.ll_right), bean!!)
        }
        findViewById<LinearLayout>(R.id.ll_wrong).setOnClickListener {
            if (this.bean == null)
                return@setOnClickListener
            operate(findViewById<LinearLayout>(R.id.ll_wrong), bean!!)
        }
        // The comment list fragment gets the same post id and is placed in the container view.
        var commentFragment = CommentFragment.getInstance(id)
        addFragment(R.id.container, commentFragment)
        viewModle.addCommentResult.observe(this, Observer {
            // Only a true result posts the `AddComment` event under `add_code`.
            if (it)
                postEvent(EventCenter(add_code, AddComment("发布评论成功")))
        })
        findViewById<TextView>(R.id.tv_talk).setOnClickListener {
            // Guests are sent to the login screen and never see the comment dialog.
            if (!isLogin()) {
                goToLoginActivity(this)
                return@setOnClickListener
            }
            CommentDialog(this, object : CommentDialog.CommentListener {
                override fun send(s: String) {
                    // Only an empty string is rejected. Whitespace-only text still passes because
                    // this checks `isEmpty`, not `isBlank`.
                    if (s.isEmpty()) {
                        toast("评论内容不能为空")
                        return
                    }

                    goToChooseIndentity(
                        this@UserPointDetailsActivity,
                        "1"
                    ) { vestUserBean ->
                        if (vestUserBean == null)
                            comment(id, s, "")
                        else
                            comment(id, s, vestUserBean.userId)
                    }
                }
            }, "写评论").show()
        }
    }

    override fun requestDataOnResume() {
    }

    override fun getModel(): Class<UserPointViewModel> {
        return UserPointViewModel::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }

    override fun isTransParentStateBar() = false
    override fun isHighLightStateBar() = true
    override fun isRegistReceiveEvent() = false
    /**
     * Stays null until `newsInfo` first delivers. `operate` changes its counts and status
     * directly.
     */
    private var bean: NewsInfoBean? = null


    /**
     * Logs a "comment_click" analytics event keyed by the post id, then sends the comment through
     * the view model. The post id is passed in two argument positions.
     */
    fun comment(id: String, s: String, pseudoUserId: String) {
        YmengClick(
            mContext, "comment_click", mapOf(Pair("message_id", id))
        )
        viewModle.sendComment(
            id,
            s,
            id,
            "1",
            0,
            1,
            null,
            pseudoUserId
        )
    }

    /**
     * `praiseStatus` 0 shows both icons dark, 1 lights the left (zan) icon and 2 lights the right
     * (cai) icon. Any other value leaves the icons as they were, but the counts are still
     * refreshed.
     */
    private fun setStatus(it: NewsInfoBean) {
        when (it.praiseStatus) {
            0 -> {
                findViewById<ImageView>(R.id.img_left).setImageResource(R.drawable.ic_pk_zan_black)
                findViewById<ImageView>(R.id.img_right).setImageResource(R.drawable.ic_pk_cai_black)
            }
            1 -> {
                findViewById<ImageView>(R.id.img_left).setImageResource(R.drawable.ic_pk_zan_light)
                findViewById<ImageView>(R.id.img_right).setImageResource(R.drawable.ic_pk_cai_black)
            }
            2 -> {
                findViewById<ImageView>(R.id.img_left).setImageResource(R.drawable.ic_pk_zan_black)
                findViewById<ImageView>(R.id.img_right).setImageResource(R.drawable.ic_pk_cai_light)
            }
        }
        findViewById<TextView>(R.id.tv_count_left).text = it.likeCount.countType()
        findViewById<TextView>(R.id.tv_count_right).text = it.unLikeCount.countType()
    }

    /**
     * Toggles the user's rating. Tapping a side that is already lit undoes it; otherwise that side
     * is applied. Applying takes both counts from the server response, because switching sides can
     * change both. For example, status 2 with 5 likes and 3 dislikes may come back as 6 and 2, and
     * the status becomes 1.
     */
    private fun operate(v: View, newsBean: NewsInfoBean) {
        when (v.id) {
            R.id.ll_right -> {
                when (newsBean.praiseStatus) {
                    0, 2 -> {
                        listPraise(0, newsBean.messageId, { praiseCountBean ->
                            newsBean.likeCount = praiseCountBean.likeCount
                            newsBean.unLikeCount = praiseCountBean.unLikeCount
                            newsBean.praiseStatus = 1
                            setStatus(newsBean)
                        })
                    }

                    1 -> {
                        // The undo path ignores the callback data and lowers `likeCount` locally,
                        // so 10 becomes 9 and the status returns to 0.
                        listPraise(1, newsBean.messageId, {
                            newsBean.likeCount = newsBean.likeCount - 1
                            newsBean.praiseStatus = 0
                            setStatus(newsBean)
                        })
                    }
                }
            }
            R.id.ll_wrong -> {
                when (newsBean.praiseStatus) {
                    0, 1 -> {
                        listTread(0, newsBean.messageId, { praiseCountBean ->
                            newsBean.likeCount = praiseCountBean.likeCount
                            newsBean.unLikeCount = praiseCountBean.unLikeCount
                            newsBean.praiseStatus = 2
                            setStatus(newsBean)
                        })
                    }
                    2 -> {
                        // This mirrors the like undo: only `unLikeCount` is lowered locally and
                        // the status resets to 0.
                        listTread(1, newsBean.messageId, {
                            newsBean.unLikeCount = newsBean.unLikeCount - 1
                            newsBean.praiseStatus = 0
                            setStatus(newsBean)
                        })
                    }
                }
            }
        }
    }

}
