/*
 * Wraps a single string, so equality and hashCode follow that string's current value.
 */
package com.jaldevex.eobi.event

data class DeleteEvent(var mes: String)
