/*
 * Hosts the app's four bottom tabs and switches one shared container between a fragment for each.
 * Fragments are looked up by tag after recreation or created in init. Each tab's click handler
 * updates the selected state of its icon, label and container, then calls hideFragment on all four
 * fragments and addFragment on the chosen one. Events from EventCenter toggle the red dot image or
 * click a tab on the user's behalf. isLoginMe links a Me tap made while logged out to the events
 * that follow the login screen.
 */
package com.jaldevex.eobi

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.library.BaseActivity
import com.example.library.event.EventCenter
import com.jaldevex.eobi.company.fragment.CompanyListFragment
import com.jaldevex.eobi.data.fragment.DataFragment
import com.jaldevex.eobi.dialog.PrivacyMesDialog
import com.jaldevex.eobi.me.MeFragment
import com.jaldevex.eobi.message.fragment.HomeMesFragment
import com.jaldevex.eobi.push.push_point_code
import com.jaldevex.eobi.utils.MMKV
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.utils.YmengClick
import kotlinx.android.synthetic.main.activity_main.*

const val show_point= 0x66

class MainActivity : BaseActivity() {
    override fun isRegistReceiveEvent(): Boolean {
        return true;
    }
    override fun onGetEvent(eventCenter: EventCenter<*>) {
        when(eventCenter.code){
            101->{
                // The data is compared by equality with this exact string; any other value,
                // including null, shows the dot instead.
                if(eventCenter.data=="隐藏红点"){
                    img_point.setVisibility(View.GONE)
                }else{
                    img_point.setVisibility(View.VISIBLE)
                }
            }
            show_point->{
                img_point.setVisibility(View.VISIBLE)
            }
            1001->{
                // Acts only when a Me tap was deferred for login. performClick runs rl_me's
                // handler, which checks isLogin again, and then the flag is cleared.
                if(isLoginMe){
                    rl_me.performClick()
                    isLoginMe=false
                }
            }
            push_point_code->{
                img_point.setVisibility(View.VISIBLE)
            }
            1007->{
                // Skipped while a Me tap is still waiting on login, so the pending switch to Me is
                // not replaced by the home tab.
                if(!isLoginMe){
                    ll_home.performClick()
                }
            }
        }
    }

    override fun initViewAndEvents() {

    }

    override fun isTransParentStateBar(): Boolean {
        return true
    }

