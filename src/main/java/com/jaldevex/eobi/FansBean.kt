/*
 * Pairs a user's name and fan count text with their mutable list of follower entries.
 */
package com.jaldevex.eobi

data class FansBean(
    var fansCount: String,
    var userName: String,
    var fansList: MutableList<FollowPersonBean>
)
