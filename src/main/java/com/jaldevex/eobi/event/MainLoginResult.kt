/*
 * Single mutable string holder whose generated toString shows the current mes value.
 */
package com.jaldevex.eobi.event

data class MainLoginResult(var mes: String)
