/*
 * Binds one NewsBean to the item_pk_rightt row of PkAdapter, which selects this provider through
 * TYPE_RIGHT for any type other than 0. Its binding matches ItemLeftProvider step for step: avatar
 * through userPhotoMessage, name, time, colored content and icons chosen by praiseStatus.
 */
package com.jaldevex.eobi.publish.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.NewsBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.countType
import com.jaldevex.eobi.utils.userId
import com.jaldevex.eobi.utils.userPhotoMessage
import java.util.regex.Pattern

class ItemRightProvider : BaseItemProvider<NewsBean>() {
    override fun convert(helper: BaseViewHolder, item: NewsBean) {
        userPhotoMessage(
            item.photo,
            item.userName,
            helper.getView(R.id.rl_photo),
            true
        )
        helper.setText(R.id.tv_name, item.userName)
        helper.setText(R.id.time, item.pubTime)
        // cl_click shows only for items whose userId equals the userId from utils.
        helper.setGone(R.id.cl_click, userId != item.userId)
        // Collapsing repeated line breaks comes before matching, so "x\n\ny" becomes "x\ny" and
        // the spans line up with the displayed text.
        val content = item.content.replace("(\\n)+".toRegex(), "\n")
        // A match needs a closing $ followed by a space on the same line, so "$a$ b" colors
        // indexes 0 to 4 while "$a$" alone colors nothing.
        val p = Pattern.compile("\\$.*?\\$ ") //$...$
        val m = p.matcher(content)
        val spanString = SpannableString(content)
        while (m.find()) {
            val start = m.start()
            val end = m.end()
            spanString.setSpan(
                ForegroundColorSpan(Color.parseColor("#367AC7")),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

        }
        helper.setText(R.id.tv_content, spanString)
        // Status 0 shows both icons black, 1 lights iv_zan, 2 lights iv_cai; any other value
        // leaves the images untouched.
        when (item.praiseStatus) {
            0 -> {
                helper.setImageResource(R.id.iv_zan, R.drawable.ic_pk_zan_black)
                helper.setImageResource(R.id.iv_cai, R.drawable.ic_pk_cai_black)
            }
            1 -> {
                helper.setImageResource(R.id.iv_zan, R.drawable.ic_pk_zan_light)
                helper.setImageResource(R.id.iv_cai, R.drawable.ic_pk_cai_black)
            }
            2 -> {
                helper.setImageResource(R.id.iv_zan, R.drawable.ic_pk_zan_black)
                helper.setImageResource(R.id.iv_cai, R.drawable.ic_pk_cai_light)
            }
        }
        helper.setText(R.id.tv_zan, item.likeCount.countType())
        helper.setText(R.id.tv_cai, item.unLikeCount.countType())
    }

    override val itemViewType: Int
        get() = TYPE_RIGHT

    override val layoutId: Int
        get() = R.layout.item_pk_rightt

}
