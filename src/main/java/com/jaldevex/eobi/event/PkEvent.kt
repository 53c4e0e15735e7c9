/*
 * Two strings plus an optional TopicVo that defaults to null when omitted.
 */
package com.jaldevex.eobi.event

import com.jaldevex.eobi.TopicVo

data class PkEvent(var mes: String, var feedBack: String,var topVo:TopicVo? = null)
