/*
 * Shows image URLs as rounded thumbnails in cells sized for three across the screen. The caller
 * sets showCount to put a "+N" badge on the third cell.
 */
package com.jaldevex.eobi.message.adapter

import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.library.Utils.ScreenUtils
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.ImageLoad

class GridPhotoTelegramAdapter:BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_gird_photo) {
    override fun convert(holder: BaseViewHolder, item: String) {
        if(showCount==0){
            holder.setGone(R.id.tv_show,true)
        }else{
            // The badge is visible only when showCount is non-zero and the row is at adapter
            // position 2; its text is set on every row, hidden or not.
            if(holder.adapterPosition==2){
                holder.setGone(R.id.tv_show,false)
            }else{
                holder.setGone(R.id.tv_show,true)
            }
        }
        holder.setText(R.id.tv_show,"+$showCount")


        val leftLoc = holder.getView<RelativeLayout>(R.id.rll_parentLoc)
        val layoutParams = leftLoc.layoutParams
        layoutParams.height =ScreenUtils.dp2px(leftLoc.context, 72)
        // With 58dp taken off, a 1080px-wide screen at density 3 gives (1080 - 174) / 3 = 302px
        // per cell; the height is 72dp.
        layoutParams.width =(ScreenUtils.getScreenWidth(leftLoc.context)- ScreenUtils.dp2px(leftLoc.context,58))/3
        leftLoc.layoutParams = layoutParams

        ImageLoad.loadRoundImg(item, holder.getView(R.id.img), 20)
    }

    var showCount=0
}
