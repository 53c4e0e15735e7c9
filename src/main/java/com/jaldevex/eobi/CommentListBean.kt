/*
 * Holds one comment with its list of CommentReply entries, and equality and copy cover every
 * constructor field.
 */
package com.jaldevex.eobi

import java.util.ArrayList

/**
 * isExpand is the only var and defaults to false, so callers can omit it and change it later.
 */
data class CommentListBean(var isExpand : Boolean = false,val commentId: String, val commentReplies: ArrayList<CommentReply>, val content: String, val createdAt: String, val id: Int, val mainId: String, val status: Int, val target: Int, val targetId: String, val time: String, val updatedAt: String, val userId: String, val userName: String, val userPhoto: String, )
