/*
 * Shows a paged, pull-to-refresh list of saved entries, either the modification list or the draft
 * list depending on the "type" extra. initViewAndEvents wires the adapter, row click handlers,
 * view-model observers and refresh listeners, and onResume starts a refresh that loads page 1.
 * Paging and deletion requests go through the view model, and their LiveData results come back to
 * observers that update the adapter. The fields page, isLoadMore and deletePos are set when a
 * request is made and read when its result arrives, so each response is handled using their values
 * at that moment.
 */
package com.jaldevex.eobi.me

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.R
import com.jaldevex.eobi.dialog.MesDialog
import com.jaldevex.eobi.me.adapter.DraftAdapter
import com.jaldevex.eobi.me.viewmodle.MyDraftViewModle
import com.jaldevex.eobi.publish.PublishRichEditorActivity
import com.jaldevex.eobi.publish.PublishTalkingRichEditorActivity

import kotlinx.android.synthetic.main.activity_mydraft.*

class MyDraftActivity : BaseVMActivity<MyDraftViewModle>() {
    override fun getLayoutId(): Int = R.layout.activity_mydraft
    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        // The extra is required: a missing bundle or "type" key throws here. "0" selects the
        // modification list and delete calls, and any other value selects the draft ones.
        type = intent.extras!!.getString("type")!!
        tv_title.text = if (type == "0") "改稿箱" else "草稿箱"
        draftAdapter = DraftAdapter()
        recycleview.adapter = draftAdapter
        recycleview.layoutManager = LinearLayoutManager(this@MyDraftActivity)
        draftAdapter.addChildClickViewIds(R.id.iv_img, R.id.tv_delete, R.id.tv_publish)
        // The image tap and the publish button do the same thing: open an editor with the row's
        // bean under "draftBean". Row type "1" opens the talking editor, and any other type opens
        // the rich editor.
        draftAdapter.setOnItemChildClickListener() { _, view, position ->
            when (view.id) {
                R.id.iv_img -> {
                    when (draftAdapter.data[position].type) {
                        "1" -> goToActivityWithBundle(
                            PublishTalkingRichEditorActivity::class.java,
                            Bundle().apply {
                                putSerializable("draftBean", draftAdapter.data[position])
                            })
                        else -> goToActivityWithBundle(
                            PublishRichEditorActivity::class.java,
                            Bundle().apply {
                                putSerializable("draftBean", draftAdapter.data[position])
                            })
                    }

                }
                R.id.tv_delete -> {
                    MesDialog(this@MyDraftActivity, object : MesDialog.clickListener {
                        override fun clickSure() {
                            // The position is saved before the request because the deleteResult
                            // observer has no other way to know which row to remove.
                            deletePos = position
                            if (type == "0")
                                viewModle.deleteModifyMes(draftAdapter.data[position].messageId)
                            else
                                viewModle.deleteDraft(draftAdapter.data[position].messageId)
                        }
                    }).setTitle("删除草稿").setContent("删除后无法恢复").show()
                }
                R.id.tv_publish -> {
                    when (draftAdapter.data[position].type) {
                        "1" -> goToActivityWithBundle(
                            PublishTalkingRichEditorActivity::class.java,
                            Bundle().apply {
                                putSerializable("draftBean", draftAdapter.data[position])
                            })
                        else -> goToActivityWithBundle(
                            PublishRichEditorActivity::class.java,
                            Bundle().apply {
                                putSerializable("draftBean", draftAdapter.data[position])
                            })
                    }

                }
            }
        }
        // A row is removed only when the result is exactly true, and the list is hidden once the
        // last row is gone.
        viewModle.deleteResult.observe(this@MyDraftActivity, Observer {
            if (it == true) {
            draftAdapter.removeAt(deletePos)
            if (draftAdapter.data.isNullOrEmpty()) {
                recycleview.visibility = View.GONE
            }
            }
        })
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {

                // Load-more increments page before asking. For example, after page 1 has loaded,
                // the next request asks for page 2.
                isLoadMore = true
                page++
                if (type == "0") {
                    viewModle.modifyList(page)
                } else {
                    viewModle.draftList(page)
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting isLoadMore makes the list observer replace the data instead of
                // appending it.
                isLoadMore = false
                page = 1
                if (type == "0") {
                    viewModle.modifyList(page)
                } else {
                    viewModle.draftList(page)
                }
            }
        })
        viewModle.draftList.observe(this@MyDraftActivity, Observer {

            // An empty or null page means different things depending on the request. During
            // load-more it ends paging with the no-more-data state, and during a refresh it hides
            // the list.
            if (it.isNullOrEmpty()) {
                if (isLoadMore) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    recycleview.visibility = View.GONE
                    refreshLayout.finishRefresh()
                }
            } else {
                recycleview.visibility = View.VISIBLE
                if (isLoadMore) {
                    draftAdapter.addData(it)
                    refreshLayout.finishLoadMore()
                } else {
                    // A refresh replaces all rows and scrolls back to the top, so the view does
                    // not keep the old scroll offset.
                    draftAdapter.setList(it)
                    recycleview.scrollToPosition(0)
                    refreshLayout.finishRefresh()
                }
            }

        })
        // Load-more fires by itself when the list is scrolled to its end, without a pull.
        refreshLayout.setEnableAutoLoadMore(true)
        img_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

    }

    override fun isRegistReceiveEvent(): Boolean = false

    override fun requestDataOnResume() {

    }

    override fun getModelFactory(): ViewModelProvider.Factory? = null
    override fun onResume() {
        super.onResume()
        // Refreshing on every resume reloads page 1, so changes made in the editor screens show up
        // on return.
        refreshLayout.autoRefresh()
    }

    override fun getModel(): Class<MyDraftViewModle> = MyDraftViewModle::class.java
    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

    override fun isHighLightStateBar(): Boolean = true
    override fun isTransParentStateBar(): Boolean = false
    // Row index of the pending delete, read by the deleteResult observer.
    private var deletePos = 0
    lateinit var draftAdapter: DraftAdapter
    // Last requested page number. It is reset to 1 on refresh and incremented on load-more.
    private var page = 1
    // Tells the list observer whether to append rows or replace them.
    private var isLoadMore: Boolean = false
    private var type = ""

}
