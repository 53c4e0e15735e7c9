/*
 * Serializable holder for one integer flag, isExist, which defaults to 1.
 */
package com.jaldevex.eobi

import java.io.Serializable

data class CancleBean(var isExist: Int=1): Serializable
