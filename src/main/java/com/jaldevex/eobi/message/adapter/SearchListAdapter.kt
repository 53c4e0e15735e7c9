/*
 * Shows one search hit and colours every literal occurrence of searchKey in the title and content.
 */
package com.jaldevex.eobi.message.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.R
import com.jaldevex.eobi.SearchBean
import java.util.regex.Pattern

class SearchListAdapter :
    BaseQuickAdapter<SearchBean, BaseViewHolder>(R.layout.item_search_result) {
    /**
     * Read on every bind, so it must be set before rows are bound for the highlight to match the
     * query.
     */
    var searchKey = ""
    override fun convert(holder: BaseViewHolder, item: SearchBean) {
        holder.setGone(R.id.tv_title, item.title.isNullOrEmpty())

        // Pattern.quote makes the key literal, so "a.b" matches only "a.b" and not "axb".
        val pattern = Pattern.compile(Pattern.quote(searchKey))
        // The title is only spanned when present; when it is null or empty the view stays hidden
        // and is left untouched.
        if (item.title.isNullOrEmpty().not()) {
            val titleSpan = SpannableString(item.title)
            val titleMatcher = pattern.matcher(item.title)

            while (titleMatcher.find()) {

                val start = titleMatcher.start()//起始
                val end = titleMatcher.end() //结束位置
                titleSpan.setSpan(
                    ForegroundColorSpan(Color.parseColor("#367AC7")),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            holder.setText(R.id.tv_title, titleSpan)
        }
        // Content is always highlighted and set, with no empty check like the title's.
        val matcher = pattern.matcher(item.content)

        val contentSpan = SpannableString(item.content)
        while (matcher.find()) {
            val start = matcher.start()//起始

            val end = matcher.end() //结束位置

            contentSpan.setSpan(
                ForegroundColorSpan(Color.parseColor("#367AC7")),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        holder.setText(R.id.tv_content, contentSpan)
        holder.setText(R.id.tv_user, item.userName)
        holder.setText(R.id.tv_time, item.pubTime)

    }
}
