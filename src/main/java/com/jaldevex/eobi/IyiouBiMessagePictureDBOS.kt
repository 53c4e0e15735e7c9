package com.jaldevex.eobi

import java.io.Serializable

/**
 * 情报配图表子实体类
 */
data class IyiouBiMessagePictureDBOS(val createTime: String, val creator: String,
                                     val creatorName: String, val delFlag: String,
                                     val height: Int, val id: String,
                                     val messageId: String, val pictureUrl: String,
                                     val sort: Int, val updateTime: String,
                                     val updator: String, val updatorName: String,
                                     val width: Int): Serializable {
}
