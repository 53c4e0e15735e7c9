/*
 * Shows one company's news as a paged, pull-to-refresh list that CompanyDetailsViewModle supplies.
 * Refresh and load-more call comPanyNews with comId and a page number. Just before that call they
 * set isLoadMore, which the companyMesList observer reads to decide whether to replace or append
 * the results. A tap on a row or its read-more link opens the message details, and a tap on the
 * picture opens the picture viewer. CountAdd events raise a loaded row's share or read count in
 * place.
 */
package com.jaldevex.eobi.company.fragment

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.library.BaseVMFragment
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.NewsBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.company.viewmodle.CompanyDetailsViewModle
import com.jaldevex.eobi.event.CountAdd
import com.jaldevex.eobi.message.adapter.MessageListAdapter
import com.jaldevex.eobi.utils.goToLookPicActivity
import com.jaldevex.eobi.utils.goToMessageDetailsActivity

/**
 * 公司-全部资讯
 */
class CompanyAllInfoListFragment : BaseVMFragment<CompanyDetailsViewModle>() {

    /**
     * Page number of the latest request. Refresh resets it to 1, and each load-more raises it by
     * one before asking for that page.
     */
    private var page = 1
    /**
     * Read from the "comId" argument in initViewAndEvents. The refresh and load-more handlers use
     * it with !!, so the fragment must be created through getInstance.
     */
    private var comId: String? = null
    /**
     * Tells the list observer which request the incoming data answers: true for load-more, false
     * for refresh.
     */
    private var isLoadMore =false
    lateinit var messageAdapter: MessageListAdapter
    companion object {
        /**
         * Stores comId under the "comId" key that initViewAndEvents reads back.
         */
        fun getInstance(comId: String): CompanyAllInfoListFragment {
            var fragment = CompanyAllInfoListFragment()
            val bundle = Bundle()
            bundle.putString("comId",comId)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * Walks every loaded item looking for the event's messageId. On a match it adds one to
     * shareCount for type 0 or to readCount for type 1, and other types change nothing. It then
     * redraws the row at the last matching index.
     */
    override fun onGetEvent(eventCenter: EventCenter<*>) {
        var data =eventCenter.data
        if(data is CountAdd){
            var position =0
            messageAdapter.data.forEachIndexed { index, newsBean ->
                if(newsBean.messageId== data.messageId){
                    when(data.type){
                        0->{
                            ++newsBean.shareCount
                        }

                        1->{
                            ++newsBean.readCount
                        }
                    }
                    position =index
                }
            }
            messageAdapter.notifyItemChanged(position)
        }
    }

    override fun initViewAndEvents() {
        comId = getArguments()?.getString("comId")
        var recycleview =requireView().findViewById<RecyclerView>(R.id.recycleview)
        messageAdapter =MessageListAdapter()
        recycleview?.adapter =messageAdapter
        recycleview?.layoutManager =LinearLayoutManager(recycleview?.context)

        // Only these two views report child clicks, and the position they give indexes straight
        // into messageAdapter.data.
        messageAdapter.addChildClickViewIds(R.id.img_picture,R.id.tv_read_more)
        messageAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
               when(view.id){
                   R.id.img_picture ->{
                       // The viewer gets a one-item list holding just this message's pictureUrl.
                       goToLookPicActivity(mContext,arrayListOf(messageAdapter.data[position].pictureUrl))
                   }

                   R.id.tv_read_more ->{
                       var bundle =Bundle()
                       bundle.putString("id",messageAdapter.data[position].messageId)
                       goToMessageDetailsActivity(mContext, bundle)
                   }

               }
            }

        })
        viewModle.companyMesList.observe(this, object : Observer<List<NewsBean>?> {
            override fun onChanged(t: List<NewsBean>?) {
                // A null or empty result on load-more marks the end of the data. On refresh it
                // hides the list instead.
                if(!t.isNullOrEmpty()){
                    requireView().findViewById<RecyclerView>(R.id.recycleview).visibility = View.VISIBLE
                    if(isLoadMore){
                        messageAdapter.addData(t)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }else{
                        messageAdapter.setList(t)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                }else{
                    if(isLoadMore){
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    }else{
                        requireView().findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                }
            }

        })
        messageAdapter.setOnItemClickListener { adapter, view, position ->
            var bundle = Bundle()
            bundle.putString("id", messageAdapter.data[position].messageId)
            goToMessageDetailsActivity(mContext, bundle)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Example: after a refresh page is 1, so the first load-more asks for page 2 and
                // the next one for page 3.
                isLoadMore =true
                ++page
                viewModle.comPanyNews(comId!!,page)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                isLoadMore =false
                page =1
                viewModle.comPanyNews(comId!!,page)
            }

        })
        // autoRefresh goes through onRefresh, so the first fetch uses page 1 with isLoadMore
        // false. It works only because the listener is set above.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_company_all
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun isRegistReceiveEvent(): Boolean {
        return true
    }

    override fun getModel(): Class<CompanyDetailsViewModle> {
        return CompanyDetailsViewModle::class.java
    }
}
