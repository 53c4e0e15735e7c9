/*
 * Binds one NewsBean into a message-list row: author header, optional title, body text with
 * tappable company mentions, a tag strip, read/share/comment/like counters, pictures and a VIP
 * badge. The multi-type adapter picks this provider by TYPE_NEWS and calls convert on every bind.
 * convert rebuilds the whole row from the item, including a new photo-grid adapter and a new body
 * touch listener, so nothing from a recycled row carries over. Company mentions become MyClickSpan
 * ranges over the cleaned body text, and txtClickSpan installs the touch handler that fires those
 * spans.
 */
package com.jaldevex.eobi.message.adapter

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.IyiouBiIntelligenceCompanyDBOS
import com.jaldevex.eobi.NewsBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.company.CompanyContainerActivity
import com.jaldevex.eobi.utils.ImageLoad
import com.jaldevex.eobi.utils.MyClickSpan
import com.jaldevex.eobi.utils.YmengClick
import com.jaldevex.eobi.utils.countType
import com.jaldevex.eobi.utils.goToLookPicActivity
import com.jaldevex.eobi.utils.tagLayout
import com.jaldevex.eobi.utils.userPhotoMessage

import java.util.regex.Pattern

import kotlin.text.Regex

class ItemNewsProvider : BaseItemProvider<NewsBean>() {
    override val itemViewType: Int
        get() = TYPE_NEWS
    override val layoutId: Int
        get() = R.layout.item_message_list

