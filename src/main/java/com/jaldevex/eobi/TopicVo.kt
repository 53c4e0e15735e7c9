/*
 * Holds one topic's details and counters as a mutable, Java-serializable data class; equality,
 * hashCode and copy use all eighteen constructor properties.
 */
package com.jaldevex.eobi

import java.io.Serializable

/**
 * Only feedback, positive and negative are Int; the other counts are Strings and need parsing
 * before arithmetic.
 */
data class TopicVo(
    var topicId: String,

    var name: String,

    var pictureUrl: String,

    var intro: String,

    var status: String,

    var creator: String,

    var createTime: String,

    var type: String,

    var cliam: String,

    var counterclaim: String,

    var messageCounts: String,

    var totalReadCounts: String,

    var feedback: Int,

    var positive: Int,

    var negative: Int,

    var positiveMessageCounts: String,

    var negativeMessageCounts: String,

    var totalFeedbackCounts: String
) : Serializable
