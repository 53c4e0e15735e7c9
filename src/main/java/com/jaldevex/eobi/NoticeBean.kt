/*
 * Holds one notice record; being a data class, its equality, hashing, toString and copy cover
 * every constructor property.
 */
package com.jaldevex.eobi

/**
 * Every parameter is non-null with no default, so callers must pass all of them; only the var
 * fields, such as title and noticeCounts, can change after construction.
 */
data class NoticeBean(
    val content: String,
    val createdAt: String,
    val id: String,
    val noticeId: String,
    val receiveId: String,
    val sendId: String,
    val sendType: String,
    val status: String,
    val name: String,
    val topicId: String,
    val target: Int,
    var noticeCounts: Int,
    val targetId: String,
    val displayTime: String,
    val updatedAt: String,
    var title: String,
    var result: String,
    var type: String,
    var messageId: String,
    var contentMessage: String,
    var contentHtml: String,
    var pictureUrl: String,

    val iyiouBiIntelligenceCompanyDBOS:List<IyiouBiIntelligenceCompanyDBOS>,
    val iyiouMessageTagPVOS:List<Tag>,
    val picUrls:List<String>,
)
