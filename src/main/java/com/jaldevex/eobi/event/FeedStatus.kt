/*
 * Bundles a string, an int feedback value and a message id string.
 */
package com.jaldevex.eobi.event

data class FeedStatus(var mes: String,var feedback:Int,var messageId:String)
