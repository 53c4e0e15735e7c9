/*
 * Lists ten click kinds, from TYPE_KEY_BORD to TYPE_LIST_LEFT, carrying no data.
 */
package com.jaldevex.eobi.view

enum class ClickType {
    TYPE_KEY_BORD,TYPE_FONT,TYPE_CHOOSE_COMPANY,TYPE_CHOOSE_INSTURY,TYPE_SORT,TYPE_PHOTO
    ,TYPE_TOPIC,TYPE_BOLD,TYPE_LIST_ORDER,TYPE_LIST_LEFT
}
