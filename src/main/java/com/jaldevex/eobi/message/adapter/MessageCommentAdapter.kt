/*
 * Binds each top-level comment row (avatar, name, content, time) and builds a nested
 * MessageTwoAdapter list of that comment's replies inside it. Rows with more than three replies
 * get a footer that toggles item.isExpand. The flag is stored on the bean, so a recycled row
 * restores its collapsed or expanded state. Tapping a reply opens CommentDialog and reports the
 * text through ReplayListener.replay. Long-pressing a reply may open MesDialog, which reports
 * ReplayListener.delete; the adapter itself only collects input and positions.
 */
package com.jaldevex.eobi.message.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.CommentListBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.dialog.CommentDialog
import com.jaldevex.eobi.dialog.MesDialog
import com.jaldevex.eobi.utils.getUserId
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.userPhotoMessage

class MessageCommentAdapter(var replayListener : ReplayListener) : BaseQuickAdapter<CommentListBean, BaseViewHolder>(R.layout.item_one_comment){

     /**
      * User ids given the same rights as the current user: the more icon stays visible on their
      * comments, and they may delete replies.
      */
     var accountIds  =  mutableListOf<String>()

    override fun convert(holder: BaseViewHolder, item: CommentListBean) {
        userPhotoMessage(item.userPhoto,item.userName,holder.getView(R.id.rl))
        holder.setText(R.id.tv_name,item.userName)
        holder.setText(R.id.tv_content,item.content)
        holder.setText(R.id.tv_time,item.time)
        // The more icon is shown only for the current user's own comments or comments whose author
        // is in accountIds; otherwise it is gone.
        holder.setGone(R.id.iv_more,(getUserId()!= item.userId) && !accountIds.contains(item.userId) )
        val replies = item.commentReplies
        //处理收起  展开
        val twoView = holder.getView<RecyclerView>(R.id.recycleview_two)
        // A fresh nested adapter is made on every bind, so the listeners set below capture this
        // row's item and replies.
        var twoAdapter : MessageTwoAdapter ? = MessageTwoAdapter(holder.adapterPosition)
        twoView.adapter = twoAdapter
        twoView.layoutManager = LinearLayoutManager(twoView.context)
        // For example, with 5 replies the collapsed view shows the first 3, and tapping the footer
        // swaps in all 5.
        if(replies.size > 3){
            //展示
            twoView.visibility = View.VISIBLE
            //设置脚步
            val footerInflate = LayoutInflater.from(twoView.context).inflate(R.layout.item_talk_expand, null, false)
            val expandText = footerInflate.findViewById<TextView>(R.id.tv_expand)
            twoAdapter!!.addFooterView(footerInflate)
            footerInflate.setOnClickListener {
                if(item.isExpand){
                     item.isExpand = false
                    expandText.text = "展开全部回复"
                    twoAdapter!!.setList(replies.take(3))
                }else{
                    expandText.text = "收起评论"
                    item.isExpand = true
                    replies.forEach {
                        it.isNeedHide = false
                    }
                    twoAdapter!!.setList(replies)
                }
            }
            twoAdapter!!.notifyDataSetChanged()
            // The label and the list are chosen from item.isExpand rather than reset, so rebinding
            // a row the user expanded keeps it expanded.
            expandText.text = if(item.isExpand) "收起评论" else "展开全部回复"
            if(item.isExpand){
                twoAdapter!!.setList(replies)
            }else{
                twoAdapter!!.setList(replies.take(3))
            }
        }else{
            // With 1 to 3 replies, all are shown with no footer; a null or empty reply list hides
            // the nested view.
            if(!replies.isNullOrEmpty()){
                twoView.visibility = View.VISIBLE
                twoAdapter!!.setList(replies)
            }else{
                twoView.visibility = View.GONE
            }
        }
        // Tapping a reply requires login before the dialog opens; a logged-out user is sent to the
        // login screen instead.
        twoAdapter!!.setOnItemClickListener { adapter, view, position ->
            if(!isLogin()){
                goToLoginActivity(twoView.context)
                return@setOnItemClickListener
            }
            val replyUserName = twoAdapter!!.data[position].userName
            val replayId = twoAdapter!!.data[position].commentId
            CommentDialog(twoView.context, object : CommentDialog.CommentListener {
                override fun send(content: String) {
                    // holder.adapterPosition is read when the text is sent, not at bind time, so
                    // it reflects the row's position then; type 3 marks a reply.
                    replayListener.replay(replayId,content, holder.adapterPosition,3)
                }

            }, "正在评论@$replyUserName").show()
        }
        twoAdapter!!.setOnItemLongClickListener { adapter, view, position ->
            //评论者或者管理员可删除
            val userId = twoAdapter!!.data[position].userId
            val commentId = twoAdapter!!.data[position].commentId
            // The permission check comes before the login check, and the long press is consumed
            // (returns true) even when nothing is shown.
            if(userId == getUserId() || accountIds.contains(userId)){
                if(!isLogin()){
                    goToLoginActivity(twoView.context)
                    return@setOnItemLongClickListener true
                }
                MesDialog(twoView.context,object : MesDialog.clickListener{
                    override fun clickSure() {
                        // Passes both the outer row position and the reply's index in the nested
                        // list, with type 2 for deletion.
                        replayListener.delete(commentId,holder.adapterPosition,position,2)
                    }

                }).setTitle("删除评论").show()
            }
            true
        }

    }

    /**
     * pos1 is the row in this adapter and pos2 the index inside the nested reply list; this
     * adapter sends type 2 for delete and 3 for reply.
     */
    interface ReplayListener{
        fun delete(comentId: String, pos1: Int,pos2 : Int,type: Int)
        fun replay(targetId: String,content: String, pos1: Int, type: Int)
    }
}
