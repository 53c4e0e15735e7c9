/*
 * Binds each MyCommentBean to an item_comment_me row: avatar, name, time and comment text, plus a
 * quoted line showing what the comment answers. target 1 quotes a message, target 2 quotes another
 * comment, and a targetStatus other than 0 swaps in targetHit. Other target values leave the
 * quoted line untouched.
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

class CommentMeAdapter :BaseQuickAdapter<MyCommentBean,BaseViewHolder>(R.layout.item_comment_me) {
    override fun convert(holder: BaseViewHolder, item: MyCommentBean) {
        userPhotoMessage(item.userPhoto,item.userName,holder.getView<RelativeLayout>(R.id.iv_photo))
        holder.setText(R.id.tv_name,item.userName)
        holder.setText(R.id.tv_time,item.time)
        holder.setText(R.id.content,item.content)
        // The official badge is hidden only for "0"; any other value, including null, shows it.
        holder.setGone(R.id.img,item.isOfficial=="0")
        // The reply icon is hidden when the target is unavailable or its user is deleted; a null
        // targetUserDeleted counts as not deleted.
        holder.setGone(R.id.img_replay,item.targetStatus != 0 || item.targetUserDeleted==true)
        when(item.target){
            1 ->{
                val target = SpannableStringBuilder()
                target.append(nameStr("@"+item.targetUserName+":"))

                if (item.targetStatus == 0){
                    // A message with no title is quoted by its content; one with a title is quoted
                    // as 《title》.
                    if (item.message.title.isNullOrEmpty()){
                        target.append(item.message.content.toString())
                    }else{
                        target.append("《"+item.message.title+"》")
                    }
                    holder.setText(R.id.tv_comment_mes,target)
                }else{
                    // An unavailable target shows only its hint text
                    holder.setText(R.id.tv_comment_mes,item.targetHit)
                }
                // maxLines is set in both branches because rows are recycled; message quotes stop
                // at 2 lines, while comment quotes are unlimited.
                holder.getView<TextView>(R.id.tv_comment_mes).maxLines = 2
            }
            2 ->{
                val targetCom = SpannableStringBuilder()
                targetCom.append(nameStr("@"+item.targetUserName+":"))
                if (item.targetStatus == 0){
                    targetCom.append(item.targetComment.content)
                }else{
                    // Unlike target 1, the "@name:" prefix is kept here and targetHit follows it.
                    targetCom.append(item.targetHit)
                }
                holder.setText(R.id.tv_comment_mes,targetCom)
                holder.getView<TextView>(R.id.tv_comment_mes).maxLines = Integer.MAX_VALUE
            }
        }
    }
}
