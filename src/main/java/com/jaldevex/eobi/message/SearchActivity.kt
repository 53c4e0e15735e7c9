/*
 * Runs a keyword search over messages, with paged results and a saved history of past keys shown
 * as tags. The history is read from MMKV under "search" as a JSON string list, and each submitted
 * key is written back there. A keyboard search action or a tag tap sets search, page and
 * isLoadMore and then calls viewModle.search. The searchBeans observer reads isLoadMore to decide
 * whether to replace or append the list and which refresh-layout state to finish. These three
 * fields must therefore be set before every request.
 */
package com.jaldevex.eobi.message

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.R
import com.jaldevex.eobi.message.adapter.SearchListAdapter
import com.jaldevex.eobi.message.viewmodle.SearchViewModle
import com.jaldevex.eobi.utils.MMKV
import com.jaldevex.eobi.utils.goToMessageDetailsActivity
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.view.ClearEditText
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagFlowLayout

class SearchActivity : BaseVMActivity<SearchViewModle>() {
    /**
     * History keys are ordered from oldest to newest, with no duplicates. The same list object is
     * handed to each TagAdapter that setTagData builds.
     */
    private var searchKeyList= mutableListOf<String>()
    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun getModel(): Class<SearchViewModle> {
       return  SearchViewModle::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun requestDataOnResume() {

    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }
    private lateinit var searchListAdapter: SearchListAdapter
    /**
     * search is the last submitted key, and refresh and load-more reuse it. page is 1-based, and
     * isLoadMore tells the observer whether the incoming page should be appended.
     */
    private var search=""
    private var page=1
    private var isLoadMore=false
   override fun initViewAndEvents() {
       var historyJson = MMKV.getString("search")
       // An empty string means no history has been saved, so searchKeyList stays empty. This must
       // run before setTagData, which binds the tags to whatever list the field holds at that
       // point.
       if (historyJson.isNotEmpty()) {
           searchKeyList = Gson().fromJson<MutableList<String>>(historyJson,
               object : TypeToken<ArrayList<String>>() {}.type)
       }
        StatusBarUtil.setStatusBarColor(this,R.color.ff1a)
       setTagData()
        val recycleview=findViewById<RecyclerView>(R.id.recycleview)
        searchListAdapter=SearchListAdapter()
        recycleview.adapter=searchListAdapter
        recycleview.layoutManager=LinearLayoutManager(this)
       // The listener returns true for every IME action, so actions other than search are consumed
       // and do nothing.
       findViewById<ClearEditText>(R.id.edt_search).setOnEditorActionListener { textView, actionId, keyEvent ->
           when (actionId) {
               EditorInfo.IME_ACTION_SEARCH -> {
                   search=findViewById<ClearEditText>(R.id.edt_search).text.toString().trim()
                   if (search.isNotEmpty()){
                       hideSoftInput(findViewById<ClearEditText>(R.id.edt_search))
                       // A repeated key is moved to the end so it counts as newest. For example,
                       // [a, b, c] searched with a becomes [b, c, a].
                       if (searchKeyList.contains(search)) {
                           searchKeyList.remove(search)
                           searchKeyList.add(search)
                       } else {
                           // 历史记录最多保留10条，超出时移除最早的一条
                           if (searchKeyList.size >= 10) {
                               searchKeyList.removeAt(0)
                           }
                           searchKeyList.add(search)
                       }
                       // The whole list is saved after each typed search, so the order and limit
                       // carry over to the next launch.
                       MMKV.saveString("search",Gson().toJson(searchKeyList))
                       findViewById<LinearLayout>(R.id.ll_history).visibility=View.GONE
                       // A new key always starts from page 1 and replaces the list.
                       // resetNoMoreData clears any end-of-data state left from the previous key,
                       // so load-more works again.
                       page=1
                       isLoadMore=false
                       searchListAdapter.searchKey = search
                       findViewById<SmartRefreshLayout>(R.id.refresh_layout).resetNoMoreData()
                       viewModle.search(search,page)
                   }else{
                       "搜索内容不能为空".toast()
                   }
               }
           }
           return@setOnEditorActionListener true
       }
        // Each emission is one page of results for the request most recently made.
        viewModle.searchBeans.observe(this, Observer {
            findViewById<LinearLayout>(R.id.ll_list).visibility=View.VISIBLE

            // When the page has results, load-more appends them and otherwise replaces the list.
            // When it is empty, load-more marks the end of data and keeps the rows already shown,
            // while a first page hides the list.
            if (!it.isNullOrEmpty()){
                recycleview.visibility=View.VISIBLE
                if (isLoadMore){
                    searchListAdapter.addData(it)
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                }else{
                    searchListAdapter.setList(it)
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                }
            }else{
                if (isLoadMore){
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
                }else{
                    recycleview.visibility=View.GONE
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                }
            }
        })
        searchListAdapter.setOnItemClickListener { adapter, view, position ->
            val bundle= Bundle()
            // The tapped row's messageId is passed to the details screen under the key "id".
            bundle.putString("id",searchListAdapter.data[position].messageId)
            goToMessageDetailsActivity(mContext, bundle)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isLoadMore=true
                // page is raised before the request, so after page 1 the next load-more asks for
                // page 2.
                page++

                viewModle.search(search,page)
            }

            // A pull to refresh repeats the current key from page 1.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isLoadMore=false
                page=1
                viewModle.search(search,page)
            }

        })

        findViewById<ClearEditText>(R.id.edt_search).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only fully clearing the field brings the history back and hides the results.
            // setTagData rebuilds the tags so that keys added since the last build appear.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isEmpty()){
                    findViewById<LinearLayout>(R.id.ll_history).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_list).visibility=View.GONE
                    setTagData()
                }
            }

        })
       findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }
    }

    /**
     * Each call builds a fresh TagAdapter over searchKeyList and registers the tag click listener
     * again.
     */
    private fun setTagData() {

        findViewById<TagFlowLayout>(R.id.search_tag).adapter=object : com.zhy.view.flowlayout.TagAdapter<String>(searchKeyList){
            override fun getView(parent: FlowLayout?, position: Int, t: String): View {
                val view= LayoutInflater.from(this@SearchActivity).inflate(R.layout.item_tag_search,null,false)
                val tag=view.findViewById<TextView>(R.id.tv_tag)
                tag.text = when {
                    // Keys longer than 18 characters show their first 18 characters followed by
                    // "...". A 20-character key, for example, shows 18 characters and the
                    // ellipsis, but a tap still searches the full key.
                    t.length>18 -> {
                        t.take(18)+"..."
                    }
                    else -> {
                        t
                    }
                }
                return view
            }
        }
        findViewById<TagFlowLayout>(R.id.search_tag).setOnTagClickListener(object :TagFlowLayout.OnTagClickListener{
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // The full key is put into the field and the cursor is moved to its end.
                findViewById<ClearEditText>(R.id.edt_search).setText(searchKeyList[position])
                findViewById<ClearEditText>(R.id.edt_search).setSelection(findViewById<ClearEditText>(R.id.edt_search).text!!.length)
                // searchKeyList[position] has to be read before the remove and add below, because
                // they shift the positions.
                search=searchKeyList[position]
                page=1
                isLoadMore=false
                findViewById<LinearLayout>(R.id.ll_history).visibility=View.GONE
                searchListAdapter.searchKey = search
                // As for a typed key, loading more works again for the new one.
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).resetNoMoreData()
                viewModle.search(search,page)
                // This moves the tapped key to the end in memory. The tags show the new order the
                // next time setTagData runs.
                searchKeyList.remove(search)
                searchKeyList.add(search)
                return true
            }
        })
    }
}
