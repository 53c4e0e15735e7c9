package com.jaldevex.eobi

import java.io.Serializable

/**
 * 文稿草稿箱图文bean
 */
data class DraftListBean(
    val picUrls: List<String>,
    var content: String = "",
    var contentHtml: String = "",
    val name: String,
    var topicId: String,
    val type: String,
    val messageId: String,
    val iyiouBiIntelligenceCompanyDBOS: List<IyiouBiIntelligenceCompanyDBOS>,
    val iyiouMessageTagPVOS: List<Tag>,
    val title: String,
    val hits: Int = 0,
    val id: String = "",
    val photo: String = "",
    val pubTime: String = "",
    var readCount: Int = 0,
    var shareCount: Int = 0,
    val source: String = "",
    val sourceLink: String = "",
    val status: String = "",
    val summary: String = "",
    val userId: String = "",
    val userName: String = ""
) : Serializable
