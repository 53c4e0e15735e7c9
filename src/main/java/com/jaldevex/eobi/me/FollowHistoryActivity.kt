/*
 * Shows a user's follow history as two swipeable tabs, followed companies and followed people,
 * each a fragment built for the same userId. initViewAndEvents reads userId and isSelf from the
 * launching intent. It then builds a CommonNavigator whose adapter supplies one title view per
 * entry in titles and a dot-shaped indicator. The indicator and the ViewPager are bound so that
 * swipes and tab taps stay in sync, and the fragment list must keep the same order as titles. When
 * isSelf is false, the screen opens on the people tab.
 */
package com.jaldevex.eobi.me

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.jaldevex.eobi.R
import com.jaldevex.eobi.me.fragment.FollowCompanyFragment
import com.jaldevex.eobi.me.fragment.FollowPersonFragment
import com.jaldevex.eobi.me.viewmodle.FollowHistoryViewModle
import kotlinx.android.synthetic.main.activity_follow_history_list.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class FollowHistoryActivity : BaseVMActivity<FollowHistoryViewModle>() {
    override fun getModel(): Class<FollowHistoryViewModle> {
        return FollowHistoryViewModle::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun initViewAndEvents() {
        // Without extras, userId stays empty and isSelf stays false. With extras, a missing userId
        // string fails the non-null assertion.
        if (intent.extras != null) {
            userId = intent.extras!!.getString("userId")!!
            isSelf = intent.extras!!.getBoolean("isSelf")
        }
        tv_title.setText("关注记录")
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        indicator.setBackgroundColor(Color.parseColor("#ffffff"))
        img_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })
        // The index order here must match the fragment list below, since a title's index selects
        // the page.
        var titles = mutableListOf("关注的企业", "关注的人")
        var commonNavigator = CommonNavigator(this)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(this@FollowHistoryActivity)
                simplePagerTitleView.setText(titles.get(index))
                simplePagerTitleView.setTextSize(16f)
                simplePagerTitleView.setNormalColor(Color.parseColor("#999999"))
                simplePagerTitleView.setSelectedColor(Color.parseColor("#131313"))
                simplePagerTitleView.setOnClickListener(

                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Tapping a title jumps to the page with the same index.
                            viewpager.setCurrentItem(index)
                        }
                    }
                )
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed width set below instead of the title
                // width. With width and height both 5dp and a 2.5dp corner radius, the line is
                // drawn as a round dot.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.setLineWidth(UIUtil.dip2px(context, 5.0).toFloat())
                indicator.setLineHeight(UIUtil.dip2px(context, 5.0).toFloat())
                indicator.setRoundRadius(UIUtil.dip2px(context, 2.5).toFloat())
                indicator.setYOffset(UIUtil.dip2px(context, 1.0).toFloat())
                indicator.setColors(Color.parseColor("#000000"))
                return indicator
            }
        })
        // Adjust mode spreads the two titles evenly across the indicator width instead of letting
        // them scroll.
        commonNavigator.setAdjustMode(true)
        indicator.setNavigator(commonNavigator)

        // Both fragments get the same userId; position 0 is companies and position 1 is people.
        var list = mutableListOf(
            FollowCompanyFragment.getInstance(userId),
            FollowPersonFragment.getInstance(userId)
        )
        // Passes page scroll and selection events to the indicator so that the dot follows swipes.
        ViewPagerHelper.bind(indicator, viewpager)
        viewpager.adapter = (object :
            FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return list.get(position)
            }

            override fun getCount(): Int {
                return list.size
            }
        })
        // Runs after the adapter is set, so page 1 exists. When isSelf is false, the screen opens
        // on the people tab.
        if (!isSelf)
            viewpager.setCurrentItem(1)

    }

    override fun onGetEvent(eventCenter: EventCenter<*>) {
    }

    override fun requestDataOnResume() {
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_history_list
    }

    /**
     * Empty by default; it is overwritten from the intent before the fragments are created.
     */
    var userId = ""
    private var isSelf = false
}
