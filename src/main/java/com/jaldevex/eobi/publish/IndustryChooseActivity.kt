/*
 * Lets the user pick an industry tag from a two-level list and returns the choice to the caller as
 * an activity result. The view model's tagList fills the left list, and clicking a left item swaps
 * the right list to that item's biTagPVOS children. Picking a right-hand entry either finishes at
 * once with a ChooseIndustry under the "bean" extra or, when that entry has children of its own,
 * opens IndustryFourPopuWindow and finishes from its callback. Selection lives in each bean's
 * isSelect flag, so every click clears the flag across its list before setting one item.
 */
package com.jaldevex.eobi.publish

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.jaldevex.eobi.R
import com.jaldevex.eobi.ThirdBean
import com.jaldevex.eobi.dialog.IndustryFourPopuWindow
import com.jaldevex.eobi.publish.adapter.OneIndustryAdapter
import com.jaldevex.eobi.publish.adapter.TwoIndustryAdapter
import com.jaldevex.eobi.publish.viewmodle.IndustryViewModle
import kotlinx.android.synthetic.main.activity_choose_industry.*
import java.io.Serializable

class IndustryChooseActivity : BaseVMActivity<IndustryViewModle>() {

    lateinit var oneAdapter: OneIndustryAdapter

    lateinit var twoAdapter: TwoIndustryAdapter

    private var onePosition = 0

    @SuppressLint("SetTextI18n")
    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        img_back.setOnClickListener {
            finish()
        }

        oneAdapter = OneIndustryAdapter()  //一级左边列表
        recycleview_left.adapter = oneAdapter
        recycleview_left.layoutManager = LinearLayoutManager(this)

        twoAdapter = TwoIndustryAdapter() //二级右边列表
        recycleview_right.adapter = twoAdapter
        recycleview_right.layoutManager = LinearLayoutManager(this)

        //左边一级的点击
        oneAdapter.setOnItemClickListener(object :OnItemClickListener{
            @SuppressLint("NotifyDataSetChanged")
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                onePosition = position

                //清空所有的选中状态
                for (i in  oneAdapter.data){
                    i.isSelect = false
                }
                //改变当前点击item的选中状态
                val bean = oneAdapter.data[position]
                bean.isSelect = true
                twoAdapter.setList(bean.biTagPVOS)
                // The children shown on the right start unselected each time their parent is
                // chosen, even if one was picked on an earlier visit.
                for (i in bean.biTagPVOS){
                    i.isSelect = false
                }
                oneAdapter.notifyDataSetChanged()
            }

        })


        //右边二级列表的点击


        twoAdapter.setOnItemClickListener(object :OnItemClickListener{
            @SuppressLint("NotifyDataSetChanged")
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                //清空所有的选中状态
                for (i in twoAdapter.data) {
                    i.isSelect = false
                }

                val bean = twoAdapter.data[position]
                bean.isSelect = true

                twoAdapter.notifyDataSetChanged()

                // The first right-hand entry stands for the whole parent, so it returns
                // parentTagName rather than its own tagName.
                if (position==0){
                    val bean = ChooseIndustry(bean.parentTagName,bean.tagId)
                    val intent = Intent()
                    intent.putExtra("bean",bean)
                    setResult(Activity.RESULT_OK,intent)
                    finish()

                }else{
                    // A null or empty child list counts as a leaf, so the entry's own tagName and
                    // tagId go back to the caller straight away.
                    if(bean.biTagPVOS.isNullOrEmpty()) {

                        val bean = ChooseIndustry(bean.tagName,bean.tagId.toString())
                        val intent = Intent()
                        intent.putExtra("bean",bean)
                        setResult(Activity.RESULT_OK,intent)
                        finish()

                    } else{
                        // Entries with children open a popup sized to rl's measured height, and
                        // the activity stays open until the popup's choose callback runs.
                        IndustryFourPopuWindow(this@IndustryChooseActivity, rl.measuredHeight).apply {
                            show(rl, this@IndustryChooseActivity.rl)
                            data = bean.biTagPVOS
                            listener = object :IndustryFourPopuWindow.chooseListener{
                                override fun choose(position: Int, bean: ThirdBean) {
                                    // The popup uses the same rule as the right list: position 0
                                    // returns the parent name, and any other position returns the
                                    // tag's own name.
                                    if(position==0){
                                        val bean = ChooseIndustry(bean.parentTagName,bean.tagId.toString())
                                        val intent = Intent()
                                        intent.putExtra("bean",bean)
                                        setResult(Activity.RESULT_OK,intent)
                                    }else{
                                        val bean = ChooseIndustry(bean.tagName,bean.tagId.toString())
                                        val intent = Intent()
                                        intent.putExtra("bean",bean)
                                        setResult(Activity.RESULT_OK,intent)
                                    }
                                    // setResult has already run on both branches, so the caller
                                    // receives the "bean" extra when the activity closes.
                                    finish()
                                }

                            }
                        }
                    }
                }
            }
        })

        // The list comes back through tagList; observing after the request still gets it,
        // because LiveData hands its latest value to a new observer.
        viewModle.tagList()

        viewModle.tagList.observe(this, Observer {
            // An empty list leaves both lists untouched. Otherwise the first top-level item is
            // preselected and its children fill the right list, so the screen opens with a
            // selection already showing.
            if(it.isNotEmpty()){
                it[0].isSelect = true
                oneAdapter.setList(it)
                twoAdapter.setList(it[0].biTagPVOS)

            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_industry
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getModel(): Class<IndustryViewModle> {
        return IndustryViewModle::class.java
    }

    override fun onGetEvent(eventCenter: EventCenter<out Any>?) {

    }

    override fun requestDataOnResume() {

    }




    /**
     * This is the result payload that callers read from the "bean" extra. It is Serializable so
     * that Intent.putExtra can carry it, and tagId is always passed as a String.
     */
    data class ChooseIndustry(
        var choosedName: String,
        var tagId: String
    ) : Serializable{

    }
}
