/*
 * Shows a company's logo, full name and detailed introduction, taken from the CompanyInfoBean
 * passed in the "bean" extra, and the back button closes the screen.
 */
package com.jaldevex.eobi.company

import com.example.library.BaseActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.jaldevex.eobi.CompanyInfoBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.ImageLoad
import kotlinx.android.synthetic.main.activity_company_intro.*

class CompanyIntroActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_company_intro
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun requestDataOnResume() {
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }

    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        // The caller must put a CompanyInfoBean under "bean"; if that extra is missing or of
        // another type, the cast throws and the screen cannot open.
        val bean = intent.extras?.getSerializable("bean") as CompanyInfoBean
        // ImageLoad fetches the logo from its URL into img_logo, while both text fields are filled
        // straight from the bean.
        ImageLoad.loadUrl(bean.logo, img_logo)
        tv_full_name.text = bean.fullName
        tv_intro.text = bean.detailIntro
        img_back.setOnClickListener {
            finish()
        }
    }
}
