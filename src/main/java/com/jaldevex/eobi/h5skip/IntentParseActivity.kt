/*
 * Turns an incoming URI into a screen launch. It reads the "type" query parameter and maps "1"
 * through "6" to a detail activity, passing the "id" parameter under the extra key that screen
 * reads. Each branch hands its intent to skip, which builds the back stack and finishes this
 * activity. With no URI, no type, or another type value, nothing is launched, and finish is only
 * reached through skip.
 */
package com.jaldevex.eobi.h5skip

import android.app.TaskStackBuilder
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.jaldevex.eobi.company.CompanyContainerActivity
import com.jaldevex.eobi.data.DataDetailsActivity
import com.jaldevex.eobi.message.AuthorInfoActivity
import com.jaldevex.eobi.message.MessageDetailsActivity
import com.jaldevex.eobi.publish.PkTopicDetailsActivity
import com.jaldevex.eobi.publish.TopicDetailsActivity

class IntentParseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent.data
        // When the intent has no data, the safe call makes type null and no branch runs.
        val type = data?.getQueryParameter("type")
        if (type != null) {
            when (type) {
                "1" -> {
                    // A missing "id" parameter gives null, which is stored as a null extra.
                    val id = data?.getQueryParameter("id")
                    val intent = Intent(this, MessageDetailsActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("id", id)
                    intent.putExtras(bundle)
                    skip(intent)
                }
                "2" -> {
                    val id = data?.getQueryParameter("id")
                    val intent = Intent(this, CompanyContainerActivity::class.java)
                    val bundle = Bundle()
                    // The extra key differs by target, for example "comId" here and "topicId" for
                    // types 3 and 5.
                    bundle.putString("comId", id)
                    intent.putExtras(bundle)
                    skip(intent)
                }
                "3" -> {
                    val topicId = data?.getQueryParameter("id")
                    val intent = Intent(this, TopicDetailsActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("topicId", topicId)
                    intent.putExtras(bundle)
                    skip(intent)
                }
                "4" -> {
                    val userId = data?.getQueryParameter("id")
                    val intent = Intent(this, AuthorInfoActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("userId", userId)
                    intent.putExtras(bundle)
                    skip(intent)
                }
                "5" -> {
                    val topicId = data?.getQueryParameter("id")
                    val intent = Intent(this, PkTopicDetailsActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("topicId", topicId)
                    intent.putExtras(bundle)
                    skip(intent)
                }
                "6" -> {
                    val messageId = data?.getQueryParameter("id")
                    var intent = Intent(this, DataDetailsActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("messageId", messageId)
                    intent.putExtras(bundle)
                    skip(intent)
                }
            }
        }
    }


    // Starts the target with its parent stack so back navigation leads into the app
    fun skip(intent: Intent) {
        // The parent chain comes from the target's declared parent in the manifest. Finishing
        // removes this routing activity once the stack has started.
        TaskStackBuilder.create(this).addParentStack(intent.component).addNextIntent(intent).startActivities()
        finish()
    }
}
