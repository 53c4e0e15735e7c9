/*
 * Holds a string and a message id, and both take part in equals and hashCode.
 */
package com.jaldevex.eobi.event

data class ReportCountEvent(var mes: String, var messageId: String)
