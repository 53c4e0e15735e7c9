/*
 * Shows each picture URL as a rounded image sized to one third of the screen width less 40dp.
 */
package com.jaldevex.eobi.message.adapter

import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.library.Utils.ScreenUtils
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.ImageLoad

class TalkingMesPhotoAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_talking_mes_photo) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val img = holder.getView<ImageView>(R.id.img)
        val layoutParams = img.layoutParams
        // For a 1080px screen at 3x density, 40dp is 120px, so each image is (1080 − 120) / 3 =
        // 320px tall.
        layoutParams.height = (ScreenUtils.getScreenWidth(img.context) - ScreenUtils.dp2px(img.context, 40))/3
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        img.layoutParams = layoutParams
        // The image is loaded with a corner value of 20.
        ImageLoad.loadRoundImg(item, img, 20)
    }

}
