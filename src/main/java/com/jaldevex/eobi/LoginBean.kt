/*
 * Mutable record of a user's phone, name, id, token and integer isFocus value.
 */
package com.jaldevex.eobi

/**
 * Generated equals and hashCode use all five vars, so changing one alters the hash.
 */
data class LoginBean(
    var userPhone: String,
    var userName: String,
    var userId: String,
    var token: String,
    var isFocus: Int
)