    override fun requestDataOnResume() {

    }
    override fun getLayoutId(): Int=R.layout.activity_main
    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the FragmentManager has already restored the fragments, so they are
        // found by the same tags later passed to addFragment. This lets init reuse them instead of
        // building new instances beside the restored ones.
        if (savedInstanceState != null) {
            messageFragment = supportFragmentManager.findFragmentByTag("home")
            companyFragment = supportFragmentManager.findFragmentByTag("company")
            meFragment=supportFragmentManager.findFragmentByTag("me")
            dataFragment=supportFragmentManager.findFragmentByTag("data")
        }
        init()
    }

    private fun init() {
        // Each fragment is created only if the tag lookup found nothing or there was no saved
        // state.
        if (messageFragment == null) {
            messageFragment = HomeMesFragment()
        }
        if (companyFragment == null) {
            companyFragment = CompanyListFragment();
        }
        if (meFragment==null){
            meFragment=MeFragment()
        }
        if(dataFragment==null){
            dataFragment=DataFragment()
        }
        // Defaults to true, so the privacy dialog appears on first launch. Only agree stores
        // false; choosing exit leaves it true, so the dialog shows again on the next launch.
        var isFirst = MMKV.getBool("isFirst",true)
        if (isFirst) {
            PrivacyMesDialog(this@MainActivity,object : PrivacyMesDialog.onNextListener{
                override fun exit() {
                    toast("即将为你退出应用")
                    finish()
                }

                override fun agree() {
                    MMKV.saveBool("isFirst",false)
                }
            }).show()
        }
        ll_home.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Tapping the tab that is already selected does nothing. initStatus relies on this
                // guard by clearing ll_home's selection before clicking it.
                if (!ll_home.isSelected){
                    YmengClick(this@MainActivity,"main_menu_click", mapOf("page_name" to "home"))
                    isLoginMe=false
                    img_home.setSelected(true)
                    tv_home.setSelected(true)
                    img_company.setSelected(false)
                    tv_company.setSelected(false)
                    img_data.setSelected(false)
                    tv_data.setSelected(false)
                    img_me.setSelected(false)
                    tv_me.setSelected(false)
                    ll_home.setSelected(true)
                    rl_me.setSelected(false)
                    ll_company.setSelected(false)
                    ll_data.setSelected(false)
                    // All four fragments go to hideFragment, including the one about to be shown,
                    // before addFragment shows the target under its tag.
                    hideFragment(messageFragment,companyFragment,dataFragment,meFragment    )
                    addFragment(R.id.framelayout, messageFragment!!,"home")
                }
            }
        })
        ll_company.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (!ll_company.isSelected){
                    YmengClick(this@MainActivity,"main_menu_click", mapOf("page_name" to "company"))
                    isLoginMe=false
                    img_home.setSelected(false)
                    tv_home.setSelected(false)
                    img_company.setSelected(true)
                    tv_company.setSelected(true)
                    img_me.setSelected(false)
                    tv_me.setSelected(false)
                    img_data.setSelected(false)
                    tv_data.setSelected(false)
                    ll_home.setSelected(false)
                    rl_me.setSelected(false)
                    ll_company.setSelected(true)
                    ll_data.setSelected(false)
                    hideFragment(messageFragment,companyFragment,dataFragment,meFragment    )
                    addFragment(R.id.framelayout, companyFragment!!,"company")
                }
            }
        })
        ll_data.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Unlike the other tab handlers, this one sends no YmengClick event before
                // switching.
                if (!ll_data.isSelected){
                    isLoginMe=false
                    img_home.setSelected(false)
                    tv_home.setSelected(false)
                    img_company.setSelected(false)
                    tv_company.setSelected(false)
                    img_data.setSelected(true)
                    tv_data.setSelected(true)
                    img_me.setSelected(false)
                    tv_me.setSelected(false)
                    ll_home.setSelected(false)
                    rl_me.setSelected(false)
                    ll_company.setSelected(false)
                    ll_data.setSelected(true)
                    hideFragment(messageFragment,companyFragment,dataFragment,meFragment)
                    addFragment(R.id.framelayout, dataFragment!!,"data")
                }
            }
        })
        rl_me.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Login is checked on every tap. When logged out, the tab selection and fragment
                // stay unchanged and only the login screen opens.
                if (isLogin()){
                    if (!rl_me.isSelected){
                        YmengClick(this@MainActivity,"main_menu_click", mapOf("page_name" to "my_page"))
                        isLoginMe=false
                        img_home.setSelected(false)
                        tv_home.setSelected(false)
                        img_company.setSelected(false)
                        tv_company.setSelected(false)
                        img_me.setSelected(true)
                        tv_me.setSelected(true)
                        img_data.setSelected(false)
                        tv_data.setSelected(false)
                        ll_home.setSelected(false)
                        rl_me.setSelected(true)
                        ll_company.setSelected(false)
                        ll_data.setSelected(false)
                        hideFragment(messageFragment,companyFragment,dataFragment,meFragment    )
                        addFragment(R.id.framelayout, meFragment!!,"me")
                    }
                }else{
                    // Records the deferred tap so event 1001 can finish the switch to Me after
                    // login.
                    isLoginMe=true
                    goToLoginActivity(this@MainActivity)
                }

            }
        })
        initStatus()

    }
    private fun initStatus() {
        // The data tab's selection is not reset here; it starts in whatever state the layout gives
        // it.
        img_home.setSelected(true)
        tv_home.setSelected(true)
        img_company.setSelected(false)
        tv_company.setSelected(false)
        img_me.setSelected(false)
        tv_me.setSelected(false)
        // Cleared so the performClick below gets past the isSelected guard and actually shows the
        // home fragment.
        ll_home.setSelected(false)
        ll_home.performClick()
    }
    private var lastTime: Long = 0
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // A press records its time and shows a toast unless it comes within 2000 ms of the
        // recorded one. For example, a press at 10000 ms records the time; a press at 11500 ms
        // (1500 ms apart) exits; a press at 12500 ms (2500 ms apart) would show the toast again.
        // Since lastTime starts at 0, the first press always shows the toast.
        if ((currentTime - lastTime) > 2000) {

                  toast("再按一次退出应用");
            lastTime = currentTime;
        } else {
            super.onBackPressed();
        }
    }
    /**
     * True only between a logged-out Me tap and the next tab click or 1001 event. Every tab
     * handler that runs resets it to false.
     */
    private var isLoginMe:Boolean=false
    /**
     * Each holds the single instance shown and hidden on tab switches; all four are non-null once
     * init has run.
     */
    var messageFragment: Fragment? = null
    var companyFragment: Fragment? = null
    var dataFragment: Fragment? = null
    private var meFragment: Fragment?=null
}
