/*
 * Builds a home screen with four swipeable tabs, a collapsing app bar, search shortcuts and a
 * publish button. initViewAndEvents wires everything once the layout is inflated: it sizes the
 * status-bar strip and reacts to app bar scrolling. It then builds a MagicIndicator navigator from
 * titles and a ViewPager adapter from four child fragments, and binds the two so swipes and title
 * taps stay in step. Tab order is shared by position between titles and the fragment list, so both
 * must change together.
 */
package com.jaldevex.eobi.message.fragment

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.example.library.BaseVMFragment
import com.example.library.Utils.MyLog
import com.example.library.Utils.ScreenUtils
import com.example.library.event.EventCenter
import com.google.android.material.appbar.AppBarLayout
import com.jaldevex.eobi.R
import com.jaldevex.eobi.dialog.PublishDialog
import com.jaldevex.eobi.message.SearchActivity
import com.jaldevex.eobi.message.viewmodle.MessageViewModle
import com.jaldevex.eobi.publish.PublishRichEditorActivity
import com.jaldevex.eobi.publish.PublishTalkingRichEditorActivity
import com.jaldevex.eobi.utils.clickTop
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.YmengClick
import com.jaldevex.eobi.view.MySimplePagerTitleView
import kotlinx.android.synthetic.main.fragment_home_messag.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * Shares MessageViewModle through the base class; getModelFactory returns null, leaving model
 * creation to the base class.
 */
class HomeMesFragment: BaseVMFragment<MessageViewModle>() {
    /**
     * Title view i is shown for page i of the pager, so this order must match the order fragments
     * are added to lists.
     */
    val titles = mutableListOf<String>(
        "首页",
        "电报",
        "关注",
        "行业"
    )
    /**
     * Holds 16dp in pixels, for example 32 px at density 2; it is set in initViewAndEvents.
     */
    private var changeW = 0

    override fun getModel(): Class<MessageViewModle> {
        return MessageViewModle::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_messag
    }

    /**
     * Opts this fragment into event delivery, but onGetEvent takes no action for any event.
     */
    override fun isRegistReceiveEvent(): Boolean = true

    override fun onGetEvent(eventCenter: EventCenter<*>) {

    }

