/*
 * Shows a searchable, paged list of topics and returns the tapped topic to the calling screen as
 * an activity result. Search edits, pull-to-refresh and load-more all send page and search to the
 * view model's topicList call. A single observer of its topics live data then uses isLoadMore to
 * decide whether the reply replaces the list, extends it or ends paging. The page, search and
 * isLoadMore fields are shared by these callbacks and must be set before each request so the
 * observer handles the reply in the matching mode. Tapping a details button opens the topic's
 * details instead of choosing it.
 */
package com.jaldevex.eobi.publish

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.R
import com.jaldevex.eobi.dialog.PkDialog
import com.jaldevex.eobi.publish.adapter.TopicAdapter
import com.jaldevex.eobi.publish.viewmodle.TopicViewModel
import com.jaldevex.eobi.utils.goToTopicDetails
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.view.ClearEditText

class ChooseTopicActivity :BaseVMActivity<TopicViewModel>() {
    /**
     * Filled from the "topicId" extra; when it is non-empty, every attempt to choose a topic is
     * refused.
     */
    private var topicId=""
    lateinit var topicAdapter: TopicAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_add_topic
    }
    private var isLoadMore = false
    private var page = 1
    private var search = ""
    override fun isHighLightStateBar() = true

    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        // The !! throws if the caller put no "topicId" extra, so callers must always pass one,
        // even an empty string.
        topicId = intent.getStringExtra("topicId")!!
        var recycleview = findViewById<RecyclerView>(R.id.recycleview)
        topicAdapter = TopicAdapter()
        recycleview.adapter = topicAdapter
        recycleview.layoutManager =LinearLayoutManager(this)
        findViewById<ClearEditText>(R.id.edt_search).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Each edit restarts at page 1 with the new text and clears the no-more-data footer so
            // load-more works again for the new query.
            override fun afterTextChanged(s: Editable) {
                search = s.toString()
                page=1
                isLoadMore=false
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
                viewModle.topicList(page,search)
            }

        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // isLoadMore is set before the request so the observer appends the reply instead
                // of replacing the list.
                page+=1
                isLoadMore=true
                viewModle.topicList(page,search)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page=1
                isLoadMore=false
                viewModle.topicList(page,search)
            }

        })

        viewModle.topics.observe(this, Observer {
            // An empty or null reply during load-more marks the end of the data and resets paging
            // to page 1. During a refresh it hides the list instead.
            if (it.isNullOrEmpty()){
                if (isLoadMore){
                    page=1
                    isLoadMore=false
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }else{
                    findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

                }

            }else{
                findViewById<RecyclerView>(R.id.recycleview).visibility = View.VISIBLE
                // addData appends and setList replaces, so page 3's topics go after those of pages
                // 1 and 2, while a refresh or new search starts the list over.
                if (isLoadMore){
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    topicAdapter.addData(it)
                }else{
                    topicAdapter.setList(it)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            }
        })
        // autoRefresh triggers onRefresh, which makes the first request with page 1 and an empty
        // search. The listeners and observer are registered above so that this reply is handled.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        topicAdapter?.addChildClickViewIds(R.id.tv_details)
        topicAdapter?.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, position ->
            val topicListBean = topicAdapter.data!!.get(position)
            // Type "1" opens details with an empty mode. Any other type opens them in "pk" mode.
            if (topicListBean.type == "1") {
                goToTopicDetails(this@ChooseTopicActivity, topicListBean!!.topicId, "")
            } else {
                goToTopicDetails(this@ChooseTopicActivity, topicListBean!!.topicId, "pk")
            }
        })
        topicAdapter.setOnItemClickListener { adapter, view, position ->
            // A topic passed in by the caller means one is already chosen
            if (!topicId.isNullOrEmpty()){
                toast("最多选择一个话题")
                return@setOnItemClickListener
            }
            val topicListBean = topicAdapter.data!!.get(position)
            // The type check comes first, so a type "1" topic is returned at once even if its
            // feedback is "-2". Only other topics with feedback "-2" go through PkDialog.
            when {
                topicListBean.type == "1" -> {
                    val intent = Intent()
                    intent.putExtra("bean", topicAdapter.data!!.get(position))
                    // The caller reads the chosen item from the "bean" extra.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                topicListBean.feedback == "-2" -> {
                    val pkDialog = PkDialog(this@ChooseTopicActivity, topicListBean)
                    // The result is set and the screen finishes only when the dialog runs fuc;
                    // otherwise this screen stays open with nothing returned.
                    pkDialog.fuc = {
                        val intent = Intent()
                        intent.putExtra("bean", topicAdapter.data!!.get(position))
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                    pkDialog.show()
                }
                else -> {
                    val intent = Intent()
                    intent.putExtra("bean", topicAdapter.data!!.get(position))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Finishing without setResult leaves the caller with the default canceled result.
                finish()
            }

        })
    }

    override fun getModel(): Class<TopicViewModel> {
        return TopicViewModel::class.java
    }

    override fun onGetEvent(eventType: EventCenter<*>?) {
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun requestDataOnResume() {
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }
}
