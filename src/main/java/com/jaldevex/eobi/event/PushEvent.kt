/*
 * Carries one reassignable string, and copy can produce an instance with another value.
 */
package com.jaldevex.eobi.event

data class PushEvent(var mes: String)
