/*
 * Binds each MyCommentBean to an item_my_comment row with avatar, name, time and text, plus a
 * quoted line for what the comment answers. It has no official badge or reply icon. target 1
 * quotes a message and target 2 another comment; rows with any other target keep whatever quoted
 * line the recycled view last held.
 */
package com.jaldevex.eobi.me.adapter

import android.text.SpannableStringBuilder
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.MyCommentBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.nameStr
import com.jaldevex.eobi.utils.userPhotoMessage

class MyCommentAdapter :BaseQuickAdapter<MyCommentBean,BaseViewHolder>(R.layout.item_my_comment) {
    override fun convert(holder: BaseViewHolder, item: MyCommentBean) {
        userPhotoMessage(item.userPhoto,item.userName,holder.getView<RelativeLayout>(R.id.iv_photo))
        holder.setText(R.id.tv_name,item.userName)
        holder.setText(R.id.tv_time,item.time)
        holder.setText(R.id.content,item.content)

        when(item.target){
            1 ->{
                val target = SpannableStringBuilder()
                target.append(nameStr("@"+item.targetUserName+":"))
                // Only targetStatus 0 counts as an available target; any other value falls back to
                // targetHit.
                if (item.targetStatus == 0){
                    if (item.message.title.isNullOrEmpty()){
                        // An empty or null title selects the content instead, e.g. a title of ""
                        // quotes the message body.
                        target.append(item.message.content.toString())
                    }else{
                        target.append("《"+item.message.title+"》")
                    }
                    holder.setText(R.id.tv_comment_mes,target)
                }else{
                    // An unavailable target shows only its hint text
                    holder.setText(R.id.tv_comment_mes,item.targetHit)
                }
                // Set in both branches so that a recycled row never keeps the other branch's line
                // limit.
                holder.getView<TextView>(R.id.tv_comment_mes).maxLines = 2
            }
            2 ->{
                val targetCom = SpannableStringBuilder()
                targetCom.append(nameStr("@"+item.targetUserName+":"))
                if (item.targetStatus == 0){
                    // The quoted comment's content follows the "@name:" prefix inside the same
                    // builder.
                    targetCom.append(item.targetComment.content)
                }else{
                    targetCom.append(item.targetHit)
                }
                holder.setText(R.id.tv_comment_mes,targetCom)
                holder.getView<TextView>(R.id.tv_comment_mes).maxLines = Integer.MAX_VALUE
            }
        }
    }

}
