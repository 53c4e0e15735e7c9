/*
 * Mutable tag record holding ids, names, child ThirdBean list and a selection flag defaulting to
 * false.
 */
package com.jaldevex.eobi

data class TwoBean(

    var isSelect: Boolean = false,

    var biTagPVOS: List<ThirdBean>,

    var tagName: String,

    var parentTagId: String,

    var parentTagName: String,

    var tagId: String
)
