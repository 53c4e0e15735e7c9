/*
 * Top-level helpers for the app's screens: navigation functions that pack extras into a Bundle and
 * start an Activity, text helpers that turn marked-up content into coloured or clickable spans,
 * and view builders for tag rows, avatars, first-run guides and a dimmed like/share popup. Login
 * state and guide flags are read from and written to the MMKV key-value store under fixed keys.
 * Network actions such as liking, collecting, feedback and choosing an identity start a coroutine
 * and hand the work plus the caller's callback to a separate task function. Those callbacks run
 * whenever the task calls them, so callers must not assume they run before the launching function
 * returns.
 */
package com.jaldevex.eobi.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.example.library.Utils.MyLog
import com.example.library.Utils.ScreenUtils
import com.example.library.Utils.StatusBarUtil
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.CompanyBean
import com.jaldevex.eobi.CountBean
import com.jaldevex.eobi.DraftListBean
import com.jaldevex.eobi.IyiouBiIntelligenceCompanyDBOS
import com.jaldevex.eobi.MessageData
import com.jaldevex.eobi.NewsBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.Tag
import com.jaldevex.eobi.TopicVo
import com.jaldevex.eobi.VestUserBean
import com.jaldevex.eobi.company.CompanyContainerActivity
import com.jaldevex.eobi.data.DataDetailsActivity
import com.jaldevex.eobi.dialog.EvaluatePopuWindow
import com.jaldevex.eobi.login.LoginActivity
import com.jaldevex.eobi.message.AuthorInfoActivity
import com.jaldevex.eobi.message.LookPicActivity
import com.jaldevex.eobi.message.MessageDetailsActivity
import com.jaldevex.eobi.publish.IndustryChooseActivity
import com.jaldevex.eobi.publish.PkTopicDetailsActivity
import com.jaldevex.eobi.publish.TopicDetailsActivity
import com.jaldevex.eobi.publish.adapter.TopicPhotoAdapter
import com.jaldevex.eobi.view.editor.BiSpan
import com.jaldevex.eobi.view.editor.IndustrySpan
import com.jaldevex.eobi.web.ManagerWebActivity
import com.jaldevex.eobi.web.NomalWebActivity
import com.jaldevex.eobi.web.WebActivity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Shows a short toast in the centre of the screen, using the application context so it needs no
 * Activity.
 */
fun toast(str: String) {
    BiApplication.context.run {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).apply {
            setText(str)
            setGravity(Gravity.CENTER, 0, 0)
        }.show()
    }
}

/**
 * String receiver form of toast, given its own JVM name so Java callers can tell it apart from
 * toast(String).
 */
@JvmName("toastText")
fun String.toast() = toast(this)

/**
 * Turns a count into a compact label. For example, 999 gives "999", 1000 to 9999 give "999+",
 * 10000 to 99999 give "1w+", and 100000 or more give "10w+". Negative values fall into the first
 * branch and are printed as they are.
 */
fun Int.countType(): String {
    return when {
        this < 1000 -> {
            this.toString()
        }
        this < 10000 -> {
            "999+"
        }
        this < 100000 -> {
            "1w+"
        }
        else -> {
            "10w+"
        }
    }
}

/**
 * Parses the HTML and copies the result into a mutable SpannableString, then puts an app span over
 * each link's range. The check order matters: a URL containing "companyId" gets a BiSpan even if
 * it also contains "industry". A URL containing "industry" gets an IndustrySpan.
 */
