/*
 * Models a reply whose own commentReplies list holds further replies, so replies form a tree of
 * any depth.
 */
package com.jaldevex.eobi

import java.util.ArrayList

/**
 * showCount defaults to 0 and isNeedHide to false; both are vars, like commentReplies.
 */
data class CommentReply(val commentId: String, var commentReplies: ArrayList<CommentReply>, val content: String, val createdAt: String, val id: Int, val mainId: String, val status: Int, val target: Int, val level: Int, val targetId: String, val targetUserId: String, val targetUserName: String, val time: String, val updatedAt: String, val userId: String, val userName: String, var showCount: Int = 0, var isNeedHide: Boolean = false)
