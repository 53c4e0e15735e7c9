/*
 * Mutable holder pairing a tag's name and id with its parent's.
 */
package com.jaldevex.eobi

/**
 * Equality and hashing use all four strings, so changing a field changes the hash.
 */
data class ThirdBean(
    var tagName: String, var tagId: String,
    var parentTagName: String,
    var parentTagId: String
)