fun htmlToSpan(html: String): SpannableString {
    val spanned = Html.fromHtml(html)
    val spanText = SpannableString(spanned)
    // 这里是将标签抽取出来
    val urlSpans: Array<URLSpan> = spanned.getSpans(0, spanned.length, URLSpan::class.java)
    urlSpans.forEach {
        spanText.setSpan(
            when {
                it.url.contains("companyId") -> {
                    BiSpan(it.url)
                }
                it.url.contains("industry") -> {
                    IndustrySpan(it.url)
                }
                else -> {
                    null
                }
            },
            spanned.getSpanStart(it),
            spanned.getSpanEnd(it),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return spanText
}

/**
 * Reads the stored login token under the "user_token" key, the same key isLogin checks.
 */
fun getUserToken(): String {
    return MMKV.getString("user_token")
}

val userToken: String
    @JvmName("userToken") get() = getUserToken()

/**
 * A user counts as logged in exactly when the stored token string is non-empty.
 */
fun isLogin(): Boolean {
    return MMKV.getString("user_token").isNotEmpty()
}

fun getUserId(): String {
    return MMKV.getString("user_id")
}

val userId: String
    @JvmName("userId") get() = getUserId()

//跳到登录界面
fun goToLoginActivity(context: Context) {
    val intent = Intent(context, LoginActivity::class.java)
    context.startActivity(intent)
}

/**
 * Serialises the map to a JSON object string with a fresh Gson instance, one per call.
 */
fun mapTojson(map: Map<String, Any>): String {
    val gson = Gson()
    return gson.toJson(map)
}

//点击talk内容跳转到快讯详情页
fun clickTalkToMessageDetailsActivity(context: Context, id: String) {
    val intent = Intent(context, MessageDetailsActivity::class.java)
    val mBundle = Bundle()
    mBundle.putString("talk_key", "talk")
    mBundle.putString("id", id)
    intent.putExtras(mBundle)
    context.startActivity(intent)
}

//点击跳转到快讯详情页
fun goToMessageDetailsActivity(context: Context, bundle: Bundle) {
    // Sends the analytics click event before navigating. The "id" extra is logged as "message_id",
    // and "" is used when the bundle has no id.
    YmengClick(
        context, "first_page_click", mapOf(
            "message_id" to bundle.getString("id", "")
        )
    )
    val intent = Intent(context, MessageDetailsActivity::class.java)
    intent.putExtras(bundle)
    context.startActivity(intent)
}

//跳转到webView页面
fun goToWebActivity(context: Context, title: String, url: String) {
    val intent = Intent(context, WebActivity::class.java)
    val mBundle = Bundle()
    mBundle.putString("url", url)
    mBundle.putString("title", title)
    intent.putExtras(mBundle)
    context.startActivity(intent)
}

//跳转到NomalWebActivity
fun goToNomalWebActivity(context: Context, title: String, url: String) {
    val intent = Intent(context, NomalWebActivity::class.java)
    val mBundle = Bundle()
    mBundle.putString("url", url)
    mBundle.putString("title", title)
    intent.putExtras(mBundle)
    context.startActivity(intent)
}


//跳转到ManagerWebActivity
fun goToManagerWebActivity(context: Context, url: String) {
    val intent = Intent(context, ManagerWebActivity::class.java)
    val mBundle = Bundle()
    mBundle.putString("url", url)
    intent.putExtras(mBundle)
    context.startActivity(intent)
}

//$$之间的内容加颜色
fun changeColor(content: String): SpannableString {
    // The lazy pattern matches from one '$' to the next '$' and needs a trailing space. In "see
    // $Acme$ now", the matched span is "$Acme$ ", including the space. The span indices come from
    // textToMatch, so they line up with s only because both strings are built by the same
    // newline-collapsing replace.
    val pattern = Pattern.compile("\\$.*?\\$ ")
    // Collapses each run of newlines into one newline. For example, "a\n\n\nb" becomes "a\nb".
    val textToMatch = content.replace("(\\n)+".toRegex(), "\n")
    val matcher = pattern.matcher(textToMatch)
    val textH = content.replace("(\\n)+".toRegex(), "\n")
    val s = SpannableString(textH)
    while (matcher.find()) {
        //开始编辑的索引位置
        val start = matcher.start()
        //结束的索引位置
        val end = matcher.end()
        //设置前景色为蓝色
        //Spanned.SPAN_EXCLUSIVE_EXCLUSIVE 前后都不包含
        val colorSpan = ForegroundColorSpan(Color.parseColor("#367AC7"))
        // Colours the whole match, including both '$' markers and the trailing space.
        s.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return s
}

//中文标签点击加颜色
fun changeColorSpan(bean: DraftListBean): SpannableString {
    // Company mentions are written as "$name$ " and industry mentions as " iname" followed by "i
    // ". Each mention is linked to an id only if its bare name appears in the bean's matching
    // list. Where no name matches, no BiSpan or IndustrySpan is created for that range.
    val input = bean.content
    //美元
    val pattern = Pattern.compile("\\$.*?\\$ ")
    // The matcher runs on the newline-collapsed text, so start and end index into textH, not into
    // the raw content.
    val matcher = pattern.matcher(input.replace("(\\n)+".toRegex(), "\n"))
    val textH = input.replace("(\\n)+".toRegex(), "\n")
    val s = SpannableString(textH)

    //行业
    val industryPattern = Pattern.compile(" i.*?i ")
    val industryMatcher = industryPattern.matcher(input.replace("(\\n)+".toRegex(), "\n"))

    while (matcher.find()) {
        //开始编辑的索引位置
        val start = matcher.start()
        //结束的索引位置
        val end = matcher.end()
        val sub = textH.substring(start, end)
        // Removes every '$' and every space, so "$Acme$ " becomes "Acme". That bare name is then
        // compared exactly with comName. When several entries share the name, only the first is
        // used for the link.
        val rStr = sub.replace("$", "").replace(" ", "")
        val found = bean.iyiouBiIntelligenceCompanyDBOS.filter {
            it.comName == rStr
        }
        var span: BiSpan? = null
        if (found.isNotEmpty()) {
            span = BiSpan("https://www.company.example?linkText=${found[0].comName}&companyId=${found[0].comId}")
        }
        s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    while (industryMatcher.find()) {
        //开始编辑的索引位置
        val start = industryMatcher.start()
        //结束的索引位置
        val end = industryMatcher.end()
        val sub = textH.substring(start, end)
        // Removes every lowercase 'i' and every space from the match, so " iAIi " gives "AI". That
        // text is compared exactly with tagName.
        val rStr = sub.replace("i", "").replace(" ", "")
        val found = bean.iyiouMessageTagPVOS.filter {
            it.tagName == rStr
        }
        var span: IndustrySpan? = null
        if (found.isNotEmpty()) {
            span =
                IndustrySpan("https://www.industry.com?linkText=${found[0].tagName}&tagId=${found[0].tagId}")

        }
        s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    return s
}


//中文标签点击加颜色
fun changeColorSpanRestore(
    content: String,
    companys: List<CompanyBean>,
    industrys: List<IndustryChooseActivity.ChooseIndustry>
): SpannableString {
    //美元
    val pattern = Pattern.compile("\\$.*?\\$ ")
    val textToMatch = content.replace("(\\n)+".toRegex(), "\n")
    val matcher = pattern.matcher(textToMatch)
    val textH = content.replace("(\\n)+".toRegex(), "\n")
    val s = SpannableString(textH)
    MyLog.e("sppp", companys.toString())
    MyLog.e("sppp", industrys.toString())
    //行业
    val industryPattern = Pattern.compile(" i.*?i ")
    // This matcher is built from the same collapsed text as textH, so its indices are valid for
    // substring and setSpan below.
    val industryMatcher = industryPattern.matcher(content.replace("(\\n)+".toRegex(), "\n"))

    while (matcher.find()) {
        //开始编辑的索引位置
        val start = matcher.start()
        //结束的索引位置
        val end = matcher.end()
        val sub = textH.substring(start, end)
        val rStr = sub.replace("$", "").replace(" ", "")
        val found = companys.filter {
            it.briefName == rStr
        }
        var span: BiSpan? = null
        if (found.isNotEmpty()) {
            MyLog.e("sppp", "走了")
            span =
                BiSpan("https://www.company.example?linkText=${found[0].briefName}&companyId=${found[0].comId}")
        }
        s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    while (industryMatcher.find()) {
        //开始编辑的索引位置
        val start = industryMatcher.start()
        //结束的索引位置
        val end = industryMatcher.end()
        val sub = textH.substring(start, end)
        val rStr = sub.replace("i", "").replace(" ", "")
        val found = industrys.filter {
            it.choosedName == rStr
        }
        var span: IndustrySpan? = null
        if (found.isNotEmpty()) {
            MyLog.e("sppp", "走了")
            span =
                IndustrySpan("https://www.industry.com?linkText=${found[0].choosedName}&tagId=${found[0].tagId}")

        }
        s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    return s
}

//标签展示
fun tagLayout(
    layout: TagFlowLayout,
    list: List<Tag>,
    name: String,
    topicId: String,
    topicType: Int,
    companys: List<IyiouBiIntelligenceCompanyDBOS>? = null,
    isCanTagClick: Boolean = true
) {
    // Builds the chip list in a fixed order: companies (type 1), then the topic name (type 2),
    // then plain tags (type 3). The click listener looks chips up by adapter position in this same
    // list, so the order must stay in step with what the adapter shows.
    val temps = mutableListOf<Temp>()
    if (!companys.isNullOrEmpty()) {
        companys.forEach {
            temps.add(Temp(it.comName, 1, comId = it.comId))
        }
    }
    if (name.isNotEmpty()) {
        // Topic names longer than 8 characters are cut down to show in a chip. For example, a
        // 10-character name shows its first 8 characters followed by "...". The full topicId is
        // still stored so clicking can navigate.
        temps.add(Temp(if (name.length > 8) name.take(8) + "..." else name, 2, topicId))
    }
    if (list.isNotEmpty()) {
        list.forEach {
            temps.add(Temp(it.tagName, 3))
        }
    }
    layout.adapter = TagLayoutAdapter(temps, temps)
    // With clicks turned off, the adapter is still set but no click listener is attached.
    if (!isCanTagClick) {
        return
    }
    layout.setOnTagClickListener { view, position, parent ->
        val temp = temps[position]
        // A topic chip opens the normal topic screen when topicType is 1 and the PK topic screen
        // otherwise. A company chip opens the company container with its comId. Plain tags do
        // nothing. The listener returns true in every case.
        if (temp.type == 2) {
            if (topicType == 1) {
                goToTopicDetails(view.context, topicId, "")
            } else {
                goToTopicDetails(view.context, topicId, "pk")
            }
        } else if (temp.type == 1) {
            val intent = Intent(view.context, CompanyContainerActivity::class.java)
            val bundle = Bundle()
            bundle.putString("comId", temp.comId)
            intent.putExtras(bundle)
            view.context.startActivity(intent)
        }
        true
    }
}

/**
 * Types 0 and 3 share one layout, type 2 uses item_tag, and every other type uses the company
 * layout. On click, only types 0 and 3 navigate: type 0 opens the normal topic screen and type 3
 * the PK topic screen.
 */
fun tagLayoutTelegram(layout: TagFlowLayout, list: List<TelegramTag>) {
    layout.adapter = object : TagAdapter<TelegramTag>(list) {
        override fun getView(parent: FlowLayout, position: Int, t: TelegramTag): View {
            return when (t.type) {
                0, 3 -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_index_tag, null, false)
                    val tv = view.findViewById<TextView>(R.id.tv_tag)
                    tv.text = t.str
                    view
                }
                2 -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_tag, null, false)
                    val tvTag = view.findViewById<TextView>(R.id.tv_tag)
                    tvTag.text = t.str
                    view

                }
                else -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_tag_company, null, false)
                    val tvTag = view.findViewById<TextView>(R.id.tv_tag)
                    tvTag.text = t.str
                    view
                }

            }
        }
    }
    layout.setOnTagClickListener { view, position, parent ->
        val telegramTag = list[position]
        when (telegramTag.type) {
            0 -> {
                goToTopicDetails(view.context, telegramTag.id, "")
            }
            3 -> {
                goToTopicDetails(view.context, telegramTag.id, "pk")
            }
        }
        true
    }
}


/**
 * Colours the whole string with the same blue used for $-marked company mentions.
 */
fun nameStr(str: String): SpannableString {
    val s = SpannableString(str)
    s.setSpan(
        ForegroundColorSpan(Color.parseColor("#367AC7")),
        0,
        str.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return s
}

//显示点赞分享举报popu
fun showEvalutePopu(
    activity: Activity, clickView: View,
    data: Int, messageId: String, newsBean: NewsBean,
    feedChooseType: FeedChooseType, fuc: (isLike: Boolean) -> Unit
) {
    // Copies the NewsBean fields into a DraftListBean for the popup. Note that this.messageId
    // comes from the bean, while the messageId parameter is passed separately to the feedback
    // listener.
    val draftListBean = newsBean.run {
        DraftListBean(
            picUrls,
            content,
            contentHtml,
            name,
            topicId,
            type,
            this.messageId,
            iyiouBiIntelligenceCompanyDBOS,
            iyiouMessageTagPVOS,
            title,
            status = status,
            userId = userId
        )

    }
    val root = activity.findViewById<FrameLayout>(android.R.id.content)
    // A semi-transparent overlay is added on top of the content view before the popup appears. The
    // dismiss listener below removes it again, so every showing must end with a dismiss for the
    // screen to clear.
    val dimView = View(activity).apply {
        setBackgroundColor(Color.parseColor("#50000000"))
    }
    root.addView(dimView)
    val loc = IntArray(2)
    clickView.getLocationOnScreen(loc)
    val favourite = newsBean.favourite
    val popup = EvaluatePopuWindow(
        activity,
        data, draftListBean, favourite, fuc,
        EvalutePopuFeedBackListener(activity, messageId, feedChooseType)
    )
    // Picks the side with more room. On a 2000 px tall screen, a view whose top is at y = 600 is
    // above the middle (1000), so the popup opens below it. At y = 1400 it opens above.
    if (loc[1] < ScreenUtils.getScreenHeight(activity) / 2f) {
        popup.showBottom(clickView)
    } else {
        popup.showTop(clickView)
    }
    popup.setOnDismissListener {
        root.removeView(dimView)
    }

}

//设置用户头像/圆形/方形
fun userPhotoMessage(
    photo: String?,
    name: String,
    relativeLayout: RelativeLayout,
    isRect: Boolean = false
) {
    // Clears any earlier avatar first, so repeated calls on the same container replace the old
    // view instead of stacking views.
    relativeLayout.removeAllViews()
    // A null or empty photo falls back to a text avatar showing the first character of name, so
    // name must then be non-empty. The square variant uses a rounded rectangle background and
    // loads images with corner radius 8; otherwise a circle is used.
    if (photo.isNullOrEmpty()) {
        var initialView = TextView(relativeLayout.context).apply {
            layoutParams = ViewGroup.LayoutParams(-1, -1)
            if (isRect) {
                setBackgroundResource(R.drawable.ic_rect)
            } else {
                setBackgroundResource(R.drawable.ic_bg_head)
            }
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#367AC7"))
            textSize = 14f
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = name.toCharArray()[0].toString()
        }
        relativeLayout.addView(initialView)
    } else {
        var imageView = ImageView(relativeLayout.context).apply {
            layoutParams = ViewGroup.LayoutParams(-1, -1)
        }
        if (isRect) {
            ImageLoad.loadRoundImg(photo, imageView, 8)
        } else {
            ImageLoad.loadCircleImg(photo, imageView)
        }
        relativeLayout.addView(imageView)
    }
}

//设置用户头像/圆形/方形
fun userPhoto(
    photo: String, name: String,
    relativeLayout: RelativeLayout,
    isNeedStroke: Boolean,
    size: Int
) {
    relativeLayout.removeAllViews()
    // Without a photo, the background drawable is chosen by size and stroke. Sizes 32 and 30 have
    // their own drawables, and any other size uses the 36 variant. As in userPhotoMessage, name
    // must be non-empty because its first character is shown.
    if (photo.isEmpty()) {
        var initialView = TextView(relativeLayout.context).apply {
            layoutParams = ViewGroup.LayoutParams(-1, -1)
            if (isNeedStroke) {
                when (size) {
                    32 -> {
                        setBackgroundResource(R.drawable.bg_txt_head)
                    }
                    30 -> {
                        setBackgroundResource(R.drawable.bg_txt_head_30)
                    }
                    else -> {
                        setBackgroundResource(R.drawable.bg_txt_head_36)
                    }
                }
            } else {
                when (size) {
                    32 -> {
                        setBackgroundResource(R.drawable.bg_txt_head_nostroke)
                    }
                    30 -> {
                        setBackgroundResource(R.drawable.bg_txt_head_nostroke_30)
                    }
                    else -> {
                        setBackgroundResource(R.drawable.bg_txt_head_nostroke_36)
                    }
                }
            }
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#ffffff"))
            textSize = 24f
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = name.toCharArray()[0].toString()
        }
        relativeLayout.addView(initialView)
    } else {
        var imageView = ImageView(relativeLayout.context).apply {
            layoutParams = ViewGroup.LayoutParams(-1, -1)
        }
        ImageLoad.loadCircleWithBorderImg(photo, imageView)
        relativeLayout.addView(imageView)
    }
}


/**评论*/
fun editorGuideTalking(activity: Activity) {
    // Runs only until the flag is saved as false; a missing flag counts as a first run. A
    // full-screen image is laid over the content and each tap advances it. Tap 1 shows the second
    // image, tap 2 shows the third, and tap 3 (count == 2) removes the overlay, restores a white
    // light status bar and saves the flag.
    if (MMKV.getBool("isFirst_editor_talking", true)) {
        val res = arrayListOf(
            R.drawable.ic_res_talk1,
            R.drawable.ic_res_talk2,
            R.drawable.ic_res_talk3
        )
        val layout = activity.findViewById<FrameLayout>(android.R.id.content)
        val img = ImageView(activity).apply {
            setBackgroundResource(R.color.white)
            scaleType = ImageView.ScaleType.FIT_XY
            layoutParams = ViewGroup.LayoutParams(-1, -1)
        }
        var count = 0
        img.setImageResource(res[0])
        layout.addView(img)
        StatusBarUtil.transparencyBar(activity)
        img.setOnClickListener {
            if (count == 2) {
                layout.removeView(img)
                StatusBarUtil.setStatusBarColor(activity, R.color.white)
                StatusBarUtil.StatusBarLightMode(activity)
                MMKV.saveBool("isFirst_editor_talking", false)
            } else {
                count++
                img.setImageResource(res[count])
            }
        }
    }
}

/***
 * 编辑器引导页
 * */
fun editorGuide(activity: Activity) {
    // Same three-tap guide as editorGuideTalking, with its own images and its own "isFirst_editor"
    // flag, so each guide is shown once on its own schedule.
    if (MMKV.getBool("isFirst_editor", true)) {
        val res = arrayListOf(R.drawable.ic_res1, R.drawable.ic_res2, R.drawable.ic_res3)
        val layout = activity.findViewById<FrameLayout>(android.R.id.content)
        val img = ImageView(activity).apply {
            setBackgroundResource(R.color.white)
            scaleType = ImageView.ScaleType.FIT_XY
            layoutParams = ViewGroup.LayoutParams(-1, -1)
        }
        var count = 0
        img.setImageResource(res[0])
        layout.addView(img)
        StatusBarUtil.transparencyBar(activity)
        img.setOnClickListener {
            if (count == 2) {
                layout.removeView(img)
                StatusBarUtil.setStatusBarColor(activity, R.color.white)
                StatusBarUtil.StatusBarLightMode(activity)
                MMKV.saveBool("isFirst_editor", false)
            } else {
                count++
                img.setImageResource(res[count])
            }
        }
    }
}

/***
 * 选择发布身份(马甲)
 * */
fun goToChooseIndentity(
    activity: Activity? = null,
    type: String, fragment: Fragment? = null,
    fuc: (VestUserBean?) -> Unit
) {
    // Runs the suspend task in GlobalScope, which is not tied to the activity or fragment
    // lifecycle. Either host may be null, and fuc receives whatever the task produces.
    GlobalScope.launch {
        chooseIndentityTask(type, fragment, fuc, activity)
    }
}


/**
 * Picks the badge background by digit count. For example, 9 uses ic_mes1, 10 to 99 use ic_mes2,
 * and 100 or more use ic_mes3.
 */
fun mesShape(count: Int, tv: TextView) {
    if (count < 10) {
        tv.setBackgroundResource(R.drawable.ic_mes1)
    } else if (count < 100) {
        tv.setBackgroundResource(R.drawable.ic_mes2)
    } else {
        tv.setBackgroundResource(R.drawable.ic_mes3)
    }
}

/**
 * 马甲ids
 * */
fun selfIds(fuc: (List<String>?) -> Unit) {
    GlobalScope.launch {
        selfIdsTask(fuc)
    }
}

/***
 * 查看大图
 * */
fun goToLookPicActivity(context: Context, list: List<String>, index: Int = 0) {
    val intent = Intent(context, LookPicActivity::class.java)
    val mBundle = Bundle()
    // The cast requires the caller's list to really be an ArrayList; any other List type throws
    // ClassCastException here.
    mBundle.putSerializable("photos", list as ArrayList<String>)
    mBundle.putInt("index", index)
    intent.putExtras(mBundle)
    context.startActivity(intent)
}

/**
 * 添加底部视图
 * */
fun footChoose(context: Context, adapter: TopicPhotoAdapter) {
    // Sets footerViewAsFlow before adding the footer, so the footer is added with that mode
    // already in place.
    adapter.footerViewAsFlow = true
    val view = LayoutInflater.from(context).inflate(R.layout.layout_topic_foot, null, false)
    adapter.addFooterView(view)
}

/**
 * 跳到话题详情页
 * */
fun goToTopicDetails(context: Context, topicId: String, type: String) {
    // Only the exact string "pk" opens the PK topic screen. Any other type, including "", opens
    // the normal topic screen.
    val intent = Intent(
        context, if (type == "pk") {
            PkTopicDetailsActivity::class.java
        } else {
            TopicDetailsActivity::class.java
        }
    )
    val mBundle = Bundle()
    mBundle.putString("topicId", topicId)
    intent.putExtras(mBundle)
    context.startActivity(intent)
}

/**
 * 友盟类
 * */
fun YmengClick(context: Context, eventId: String, data: Map<String, Any>) {
    MobclickAgent.onEventObject(context, eventId, data)
}

/**
 * 复制到剪贴板
 * */
fun copyText(context: Context, str: String) {
    // Empty text returns early, so the clipboard is left as it was and no toast is shown.
    if (str.isEmpty()) {
        return
    }
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val data = ClipData.newPlainText(null, str)
    cm.setPrimaryClip(data)
    toast("复制成功")
}

/**
 * 设置tv占比
 * */
fun setWeight(tv: TextView, w: Float) {
    // Width 0 lets the weight alone decide the share of space. This only has effect when tv sits
    // in a horizontal LinearLayout.
    tv.layoutParams =
        LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, w)
}

//话题像和不像反馈
fun feedBackTopic(topicId: String, type: Int, fuc: (TopicVo) -> Unit) {
    GlobalScope.launch {
        feedBackTopicTask(topicId, type, fuc)
    }
}

fun goToDataDetailsActivity(context: Context, report: MessageData) {
    val intent = Intent(context, DataDetailsActivity::class.java)
    val mBundle = Bundle()
    mBundle.putString("messageId", report.messageId)
    intent.putExtras(mBundle)
    context.startActivity(intent)
}


fun goToAuthorInfoActivity(context: Context, userId: String) {
    val intent = Intent(context, AuthorInfoActivity::class.java)
    val mBundle = Bundle()
    mBundle.putString("userId", userId)
    intent.putExtras(mBundle)
    context.startActivity(intent)
}


/***
 *  assign(fun(i){点赞/取消点赞})
 */
fun listPraise(type: Int, messageId: String, fuc: (countBean: CountBean) -> Unit) {
    // Each call creates its own MainScope. The network work runs on the IO dispatcher, and the
    // scope is passed to the task along with the callback. Type 0 picks the like endpoint and any
    // other value picks cancel.
    val coroutineScope = MainScope()
    val cancelUrl = "https://api.backend.example/api/user/message/like/cancel"
    val likeUrl = "https://api.backend.example/api/user/message/like"
    val url =
        if (type == 0) {
            likeUrl
        } else {
            cancelUrl
        }
    coroutineScope.launch(Dispatchers.IO) {
        listPraiseTask(url, messageId, type, coroutineScope, fuc)
    }
}

/***
 * assign(fun(i){收藏/取消收藏})
 */
fun listCollect(type: Int, messageId: String, fuc: (isLike: Boolean) -> Unit) {
    // The mapping is the reverse of listPraise and listTread: type 0 picks the cancel-collect
    // endpoint and any other value picks collect. The type is also passed on to the task.
    val coroutineScope = MainScope()
    val cancelUrl = "https://api.backend.example/api/user/message/collect/cancel"
    val collectUrl = "https://api.backend.example/api/user/message/collect"
    val url =
        if (type == 0) {
            cancelUrl
        } else {
            collectUrl
        }
    coroutineScope.launch(Dispatchers.IO) {
        listCollectTask(url, messageId, coroutineScope, fuc, type)
    }
}


/***
 * assign(fun(i){点踩/取消点踩})
 */
fun listTread(type: Int, messageId: String, fuc: (countBean: CountBean) -> Unit) {
    // Type 0 picks the dislike endpoint and any other value picks cancel. Unlike the other two,
    // the type itself is not passed to the task.
    val coroutineScope = MainScope()
    val unlikeUrl = "https://api.backend.example/api/user/message/unlike"
    val cancelUrl = "https://api.backend.example/api/user/message/unlike/cancel"
    val url =
        if (type == 0) {
            unlikeUrl
        } else {
            cancelUrl
        }
    coroutineScope.launch(Dispatchers.IO) {
        listTreadTask(url, messageId, coroutineScope, fuc)
    }
}


/**
 * 快速点击
 * */
fun View.clickTop(fuc: () -> Unit) {
    // lastTime lives in the listener's closure, so each view keeps its own timing. fuc runs only
    // when two clicks come less than 600 ms apart. Clicks at 1000 and 1400 ms fire on the second
    // click. lastTime is updated on every click, so a third click at 1900 ms fires again.
    var lastTime = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastTime < 600) {
            //快速点击
            fuc()
        }
        lastTime = now
    }
}
