/*
 * Base type for the strategies that draw a topic's side-picking area into a container.
 */
package com.jaldevex.eobi.publish.strategy

import android.widget.LinearLayout
import com.jaldevex.eobi.TopicInfo
import com.jaldevex.eobi.publish.viewmodle.TopicViewModel

abstract class PkLayoutStatus {
    abstract fun layout(container: LinearLayout, viewModel: TopicViewModel, topicInfo: TopicInfo)
}
