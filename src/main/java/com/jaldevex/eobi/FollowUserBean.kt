/*
 * Records one follow link between a user and a follow id, with a type code and text timestamps.
 */
package com.jaldevex.eobi

data class FollowUserBean(
    val createdAt: String,
    val followId: String,
    val followType: Int,
    val id: Any,
    val isExist: Any,
    val updatedAt: String,
    val userId: String
)
