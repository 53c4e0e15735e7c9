/*
 * Immutable record of one item's title, text, HTML body, summary, author and publish time.
 */
package com.jaldevex.eobi

data class SearchBean(
	val content: String,
	val contentHtml: String,
	val id: String,
	val messageId: String,
	val pubTime: String,
	val summary: String,
	val title: String,
	val userId: String,
	val userName: String
)
