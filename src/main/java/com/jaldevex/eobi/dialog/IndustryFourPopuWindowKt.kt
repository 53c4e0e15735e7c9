package com.jaldevex.eobi.dialog

/**
 * Top-level constant, usable without an instance of the popup.
 */
const val four_select_code = 111
