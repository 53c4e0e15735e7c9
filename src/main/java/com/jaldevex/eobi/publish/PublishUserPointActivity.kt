/*
 * Lets the user write a short text point on a topic and publish it through PublishViewModle. It
 * reads topicId and side from the launching intent, asks which identity to post as through
 * goToChooseIndentity, then calls publishWithFile. The activity closes with RESULT_OK only after
 * isPublishSuccess emits true.
 */
package com.jaldevex.eobi.publish

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.jaldevex.eobi.R
import com.jaldevex.eobi.publish.viewmodle.PublishViewModle
import com.jaldevex.eobi.utils.goToChooseIndentity
import com.jaldevex.eobi.utils.toast
import kotlinx.android.synthetic.main.activity_pub_point.*

class PublishUserPointActivity: BaseVMActivity<PublishViewModle>(){

    // It is never reassigned here, so publish always sends an empty messageId.
    private var messageId = ""
    var userId = ""
    var topicId = ""

    private var  side = ""

    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this,R.color.white)
        // The !! makes a missing "topicId" or "side" extra throw as soon as the screen opens.
        topicId = intent.getStringExtra("topicId")!!
        intent.getStringExtra("topicName")
        side = intent.getStringExtra("side")!!

        tv_cancle.setOnClickListener {
            finish()
        }

        tv_publish.setOnClickListener {
            val msg  = edt_point.text.toString()
            // Only empty text is rejected, so text made only of spaces still passes.
            if(msg.isNullOrEmpty()){
                toast("内容不能为空")
                return@setOnClickListener
            }
            // A null identity from the chooser still publishes, with an empty userId; otherwise
            // the chosen identity's userId is used. userId is set before publish is called because
            // publish reads the field.
            goToChooseIndentity(this,"0") {
                if (it == null) {
                    userId = ""
                    publish(msg)
                } else {
                    userId = it.userId
                    publish(msg)

                }
            }
        }

        edt_point.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // This shows the current length against 100; for example, 37 characters display
                // "37/100".
                tv_count.text = "${s.length}/100"
            }

        })

        viewModle.isPublishSuccess.observe(this, Observer {
            // A false value is ignored, which leaves the user on the screen with the text still
            // entered.
            if (it){
                toast("发布成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    fun publish(content: String){
        // This posts as type 1 with the text, three empty strings and an empty file array, along
        // with the current messageId, userId, topicId and side.
        viewModle.publishWithFile(1,content,"","","",messageId,userId,topicId, arrayOf(),side)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pub_point
    }


    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getModel(): Class<PublishViewModle> {
        return PublishViewModle::class.java
    }

    override fun onGetEvent(eventCenter: EventCenter<out Any>?) {

    }

    override fun requestDataOnResume() {

    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isRegistReceiveEvent(): Boolean {
        return   false

    }

}
