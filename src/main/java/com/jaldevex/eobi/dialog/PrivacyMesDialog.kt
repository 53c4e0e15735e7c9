/*
 * Asks the user to accept a privacy policy before continuing, with an inline link that opens the
 * policy in the app's web page screen. Neither the back key nor an outside tap can dismiss the
 * dialog, so it closes only through the agree or exit button. Each button dismisses the dialog
 * first and then tells onNextListener.
 */
package com.jaldevex.eobi.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import butterknife.ButterKnife
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.goToNomalWebActivity

/**
 * 介绍:[隐私政策提示框]
 */
class PrivacyMesDialog(var mContext: Context, private val listener: onNextListener) :
    Dialog(mContext, R.style.dialogMes) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy_mes)
        ButterKnife.bind(this)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        //隐私政策
        val spannableString = SpannableStringBuilder()
        val span = SpannableString("示例隐私政策")
        // The span covers the whole link text. SPAN_INCLUSIVE_EXCLUSIVE extends it over text
        // inserted at its start but not at its end.
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                goToNomalWebActivity(mContext, "隐私政策", "https://app.example/private")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Drops the default link underline and draws the link in the fixed color below.
                ds.isUnderlineText = false
                ds.color = Color.parseColor("#FF03A9F4")
            }
        }, 0, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)


        spannableString.append("感谢您信任并使用示例的产品与服务，我们根据最新的监管要求更新了“示例隐私政策”，并建议您仔细阅读相关条款。")
            .append("\n")
            .append("\n")
            .append("点击“同意”即代表已阅读，理解并接受“").append(span).append("”的全部内容。")



        findViewById<TextView>(R.id.tv_body).text = spannableString
        // Without LinkMovementMethod, the ClickableSpan would still be drawn but would never
        // receive taps.
        findViewById<TextView>(R.id.tv_body).movementMethod = LinkMovementMethod.getInstance()

        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            dismiss()
            listener.agree()
        }
        findViewById<TextView>(R.id.tv_exit).setOnClickListener {
            dismiss()
            listener.exit()
        }
    }

    interface onNextListener {
        fun exit()
        fun agree()
    }

}
