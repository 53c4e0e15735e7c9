/*
 * Shows one topic, chosen by the "topicId" intent extra, as a header plus three swipeable tabs:
 * two TopicMesFragment lists that differ by a 0/1 argument, and a TopicCompanyListFragment. A
 * MagicIndicator strip and the ViewPager are bound both ways. Swipes move the dot indicator, and
 * title clicks set the current page. The header comes from TopicViewModel: topicInfo subscribes to
 * its LiveData, then asks it to load. Each emitted TopicInfo fills the views and is kept in
 * mTopicInfo. The share dialog later hands that same object to shareLink.
 */
package com.jaldevex.eobi.publish

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.example.library.BaseVMActivity
import com.example.library.BaseVMFragment
import com.example.library.event.EventCenter
import com.umeng.socialize.bean.SHARE_MEDIA
import com.jaldevex.eobi.R
import com.jaldevex.eobi.TopicInfo
import com.jaldevex.eobi.dialog.BottomShareDialog
import com.jaldevex.eobi.publish.fragment.TopicCompanyListFragment
import com.jaldevex.eobi.publish.fragment.TopicMesFragment
import com.jaldevex.eobi.publish.viewmodle.TopicViewModel
import com.jaldevex.eobi.utils.ImageLoad
import com.jaldevex.eobi.view.MySimplePagerTitleView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class TopicDetailsActivity : BaseVMActivity<TopicViewModel>() {
    override fun isTransParentStateBar(): Boolean {
        return true
    }

    override fun isHighLightStateBar(): Boolean {
        return false
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }



    override fun getModel(): Class<TopicViewModel> {
        return TopicViewModel::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_topic_details
    }

    /**
     * Tab labels in page order; titles[i] labels fragments[i], so both lists must keep the same
     * length and order.
     */
    val titles = mutableListOf<String>("最新", "最热", "相关企业")

    override fun requestDataOnResume(){}
    override fun onGetEvent(eventCenter: EventCenter<*>?){}

    /**
     * Holds the latest TopicInfo from the observer; it stays null until the first emission and is
     * passed to shareLink unchanged.
     */
    var mTopicInfo: TopicInfo? = null

    override fun initViewAndEvents() {
        findViewById<MagicIndicator>(R.id.indicator)
            .setBackgroundColor(Color.parseColor("#ffffff"))
        findViewById<ImageView>(R.id.img_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
        findViewById<ImageView>(R.id.iv_share).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                val dialog = BottomShareDialog(this@TopicDetailsActivity,
                    object :BottomShareDialog.shareListener{
                        override fun share(type: Int) {
                            // Dialog type 0 shares to SHARE_MEDIA.WEIXIN and 1 to
                            // SHARE_MEDIA.WEIXIN_CIRCLE; any other value does nothing.
                            when(type){
                                0->{
                                    viewModle!!.shareLink(mTopicInfo, this@TopicDetailsActivity, SHARE_MEDIA.WEIXIN)
                                }
                                1->{
                                    viewModle!!.shareLink(mTopicInfo, this@TopicDetailsActivity,
                                        SHARE_MEDIA.WEIXIN_CIRCLE)

                                }
                            }
                        }
                    })
                dialog.isHidePic = true
                dialog.show()
            }
        })

        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(p0: Context?, index: Int): IPagerTitleView {
                // Normal and selected sizes are both 16f, so selecting a tab changes only its
                // colour, from #999999 to #131313.
                val simplePagerTitleView = MySimplePagerTitleView(this@TopicDetailsActivity)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.nomalSize = 16f
                simplePagerTitleView.selectSize = 16f
                simplePagerTitleView.setNormalColor(Color.parseColor("#999999"))
                simplePagerTitleView.setSelectedColor(Color.parseColor("#131313"))
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        findViewById<ViewPager>(R.id.viewpager).setCurrentItem(index)
                    }

                })
                return simplePagerTitleView
            }

            // With MODE_EXACTLY, width and height both 5dp and a 2.5dp corner radius, the
            // indicator is drawn as a round dot, 1dp off the bottom, rather than a bar.
            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = UIUtil.dip2px(context, 5.0).toFloat()
                indicator.lineHeight = UIUtil.dip2px(context, 5.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.5).toFloat()
                indicator.yOffset = UIUtil.dip2px(context, 1.0).toFloat()
                indicator.setColors(Color.parseColor("#000000"))
                return indicator

            }
        }

        // Adjust mode spreads the three titles evenly across the strip's width instead of letting
        // it scroll.
        commonNavigator.isAdjustMode = true
        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        // bind forwards the pager's scroll and selection callbacks to the indicator, so the dot
        // follows swipes.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.indicator),
            findViewById<ViewPager>(R.id.viewpager)
        )
        // Both the extras bundle and the "topicId" string are force-unwrapped, so the activity
        // must be started with that extra.
        var topicId = intent.extras!!.getString("topicId")

        topicInfo(topicId!!)
        var fragments = mutableListOf<BaseVMFragment<*>>(
            TopicMesFragment.getInstance(topicId,0),
            TopicMesFragment.getInstance(topicId,1),
            TopicCompanyListFragment.getInstance(topicId)
        )
        // A limit of 3 with three pages keeps every fragment attached after first load, and
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.viewpager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
            {
                // Returns the instances built above; FragmentPagerAdapter calls getItem only when
                // the fragment manager has no fragment stored for that position.
                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getCount(): Int {
                    return fragments.size
                }

            }

    }

    private fun topicInfo(id: String) {
        // The observer is tied to this activity's lifecycle, so updates reach it only while the
        // activity is started.
        viewModle!!.topicInfo.observe(this,object : Observer<TopicInfo>{
            override fun onChanged(info: TopicInfo?) {
                mTopicInfo = info
                if (info!= null){
                    ImageLoad.loadCircleImg(info.pictureUrl,findViewById<ImageView>(R.id.img_pic))
                    // The name is wrapped in # on both sides, e.g. "abc" displays as "#abc#".
                    findViewById<TextView>(R.id.tv_title).text = "#"+info.name+"#"
                    // Shrink the title once laid out if it wraps onto several lines
                    findViewById<TextView>(R.id.tv_title).post(Runnable {
                        // post runs after layout, when lineCount reflects the real wrapping: two
                        // or more lines give 15sp, otherwise 20sp.
                        if (findViewById<TextView>(R.id.tv_title).lineCount>1){
                            findViewById<TextView>(R.id.tv_title).textSize = 15F
                        }else{
                            findViewById<TextView>(R.id.tv_title).textSize = 20F
                        }
                    })
                    // messageCounts is shown as a number followed by a fixed suffix, e.g. 12 gives
                    // "12" plus that suffix.
                    findViewById<TextView>(R.id.tv_count).text = info.messageCounts.toString()+"条讨论"
                    findViewById<TextView>(R.id.tv_read_count).text = info.totalReadCounts.toString()
                    // The read count view is hidden whenever totalReadCounts is null or empty and
                    // shown otherwise.
                    findViewById<TextView>(R.id.tv_read_count).visibility = if (info.totalReadCounts.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
            }
        })
        // Starts the load; its result reaches the header only through the observer registered
        // above.
        viewModle!!.topicInfo(id)
    }
}
