/*
 * Wraps a single image path string in a mutable data class.
 */
package com.jaldevex.eobi

data class ImageBean(
    var  path:String
)
