/*
 * Mutable data class pairing a showName and Int type with optional topicId and comId strings.
 */
package com.jaldevex.eobi.utils

data class Temp(var showName: String, var type: Int,var topicId:String="",var comId:String="")
