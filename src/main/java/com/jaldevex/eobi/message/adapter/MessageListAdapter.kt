/*
 * Binds one feed message per row: author, a time chosen by list mode, title, cleaned body text
 * with tappable company names, tags, counters, pictures, like state and a level badge. The body is
 * collapsed and stripped of marked segments. Each $…$ marker then becomes a MyClickSpan that opens
 * CompanyContainerActivity for the matching company, and txtClickSpan installs the touch listener
 * that fires those spans. The four public flags are read on every bind, so a change shows only on
 * rows bound afterwards.
 */
package com.jaldevex.eobi.message.adapter

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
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

class MessageListAdapter : BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_message_list) {
    /**
     * When false the more-button is hidden on every row.
     */
    var isShowMore = false
    var isLike = false
    var isCollect = false
    /**
     * Forwarded unchanged to tagLayout as its last argument on each bind.
     */
    var isCanTagClick = true
    override fun convert(holder: BaseViewHolder, item: NewsBean) {
        holder.setGone(R.id.img_more, !isShowMore)
        holder.setText(R.id.tv_user, item.userName)
        // isLike wins over isCollect when both are set; with neither set the publish time is
        // shown.
        if (isLike) {
            holder.setText(R.id.tv_time, item.praiseTime)
        } else if (isCollect) {
            holder.setText(R.id.tv_time, item.favouriteTime)
        } else {
            holder.setText(R.id.tv_time, item.pubTime)
        }
        holder.setText(R.id.tv_title, item.title)
        userPhotoMessage(
            item.photo,
            item.userName,
            holder.getView<RelativeLayout>(R.id.grid_text)
        )
        val titleShow = item.title
        // The title view is hidden when the title is null or empty, but setText above still runs.
        holder.setGone(R.id.tv_title, titleShow.isNullOrEmpty())
        // Lazy match from one dollar sign to the next, followed by a space: in "see $abc$ now" it
        // matches "$abc$ " only.
        val pattern = Pattern.compile("\\$.*?\\$ ")
        // Runs of line breaks collapse to one, so "a\n\n\nb" becomes "a\nb".
        val splitNewLine = item.content.replace("(\\n)+".toRegex(), "\n")

        // Removes each lazy " i…i " segment and then each "&…& " segment, so "a iXi b" becomes
        // "ab".
        val removei = splitNewLine.replace(" i.*?i ".toRegex(), "")
        val contentTxt = removei.replace("&.*?& ".toRegex(), "")

        // The matcher scans contentTxt, the same string wrapped in sp1, so match offsets are valid
        // span positions.
        val matcher = pattern.matcher(contentTxt)
        // Sets a fresh touch listener on every bind, replacing the one from the previous item.
        txtClickSpan(holder)
        val sp1 = SpannableString(contentTxt)
        while (matcher.find()) {

            val first = matcher.start()//起始
            val end = matcher.end() //结束位置
            val s = matcher.group()

            val newContent = s.replace("$", "")
            val finalContent = newContent.trim()
            // The span covers the whole match, dollar signs and trailing space included, while the
            // name given to the span is "abc" for "$abc$ ".
            sp1.setSpan(
                MyClickSpan(
                    finalContent,
                    item.iyiouBiIntelligenceCompanyDBOS,
                    "#367AC7"
                ).apply {
                    listener = object : MyClickSpan.spanClickListener {
                        // Finds every company whose comName equals the tapped name exactly; only
                        // the first match is used.
                        override fun click(name: String, data: List<Any>) {
                            val temp: ArrayList<IyiouBiIntelligenceCompanyDBOS> = arrayListOf()
                            data.forEach {
                                // Each element is cast, so data must hold only
                                // IyiouBiIntelligenceCompanyDBOS items.
                                val item = it as IyiouBiIntelligenceCompanyDBOS
                                if (item.comName == name) {
                                    temp.add(item)
                                }
                            }
                            // With no matching company the tap does nothing.
                            if (temp.isNotEmpty()) {
                                val context = holder.getView<TextView>(R.id.tv_content).context
                                val bundle = Bundle()
                                bundle.putString("comId", temp[0].comId)
                                YmengClick(
                                    context,
                                    "first_page_click",
                                    mapOf(
                                        "company_name" to temp[0].comName
                                    )
                                )
                                val intent = Intent(context, CompanyContainerActivity::class.java)
                                intent.putExtras(bundle)
                                context.startActivity(intent)
                            }

                        }
                    }
                },
                first,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        val mTags = item.iyiouMessageTagPVOS
        // The tag row is hidden only when both the tag list and the name are empty; otherwise
        // tagLayout fills it.
        if (mTags.isEmpty() && item.name.isEmpty()) {
            holder.setGone(R.id.tag_show, true)
        } else {
            holder.setGone(R.id.tag_show, false)
            tagLayout(
                holder.getView(R.id.tag_show),
                item.iyiouMessageTagPVOS,
                item.name,
                item.topicId,
                item.topicType,
                null,
                isCanTagClick
            )
        }
        holder.setText(R.id.tv_content, sp1)
        holder.setText(R.id.tv_eyes_count, item.readCount.countType().toString())
        holder.setText(R.id.tv_share_count, item.shareCount.countType().toString())
        holder.setText(R.id.tv_talk_count, item.commentCount.countType().toString())
        // A new GridPhotoAdapter with a three-column grid is attached on every bind.
        val recyclerView = holder.getView<RecyclerView>(R.id.grid)
        val imgAdapter = GridPhotoAdapter()
        recyclerView.adapter = imgAdapter
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3)
        imgAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val context = recyclerView.context
                // Passes the full picUrls list, so a position 0–2 in the grid is also that
                // picture's index in picUrls.
                goToLookPicActivity(context, item.picUrls, position)
            }
        })
        // Several pictures use the grid and hide the single image. Past three, only the first
        // three are listed and showCount holds the rest: 5 URLs give 3 cells and showCount 2.
        if (item.picUrls.size > 1) {
            recyclerView.visibility = View.VISIBLE
            holder.setGone(R.id.img_picture, true)
            if (item.picUrls.size > 3) {
                imgAdapter.setList(item.picUrls.take(3))
                imgAdapter.showCount = item.picUrls.size - 3
            } else {
                imgAdapter.showCount = 0
                imgAdapter.setList(item.picUrls)
            }
        } else {
            if (item.picUrls.isEmpty()) {
                holder.setGone(R.id.img_picture, true)
                recyclerView.visibility = View.GONE
            } else {
                // Exactly one URL shows the single rounded image, loaded from pictureUrl rather
                // than from picUrls.
                holder.setGone(R.id.img_picture, false)
                recyclerView.visibility = View.GONE
                ImageLoad.loadRoundImg(
                    item.pictureUrl,
                    R.drawable.bg_default_message,
                    holder.getView<ImageView>(R.id.img_picture),
                    20
                )
            }
        }
        // praiseStatus 0 gives the black icon and gray text; any other value gives the light icon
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

        // Level 0 hides the badge. Level 1 gets the blue icon and any other level the yellow one.
        if (item.userLevel == 0) {
            holder.setGone(R.id.img_v, true)
        } else {
            holder.setGone(R.id.img_v, false)
        }
        holder.setImageResource(
            R.id.img_v,
            if (item.userLevel == 1) R.drawable.ic_vip_blue_18 else R.drawable.ic_vip_yellow_18
        )


    }

    /**
     * Resolves clickable spans by hand: on ACTION_DOWN it claims the touch and on ACTION_UP it
     * fires the first span at the touched character. Anything else returns false so normal
     * touch handling continues.
     */
    private fun txtClickSpan(holder: BaseViewHolder) {
        holder.getView<TextView>(R.id.tv_content)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    val action = event.action
                    val textView = v as TextView
                    val text = textView.text
                    // Acts only when the view's text is a SpannedString; every other case falls
                    // through to false.
                    if (text is SpannedString) {
                        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                            var x = event.x
                            var y = event.y
                            // Converts the touch point into text-layout coordinates: padding is
                            // removed and scroll added before finding the line and character
                            // offset.
                            x -= textView.totalPaddingLeft
                            y -= textView.totalPaddingTop
                            x += textView.scrollX
                            y += textView.scrollY
                            val layout = textView.layout
                            val line = layout.getLineForVertical(y.toInt())
                            val off = layout.getOffsetForHorizontal(line, x)
                            // A zero-width range returns the clickable spans that contain the
                            // touched offset.
                            val clickSpanArr =
                                text.getSpans(off, off, ClickableSpan::class.java)
                            if (clickSpanArr.isNotEmpty()) {
                                if (action == MotionEvent.ACTION_UP) clickSpanArr[0].onClick(textView)
                                // Consuming ACTION_DOWN is what makes the following ACTION_UP
                                // reach this listener, where the span actually fires.
                                return true
                            }
                        }
                    }
                    return false
                }
            })
    }

}
