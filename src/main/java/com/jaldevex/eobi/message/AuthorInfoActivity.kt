/*
 * Shows an author's profile page: a collapsing header with avatar, name, VIP badge, intro, fan and
 * follow counts and a follow button, above a two-tab pager of that author's messages.
 * initViewAndEvents reads the "userId" extra, wires click handlers that pass it on to other
 * screens, asks the view model for the author info and fills the header when authorInfo emits. The
 * loaded bean is kept in authorBena so the share and follow handlers can use it. A follow tap goes
 * through viewModle.addFollow, and followResult updates the button and then reloads the author
 * info.
 */
package com.jaldevex.eobi.message

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.example.library.BaseVMActivity
import com.example.library.BaseVMFragment
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.google.android.material.appbar.AppBarLayout
import com.umeng.socialize.bean.SHARE_MEDIA
import com.jaldevex.eobi.AuthorInfoBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.dialog.BottomShareDialog
import com.jaldevex.eobi.me.FollowHistoryActivity
import com.jaldevex.eobi.me.PersonInfoActivity
import com.jaldevex.eobi.message.fragment.AuthorAllMessageFragment
import com.jaldevex.eobi.message.fragment.AuthorHotMessageFragment
import com.jaldevex.eobi.message.viewmodle.AuthorInfoViewModel
import com.jaldevex.eobi.utils.getUserId
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.utils.user_follow
import com.jaldevex.eobi.utils.user_unfollow
import com.jaldevex.eobi.utils.userPhoto
import android.content.Context
import kotlinx.android.synthetic.main.activity_author_info.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class AuthorInfoActivity : BaseVMActivity<AuthorInfoViewModel>() {


    override fun getLayoutId(): Int {
        return R.layout.activity_author_info
    }

    override fun isTransParentStateBar(): Boolean {
        return true
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    /**
     * Holds the last bean emitted by authorInfo; it is null until the first load, and the share
     * and follow handlers return early while it is null.
     */
    var authorBena: AuthorInfoBean? = null

    override fun initViewAndEvents() {
        // The "userId" extra must be present: extras!! throws if the intent carries no extras, and
        // the later userId!! calls throw if the key is missing.
        val userId = intent.extras!!.getString("userId")

        app_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {

                // Title bar stays transparent until the header scrolls past ll
                var offY = Math.abs(verticalOffset)
                // verticalOffset is 0 when the bar is fully expanded and grows negative as it
                // collapses, so offY grows with scrolling; with ll's top at 300px, offY 299 keeps
                // the transparent style and offY 300 switches to a white bar with dark icons and a
                // light-mode status bar.
                if (offY < ll.getTop()) {
                    ll_title.setBackgroundColor(resources.getColor(R.color.transparency))
                    img_back.setImageResource(R.drawable.ic_details_back)
                    iv_share.setImageResource(R.drawable.ic_company_share)
                    StatusBarUtil.transparencyBar(this@AuthorInfoActivity)

                } else {
                    ll_title.setBackgroundColor(resources.getColor(R.color.white))
                    img_back.setImageResource(R.drawable.ic_back)
                    iv_share.setImageResource(R.drawable.ic_company_share_head)
                    StatusBarUtil.setStatusBarColor(this@AuthorInfoActivity, R.color.white)
                    StatusBarUtil.StatusBarLightMode(this@AuthorInfoActivity)
                }
            }
        })

        img_back.setOnClickListener {
            finish()
        }

        iv_share.setOnClickListener {
            var dialog = BottomShareDialog(
                this,
                object : BottomShareDialog.shareListener {
                    // Type 0 shares to a WeChat chat and type 1 to WeChat Moments; any other type
                    // does nothing.
                    override fun share(type: Int) {
                        if (authorBena == null) {
                            return
                        }
                        when (type) {
                            0 -> {
                                viewModle.shareLink(authorBena!!, this@AuthorInfoActivity, SHARE_MEDIA.WEIXIN)
                            }
                            1 -> {
                                viewModle.shareLink(authorBena!!, this@AuthorInfoActivity, SHARE_MEDIA.WEIXIN_CIRCLE)
                            }
                        }
                    }
                })
            dialog.isHidePic = true
            dialog.show()
        }

        // The fans, follow list, user search and profile-details screens each receive the same
        // userId this screen was opened with.
        ll_fans.setOnClickListener {
            goToActivityWithBundle(AuthorFansActivity::class.java, Bundle().apply {
                putString("userId", userId)
            })
        }
        ll_follow.setOnClickListener {
            goToActivityWithBundle(FollowHistoryActivity::class.java, Bundle().apply {
                putString("userId", userId)
            })
        }
        search.setOnClickListener {
            goToActivityWithBundle(UserSearchActivity::class.java, Bundle().apply {
                putString("userId", userId)
            })
        }


        tv_look.setOnClickListener {
            goToActivityWithBundle(PersonInfoActivity::class.java, Bundle().apply {
                putString("userId", userId)
            })
        }
        // The result arrives through the authorInfo observer below; registering it after the
        // request still works, since LiveData hands its latest value to an observer once the
        // activity is started.
        viewModle.getAuthorInfo(userId!!)

        viewModle.authorInfo.observe(this, Observer<AuthorInfoBean> { t ->
            authorBena = t!!
            userPhoto(t.photo, t.userName, rl_head, true, 30)
            tv_name.setText(t.userName)

            // Level 0 hides the badge, level 1 shows the blue one, and any other non-zero level
            // shows the yellow one.
            img_type.visibility = if (t.userLevel == 0) View.GONE else View.VISIBLE
            img_type.setImageResource(
                if (t.userLevel == 1) {
                    R.drawable.ic_vip_blue_18
                } else {
                    R.drawable.ic_vip_yellow_18
                }
            )
            tv_intro.setText(t.intro)
            tv_fans.setText(t.fansCountStr)
            tv_follow.setText(t.followCountStr)
            // The button's selected state and label mirror the bean's followed flag, and the click
            // handler reads that selected state to choose the action.
            tv_add_follow.isSelected = t.followed
            tv_add_follow.setText(if (t.followed) "已关注" else "+关注")
            // Hides the follow button when the logged-in user is viewing their own profile.
            if (com.jaldevex.eobi.utils.getUserId() == t.userId) {
                tv_add_follow.visibility = View.GONE
            } else {
                tv_add_follow.visibility = View.VISIBLE
            }
        })


        tv_add_follow.setOnClickListener {
            if (!isLogin()) {
                goToLoginActivity(this)
                return@setOnClickListener
            }
            // A tap before the author info has loaded does nothing, as the follow state is not
            // known yet.
            if (authorBena == null) {
                return@setOnClickListener
            }
            // The button's current selected state, not the bean, picks the action: selected sends
            // user_unfollow, unselected sends user_follow, both with the author's userId.
            viewModle.addFollow(
                if (tv_add_follow.isSelected) {
                    user_unfollow
                } else {
                    user_follow
                }, authorBena!!.userId
            )
        }
        // true marks the author as followed and false as unfollowed; the info is then reloaded so
        // the fan count and followed flag come back from the view model, and that new emission
        // sets the button again.
        viewModle.followResult.observe(this, Observer<Boolean> {
            if (it) {
                toast("关注成功")
                tv_add_follow.isSelected = true
                tv_add_follow.setText("已关注")
            } else {
                toast("取消成功")
                tv_add_follow.isSelected = false
                tv_add_follow.setText("+关注")
            }

            viewModle.getAuthorInfo(userId!!)
        })

        indicator.setBackgroundColor(Color.parseColor("#ffffff"))
        // The navigator builds one title per entry in titles; tapping a title moves the pager to
        // that index, and ViewPagerHelper.bind keeps the indicator in step with swipes.
        val navigator = CommonNavigator(this)
        navigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                var simplePagerTitleView = SimplePagerTitleView(this@AuthorInfoActivity)
                simplePagerTitleView.setText(titles.get(index))
                simplePagerTitleView.setTextSize(16f)
                simplePagerTitleView.setNormalColor(Color.parseColor("#999999"))
                simplePagerTitleView.setSelectedColor(Color.parseColor("#131313"))
                simplePagerTitleView.setOnClickListener({
                    viewpager.setCurrentItem(index)
                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // Equal width and height of 5dp with a 2.5dp corner radius draw the indicator as a
                // round dot rather than a bar, offset by 1dp through yOffset.
                indicator.lineWidth = UIUtil.dip2px(context, 5.0).toFloat()
                indicator.lineHeight = UIUtil.dip2px(context, 5.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 5.0 / 2).toFloat()
                indicator.yOffset = UIUtil.dip2px(context, 1.0).toFloat()
                indicator.setColors(Color.parseColor("#000000"))

                return indicator
            }
        })
        indicator.setNavigator(navigator)
        ViewPagerHelper.bind(indicator, viewpager)

        // The two fragments are created once and returned by the adapter for their positions;
        // their order must match titles, index 0 being all messages and 1 hot messages.
        var fragments = mutableListOf<Fragment>(
            AuthorAllMessageFragment.getInstance(userId),
            AuthorHotMessageFragment.getInstance(userId)
        )

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed
        // state, while the other page is held at started.
        viewpager.setAdapter(object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments.get(position)
            }
        })
    }

    /**
     * Although declared after initViewAndEvents, this property is set during construction, so the
     * navigator adapter already sees both titles when it first asks for the count.
     */
    val titles = mutableListOf("全部", "热门")

    /**
     * Nothing is reloaded on resume; the author info is only requested on creation and after each
     * follow result.
     */
    override fun requestDataOnResume() {

    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

    override fun isHighLightStateBar(): Boolean {
        return false
    }

    override fun getModel(): Class<AuthorInfoViewModel> {
        return AuthorInfoViewModel::class.java
    }

}
