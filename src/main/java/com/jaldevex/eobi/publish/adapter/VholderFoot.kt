/*
 * Holds the pb and tv_nomore views of the layout_foot_load footer row, whose visibility
 * PublishDraftAdapter sets from its state.
 */
package com.jaldevex.eobi.publish.adapter

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.eobi.R

class VholderFoot(view: View) : RecyclerView.ViewHolder(view) {
    var pb: ProgressBar? = null
    var tv_nomore: TextView? = null

    init {
        pb = view.findViewById(R.id.pb)
        tv_nomore = view.findViewById(R.id.tv_nomore)
    }
}
