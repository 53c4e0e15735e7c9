/*
 * Describes one person in a follow list, with counts as text and as numbers, profile fields and
 * whether they are followed.
 */
package com.jaldevex.eobi

data class FollowPersonBean(
    val fansCountStr: String,
    val followCountStr: String,
    val followed: Boolean,
    val intro: String,
    val meno: String,
    val photo: String,
    val primaryFlag: Any,
    val publishCount: Any,
    val userFansCount: Int,
    val userFollowCount: Any,
    val userId: String,
    val userLevel: Int,
    val userName: String
)
