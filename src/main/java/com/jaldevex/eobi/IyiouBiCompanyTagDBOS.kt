package com.jaldevex.eobi

import java.io.Serializable

/**
 * 类描述：BI企业标签
 */
data class IyiouBiCompanyTagDBOS(var tagName: String, var tagRank: Int): Serializable {
}
