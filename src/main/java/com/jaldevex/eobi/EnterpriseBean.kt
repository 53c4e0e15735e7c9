/*
 * Holds a company's brief name, logo and id, plus a selection flag.
 */
package com.jaldevex.eobi

import java.io.Serializable

/**
 * isSelect defaults to false, so new instances start unselected.
 */
data class EnterpriseBean(
    var briefName: String,
    var logo: String,
    var comId: String,
    var isSelect: Boolean = false
) : Serializable
