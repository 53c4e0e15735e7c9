/*
 * Shows the two-choice view for a user who has not yet picked a side. It inflates a layout that
 * replaces the container's content and puts the claim and counterclaim on two tappable labels. A
 * tap from a logged-out user opens login instead. Otherwise the tap submits the choice through
 * feedBackTopic, with 1 for left and -1 for right. The callback then posts a PkEvent carrying the
 * returned TopicVo and the same direction as a string to RxBus for subscribers.
 */
package com.jaldevex.eobi.publish.strategy

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.library.event.EventCenter
import com.example.library.rxbus.RxBus
import com.jaldevex.eobi.R
import com.jaldevex.eobi.TopicInfo
import com.jaldevex.eobi.TopicVo
import com.jaldevex.eobi.event.PkEvent
import com.jaldevex.eobi.publish.viewmodle.TopicViewModel
import com.jaldevex.eobi.utils.feedBackTopic
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.isLogin

class UnjoinStrategy : PkLayoutStatus() {
    override fun layout(
        container: LinearLayout,
        viewModel: TopicViewModel,
        topicInfo: TopicInfo
    ) {
        val inflate = LayoutInflater.from(container.context).inflate(
            R.layout.layout_unjoin,
            null, false
        )
        // Clearing first keeps repeated calls from stacking layouts in the container.
        container.removeAllViews()
        container.addView(inflate)

        val left = inflate.findViewById<TextView>(R.id.tv_left)
        val right = inflate.findViewById<TextView>(R.id.tv_right)

        left.text = topicInfo.cliam
        right.text = topicInfo.counterclaim
        // Direction 1 here matches the "1" feedback that JoinedStrategy treats as the left side.
        left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!isLogin()) {
                    goToLoginActivity(left.context)
                    return
                }
                feedBackTopic(
                    topicInfo.topicId, 1
                ) { topvo: TopicVo ->
                    RxBus.getDefault().post(
                        EventCenter(
                            PkEvent("刷新", "1", topvo)
                        )
                    )
                }
            }
        })
        right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                if (!isLogin()) {
                    // This uses the left view's context; both labels come from the same inflated
                    // layout, so it is the same context.
                    goToLoginActivity(left.context)
                    return
                }
                // Direction -1 lands in JoinedStrategy's non-"1" branch, which marks the right
                // side.
                feedBackTopic(topicInfo.topicId, -1) { topvo: TopicVo ->
                    RxBus.getDefault().post(
                        EventCenter(
                            PkEvent("刷新", "-1", topvo)
                        )
                    )
                }
            }
        })
    }
}
