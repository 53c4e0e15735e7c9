/*
 * Shows a three-page onboarding pager whose pages are inflated on demand and set up by position in
 * bindView. A page-change listener restyles the indicator dots, and only the last page shows a
 * usable start button. Tapping that button stores false under "is_guide", then picks MainActivity
 * or FollowActivity from the login state and the stored "is_follow" flag, and finishes the guide.
 */
package com.jaldevex.eobi.guide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.example.library.BaseActivity
import com.example.library.event.EventCenter
import com.jaldevex.eobi.MainActivity
import com.jaldevex.eobi.R
import com.jaldevex.eobi.follow.FollowActivity
import com.jaldevex.eobi.utils.MMKV
import com.jaldevex.eobi.utils.isLogin
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun initViewAndEvents() {
        pager.adapter = object : PagerAdapter() {
            // Each page's key object is the root view that instantiateItem returns, so comparing
            // the two directly is enough.
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {

                // The root argument is null, so the view is not attached here; addView below
                // attaches it.
                val view = LayoutInflater.from(this@GuideActivity).inflate(R.layout.layout_guide_page, null, false)
                bindView(view, position)
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // The cast holds because instantiateItem returns the inflated View as the page's
                // key object.
                container.removeView(`object` as View)
            }

            override fun getCount(): Int {
                // This count must match the positions 0 to 2 handled in bindView and
                // onPageSelected; a larger count would show pages with only the layout defaults.
                return 3
            }
        }


        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Highlight the indicator dot of the current page; hide the dots on the last page
                when (position) {
                    0 -> {
                        // Visibility is set back to VISIBLE because moving to page 2 sets the row
                        // to GONE.
                        ll_img_indicator.visibility = View.VISIBLE
                        img1.setImageResource(R.drawable.indicator_light)
                        img2.setImageResource(R.drawable.indicator_gray)
                        img3.setImageResource(R.drawable.indicator_gray)

                    }
                    1 -> {
                        ll_img_indicator.visibility = View.VISIBLE
                        img1.setImageResource(R.drawable.indicator_gray)
                        img2.setImageResource(R.drawable.indicator_light)
                        img3.setImageResource(R.drawable.indicator_gray)
                    }
                    2 -> {
                        // The dots are not restyled here; page 0 or 1 sets them again when the
                        // user swipes back.
                        ll_img_indicator.visibility = View.GONE
                    }
                }

            }
        })
    }

    override fun isTransParentStateBar(): Boolean {
        return true
    }

    override fun isHighLightStateBar(): Boolean {
        return false
    }

    override fun requestDataOnResume() {
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }


    // Positions outside 0 to 2 get no images and keep the button as the layout defines it.
    private fun bindView(view: View, position: Int) {

        val tvStart = view.findViewById<Button>(R.id.tv_start)
        val imgGuide = view.findViewById<ImageView>(R.id.img_guide)
        val imgFont = view.findViewById<ImageView>(R.id.img_title)

        when (position) {
            0 -> {
                // INVISIBLE keeps the button's space, so pages 0 and 1 lay out like page 2.
                tvStart.visibility = View.INVISIBLE
                tvStart.isClickable = false
                imgGuide.setImageResource(R.drawable.img_guide1)
                imgFont.setImageResource(R.drawable.guide_font1)
            }
            1 -> {
                tvStart.visibility = View.INVISIBLE
                tvStart.isClickable = false
                imgGuide.setImageResource(R.drawable.img_guide2)
                imgFont.setImageResource(R.drawable.guide_font2)
            }
            2 -> {
                imgGuide.setImageResource(R.drawable.img_guide3)
                tvStart.visibility = View.VISIBLE
                tvStart.isClickable = true
                imgFont.setImageResource(R.drawable.guide_font3)
            }
        }

        // The listener is attached on every page, but it can only fire on page 2, the one page
        // where the button is visible and clickable.
        tvStart.setOnClickListener {
            MMKV.saveBool("is_guide", false)

            val isFollow = MMKV.getBool("is_follow")

            // A logged-in user with "is_follow" true goes to MainActivity, and a logged-in user
            // without it goes to FollowActivity with "from" set to "splash". A user who is not
            // logged in goes to MainActivity.
            if (isLogin()) {
                if (isFollow) {
                    goToActivity(MainActivity::class.java)
                } else {
                    goToActivityWithBundle(FollowActivity::class.java, android.os.Bundle().apply { putString("from", "splash") })
                }
            } else {
                goToActivity(MainActivity::class.java)
            }

            // Finishing keeps the guide off the back stack after navigation.
            finish()
        }
    }

}
