/*
 * Lists the user's messages in a RecyclerView and reloads them every time the screen resumes.
 * onResume calls viewModle.mesIndexList(), whose result reaches the indexList observer, which
 * either hides the list or fills mesAdapter. Tapping any item opens UserMesDetailsActivity.
 */
package com.jaldevex.eobi.me

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.jaldevex.eobi.R
import com.jaldevex.eobi.me.adapter.UserMesAdapter
import com.jaldevex.eobi.me.viewmodle.UserMesViewModle

class UserMesActivity : BaseVMActivity<UserMesViewModle>() {
    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getModel(): Class<UserMesViewModle> = UserMesViewModle::class.java

    override fun initViewAndEvents() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        // This observer uses mesAdapter, which is only assigned further down. LiveData delivers
        // values only once the lifecycle is at least started, so the adapter must be set before
        // then.
        viewModle.indexList.observe(this, Observer {
            // On a null or empty result the list is only hidden: setList is skipped, so the
            // adapter keeps its previous items behind the hidden view.
            if(it.isNullOrEmpty()){
                findViewById<RecyclerView>(R.id.recycleview).visibility= View.GONE
            }else{
                findViewById<RecyclerView>(R.id.recycleview).visibility= View.VISIBLE
                mesAdapter.setList(it)
            }
        })

        findViewById<RecyclerView>(R.id.recycleview).apply {
            mesAdapter = UserMesAdapter()
            adapter = mesAdapter
            layoutManager = LinearLayoutManager(this@UserMesActivity)
            mesAdapter.setOnItemClickListener { adapter, view, position ->
                goToActivity(UserMesDetailsActivity::class.java)
            }
        }

        findViewById<ImageView>(R.id.ic_empty).setImageResource(R.drawable.ic_empty_mes)
        findViewById<TextView>(R.id.tv_empty).setText("暂无消息")
    }

    /**
     * Reloads on each resume, for example after returning from a detail screen, instead of using
     * the base class's empty requestDataOnResume.
     */
    override fun onResume() {
        super.onResume()
        viewModle.mesIndexList()
    }

    override fun isRegistReceiveEvent(): Boolean = false

    override fun requestDataOnResume() {
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }

    override fun isHighLightStateBar(): Boolean =true

    override fun isTransParentStateBar(): Boolean =false

    override fun getLayoutId(): Int = R.layout.activity_user_mes

    /**
     * Must be assigned before the first indexList value arrives, otherwise the observer throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mesAdapter:UserMesAdapter

}
