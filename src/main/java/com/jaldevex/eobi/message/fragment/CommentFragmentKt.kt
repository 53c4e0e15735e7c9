@file:JvmName("CommentFragmentKt")

package com.jaldevex.eobi.message.fragment

/**
 * Event code that makes CommentFragment reload its comments from page 1. Senders must post exactly
 * this value.
 */
const val add_code = 1111
