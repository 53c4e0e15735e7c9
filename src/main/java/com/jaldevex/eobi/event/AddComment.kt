/*
 * Mutable data class carrying one string, with value-based equals and copy.
 */
package com.jaldevex.eobi.event

data class AddComment(var mes: String)
