/*
 * Holds one comment record as an immutable data class, so equality, hashCode, toString, copy and
 * componentN cover all thirty-one fields.
 */
package com.jaldevex.eobi

/**
 * Every parameter is non-nullable and has no default, so every value must be supplied; fields
 * typed Any or List<Any> accept any non-null object, which callers must cast before use.
 */
data class TargetComment(
    val commentId: String,
    val commentReplies: List<Any>,
    val content: String,
    val createdAt: String,
    val id: Int,
    val level: Int,
    val mainId: String,
    val message: Any,
    val order: String,
    val rejectReason: String,
    val repliedId: String,
    val reviewName: String,
    val reviewTime: String,
    val status: Int,
    val target: Int,
    val targetComment: Any,
    val targetHit: String,
    val targetId: String,
    val targetStatus: Any,
    val targetUserDeleted: Any,
    val targetUserId: String,
    val targetUserIds: List<Any>,
    val targetUserName: String,
    val time: String,
    val type: Int,
    val updatedAt: String,
    val updator: String,
    val userId: String,
    val userIds: List<Any>,
    val userName: String,
    val userPhoto: String
)
