/*
 * Binds each MessageData to one item_data_list row. The title gets a leading icon drawn by
 * CenterSpan, user name and publish time are plain text, and userPhotoMessage fills the head
 * layout from the photo and user name.
 */
package com.jaldevex.eobi.data.adapter

import android.text.SpannableString
import android.text.Spanned
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.MessageData
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.CenterSpan
import com.jaldevex.eobi.utils.userPhotoMessage

class DataListAdapter :
    BaseQuickAdapter<MessageData, BaseViewHolder>(R.layout.item_data_list) {
    override fun convert(holder: BaseViewHolder, item: MessageData) {
        // Two spaces are prepended so the image span can cover character 0 while character 1
        // remains as a gap. For example, "Report" becomes "  Report" with the icon in place of the
        // first space.
        val ss = "  " + item.title
        val builder = SpannableString(ss)
        val imageSpan =
            CenterSpan(holder.getView<TextView>(R.id.tv_name).context, R.drawable.ic_data_logo)
        builder.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        holder.setText(R.id.tv_name, builder)
        holder.setText(R.id.tv_data_name, item.userName)
        holder.setText(R.id.tv_data_time, item.pubTime)
        userPhotoMessage(item.photo, item.userName, holder.getView<RelativeLayout>(R.id.rl_head))
    }
}
