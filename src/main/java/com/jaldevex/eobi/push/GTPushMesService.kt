/*
 * Receives push SDK callbacks and turns each transmitted message into an event on the app's RxBus.
 * Most callbacks are empty; only incoming payloads and command results do any work. A payload that
 * parses as a JSON object posts a PushEvent under push_point_code. A parse failure prints its
 * stack trace and posts nothing.
 */
package com.jaldevex.eobi.push

import android.content.Context

import com.example.library.Utils.MyLog
import com.example.library.event.EventCenter
import com.example.library.rxbus.RxBus
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.BindAliasCmdMessage
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.jaldevex.eobi.event.PushEvent

import org.json.JSONObject

/**
 * Event code that RxBus subscribers match to recognise the events posted by onReceiveMessageData.
 */
const val push_point_code = 1234

class GTPushMesService: GTIntentService() {
    override fun onNotificationMessageArrived(context: Context?, message: GTNotificationMessage?) {}

    override fun onNotificationMessageClicked(context: Context?, message: GTNotificationMessage?) {}

    override fun onReceiveClientId(context: Context?, clientid: String?) {}

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        // Kotlin's String(ByteArray) decodes the payload bytes as UTF-8.
        val data = String(msg.payload)
        MyLog.e("GTMes:",data)
        try {
            val jsonTop = JSONObject(data)
            jsonTop.optInt("type")
            jsonTop.optString("title")
            jsonTop.optString("content")
            // The event text is a fixed string, not built from the fields read above.
            RxBus.getDefault().post(EventCenter(push_point_code,PushEvent("\u6536\u5230\u5ba1\u6838\u6d88\u606f")))
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {}

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage) {
        val action = cmdMessage.action
        // 10010: bind alias result
        if (action == 10010) {
            // Other action codes reach no branch and are not logged.
            val bindAliasCmdMessage = cmdMessage as BindAliasCmdMessage
            MyLog.e("GTIntentService",
                "bind alias result sn = " + bindAliasCmdMessage.sn + ", code = " + bindAliasCmdMessage.code
            )
        }
    }

    override fun onReceiveServicePid(context: Context?, pid: Int) {}
}
