/*
 * Holds a user's profile values; every field except userId can be reassigned, and instances are
 * Serializable.
 */
package com.jaldevex.eobi

import java.io.Serializable

data class UserBean(var photo: String, val userId: String, var userName: String, var intro: String, var gender: Int, var userLevel: Int) : Serializable
