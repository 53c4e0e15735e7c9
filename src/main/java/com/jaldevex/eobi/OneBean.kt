/*
 * Holds a tag group's id, name, selection flag and TwoBean list.
 */
package com.jaldevex.eobi

data class OneBean(
	var isSelect:Boolean = false,
	var biTagPVOS: List<TwoBean>,
	var tagName: String,
	var tagId: String
)
