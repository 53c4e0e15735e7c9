package com.jaldevex.eobi.push

/**
 * Event code under which GTPushMesService posts its push event on RxBus.
 */
const val push_point_code = 1234
