/*
 * Empty FileProvider subclass; all of its behavior comes from FileProvider.
 */
package com.jaldevex.eobi.utils

import androidx.core.content.FileProvider

class MyProvider : FileProvider() {

}
