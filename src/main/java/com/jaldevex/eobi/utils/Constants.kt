/*
 * Holds shared key names and a page size used across the app.
 */
package com.jaldevex.eobi.utils

object Constants {
    const val token_key = "user_token"
    const val user_id = "user_id"
    const val click_talk_key = "talk_key"
    const val is_follow = "is_follow"
    const val page_count = 10
    const val is_first = "isFirst"
    const val is_first_editor = "isFirst_editor"
    const val is_first_editor_talking = "isFirst_editor_talking"
    const val is_need_guide = "is_guide"
    const val push_num = "886"
    const val search_data = "search"
    /**
     * Groups four of the keys; the is_first and guide flags are not in it.
     */
    val keys = arrayOf(token_key, user_id, is_follow,search_data)
}
