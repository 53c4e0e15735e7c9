/*
 * Holds one comment record as an immutable value: its text, author, moderation and review fields,
 * and the target it points at, with a nested NewsBean and TargetComment.
 */
package com.jaldevex.eobi

/**
 * As a data class it gets equality, copy and toString over every field; fields typed Any or
 * List<Any> hold untyped values that callers must cast.
 */
data class MyCommentBean(
    val commentId: String,
    val isOfficial: String,
    val commentReplies: List<Any>,
    val content: String,
    val createdAt: String,
    val id: Int,
    val level: Int,
    val mainId: String,
    val message: NewsBean,
    val order: String,
    val rejectReason: String,
    val repliedId: String,
    val reviewName: String,
    val reviewTime: String,
    val status: Int,
    val target: Int,
    val targetComment: TargetComment,
    val targetHit: String,
    val targetId: String,
    val targetStatus: Int,
    val targetUserDeleted: Any,
    val targetUserId: String,
    val targetUserIds: List<Any>,
    val targetUserName: String,
    val time: String,
    val type: Any,
    val updatedAt: String,
    val updator: String,
    val userId: String,
    val userIds: List<Any>,
    val userName: String,
    val userPhoto: String
)
