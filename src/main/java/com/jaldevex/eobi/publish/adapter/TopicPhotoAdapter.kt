/*
 * Shows each image URL string in an item_topic_photo cell, sizing the rl_photo container before
 * loading the image with rounded corners and a default drawable.
 */
package com.jaldevex.eobi.publish.adapter

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.library.Utils.ScreenUtils
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.ImageLoad

class TopicPhotoAdapter() :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_topic_photo) {
    override fun convert(holder: BaseViewHolder, item: String) {

        val relativeLayout = holder.getView<RelativeLayout>(R.id.rl_photo)
        val layoutParams = relativeLayout.layoutParams
        // Height is a third of the screen width less dp2px(40); with a width of 1080 and dp2px
        // returning 120, each cell is 320 tall.
        layoutParams.height =
            (ScreenUtils.getScreenWidth(relativeLayout.context) - ScreenUtils.dp2px(relativeLayout.context, 40)) / 3
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        relativeLayout.layoutParams = layoutParams

        ImageLoad.loadRoundImg(
            item,
            R.drawable.bg_detail_default,
            holder.getView(R.id.img),
            8
        )
    }
}
