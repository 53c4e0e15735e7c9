/*
 * Shows one company's detail page: it reads comId from the intent extras, asks the view model for
 * the company's details and fills the header, intro, industry tags and contact fields each time
 * companyInfo emits. An app bar offset listener switches the title bar, back icon and status bar
 * between a transparent style and a solid white one. Two share buttons share one handler, and two
 * follow buttons both call addFollow, whose outcome comes back through cancleResult and updates
 * both buttons. A tab indicator is bound to a pager that holds a news fragment and a data
 * fragment, both built from the same comId.
 */
package com.jaldevex.eobi.company

import android.graphics.Color
import android.widget.TextView
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.google.android.material.appbar.AppBarLayout
import com.umeng.socialize.bean.SHARE_MEDIA
import com.jaldevex.eobi.CompanyInfoBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.company.fragment.CompanyDatasFragment
import com.jaldevex.eobi.company.fragment.CompanyNewsFragment
import com.jaldevex.eobi.company.viewmodle.CompanyDetailsViewModle
import com.jaldevex.eobi.dialog.BottomShareDialog
import com.jaldevex.eobi.dialog.MesDialog
import com.jaldevex.eobi.utils.ImageLoad
import com.jaldevex.eobi.utils.YmengClick
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.goToWebActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.toast
import kotlinx.android.synthetic.main.activity_company_details.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class CompanyContainerActivity : BaseVMActivity<CompanyDetailsViewModle>() {

    override fun getModel(): Class<CompanyDetailsViewModle> {
        return CompanyDetailsViewModle::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_company_details
    }

    override fun isHighLightStateBar(): Boolean {
        return false
    }

    override fun isTransParentStateBar(): Boolean {
       return true
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun onGetEvent(eventCenter: EventCenter<*>) {

    }

    override fun requestDataOnResume() {
    }

    /**
     * Tab titles in the same order as the fragments built in initViewAndEvents; the navigator
     * counts these entries while the pager adapter always reports 2, so the two must stay in step.
     */
    private val titles = arrayListOf<String>("文章", "研报")
    /**
     * Holds the latest loaded company; it stays null until companyInfo first emits, and share and
     * follow actions read it.
     */
    private var bean: CompanyInfoBean? = null
    var comId: String? = null
    override fun initViewAndEvents() {
        img_back.setOnClickListener { finish() }
        // A missing key gives "", but with no extras at all comId stays null and the comId!! calls
        // below throw NullPointerException.
        comId = intent.extras?.getString("comId", "")
        // Switch the title bar between transparent and solid as the header scrolls out of view
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            var abs = Math.abs(verticalOffset)
            // verticalOffset is 0 when the bar is fully expanded and grows negative as it
            // collapses; with ll_head.top at 300px, an offset of -120 keeps the transparent style
            // and -350 switches to the solid one. The listener fires on every offset change, so
            // these calls repeat throughout a scroll.
            if (abs < ll_head.top) {
                ll_title.setBackgroundColor(resources.getColor(R.color.transparency))
                ll_title_head.animate().alpha(0f).start()
                ll_hide.visibility = View.GONE
                ll_nomal.visibility = View.VISIBLE
                img_back.setImageResource(R.drawable.ic_details_back)
                StatusBarUtil.transparencyBar(this)
            } else {
                ll_title.setBackgroundColor(resources.getColor(R.color.white))
                ll_title_head.animate().alpha(1f).setDuration(100).start()
                ll_hide.visibility = View.VISIBLE
                ll_nomal.visibility = View.GONE
                tv_company.setTextColor(Color.parseColor("#333333"))
                img_back.setImageResource(R.drawable.ic_back)
                StatusBarUtil.setStatusBarColor(this, R.color.white)
                StatusBarUtil.StatusBarLightMode(this)
            }
        })
        ll_title.setOnClickListener {

        }

        // One listener serves both iv_share and iv_head_share, so either button opens the same
        // dialog.
        var listener = View.OnClickListener {
            var shareDialog = BottomShareDialog(this, object : BottomShareDialog.shareListener {
                override fun share(type: Int) {
                    // Only types 0 and 1 share, to WEIXIN and WEIXIN_CIRCLE; any other type does
                    // nothing, and bean is passed as it is, even if still null.
                    when (type) {
                        0 -> viewModle.shareLink(bean, this@CompanyContainerActivity, SHARE_MEDIA.WEIXIN)
                        1 -> viewModle.shareLink(bean, this@CompanyContainerActivity, SHARE_MEDIA.WEIXIN_CIRCLE)

                    }
                }
            })
            shareDialog.isHidePic = true
            shareDialog.show()
        }
        iv_share.setOnClickListener(listener)
        iv_head_share.setOnClickListener(listener)

        tv_follow.setOnClickListener {
            // bean is set only by the companyInfo observer; before it loads the name is empty.
            YmengClick(this, "company_follow_click", mapOf("company_name" to (bean?.briefName ?: "")))
            addFollow(tv_follow)
        }
        tv_head_follow.setOnClickListener {
            YmengClick(this, "company_follow_click", mapOf("company_name" to (bean?.briefName ?: "")))

            addFollow(tv_head_follow)
        }
        // The emitted value is true after a cancel and false after a follow; tv_head_follow takes
        // that value as its selected state while tv_follow takes the opposite, keeping the same
        // inverted pairing that companyInfo sets up.
        viewModle.cancleResult.observe(this, Observer {
            tv_head_follow.isSelected = it
            if (!it) {
                toast("关注成功")
                tv_follow.text = "已关注"
                tv_head_follow.text = "已关注"
                tv_follow.isSelected = true
            } else {
                toast("取消成功")
                tv_follow.text = "+关注"
                tv_head_follow.text = "+关注"
                tv_follow.isSelected = false
            }
        })
        viewModle.companyInfo.observe(this, Observer {
            bean = it
            tv_company.text = it.briefName
            tv_intro.text = it.detailIntro
            tv_intro.post {
                // Inside post the check runs after layout, so lineCount reflects the rendered
                // text; an intro of 5 lines shows the expand row and is clipped to 3, while one of
                // 2 lines hides it.
                if (tv_intro.lineCount <= 3) {
                    ll_expand.visibility = View.GONE
                } else {
                    ll_expand.visibility = View.VISIBLE
                    tv_intro.maxLines = 3
                }
            }
            tv_code.text = it.briefIntro
            // Only the first tag of each rank from 1 to 3 is shown; if a rank has no tag, its
            // TextView keeps whatever text it already had.
            var industry_one = it.iyiouBiCompanyTagDBOS.filter { it.tagRank == 1 }
            if (industry_one.isNotEmpty())
                tv_industry_one.text = industry_one[0].tagName
            var industry_two = it.iyiouBiCompanyTagDBOS.filter { it.tagRank == 2 }
            if (industry_two.isNotEmpty())
                tv_industry_two.text = industry_two[0].tagName
            var industry_three = it.iyiouBiCompanyTagDBOS.filter { it.tagRank == 3 }
            if (industry_three.isNotEmpty())
                tv_industry_three.text = industry_three[0].tagName
            // Null or empty fields show "-" instead of a blank.
            tv_time.text = if (!it.establishTime.isNullOrEmpty()) it.establishTime else "-"
            tv_email.text = if (!it.email.isNullOrEmpty()) it.email else "-"
            tv_count.text = if (!it.staff.isNullOrEmpty()) it.staff else "-"
            tv_full_name.text = if (!it.fullName.isNullOrEmpty()) it.fullName else "-"
            tv_city.text = if (!it.province.isNullOrEmpty()) it.province else "-"
            tv_com_name.text = it.briefName
            // The logo images load only when logo is non-null; an empty string is still passed to
            // the loaders.
            if (it.logo != null) {
                ImageLoad.loadRoundNoCropImg(
                    it.logo,
                    img_logo,
                    20
                )
                ImageLoad.loadRoundNoCropImg(
                    it.logo,
                    img_logo_head,
                    6
                )
                ImageLoad.loadBlurTransformRound(it.logo, img_bg_logo, 10)
            }
            tv_follow.text = if (it.isFollowed == 1) "已关注" else "+关注"
            tv_head_follow.text = if (it.isFollowed == 1) "已关注" else "+关注"
            // Both follow buttons are reset from isFollowed on each emission, and only the value
            // 1 counts as followed.
            tv_head_follow.isSelected = it.isFollowed != 1
            tv_follow.isSelected = it.isFollowed == 1
            tv_see_homepage.visibility = if (it.webSite.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The listener is replaced on each emission and captures that emission's webSite, so a
            // click opens the newest address.
            tv_see_homepage.setOnClickListener { _ -> goToWebActivity(mContext, "企业官网", it.webSite) }
            // The page-view event is logged again every time companyInfo emits, not once per
            // screen.
            YmengClick(this, "detail_page_view", mapOf("company_name" to it.briefName))
        })
        // The request comes after both observers are registered.
        viewModle.queryCompanyDetails(comId!!)
        ll_expand.setOnClickListener {
            // maxLines serves as the expanded flag: 3 means collapsed and Int.MAX_VALUE means
            // expanded. The row is only visible when the intro has more than 3 lines, so short
            // intros never reach this toggle.
            if (tv_intro.maxLines == 3) {
                tv_intro.maxLines = Int.MAX_VALUE
                tv_expand.text = "收起"
                iv_expand_arrow.rotation = 270f
            } else {
                tv_intro.maxLines = 3
                tv_expand.text = "展开"
                iv_expand_arrow.rotation = 90f
            }
        }
        // This replaces the identical back listener set at the top of the method; the behavior
        // stays the same.
        img_back.setOnClickListener { finish() }
        indicator.setBackgroundColor(Color.parseColor("#ffffff"))
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }


            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(this@CompanyContainerActivity)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.textSize = 16f
                simplePagerTitleView.normalColor = Color.parseColor("#999999")
                simplePagerTitleView.selectedColor = Color.parseColor("#131313")
                // Tapping a title moves the pager, and ViewPagerHelper.bind below feeds pager
                // scrolls back into the indicator, so both stay in sync.
                simplePagerTitleView.setOnClickListener { pager.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at lineWidth, so a 5dp by 5dp line with a 2.5dp
                // corner radius appears as a round dot under the selected title.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = UIUtil.dip2px(context, 5.0).toFloat()
                indicator.lineHeight = UIUtil.dip2px(context, 5.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.5).toFloat()
                indicator.yOffset = UIUtil.dip2px(context, 1.0).toFloat()
                indicator.setColors(Color.parseColor("#000000"))
                return indicator
            }
        }
        indicator.navigator = commonNavigator
        ViewPagerHelper.bind(indicator, pager)

        val fragments = mutableListOf<Fragment>()
        fragments.add(CompanyNewsFragment.getInstance(comId!!))
        fragments.add(CompanyDatasFragment.getInstance(comId!!))
        // Both fragments are created up front and returned by position; with
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed state.
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return 2
            }
        }
    }

    /**
     * Anyone not logged in is sent to login and nothing else happens. While bean is null the tap
     * is ignored. The current button text picks the action: "+关注" calls cancleFollow with 1 at
     * once, and any other text asks for confirmation first, then calls it with 0. In both cases
     * the button text updates only when cancleResult emits.
     */
    private fun addFollow(tv: TextView) {
        if (!isLogin()) {
            goToLoginActivity(this)
            return
        }
        if (bean != null) {
            if (tv.text == "+关注") {
                viewModle.cancleFollow(bean!!.comId, 1)
            } else {
                val mesDialog = MesDialog(this, object : MesDialog.clickListener {
                    override fun clickSure() {
                        viewModle.cancleFollow(bean!!.comId, 0)
                    }
                })
                mesDialog.setTitle("确定不再关注？")
                mesDialog.show()

            }
        }
    }
}