    override fun convert(holder: BaseViewHolder, item: NewsBean) {
        holder.setText(R.id.tv_name, item.userName)
        holder.setText(R.id.tv_time, item.pubTime)
        holder.setText(R.id.tv_content_head, item.title)
        userPhotoMessage(item.photo, item.userName, holder.getView(R.id.rl_user_photo))
        // The title text is set first in every case; the view is then hidden only when the title
        // is null or empty.
        holder.setGone(R.id.tv_content_head, item.title.isNullOrEmpty())
        // Lazy match from one dollar sign to the next, and it needs a trailing space, so a mention
        // at the very end of the text with no space after it is never matched.
        val companyPattern = Pattern.compile("\\$.*?\\$ ")
        // Runs of newlines collapse into one, and " i…i " and "&…& " segments are stripped before
        // matching, so the match offsets index into the same string that becomes the
        // SpannableString.
        val content = item.content.replace(Regex("(\\n)+"), "\n")
            .replace(Regex(" i.*?i "), "").replace(Regex("&.*?& "), "")
        val matcher = companyPattern.matcher(content)
        txtClickSpan(holder)
        val spannableString = SpannableString(content)
        while (matcher.find()) {
            val start: Int = matcher.start()
            val end: Int = matcher.end()
            // The span covers the whole match, but the lookup key drops the markers: in "see $Foo$
            // now" the match is "$Foo$ " with start 4 and end 10, and the key is "Foo"; the dollar
            // signs stay in the shown text.
            var group: String = matcher.group()
            group = group.replace("$", "")
            group = group.trim()
            val span = MyClickSpan(group, item.iyiouBiIntelligenceCompanyDBOS, "#367AC7")
            span.listener = object : MyClickSpan.spanClickListener {
                override fun click(content: String, data: List<Any>) {
                    // The name must equal comName exactly; each element is cast to
                    // IyiouBiIntelligenceCompanyDBOS, so an element of another type would throw
                    // ClassCastException; with no match the tap does nothing.
                    val matches =
                        data.filter { (it as IyiouBiIntelligenceCompanyDBOS).comName == content }
                    if (matches.isNotEmpty()) {
                        val context = holder.getView<TextView>(R.id.tv_content_body).context
                        val bundle = Bundle()
                        // When several companies share the name, only the first match supplies
                        // comId for the bundle and company_name for the YmengClick event.
                        bundle.putString("comId", (matches[0] as IyiouBiIntelligenceCompanyDBOS).comId)
                        YmengClick(
                            context,
                            "first_page_click",
                            mapOf("company_name" to (matches[0] as IyiouBiIntelligenceCompanyDBOS).comName)
                        )
                        val intent =
                            Intent(context, CompanyContainerActivity::class.java)
                        intent.putExtras(bundle)
                        context.startActivity(intent)
                    }
                }
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the mention out of
            // the span.
            spannableString.setSpan(
                span,
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

        }
        // The tag strip is hidden only when the tag list is empty and name is empty; if either has
        // content, tagLayout gets the tags, name, topicId and topicType.
        if (item.iyiouMessageTagPVOS.isEmpty() && !(item.name.length>0)) {
            holder.setGone(R.id.tag_layout_obi, true)
        } else {
            holder.setGone(R.id.tag_layout_obi, false)
            tagLayout(
                holder.getView(R.id.tag_layout_obi),
                item.iyiouMessageTagPVOS,
                item.name,
                item.topicId,
                item.topicType
            )
        }
        holder.setText(R.id.tv_content_body, spannableString)
        holder.setText(R.id.tv_eyes_count, item.readCount.countType())
        holder.setText(R.id.tv_share_count, item.shareCount.countType())
        holder.setText(R.id.tv_talk_count, item.commentCount.countType())
        var recyclerView = holder.getView<RecyclerView>(R.id.grid)
        // A new three-column grid adapter is created on each bind, so a recycled row never shows
        // another item's pictures.
        var gridAdapter = GridPhotoAdapter()
        recyclerView.adapter = gridAdapter
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3)
        // The position indexes the full picUrls list; the grid only shows its first three entries,
        // so positions 0 to 2 open the same pictures that were tapped.
        gridAdapter.setOnItemClickListener { _, _, position ->
            goToLookPicActivity(recyclerView.context, item.picUrls, position)
        }
        // With two or more pictures the grid is used and the single image is hidden; with exactly
        // one the single image is used; with none both are hidden.
        if (item.picUrls.size > 1) {
            recyclerView.visibility = View.VISIBLE
            holder.setGone(R.id.img_picture, true)
            // With 5 URLs the grid shows the first 3 and showCount is 2; with 2 or 3 it shows all
            // of them and showCount is 0.
            if (item.picUrls.size > 3) {
                gridAdapter.setList(item.picUrls.take(3))
                gridAdapter.showCount = item.picUrls.size - 3
            } else {
                gridAdapter.showCount = 0
                gridAdapter.setList(item.picUrls)
            }
        } else {
            if (item.picUrls.isEmpty()) {
                holder.setGone(R.id.img_picture, true)
                recyclerView.visibility = View.GONE
            } else {
                holder.setGone(R.id.img_picture, false)
                recyclerView.visibility = View.GONE
                // The single image loads from pictureUrl, not from picUrls, with
                // bg_default_message as the placeholder and 20 as the last argument.
                ImageLoad.loadRoundImg(
                    item.pictureUrl,
                    R.drawable.bg_default_message,
                    holder.getView(R.id.img_picture),
                    20
                )
            }
        }

        // praiseStatus 0 gives the black icon and grey text; any other value gives the light icon
        // and orange text.
        holder.setImageResource(
            R.id.img_zan,
            if (item.praiseStatus == 0) R.drawable.ic_zan_black else R.drawable.ic_zan_light
        )
        holder.setTextColor(
            R.id.tv_zan,
            if (item.praiseStatus == 0) Color.parseColor("#FF666666") else Color.parseColor(
                "#FFFBA00A"
            )
        )
        holder.setText(R.id.tv_zan, item.likeCount.countType())
        // userLevel 0 hides the badge; 1 shows the blue icon, and any other value shows the yellow
        // one.
        if (item.userLevel==0){
            holder.setGone(R.id.img_vip_kind, true)
        }else{
            holder.setGone(R.id.img_vip_kind, false)
        }
        holder.setImageResource(
            R.id.img_vip_kind,
            if (item.userLevel == 1) R.drawable.ic_vip_blue_18 else R.drawable.ic_vip_yellow_18
        )
    }

    private fun txtClickSpan(holder: BaseViewHolder) {
        // Handles ACTION_DOWN and ACTION_UP on SpannedString text. It returns true only when a
        // ClickableSpan is hit (claiming the touch on DOWN, clicking on UP), so other touches
        // still reach the row.
        holder.getView<TextView>(R.id.tv_content_body).setOnTouchListener { v, event ->
            val action = event.action
            val textView = v as TextView
            val text = textView.text
            var result = false//返回 false 不拦截，将TouchEvent继续传下去
            if (text is SpannedString) {
                //只处理文本点击事件
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    val x = event.x
                    val y = event.y
                    // Touch coordinates become layout coordinates by removing the padding and
                    // adding the scroll offset; the line under y and the character offset under x
                    // on that line then select the spans that cover that offset.
                    val mOffsetX = x - textView.totalPaddingLeft + textView.scrollX
                    val mOffsetY = y - textView.totalPaddingTop + textView.scrollY
                    val mLayout = textView.layout
                    val mLine = mLayout.getLineForVertical(mOffsetY.toInt())
                    val mOffset = mLayout.getOffsetForHorizontal(mLine, mOffsetX)
                    val clickableSpans = text.getSpans(
                        mOffset, mOffset,
                        ClickableSpan::class.java
                    )
                    if (clickableSpans.isNotEmpty()) {
                        // When spans overlap, only the first one returned is clicked.
                        if (action == MotionEvent.ACTION_UP) clickableSpans[0].onClick(v)
                        result = true
                    }
                }
            }
            result
        }
    }
}
