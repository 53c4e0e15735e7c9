package com.jaldevex.eobi

/**
 * Event code for showing the red dot, handled in MainActivity.onGetEvent.
 */
const val show_point= 0x66
