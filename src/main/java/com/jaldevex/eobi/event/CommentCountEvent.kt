/*
 * Holds two strings and two ints, and every property stays reassignable after construction.
 */
package com.jaldevex.eobi.event

data class CommentCountEvent(var mes: String, var messageId:String,var type:Int,var count:Int)
