/*
 * Immutable set of four integer paging counters for a paged result.
 */
package com.jaldevex.eobi

data class Page(
	val pageCount: Int,
	val pageCurrent: Int,
	val pageLimit: Int,
	val resultCount: Int
)
