/*
 * Pairs a message id string with an int type, and instances are compared by value.
 */
package com.jaldevex.eobi.event

data class CountAdd(var messageId:String,var type:Int)
