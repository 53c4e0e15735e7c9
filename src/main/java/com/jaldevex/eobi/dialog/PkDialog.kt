/*
 * Presents a topic as a choice between its claim and its counterclaim, with the title, a
 * scrollable intro and the participant count filled in by the constructor. Picking a side sends
 * feedback for the topic and closes the dialog. The optional fuc callback runs when the feedback
 * call reports back.
 */
package com.jaldevex.eobi.dialog

import android.app.Dialog
import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.jaldevex.eobi.R
import com.jaldevex.eobi.TopicListBean
import com.jaldevex.eobi.utils.feedBackTopic

class PkDialog : Dialog {

    var topicInfo: TopicListBean

    /**
     * Set by the caller; while it is null, nothing happens after feedback completes.
     */
    var fuc: (() -> Unit)? = null

    constructor(context: Context, topicInfo: TopicListBean) : super(context, R.style.dialogMes) {
        this.topicInfo = topicInfo
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_choose_pk, null)
        setContentView(view)
        setCanceledOnTouchOutside(false)
        val tv = findViewById<TextView>(R.id.tv_content)
        // Lets a long intro scroll inside its fixed-size text view.
        tv.setMovementMethod(ScrollingMovementMethod.getInstance())
        val window = window
        if (window != null) {
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
        }
        findViewById<TextView>(R.id.tv_left).text = topicInfo.cliam
        findViewById<TextView>(R.id.tv_right).text = topicInfo.counterclaim
        findViewById<TextView>(R.id.tv_title).text = topicInfo.name
        findViewById<TextView>(R.id.tv_content).text = topicInfo.intro
        findViewById<TextView>(R.id.tv_join_count).text =
            "${topicInfo.totalFeedbackCounts}人参与"
        findViewById<TextView>(R.id.tv_left).setOnClickListener {
            // 1 marks the claim side and -1 marks the counterclaim. The dialog is dismissed as
            // soon as this call returns, without waiting for its callback.
            feedBackTopic(this.topicInfo.topicId, 1) {
                fuc?.invoke()
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            feedBackTopic(this.topicInfo.topicId, -1) {
                fuc?.invoke()
            }
            dismiss()
        }
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            dismiss()
        }

    }


}
