@file:JvmName("MeFragmentKt")

package com.jaldevex.eobi.me

/**
 * Event code for red point updates; the message says show or hide.
 */
const val red_point = 101
