/*
 * Mutable tag record with id, text and type, where only type has no default.
 */
package com.jaldevex.eobi.utils

data class TelegramTag(var id: String = "", var str: String = "", var type: Int)
