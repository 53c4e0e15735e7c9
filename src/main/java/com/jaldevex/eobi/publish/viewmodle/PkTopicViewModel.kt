/*
 * Declares an empty view model that adds nothing beyond BaseViewModle.
 */
package com.jaldevex.eobi.publish.viewmodle

import com.example.library.base.BaseViewModle

class PkTopicViewModel :BaseViewModle() {
}