    override fun initViewAndEvents() {
        changeW = ScreenUtils.dp2px(mContext, 16)
        // Makes titleview exactly the status bar's height, so its top position is what the app bar
        // listener compares against.
        setStateBarHeight(ScreenUtils.getStatusBarHeight(context).toFloat())

        // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
        // collapses.
        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            MyLog.e(verticalOffset.toString())
            MyLog.e(titleview.top.toString())
            // With titleview.top at 300 px, an offset of -100 hides the search icon and strip,
            // while -320 shows them.
            if (Math.abs(verticalOffset) < titleview.top) {
                img_search.visibility = View.GONE
                titleview.visibility = View.GONE
            } else {
                img_search.visibility = View.VISIBLE
                titleview.visibility = View.VISIBLE
            }
        })
        // Besides posting the "置顶" event for listeners elsewhere, it re-expands the app bar so the
        // header is fully visible again.
        ll.clickTop {
            postEvent(EventCenter("置顶"))
            appbar.setExpanded(true)
        }
        // Logged-out users are sent to login without the analytics event or dialog.
        img_publish.setOnClickListener {
            if (isLogin()) {
                //首页发布点击
                YmengClick(mContext, "first_page_click",
                    mapOf(Pair("tab_name", "editor"))
                )
                PublishDialog(mContext,object : PublishDialog.ChoosePublishTypeListener {
                    override fun type(type: Int) {
                        // Type 1 opens the talking editor and 2 the rich editor; any other value
                        // opens nothing.
                        when (type) {
                            1 -> {
                                goToActivity(PublishTalkingRichEditorActivity::class.java)
                            }
                            2 -> {
                                goToActivity(PublishRichEditorActivity::class.java)
                            }
                        }
                    }
                }).show()
            } else goToLoginActivity(mContext)
        }
        img_search.setOnClickListener {
            goToActivity(SearchActivity::class.java)
        }
        ll_search.setOnClickListener {
            goToActivity(SearchActivity::class.java)
        }
        indicator.setBackgroundColor(Color.parseColor("#ffffff"))
        val commonNavigator = CommonNavigator(mContext)
        // The local pager alias lets the title click listeners below switch pages on the same
        // container.
        lateinit var pager :ViewPager
        pager = container
        commonNavigator.adapter = object : CommonNavigatorAdapter(){
            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val simplePagerTitleView =
                    MySimplePagerTitleView(
                        mContext
                    )
                // Indexing titles by the navigator's index relies on getCount returning
                // titles.size.
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.isBlod = true
                simplePagerTitleView.nomalSize = 16f
                simplePagerTitleView.selectSize = 24f
                simplePagerTitleView.normalColor = Color.parseColor("#999999")
                simplePagerTitleView.selectedColor = Color.parseColor("#131313")
                // Switches the page first, then logs an analytics event for indices 0 to 2 only;
                // index 3 sends none.
                simplePagerTitleView.setOnClickListener {
                    pager.setCurrentItem(index)
                    when (index) {
                        0 -> {
                            //首页标签点击
                            YmengClick(
                                mContext, "first_page_click",
                                mapOf(Pair("tab_name", "first"))
                            )
                        }
                        1 -> {
                            //首页电报按钮的点击
                            YmengClick(
                                mContext, "first_page_click",
                                mapOf(Pair("tab_name", "follow"))
                            )
                        }
                        2 -> {
                            //首页关注标签点击
                            YmengClick(
                                mContext, "first_page_click",
                                mapOf(Pair("tab_name", "industry"))
                            )
                        }
                    }
                }
                return simplePagerTitleView
            }

            override fun getCount(): Int {
                return titles.size
            }

            // One indicator is drawn under the selected title and slides with the pager.
            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // With exact mode, width and height both 5dp and radius 2.5dp (half of 5), the
                // indicator draws as a round dot, offset 3dp from the bottom.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = UIUtil.dip2px(context, 5.0).toFloat()
                indicator.lineHeight = UIUtil.dip2px(context, 5.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.5).toFloat()
                indicator.yOffset = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.setColors(Color.parseColor("#000000"))
                return indicator
            }
        }

        // The adapter must be set before ViewPagerHelper.bind so the indicator knows its titles.
        indicator.navigator = commonNavigator
        val followFragment = MessageFollowFragment()
        val indexFragment = MessageIndexFragment()
        val industryFragment = MessageIndustryFragment()
        val telegramFragment =  TelegramFragment()
        // Fragments are created once here and reused by getItem, so the pager reuses these
        // instances instead of building new ones.
        val lists: MutableList<Fragment> = mutableListOf()
        // Keeps pages up to two positions away from the current one alive; from page 0, pages 1
        // and 2 stay but page 3 does not.
        container.offscreenPageLimit = 2
        lists.add(indexFragment)
        lists.add(telegramFragment)
        lists.add(followFragment)
        lists.add(industryFragment)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible child fragment reaches the
        // resumed state; the others stop at started.
        container.adapter = object : FragmentPagerAdapter(childFragmentManager,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
            override fun getItem(position: Int): Fragment {
                return lists[position]
            }

            override fun getCount(): Int {
               return lists.size
            }
        }

        // Forwards the pager's scroll and selection callbacks to the indicator, so swiping moves
        // the dot and title styling.
        ViewPagerHelper.bind(indicator,container)
    }

    /**
     * Uses the existing layout params so the parent's param type is kept, changing only height and
     * width.
     */
    private fun setStateBarHeight(statusBarHeight: Float) {
        val linearParams = titleview.layoutParams
        linearParams.height = statusBarHeight.toInt()
        linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        titleview.layoutParams = linearParams
    }


}
