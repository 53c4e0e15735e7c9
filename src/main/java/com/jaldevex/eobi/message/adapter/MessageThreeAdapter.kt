/*
 * Renders one nested reply as "user 回复 target：content", with both names styled by nameStr.
 */
package com.jaldevex.eobi.message.adapter

import android.text.SpannableStringBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.CommentReply
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.nameStr

class MessageThreeAdapter(var pos: Int) :
    BaseQuickAdapter<CommentReply, BaseViewHolder>(R.layout.item_three_talk) {
    override fun convert(holder: BaseViewHolder, item: CommentReply) {
        // The string template turns a null userName into the text "null", while the target name
        // gets a full-width colon appended.
        val spannableString =
            SpannableStringBuilder().append(nameStr("${item.userName}")).append(" 回复 ")
                .append(nameStr(item.targetUserName+"："))
                .append(item.content)

        holder.setText(R.id.tv_talk_content, spannableString)
    }
}
