/*
 * Renders one reply line whose form depends on its nesting level, with names styled by nameStr.
 */
package com.jaldevex.eobi.message.adapter

import android.text.SpannableStringBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.CommentReply
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.nameStr

class MessageTwoAdapter(var pos: Int) :
    BaseQuickAdapter<CommentReply, BaseViewHolder>(R.layout.item_two_talk) {
    override fun convert(holder: BaseViewHolder, item: CommentReply) {
        val spannableString = SpannableStringBuilder()
        // Level 3 or deeper shows "user 回复 target：content"; levels up to 2 show "user：content",
        // where nameStr also styles the colon.
        if (item.level > 2) {
            spannableString.append(nameStr("${item.userName}")).append(" 回复 ")
                .append(nameStr(item.targetUserName+"："))
                .append(item.content)
        } else {
            spannableString.append(nameStr("${item.userName}")).append(nameStr("：")).append(item.content)
        }

        holder.setText(R.id.tv_talk_content, spannableString)
    }
}
