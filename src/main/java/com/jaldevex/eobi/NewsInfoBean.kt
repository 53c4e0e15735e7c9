/*
 * Holds one news item for serialization: its text and HTML body, author and topic fields, linked
 * companies, pictures and tags, and engagement counters.
 */
package com.jaldevex.eobi

import java.io.Serializable

/**
 * Only title has a default, so every other field must be passed. The counters, status, type and
 * the company and picture lists are var so they can be reassigned later. The lists are
 * MutableList, so even the val tag and URL lists can change in place.
 */
data class NewsInfoBean(
    val content: String,
    val contentHtml: String,
    val id: String,
    val messageId: String,
    var iyiouBiIntelligenceCompanyDBOS: MutableList<IyiouBiIntelligenceCompanyDBOS>,
    var iyiouBiMessagePictureDBOS: MutableList<IyiouBiMessagePictureDBOS>,
    val iyiouMessageTagPVOS: MutableList<Tag>,
    val photo: String,
    var commentCount: Int,
    val pubTime: String,
    val pictureUrl: String,
    val summary: String,
    val name: String,
    val topicId: String,
    val title:String="",
    val picUrls: MutableList<String>,
    var readCount: Int,
    var userLevel: Int,
    var status: String,
    var likeCount: Int,
    var unLikeCount: Int,
    var type: String,
    var shareCount: Int,
    var topicType: Int,
    var praiseStatus: Int,
    val userName: String,
    var userId: String
): Serializable
