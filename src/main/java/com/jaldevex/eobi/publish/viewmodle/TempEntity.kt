/*
 * Holds a feedback string together with a list of news items.
 */
package com.jaldevex.eobi.publish.viewmodle

import com.jaldevex.eobi.NewsBean

data class TempEntity(var feedback: String, var list: List<NewsBean>)
