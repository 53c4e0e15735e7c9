/*
 * Callback interface through which a chosen type number is reported.
 */
package com.jaldevex.eobi.utils

interface FeedChooseType {
    fun type(type:Int)
}
