/*
 * Binds each notice row for UserMesDetailsActivity with its content and time, and decides whether
 * the to_page view that opens the editor is visible.
 */
package com.jaldevex.eobi.me.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.NoticeBean
import com.jaldevex.eobi.R

class UserMesDetailsAdapter :BaseQuickAdapter<NoticeBean,BaseViewHolder>(R.layout.item_user_mes_details) {
    override fun convert(holder: BaseViewHolder, item: NoticeBean) {
        holder.setText(R.id.content,item.content)
        holder.setText(R.id.time,item.displayTime)
        // to_page is visible only when target is not 2 and both result and status are "-2"; e.g.
        // target 1, result "-2", status "0" hides it. Every branch sets visibility, so recycled
        // rows never keep a stale state.
        when{
            (item.target == 2)-> holder.setGone(R.id.to_page,true)
            (item.result == "-2")->{
                if (item.status=="-2"){
                    holder.setGone(R.id.to_page,false)
                }else{
                    holder.setGone(R.id.to_page,true)
                }
            }
            else->  holder.setGone(R.id.to_page,true)

        }

    }
}
