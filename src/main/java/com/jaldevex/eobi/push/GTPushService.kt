/*
 * Subclasses the SDK's PushService unchanged, giving the app its own service class.
 */
package com.jaldevex.eobi.push

import com.igexin.sdk.PushService

class GTPushService : PushService() {
}
