/*
 * Binds a row that holds a horizontal list of topic cards from NewsBean.topicSquareList. Each bind
 * creates a new TopicStatusAdapter and scrolls to item.scrollerpos. A tap on a card opens a
 * details screen picked by the topic's type. The agree and refuse buttons check login, send
 * feedback through feedBackTopic and swap in the topic it returns. The PK button opens the PK
 * details screen.
 */
package com.jaldevex.eobi.message.adapter

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.NewsBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.publish.PkTopicDetailsActivity
import com.jaldevex.eobi.publish.TopicDetailsActivity
import com.jaldevex.eobi.utils.feedBackTopic
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.isLogin

class ItemTopicProvider : BaseItemProvider<NewsBean>() {
    override val itemViewType: Int
        get() = TYPE_TOPIC

    override val layoutId: Int
        get() = R.layout.item_topic_home


    override fun convert(helper: BaseViewHolder, item: NewsBean) {
        var recycler = helper.getView<RecyclerView>(R.id.rcy_topic)
        var topicAdapter = TopicStatusAdapter();
        recycler.adapter = topicAdapter
        var manager = LinearLayoutManager(recycler.context)
        manager.orientation = RecyclerView.HORIZONTAL
        recycler.layoutManager = manager
        topicAdapter.setList(item.topicSquareList)
        //滑动到指定位置
        recycler.scrollToPosition(item.scrollerpos)
        // Child clicks only reach the child listener for these registered view ids.
        topicAdapter.addChildClickViewIds(R.id.tv_agree_do, R.id.tv_refuse_do, R.id.tv_check_pk_do)
        topicAdapter.setOnItemClickListener { _, view, position ->
            if (topicAdapter.data[position].type == "1") {
                val intent =
                    Intent(view.context, TopicDetailsActivity::class.java)

                intent.putExtra("topicId", topicAdapter.data[position].topicId)
                view.context.startActivity(intent)
            } else {
                val intent =
                    Intent(view.context, PkTopicDetailsActivity::class.java)

                intent.putExtra("topicId", topicAdapter.data[position].topicId)
                view.context.startActivity(intent)
            }

        }
        topicAdapter.setOnItemChildClickListener { _, view, position ->
            val context = view.context
            val id = topicAdapter.data[position].topicId
            when (view.id) {
                R.id.tv_agree_do -> {
                    // A signed-out user is sent to login, and the early return also skips the
                    // refresh at the end of the listener.
                    if (!isLogin()) {
                        goToLoginActivity(context)
                        return@setOnItemChildClickListener
                    }
                    // Agree sends 1 and refuse sends -1; the callback swaps in the returned topic
                    // at the same position and redraws that card.
                    feedBackTopic(id, 1) {
                        topicAdapter.data[position] = it
                        topicAdapter.notifyItemChanged(position)
                    }

                }
                R.id.tv_refuse_do -> {
                    if (!isLogin()) {
                        goToLoginActivity(context)
                        return@setOnItemChildClickListener
                    }
                    feedBackTopic(id, -1) {
                        topicAdapter.data[position] = it
                        topicAdapter.notifyItemChanged(position)
                    }

                }
                R.id.tv_check_pk_do-> {
                    var intent =
                        Intent(context, PkTopicDetailsActivity::class.java)
                    intent.putExtra("topicId", topicAdapter.data[position].topicId)
                    context.startActivity(intent)
                }
            }
            // This runs for every child tap that does not return early, just after feedBackTopic
            // is called, and redraws the card with its current data; the feedback callback redraws
            // it again with the returned topic.
            topicAdapter.notifyItemChanged(position)
        }
    }
}
