/*
 * Shows a scrolling tab strip whose titles come from tags loaded by the view model, with one
 * IndustryFragment page per tag. initViewAndEvents requests the tags, then observes tagList; each
 * emission replaces mDataList with the tag names, refreshes the tab adapter and rebuilds the pager
 * through initData. The tab adapter reads mDataList only when asked, so tabs appear once data
 * arrives. ViewPagerHelper binds the strip to the pager so swiping and tab selection follow each
 * other.
 */
package com.jaldevex.eobi.message.fragment

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.example.library.BaseVMFragment
import com.example.library.event.EventCenter
import com.jaldevex.eobi.OneBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.message.viewmodle.MessageViewModle
import com.jaldevex.eobi.view.MySimplePagerTitleView
import kotlinx.android.synthetic.main.fragment_industry.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator

class MessageIndustryFragment : BaseVMFragment<MessageViewModle>() {
    /**
     * Tab titles, read by getCount and getTitleView, and replaced as a whole list on every tagList
     * emission.
     */
    var mDataList= ArrayList<String>()
    override fun getModel(): Class<MessageViewModle> {
        return MessageViewModle::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }
    override fun getLayoutId(): Int {
            return R.layout.fragment_industry
    }


    override fun initViewAndEvents() {
        magic_indicator.setBackgroundColor(Color.WHITE)
        //初始化数据
        var commonNavigator= CommonNavigator(mContext)
        viewModle.tagList()
        viewModle.tagList.observe(this, Observer{   tags ->
            mDataList=  tags.orEmpty().map { tag ->
                tag.tagName
            }as ArrayList<String>
            // Makes the navigator ask getCount and getTitleView again, so the tabs match the new
            // mDataList.
            commonNavigator.adapter.notifyDataSetChanged()
            initData(tags.orEmpty())
        })
        //初始化tabs（indicator）
        commonNavigator.setScrollPivotX(0.35f)
        commonNavigator.setAdapter(object: CommonNavigatorAdapter(){
            override fun getCount(): Int {
                return mDataList.size
            }

            // Tab index matches page index because titles and pages are both built from the same
            // tags list in the same order.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                var simplePagerTitleView= MySimplePagerTitleView(context)
                simplePagerTitleView.text=mDataList[index]
                // Normal and selected sizes are equal, so selecting a tab changes only its colour.
                simplePagerTitleView.nomalSize = 14f
                simplePagerTitleView.selectSize = 14f
                simplePagerTitleView.setNormalColor(Color.parseColor("#ff333333"))
                simplePagerTitleView.setSelectedColor(Color.parseColor("#FF410F"))
                simplePagerTitleView.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View?) {
                        viewpager.currentItem=index
                    }
                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                var indicator= WrapPagerIndicator(context)
                // Same red as the selected title colour, with a low alpha so the pill behind the
                // tab stays faint.
                indicator.fillColor=Color.parseColor("#1aFF410F")
                return indicator
            }
        })
        magic_indicator.navigator=commonNavigator
        ViewPagerHelper.bind(magic_indicator,viewpager)
    }

    fun initData(list:List<OneBean>){
        var fragments=ArrayList<Fragment>()
        list.map {
            tag -> fragments.add(IndustryFragment.getInstance(tag.tagId)) }
        // Keeps every page alive off-screen, for example 4 tags give a limit of 3; ViewPager
        // raises values under 1 to its default.
        viewpager.offscreenPageLimit=fragments.size-1
        // Pages belong to this fragment's child manager, and only the visible page is resumed
        // while the others stay started.
        viewpager.adapter=object :FragmentPagerAdapter(childFragmentManager,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

        }
    }

    /**
     * Returning false means no events are received, so onGetEvent has nothing to handle.
     */
    override fun isRegistReceiveEvent(): Boolean {
       return false
    }

    override fun onGetEvent(eventCenter: EventCenter<*>) {
    }
}
