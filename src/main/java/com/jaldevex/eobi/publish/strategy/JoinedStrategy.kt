/*
 * Shows the result view once the user has picked a side in a two-sided topic. It inflates a layout
 * into the container, replacing what was there, and marks the picked side with its image, pointer
 * and label. It then sizes the two bars by weight from the positive and negative counts and writes
 * both percentages. A feedback of "1" picks the left side, and any other value picks the right.
 */
package com.jaldevex.eobi.publish.strategy

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jaldevex.eobi.R
import com.jaldevex.eobi.TopicInfo
import com.jaldevex.eobi.publish.viewmodle.TopicViewModel
import com.jaldevex.eobi.utils.setWeight

class JoinedStrategy : PkLayoutStatus() {
    override fun layout(container: LinearLayout, viewModel: TopicViewModel, topicInfo: TopicInfo) {

        val inflate = LayoutInflater.from(container.context).inflate(
            R.layout.layout_join,
            null, false
        )
        // Clearing first keeps repeated calls on the same container from stacking several copies
        // of the layout.
        container.removeAllViews()
        container.addView(inflate)
        val tvAgree = inflate.findViewById<TextView>(R.id.tv_agree)
        val tvRefuse = inflate.findViewById<TextView>(R.id.tv_refuse)
        val tvLeft = inflate.findViewById<TextView>(R.id.tv_left)
        val tvRight = inflate.findViewById<TextView>(R.id.tv_right)

        val tvLeftPercent = inflate.findViewById<TextView>(R.id.tv_left_percent)
        val tvRightPercent = inflate.findViewById<TextView>(R.id.tv_right_percent)

        val imgLeft = inflate.findViewById<ImageView>(R.id.img_left)
        val imgRight = inflate.findViewById<ImageView>(R.id.img_right)
        val imgSpace = inflate.findViewById<ImageView>(R.id.img_space)
        val imgPointLeft = inflate.findViewById<ImageView>(R.id.img_point_left)
        val imgPointRight = inflate.findViewById<ImageView>(R.id.img_point_right)



        //feedback，方向，1为正，-1为反（左为正，右为反）
        if (topicInfo.feedback == "1") {
            //选的是正方 左边文案已选
            imgLeft.visibility = View.VISIBLE
            imgRight.visibility = View.GONE
            imgPointLeft.visibility = View.VISIBLE
            imgPointRight.visibility = View.GONE
            // Only the chosen side's label gets the selected wrapper; the other side shows its
            // plain text.
            tvAgree.text = "已选「${topicInfo.cliam}」"
            tvRefuse.text = topicInfo.counterclaim.toString()
        } else {
            //反方 右边已选
            imgLeft.visibility = View.GONE
            imgRight.visibility = View.VISIBLE
            imgPointLeft.visibility = View.GONE
            imgPointRight.visibility = View.VISIBLE
            tvAgree.text = topicInfo.cliam.toString()
            tvRefuse.text = "已选「${topicInfo.counterclaim}」"
        }

        //判断正反方比例，如果其中一方为0，中间空隙置空，且不显示另一方
        if (topicInfo.positive == 0 || topicInfo.negative == 0) {
            // 隐藏中间空隙
            imgSpace.visibility = View.GONE
            // 居铺满彻底
            if (topicInfo.positive == 0) {
                // With no positive votes, the right bar gets weight 1 and the left gets weight 0,
                // so the right bar fills the row. It takes a fully rounded background because no
                // gap or neighbour sits beside it.
                tvRight.setBackgroundResource(
                    R.drawable.bg_pk_topic_radius_blue_100
                )
                setWeight(tvLeft, 0f)
                setWeight(tvRight, 1f)
            } else {
                tvLeft.setBackgroundResource(
                    R.drawable.bg_pk_topic_radius_red_100
                )
                setWeight(tvLeft, 1f)
                setWeight(tvRight, 0f)
            }
        } else {
            // Weights are the raw counts, so positive 3 and negative 1 give the left bar three
            // quarters of the width.
            setWeight(tvLeft, topicInfo.positive.toFloat())
            setWeight(tvRight, topicInfo.negative.toFloat())
        }
        val sum = topicInfo.positive + topicInfo.negative
        // Multiplying by 1f makes this float division; integer division would give 0 for 1/3. For
        // example, 1 and 2 give 33.33, which rounds to 33. If both counts are 0, the result is
        // NaN, Math.round returns 0, and the labels read 0% and 100%.
        val leftPercent = Math.round(topicInfo.positive / (sum * 1f) * 100)
        tvLeftPercent.text = leftPercent.toString() + "%"
        // The right side is taken as 100 minus the left, so the two labels always add up to 100.
        tvRightPercent.text = ((100 - leftPercent).toString() + "%")

    }
}
