/*
 * Holds one topic record as an immutable value whose equals, hashCode and copy cover every
 * constructor field; Serializable lets a whole instance pass through Java serialization.
 */
package com.jaldevex.eobi

import java.io.Serializable

/**
 * The four Any-typed fields must hold serializable objects at runtime, or writing an instance
 * throws NotSerializableException.
 */
data class TopicInfo(
    val createTime: String,
    val creator: String,
    val isPublishedView : Boolean,
    val endTime: Any,
    val id: Int,
    val intro: String,
    val keyWord: String,
    val messageCounts: Int,
    val name: String,
    val pageCurrent: Any,
    val pageLimit: Any,
    val pictureUrl: String,
    val readCount: Int,
    val shareCount: Int,
    val startTime: Any,
    val status: Int,
    val topicId: String,
    val totalReadCounts: String,
    val updateTime: String,
    val updator: String,
    val type: String,
    val cliam: String,
    val counterclaim:String,
    val feedback:String,
    val positive:Int,
    val negative:Int,
    val positiveMessageCounts:String,
    val negativeMessageCounts:String,
    val totalFeedbackCounts:String
): Serializable
