/*
 * Shows a list of DraftListBean rows followed by one footer row that reflects a loading state.
 * getItemCount adds one to the data size and getItemViewType marks the position equal to that size
 * as the footer, so onCreateViewHolder inflates a VholderFoot there and a Vholder elsewhere. The
 * caller fills data through addData or setNewData, sets state and listener, and gets clicks on
 * draft rows through listener.
 */
package com.jaldevex.eobi.publish.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.eobi.DraftListBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.changeColor

class PublishDraftAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var dataList = ArrayList<DraftListBean>()
    /**
     * Footer state read in onBindViewHolder: 0 hides both pb and tv_nomore, 1 shows pb, 2 shows
     * tv_nomore; a new value shows only once the footer row is bound again.
     */
    var state = 0
    /**
     * View types of the footer row and of a draft row.
     */
    var TYPE_FOOT = 1
    var TYPE_DRAFT = 2

    /**
     * Receives code 0 with the draft when tv_delete is tapped, and code 1 when tv_edit or the ll
     * row is tapped.
     */
    var listener: clickListener? = null

    /**
     * Appends to the current drafts and redraws the whole list, whereas setNewData clears the list
     * first.
     */
    fun addData(list: List<DraftListBean>) {
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun setNewData(list: List<DraftListBean>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_FOOT) {
            VholderFoot(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_foot_load, parent, false)
            )
        } else {
            Vholder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_draft, parent, false)
            )
        }
    }

    /**
     * The extra slot is the footer, so with 3 drafts positions 0 to 2 are drafts and 3 is the
     * footer, and an empty list still has one row.
     */
    override fun getItemCount(): Int {
        return dataList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder builds a VholderFoot for TYPE_FOOT. Other state
        // values leave the footer as it was.
        if (getItemViewType(position) == TYPE_FOOT) {
            when (state) {
                0 -> {
                    (holder as VholderFoot).pb?.visibility = View.GONE
                    holder.tv_nomore?.visibility = View.GONE
                }
                1 -> {
                    (holder as VholderFoot).pb?.visibility = View.VISIBLE
                    holder.tv_nomore?.visibility = View.GONE
                }
                2 -> {
                    (holder as VholderFoot).pb?.visibility = View.GONE
                    holder.tv_nomore?.visibility = View.VISIBLE
                }
            }
        } else if (getItemViewType(position) == TYPE_DRAFT) {
            if (holder is Vholder) {
                holder.tv_delete?.setOnClickListener {
                    listener?.click(0, dataList[position])
                }
                holder.tv_edit?.setOnClickListener {
                    listener?.click(1, dataList[position])
                }
                holder.ll?.setOnClickListener {
                    listener?.click(1, dataList[position]) //每个上面能点，空白也能点
                }
                holder.title?.text = dataList[position].title
                holder.tv_content?.text = changeColor(dataList[position].content)
                if (dataList[position].title.isNullOrEmpty()) {
                    holder.title?.visibility = View.GONE
                } else {
                    holder.title?.visibility = View.VISIBLE
                }
                holder.time?.text = "编辑于" + dataList[position].pubTime
            }

        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == dataList.size) {
            TYPE_FOOT
        } else {
            TYPE_DRAFT
        }
    }
}
