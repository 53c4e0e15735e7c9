/*
 * Immutable record of an author's profile: name, photo, intro, level, and follower and following
 * counts.
 */
package com.jaldevex.eobi

data class AuthorInfoBean(
    val fansCountStr: String,
    val followCountStr: String,
    val followed: Boolean,
    val intro: String,
    val photo: String,
    val primaryFlag: Any,
    val publishCount: Any,
    val userFansCount: Int,
    val userFollowCount: Int,
    val userId: String,
    val userLevel: Int,
    val userName: String
)
