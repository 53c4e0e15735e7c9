/*
 * Shows the user's publish history as two swipeable pages, each a PublishHistoryFragment, under a
 * tab strip. initViewAndEvents builds the title strip from titles, binds it to the ViewPager and
 * then sets the pager adapter over a fixed fragment list. Position is the only link between the
 * two lists: titles[i] labels fragments[i], so they must keep the same length and order. Tapping a
 * tab moves the pager, and swiping the pager moves the tab highlight.
 */
package com.jaldevex.eobi.me

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.jaldevex.eobi.R
import com.jaldevex.eobi.me.fragment.PublishHistoryFragment
import com.jaldevex.eobi.me.viewmodle.PublishHistoryViewModle
import com.jaldevex.eobi.view.MySimplePagerTitleView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class PublishHistoryActivity: BaseVMActivity<PublishHistoryViewModle>() {

    /**
     * Index i here labels page i, and the list size sets how many tabs the navigator draws.
     */
    val titles = mutableListOf("已发布"
            ,"已删除")

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getModel(): Class<PublishHistoryViewModle> =
            PublishHistoryViewModle::class.java

    override fun initViewAndEvents() {
        findViewById<TextView>(R.id.tv_title).setText("发布记录")
        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }
        StatusBarUtil.setStatusBarColor(this, R.color.white)

        var indicator = findViewById<MagicIndicator>(R.id.indicator)
        indicator.setBackgroundColor(Color.parseColor("#ffffff"))
        var commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            // Called once per tab index; tapping the returned view jumps the ViewPager to the same
            // index, which ViewPagerHelper then reflects back into the strip.
            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                var titleView = MySimplePagerTitleView(this@PublishHistoryActivity)
                titleView.text = titles[index]
                titleView.nomalSize = 16f
                titleView.selectSize = 18f
                titleView.setNormalColor(Color.parseColor("#999999"))
                titleView.setSelectedColor(Color.parseColor("#131313"))
                titleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.viewpager).setCurrentItem(index)
                }
                return titleView
            }

            // MODE_EXACTLY draws the line at the fixed lineWidth instead of the title width. A 5dp
            // by 5dp shape with a 2.5dp corner radius (half the side) renders as a round dot; at
            // density 3 that is 15px with a 7.5px radius.
            override fun getIndicator(context:Context?): IPagerIndicator {
                var indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = UIUtil.dip2px(context, 5.0).toFloat()
                indicator.lineHeight = UIUtil.dip2px(context, 5.0).toFloat()
                indicator.roundRadius= UIUtil.dip2px(context, 2.5).toFloat()
                indicator.yOffset = UIUtil.dip2px(context, 1.0).toFloat()
                indicator.setColors(Color.parseColor("#000000"))
                return indicator
            }

        }
        // Adjust mode spreads the tabs evenly across the indicator's width rather than letting
        // them scroll at their natural widths.
        commonNavigator.isAdjustMode = true

        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        // Forwards the pager's scroll and selection callbacks to the indicator so the dot tracks
        // swipes.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.indicator), findViewById<ViewPager>(R.id.viewpager))

        // Arguments 1 then 0 follow the titles order; swapping one list without the other
        // mislabels the pages.
        val fragments = mutableListOf(PublishHistoryFragment.getInstance(1),
                PublishHistoryFragment.getInstance(0))

        // With this behavior only the visible page's fragment is resumed and the other stays at
        // most started. getItem hands back the same prebuilt instances.
        findViewById<ViewPager>(R.id.viewpager).adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

        }
    }

    /**
     * No events are received, which is why onGetEvent is left empty.
     */
    override fun isRegistReceiveEvent(): Boolean =false

    override fun requestDataOnResume() {
    }

    override fun onGetEvent(eventCenter: EventCenter<*>) {
    }

    override fun isHighLightStateBar(): Boolean =true

    override fun isTransParentStateBar(): Boolean =false

    override fun getLayoutId(): Int = R.layout.activity_history_list

}
