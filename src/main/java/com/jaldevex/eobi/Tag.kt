/*
 * Serializable tag id and name with a mutable selection flag.
 */
package com.jaldevex.eobi

import java.io.Serializable

data class Tag(
        var tagId: String,
        var tagName: String,
        var select: Boolean = false
) : Serializable
