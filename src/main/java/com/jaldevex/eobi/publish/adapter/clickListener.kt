/*
 * Declares a callback taking an int type and a DraftListBean.
 */
package com.jaldevex.eobi.publish.adapter

import com.jaldevex.eobi.DraftListBean

interface clickListener {
    fun click(type: Int, bean: DraftListBean)
}
