package com.jaldevex.eobi

import java.io.Serializable

/**
 * 情报关联表子实体类
 */
data class IyiouBiIntelligenceCompanyDBOS(val comId: String, val comName: String,
                                          val createTime: String, val creator: String,
                                          val creatorName: String, val delFlag: String,
                                          val id: String, val messageId: String,
                                          val updateTime: String, val updator: String,
                                          val updatorName: String): Serializable {


}
