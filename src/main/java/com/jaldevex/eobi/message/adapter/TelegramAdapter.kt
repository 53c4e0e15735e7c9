/*
 * Binds each NewsBean into a feed card: it cleans the content text, turns every "$name$ " marker
 * into a clickable span that opens the company screen, and picks up to three tags from topics,
 * companies and message tags. It also fills the counters and the like icon and color, and chooses
 * between a three-column photo grid and a single rounded image by picture count. Taps on the spans
 * are dispatched by the touch listener that txtClickSpan sets on the content view during each
 * bind. isShowMore is read on every bind, so changing it shows only after rows are rebound.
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
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.IyiouBiIntelligenceCompanyDBOS
import com.jaldevex.eobi.NewsBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.company.CompanyContainerActivity
import com.jaldevex.eobi.utils.ImageLoad
import com.jaldevex.eobi.utils.YmengClick
import com.jaldevex.eobi.utils.countType
import com.jaldevex.eobi.utils.goToLookPicActivity
import com.jaldevex.eobi.utils.tagLayoutTelegram
import com.jaldevex.eobi.utils.MyClickSpan
import com.jaldevex.eobi.utils.TelegramTag
import com.zhy.view.flowlayout.TagFlowLayout
import java.util.regex.Pattern

class TelegramAdapter : BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_telegram, null) {

    /**
     * When false, img_more is gone on every row; existing rows keep their old state until the
     * adapter is notified.
     */
    var isShowMore: Boolean = false
    override fun convert(holder: BaseViewHolder, item: NewsBean) {
        holder.setGone(R.id.img_more, !isShowMore)
        // The delete view is hidden only on the first row (adapter position 0).
        holder.setVisible(
            R.id.tv_delete,
            if (holder.adapterPosition != 0) {
                true
            } else {
                false
            }
        )
        // pubTimeStr must contain a space, since element 1 of the split is taken; anything after a
        // second space is dropped.
        holder.setText(R.id.tv_pub_time, item.pubTimeStr.split(" ")[1])
        // Company names in the content are wrapped as "$name$ "
        val pattern = Pattern.compile("\\$.*?\\$ ")
        var text = item.content
        // Runs of newlines collapse to one, e.g. "a\n\n\nb" becomes "a\nb".
        text = text.replace("(\\n)+".toRegex(), "\n")
        text =
            text.replace(" i.*?i ".toRegex(), "")
        text =
            text.replace("&.*?& ".toRegex(), "")
        // The matcher is built after all replacements, so its offsets index the same text that
        // spanStr wraps.
        val matcher = pattern.matcher(text)

        // Runs on every bind, replacing whatever listener a recycled content view had before.
        txtClickSpan(holder)
        val spanStr = SpannableString(text)
        // Each match gets its own span; the "$" characters remain in the displayed text, and only
        // the name handed to the span is stripped.
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            var matcherStr = matcher.group()
            matcherStr = matcherStr.replace("$", "")
            // Example: the match "$Acme$ " becomes "Acme".
            matcherStr = matcherStr.trim()
            var company = item.iyiouBiIntelligenceCompanyDBOS
            // The item's whole company list goes to the span, and the listener filters it by name
            // only when clicked.
            val mySpan = MyClickSpan(matcherStr, company, "#367AC7")
            mySpan.listener = object : MyClickSpan.spanClickListener {
                override fun click(str: String, obj: List<Any>) {
                    // The first company whose comName equals the clicked name is used; with no
                    // match the click does nothing.
                    val list = obj.filter {
                        entry ->
                        (entry as IyiouBiIntelligenceCompanyDBOS).comName == str
                    }
                    if(list.isNotEmpty()){
                        val context = holder.getView<TextView>(R.id.txt_content).context
                        val bundle = Bundle()
                        bundle.putString("comId", (list[0] as IyiouBiIntelligenceCompanyDBOS).comId)
                        YmengClick(
                            context,
                            "first_page_click",
                            mapOf("company_name" to (list[0] as IyiouBiIntelligenceCompanyDBOS).comName)
                        )
                        val intent = Intent(context, CompanyContainerActivity::class.java)
                        // The company id reaches CompanyContainerActivity in the "comId" extra.
                        intent.putExtras(bundle)
                        context.startActivity(intent)
                    }
                }
            }
            spanStr.setSpan(mySpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Tag order is topic, then companies, then message tags; a topic becomes type 0 when its
        // type is "1" and 3 otherwise, companies are type 1 and message tags type 2. With a topic
        // present only one topic is taken, so e.g. topic + companies + tags gives one of each, and
        // topic + only companies gives 1 topic and up to 2 companies.
        var tagList = arrayListOf<TelegramTag>()
        if (!item.topicList.isNullOrEmpty()) {
            // The layout is shown whenever a topic exists, since that guarantees at least one tag.
            holder.setGone(R.id.tag_layout, false)
            tagList.addAll(item.topicList.take(1).map {
                if (it.type == "1") {
                    TelegramTag(it.topicId, it.name, 0)
                } else {
                    TelegramTag(it.topicId, it.name, 3)
                }
            })

            if (item.iyiouBiIntelligenceCompanyDBOS?.isNotEmpty() == true) {
                if (item.iyiouMessageTagPVOS?.isNotEmpty() == true) {
                    tagList.addAll(item.iyiouBiIntelligenceCompanyDBOS.take(1).map {
                        TelegramTag(it.comId, it.comName, 1)
                    })
                    tagList.addAll(item.iyiouMessageTagPVOS.take(1).map {
                        TelegramTag(it.tagId, it.tagName, 2)
                    })
                } else {
                    tagList.addAll(item.iyiouBiIntelligenceCompanyDBOS.take(2).map {
                        TelegramTag(it.comId, it.comName, 1)
                    })
                }
            } else {
                if (item.iyiouMessageTagPVOS?.isNotEmpty() == true) {
                    tagList.addAll(item.iyiouMessageTagPVOS.take(2).map {
                        TelegramTag(it.tagId, it.tagName, 2)
                    })
                }
            }
        } else {
            if (item.iyiouBiIntelligenceCompanyDBOS?.isNotEmpty() == true) {
                holder.setGone(R.id.tag_layout, false)
                if (item.iyiouMessageTagPVOS?.isNotEmpty() == true) {
                    // Example without a topic: 3 companies and 4 message tags give 2 companies and
                    // 1 tag, while 1 company and 4 tags give 1 company and 2 tags.
                    if (item.iyiouBiIntelligenceCompanyDBOS.size > 1) {
                        tagList.addAll(item.iyiouBiIntelligenceCompanyDBOS.take(2).map {
                            TelegramTag(it.comId, it.comName, 1)
                        })
                        tagList.addAll(item.iyiouMessageTagPVOS.take(1).map {
                            TelegramTag(it.tagId, it.tagName, 2)
                        })

                    } else {
                        tagList.addAll(item.iyiouBiIntelligenceCompanyDBOS.take(1).map {
                            TelegramTag(it.comId, it.comName, 1)
                        })
                        tagList.addAll(item.iyiouMessageTagPVOS.take(2).map {
                            TelegramTag(it.tagId, it.tagName, 2)
                        })
                    }
                } else {
                    tagList.addAll(item.iyiouBiIntelligenceCompanyDBOS.take(3).map {
                        TelegramTag(it.comId, it.comName, 1)
                    })
                }
            } else {
                if (item.iyiouMessageTagPVOS?.isNotEmpty() == true) {
                    holder.setGone(R.id.tag_layout, false)
                    tagList.addAll(item.iyiouMessageTagPVOS.take(3).map {
                        TelegramTag(it.tagId, it.tagName, 2)
                    })
                } else {
                    // This is the only branch with no tags; tagLayoutTelegram still runs below
                    // with the empty list.
                    holder.setGone(R.id.tag_layout, true)
                }
            }
        }
        // Called on every bind so a recycled tag layout always receives this item's list.
        tagLayoutTelegram(
            holder.getView<TagFlowLayout>(R.id.tag_layout),
            tagList
        )
        holder.setText(R.id.txt_content, spanStr)

        holder.setText(R.id.tv_eyes_count, item.readCount.countType())
        holder.setText(R.id.tv_share_count, item.shareCount.countType())
        holder.setText(R.id.tv_talk_count, item.commentCount.countType())

        val recyclerView = holder.getView<RecyclerView>(R.id.grid)
        // A new grid adapter and layout manager are created on every bind, so no grid state
        // carries over between recycled rows.
        val gridAdapter = GridPhotoTelegramAdapter()
        recyclerView.adapter = gridAdapter
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3)
        // The clicked position indexes the full picUrls list; because the grid shows the first
        // three URLs in order, the indices line up.
        gridAdapter.setOnItemClickListener { adapter, view, position ->
            goToLookPicActivity(recyclerView.context, item.picUrls, position)
        }
        // Examples: 5 URLs show a grid of 3 with showCount 2; 2 URLs show a grid of 2 with
        // showCount 0; 1 URL shows the single image; 0 hides both.
        if (item.picUrls.size > 1) {
            recyclerView.visibility = View.VISIBLE
            holder.setGone(R.id.img_picture, true)
            if (item.picUrls.size > 3) {
                gridAdapter.setList(item.picUrls.take(3))
                gridAdapter.showCount = item.picUrls.size - 3
            } else {
                gridAdapter.showCount = 0
                gridAdapter.setList(item.picUrls)
            }
        } else if (item.picUrls.isEmpty()) {
            holder.setGone(R.id.img_picture, true)
            recyclerView.visibility = View.GONE
        } else {
            holder.setGone(R.id.img_picture, false)
            recyclerView.visibility = View.GONE
            // The single image loads item.pictureUrl rather than the one entry in picUrls, with
            // bg_default_message as the default drawable.
            ImageLoad.loadRoundImg(
                item.pictureUrl,
                R.drawable.bg_default_message,
                holder.getView<ImageView>(R.id.img_picture),
                20
            )
        }

        holder.setImageResource(
            R.id.img_zan,
            if (item.praiseStatus == 0) {
                R.drawable.ic_zan_black
            } else {
                R.drawable.ic_zan_light
            }
        )

        holder.setTextColor(
            R.id.tv_zan, if (item.praiseStatus == 0) {
                Color.parseColor("#FF666666")
            } else {
                Color.parseColor("#FFFBA00A")
            }
        )
        holder.setText(R.id.tv_zan, item.likeCount.countType())

    }

    // Dispatches taps on clickable spans of the content text
    private fun txtClickSpan(holder: BaseViewHolder) {
        // The listener reads the text at touch time, so it works with whatever text convert set
        // afterwards.
        val textView: TextView = holder.getView(R.id.txt_content)
        textView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val action = event.action
                val widget = v as TextView
                val text = widget.text
                // Only spanned text is handled, on ACTION_DOWN and ACTION_UP; everything else
                // returns false so normal touch handling continues.
                if (text is SpannedString) {
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                        var x = event.x
                        var y = event.y
                        // Converts the touch point into text-layout coordinates by removing
                        // padding and adding scroll, e.g. x 50 with left padding 10 and scrollX 0
                        // gives 40.
                        x -= widget.totalPaddingLeft
                        y -= widget.totalPaddingTop
                        x += widget.scrollX
                        y += widget.scrollY
                        val layout = widget.layout
                        val line = layout.getLineForVertical(y.toInt())
                        // The offset is the character nearest that x on the touched line, so taps
                        // past the end of a line map to its last character.
                        val off = layout.getOffsetForHorizontal(line, x)
                        val link =
                            text.getSpans(off, off, ClickableSpan::class.java)
                        // The touch is consumed only when a clickable span covers the touched
                        // offset; the span is clicked on ACTION_UP.
                        if (link.isNotEmpty()) {
                            if (action == MotionEvent.ACTION_UP) link[0].onClick(widget)
                            // Consuming ACTION_DOWN is needed for the view to keep receiving the
                            // following ACTION_UP that performs the click.
                            return true
                        }
                    }
                }
                return false
            }
        })
    }

}
