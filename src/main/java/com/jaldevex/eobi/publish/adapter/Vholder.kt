/*
 * Holds the views of one item_draft row for PublishDraftAdapter, looked up once when the holder is
 * built.
 */
package com.jaldevex.eobi.publish.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.eobi.R

class Vholder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Fields stay null when the layout lacks the id, and PublishDraftAdapter reaches them through
     * ?. calls, so a missing view is skipped.
     */
    var title: TextView? = null
    var tv_content: TextView? = null
    var time: TextView? = null
    var tv_delete: TextView? = null
    var tv_edit: TextView? = null
    var ll: LinearLayout? = null

    init {
        title = view.findViewById(R.id.title)
        tv_content = view.findViewById(R.id.tv_content)
        time = view.findViewById(R.id.time)
        tv_delete = view.findViewById(R.id.tv_delete)
        tv_edit = view.findViewById(R.id.tv_edit)
        ll = view.findViewById(R.id.ll)
    }


}
