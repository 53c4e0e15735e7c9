/*
 * Lets the user pick a company from a paged history list or from paged search results, and returns
 * the picked CompanyBean to the caller as the "bean" extra with RESULT_OK. What is typed in the
 * search box decides which list is shown, and the visibility of ll_history then decides whether
 * pull-to-refresh and load-more ask the view model for history pages or search pages. Both lists
 * share page, isLoadMore and the one refresh layout, so every request sets isLoadMore before it is
 * sent, and the observers read it to choose between replacing and appending rows. A history delete
 * stores the clicked row in deletePosition, and the deleteResult observer removes that row once
 * the view model answers "0".
 */
package com.jaldevex.eobi.company

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.CompanyBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.company.adapter.CompanyChooseAdapter
import com.jaldevex.eobi.company.viewmodle.CompanyChooseViewModle
import com.jaldevex.eobi.dialog.MesDialog
import kotlinx.android.synthetic.main.activity_company_choose.*
import java.util.ArrayList

class CompanyChooseActivity : BaseVMActivity<CompanyChooseViewModle>() {

    /**
     * searchAdapter backs recycleview_search with search results, while chooseAdapter backs
     * recycleview with history rows and their delete icons.
     */
    lateinit var searchAdapter: CompanyChooseAdapter
    lateinit var chooseAdapter: CompanyChooseAdapter
    /**
     * Pages are counted from 1, and the one counter serves whichever list is showing: it is reset
     * to 1 on each new query or refresh and grows only on load-more.
     */
    private var page = 1
    private var search = ""
    /**
     * True only while a load-more request is pending, so the observers append its page instead of
     * replacing the list.
     */
    private var isLoadMore = false
    private var historyList: List<CompanyBean> = ArrayList()
    /**
     * Holds the tapped history row from the delete click until deleteResult arrives; a second
     * delete click before then overwrites it.
     */
    private var deletePosition = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_company_choose
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }


    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.ff0d)
        recycleview.adapter = CompanyChooseAdapter().also {
            chooseAdapter = it
        }
        recycleview.layoutManager = LinearLayoutManager(this@CompanyChooseActivity)
        recycleview_search.adapter = CompanyChooseAdapter().also {
            searchAdapter = it
        }
        recycleview_search.layoutManager = LinearLayoutManager(this@CompanyChooseActivity)
        edt_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Each edit restarts paging at page 1: an empty box goes back to history with delete
            // icons shown, and any other text clears the old results before asking for the first
            // page of matches.
            override fun afterTextChanged(s: Editable?) {
                search = s.toString()
                if (search.isEmpty()) {
                    page = 1
                    isLoadMore = false
                    ll_history.visibility = View.VISIBLE
                    chooseAdapter.isShowDelete = true
                    recycleview_search.visibility = View.GONE
                    recycleview.visibility = View.VISIBLE
                    // Without this, a list that earlier reached its last page would keep load-more
                    // disabled for the new query.
                    refreshLayout.resetNoMoreData()
                    viewModle.getHistory(page)
                } else {
                    page = 1
                    isLoadMore = false
                    ll_history.visibility = View.GONE
                    recycleview_search.visibility = View.VISIBLE
                    recycleview.visibility = View.GONE
                    searchAdapter.isShowDelete = false
                    refreshLayout.resetNoMoreData()
                    searchAdapter.setList(ArrayList())
                    viewModle.getCompanys(page,search)
                }
            }

        })
        img_back.setOnClickListener {
            finish()
        }
        // The source is picked from ll_history visibility, which only the text watcher changes, so
        // paging always follows the list on screen.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isLoadMore = false
                page = 1
                if (ll_history.visibility != View.VISIBLE) {
                    viewModle.getCompanys(page, search)
                }else{
                    viewModle.getHistory(page)
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isLoadMore = true
                // For example, after typing, page is 1, so the first load-more asks for page 2 and
                // the next for page 3.
                page++
                if (ll_history.visibility != View.VISIBLE) {
                    viewModle.getCompanys(page, search)
                }else{
                    viewModle.getHistory(page)
                }
            }
        })
        // A null or empty load-more page marks the end of the data; a null or empty first page
        // hides the search list. Otherwise the page replaces the rows or is appended to them.
        viewModle.companyBeans.observe(this, Observer {
            if (it == null || it.isEmpty()) {
                if (isLoadMore) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    recycleview_search.visibility = View.GONE
                    refreshLayout.finishRefresh()
                }
            } else {
                recycleview_search.visibility = View.VISIBLE
                if (isLoadMore) {
                    searchAdapter.addData(it)
                    refreshLayout.finishLoadMore()
                } else {
                    searchAdapter.setList(it)
                    refreshLayout.finishRefresh()
                }
            }
        })
        // Same rules as the search observer, applied to the history list and chooseAdapter.
        viewModle.historyCompanyBeans.observe(this, Observer<List<CompanyBean>> {
            if (it == null || it.isEmpty()) {
                if (isLoadMore) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    recycleview.visibility = View.GONE
                    refreshLayout.finishRefresh()
                }
            } else {
                recycleview.visibility = View.VISIBLE
                if (isLoadMore) {
                    chooseAdapter.addData(it)
                    refreshLayout.finishLoadMore()

                } else {
                    chooseAdapter.setList(it)
                    refreshLayout.finishRefresh()
                }
            }
        })
        // The screen opens on history, with page still 1.
        viewModle.getHistory(page)
        refreshLayout.setEnableAutoLoadMore(true)
        // Picking a search result first asks the view model to add its comId to history, then
        // returns the bean.
        searchAdapter.setOnItemClickListener { adapter, view, position ->
            //点搜索
            viewModle.addHistory(searchAdapter.data[position].comId)
            setResult(Activity.RESULT_OK,Intent().also { intent->
                intent.putExtra("bean",searchAdapter.data[position])
            })
            finish()
        }
        // A history row is returned as it is, with no further history call.
        chooseAdapter.setOnItemClickListener { adapter, view, position ->
            //点Item
            setResult(Activity.RESULT_OK,Intent().also { intent->
                intent.putExtra("bean",chooseAdapter.data[position])
            })
            finish()
        }
        // Registering img_delete routes taps on the delete icon to the child click listener
        // instead of the item click.
        chooseAdapter.addChildClickViewIds(R.id.img_delete)
        chooseAdapter.setOnItemChildClickListener { adapter, view, position ->
            //删除
            deletePosition = position
            viewModle.removeHistory(chooseAdapter.data[position].comId, "0")
        }
        // "0" removes the single row at deletePosition, "1" empties the whole list, and the list
        // is hidden once it has no rows; any other value is ignored.
        viewModle.deleteResult.observe(this, Observer<String> {
            when (it) {
                "0" -> {//删除一条
                    chooseAdapter.removeAt(deletePosition)
                    if (chooseAdapter.data.isEmpty()) {
                        recycleview.visibility = View.GONE
                    }
                }
                "1" -> {//清空全部
                    chooseAdapter.setList(ArrayList())
                    recycleview.visibility = View.GONE
                }
            }
        })
        tv_clear_all.setOnClickListener {
            MesDialog(this@CompanyChooseActivity, object : MesDialog.clickListener {
                override fun clickSure() {
                    // Clearing all passes an empty comId together with mode "1", which
                    // deleteResult later reports back.
                    viewModle.removeHistory("", "1")
                }
            }).setTitle("是否清除所有记录？").show()
        }
    }

    override fun requestDataOnResume() {
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }

    override fun getModel(): Class<CompanyChooseViewModle> {
        return CompanyChooseViewModle::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }
}
