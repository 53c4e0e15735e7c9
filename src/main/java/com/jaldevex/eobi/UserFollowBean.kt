/*
 * Data holder of four reassignable strings; unlike the other two beans here, it is not
 * Serializable.
 */
package com.jaldevex.eobi

data class UserFollowBean(var logo: String, var briefName: String, var fullName: String, var comId: String)
