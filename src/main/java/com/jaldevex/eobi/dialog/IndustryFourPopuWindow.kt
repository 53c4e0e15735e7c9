/*
 * Shows a side panel, 250dp wide and mHeight tall, listing ThirdBean items in a RecyclerView.
 * While it is open, a translucent overlay is added to a ViewGroup that the caller supplies.
 * Setting data pushes the list into the adapter. Tapping a row reports its index and item to
 * listener, then closes the panel. show must run before dismiss, because dismiss removes the
 * overlay from the group that show stores.
 */
package com.jaldevex.eobi.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.library.Utils.ScreenUtils
import com.jaldevex.eobi.R
import com.jaldevex.eobi.ThirdBean
import com.jaldevex.eobi.publish.adapter.ThirdIndustryAdapter

const val four_select_code = 111

class IndustryFourPopuWindow(val mContext: Context,var mHeight:Int) : PopupWindow(mContext) {

    var listener: chooseListener? = null

    var data: List<ThirdBean>? = null
        set(value) {
            field = value
            // This works only because init has already created the adapter.
            thirdIndustryAdapter.setList(value)
        }

    lateinit var thirdIndustryAdapter: ThirdIndustryAdapter

    init {
        initView()
    }

    private fun initView() {
        val contentView =
            LayoutInflater.from(mContext).inflate(R.layout.popu_third_industry, null, false)
        setWidth(ScreenUtils.dp2px(mContext,250))
        setHeight(mHeight)
        setContentView(contentView)
        setAnimationStyle(R.style.ActionSheetPopuAnima)
        setBackgroundDrawable(ColorDrawable(mContext.resources.getColor(android.R.color.transparent)))
        isOutsideTouchable = true
        val recyclerView:RecyclerView = contentView.findViewById(R.id.rv_third)
        thirdIndustryAdapter = ThirdIndustryAdapter()
        recyclerView.adapter = thirdIndustryAdapter
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        // The position indexes the adapter's current data; if no listener is set, the tap just
        // closes the panel.
        thirdIndustryAdapter.setOnItemClickListener { adapter, view, position ->
           listener?.choose(position,thirdIndustryAdapter.data[position])
            dismiss()
        }
    }

    // Dimming overlay placed behind the popup while it is shown
    val view by lazy { View(mContext) }

    lateinit var group:ViewGroup

    fun show(mView:View,group:ViewGroup) {
        this.group = group
        view.background = ColorDrawable(mContext.resources.getColor(R.color.transparency40))
        // The overlay spans the full screen width and the panel's height.
        view.layoutParams = ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(mContext), mHeight)
        this.group.addView(view)
        // The panel is pinned top-right, below the status bar plus 43dp; for example, with a 72px
        // status bar at density 3, y = 72 + 129 = 201px.
        showAtLocation(mView,Gravity.TOP or Gravity.RIGHT, 0, (ScreenUtils.getStatusBarHeight(mContext)+ ScreenUtils.dp2px(mContext,43)).toInt())
    }

    override fun dismiss() {
        // The overlay is removed before the window closes, so the dimming doesn't remain.
        group.removeView(view)
        super.dismiss()
    }

    interface chooseListener {
        fun choose(position: Int,thirdBean: ThirdBean)
    }

}
