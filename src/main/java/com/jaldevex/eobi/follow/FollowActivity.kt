/*
 * Lets the user pick companies to follow from a three-column grid and then submits that choice.
 * The activity reads an optional "from" extra and asks the view model for the company list. It
 * fills the adapter whenever the companylist LiveData emits. Tapping a cell's follow label toggles
 * that entry's isSelect flag and its comId in selectList, and the confirm button is enabled only
 * while at least three ids are selected. Submitting posts selectList through the view model, and a
 * true addResult stores the is_follow flag and closes the screen, opening MainActivity first when
 * launched from "splash".
 */
package com.jaldevex.eobi.follow

import android.widget.Button
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.jaldevex.eobi.EnterpriseBean
import com.jaldevex.eobi.MainActivity
import com.jaldevex.eobi.R
import com.jaldevex.eobi.follow.adapter.FirstFollowAdapter
import com.jaldevex.eobi.follow.viewmodle.FollowViewmodle
import com.jaldevex.eobi.utils.MMKV

class FollowActivity : BaseVMActivity<FollowViewmodle>() {
    /**
     * Set only from the launching intent's "from" extra; it stays null when absent, which leads to
     * the plain finish path after a successful submit.
     */
    private var from: String? = null
    /**
     * Holds the comId of each selected entry and is kept in step with each bean's isSelect by the
     * child-click handler below.
     */
    private var selectList: MutableList<String> = mutableListOf()
    lateinit var followAdapter: FirstFollowAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_follow
    }

    override fun getModel(): Class<FollowViewmodle> {
        return FollowViewmodle::class.java
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null;
    }

    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.ff10)
        if (intent.extras != null) {
            val extras = intent.extras
            from = extras?.getString("from")
        }

        val recycleview = findViewById<RecyclerView>(R.id.recycleview)
        followAdapter = FirstFollowAdapter()
        recycleview.adapter = followAdapter
        recycleview.layoutManager = GridLayoutManager(this, 3)
        // Registers tv_follow so that only taps on that label reach the child-click listener.
        followAdapter.addChildClickViewIds(R.id.tv_follow)
        followAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val followBean = followAdapter.data.get(position)
                // Example: a first tap sets isSelect true and adds the comId, and a second tap
                // clears the flag and removes the id again.
                followBean.isSelect = !followBean.isSelect
                if (followBean.isSelect) {
                    selectList.add(followBean.comId)
                } else {
                    selectList.remove(followBean.comId)
                }
                // Rebinds only this cell, so convert redraws its label text and selected state.
                followAdapter.notifyItemChanged(position)
                val bt_sure = findViewById<Button>(R.id.bt_sure)
                // Example: with two entries selected the button stays disabled, a third selection
                // enables it, and deselecting one disables it again.
                bt_sure.isEnabled = selectList.size >= 3
            }
        })

        // The request starts before the observer is attached, but LiveData still delivers the
        // latest posted value once this observer becomes active.
        viewModle.getCompanyList()
        viewModle.companylist.observe(this, object : Observer<List<EnterpriseBean>> {
            override fun onChanged(t: List<EnterpriseBean>?) {
                followAdapter.setList(t)
            }
        })


        val bt_sure = findViewById<Button>(R.id.bt_sure)
        bt_sure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Sends the ids currently held in selectList; the result arrives later through
                // addResult.
                viewModle.addFollow(selectList)
            }
        })

        viewModle.addResult.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // Only a true result acts, so a failure, which posts false, leaves the user here
                // to try again.
                if (t == true) {
                    MMKV.saveBool("is_follow", true)
                    // With from equal to "splash", MainActivity is opened before this screen
                    // finishes; any other or missing value only finishes.
                    if (from == "splash") {
                        goToActivity(MainActivity::class.java)
                        finish()
                    } else {
                        finish()
                    }
                }
            }
        })
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun requestDataOnResume() {
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }
}
