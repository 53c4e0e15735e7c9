/*
 * Binds each NoticeBean to an item_user_mes row with the fixed sender name "亿万小助手", the display
 * time, the content and a count badge.
 */
package com.jaldevex.eobi.me.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.NoticeBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.mesShape

class UserMesAdapter :BaseQuickAdapter<NoticeBean,BaseViewHolder>(R.layout.item_user_mes) {
    override fun convert(holder: BaseViewHolder, item: NoticeBean) {
        holder.setText(R.id.name,"亿万小助手")
        holder.setText(R.id.time,item.displayTime)
        holder.setText(R.id.content,item.content)
        // A count of zero or below hides the badge; the text and mesShape are still applied, so
        // the view stays current if it is later shown.
        holder.setGone(R.id.cross,item.noticeCounts<=0)
        holder.setText(R.id.cross,item.noticeCounts.toString())
        mesShape(item.noticeCounts,holder.getView<TextView>(R.id.cross))
    }
}
