/*
 * Passes layout to whichever strategy it holds; the strategy is a var, so callers can swap it
 * between calls.
 */
package com.jaldevex.eobi.publish.strategy

import android.widget.LinearLayout
import com.jaldevex.eobi.TopicInfo
import com.jaldevex.eobi.publish.viewmodle.TopicViewModel

class PkTopicDetailsManager(var pkLayoutStatus: PkLayoutStatus) {
    fun layout(
        cotainer: LinearLayout, viewModel: TopicViewModel,
        topicInfo: TopicInfo
    ) {
        pkLayoutStatus.layout(cotainer, viewModel, topicInfo)
    }
}
