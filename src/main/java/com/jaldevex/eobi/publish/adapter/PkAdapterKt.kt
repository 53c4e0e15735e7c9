@file:JvmName("PkAdapterKt")

package com.jaldevex.eobi.publish.adapter

/**
 * View type keys shared by the two providers and PkAdapter; they must differ.
 */
const val TYPE_LEFT = 0

const val TYPE_RIGHT = 1
