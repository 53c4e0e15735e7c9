/*
 * Holds four integer tallies: positive, negative and neutral feedback, plus a user feedback count.
 */
package com.jaldevex.eobi

data class FeedBackCountBean(
    var positive: Int,
    var negative: Int,
    var neutral: Int,
    var userFeedback:Int

)
