/*
 * Renders a TopicVo as a joined-topic row: a two-part bar split by the positive and negative
 * counts, the claim and counterclaim texts with the user's side marked, the left and right
 * percentages and the participant count.
 */
package com.jaldevex.eobi.message.adapter

import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.R
import com.jaldevex.eobi.TopicVo
import com.jaldevex.eobi.utils.setWeight

class ItemJoinedProvider : BaseItemProvider<TopicVo>() {
    override val itemViewType: Int
        get() = TYPE_JOINED
    override val layoutId: Int
        get() = R.layout.item_topic_home_joined

    override fun convert(helper: BaseViewHolder, item: TopicVo) {
        val tv_percent_red = helper.getView<TextView>(R.id.tv_percent_red)
        val tv_percent_blue = helper.getView<TextView>(R.id.tv_percent_blue)
        // If one side has no votes, the spacer is hidden and the red view takes weight 1, painted
        // in the colour of the side that has votes. Example: positive 0 and negative 5 gives a red
        // view with a blue background and the blue view at weight 0.
        if(item.positive==0||item.negative==0){
            helper.setGone(R.id.space, true)
            if(item.positive==0){
                helper.setBackgroundResource(R.id.tv_percent_red, R.drawable.bg_index_topic_radius_blue_100)
                setWeight(tv_percent_red, 1F)
                setWeight(tv_percent_blue, 0F)
            }else{
                helper.setBackgroundResource(R.id.tv_percent_blue,  R.drawable.bg_index_topic_radius_red_100)
                setWeight(tv_percent_red, 0F)
                setWeight(tv_percent_blue, 1F)
            }
        }else{
            helper.setGone(R.id.space, false)
            helper.setBackgroundResource(R.id.tv_percent_red, R.drawable.bg_index_topic_radius_red_100)
            helper.setBackgroundResource(R.id.tv_percent_blue, R.drawable.bg_index_topic_radius_blue_100)
            // Otherwise the raw counts are passed to setWeight, so positive 3 and negative 1 give
            // weights 3 and 1.
            setWeight(tv_percent_red, item.positive.toFloat())
            setWeight(tv_percent_blue, item.negative.toFloat())
        }

        helper.setText(R.id.tv_topic_title, item.name)
        // feedback 1 marks the claim as the user's choice; any other value marks the counterclaim.
        if(item.feedback==1){
            helper.setGone(R.id.tv_me, false)
            helper.setGone(R.id.tv_me_others, true)
            helper.setText(R.id.tv_agree, "已选「${item.cliam}」")
            helper.setText(R.id.tv_refuse, "${item.counterclaim}")
        }else{
            helper.setGone(R.id.tv_me, true)
            helper.setGone(R.id.tv_me_others, false)
            helper.setText(R.id.tv_agree, "${item.cliam}")
            helper.setText(R.id.tv_refuse, "已选「${item.counterclaim}」")
        }
        val total = item.positive+item.negative

        // Example: 3 positive and 1 negative give round(0.75 * 100) = 75%, and the right side gets
        // 100 - 75 = 25%. With both counts at 0, 0 / 0f is NaN and Math.round returns 0, so the
        // row shows 0% and 100%.
        val left = Math.round(item.positive / (total * 1.0f) * 100)
        helper.setText(R.id.tv_left_percent, "${left}%")
        helper.setText(R.id.tv_right_percent, "${100-left}%")
        helper.setText(R.id.tv_person_cout, "${item.totalFeedbackCounts}人参与")
    }
}
