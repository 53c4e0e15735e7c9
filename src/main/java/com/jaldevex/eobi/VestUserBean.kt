/*
 * Read-only user record with counts and flags; it is Serializable, and as a data class its
 * equality compares every field.
 */
package com.jaldevex.eobi

import java.io.Serializable

data class VestUserBean(
    val meno: String,
    val photo: String,
    val primaryFlag: Int,
    val publishCount: Int,
    val userId: String,
    val userLevel: Int,
    val userName: String
) : Serializable
