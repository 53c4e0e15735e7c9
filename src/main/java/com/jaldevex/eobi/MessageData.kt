package com.jaldevex.eobi

import java.io.Serializable

/**
 * Java serialization throws NotSerializableException unless the three lists and their elements are
 * serializable. Every String is non-null, so use an empty string for a missing value.
 */
data class MessageData(
    var title: String,//标题
    var content: String,//内容
    var userName: String,//用户名
    var userId: String,//userId
    var pubTime: String,//发布时间
    var createTime: String,//创建时间
    var photo: String,//用户头像路径
    var name: String,//用户名字
    var topicId: String,//主题Id
    var messageId: String,//消息Id
    var reportFile: String,//Pdf路径
    var shareCount: Int,//分享次数
    var topicType: Int,//主题消息类型
    var commentCount: Int,//评论数量
    var iyiouBiIntelligenceCompanyDBOS: List<IyiouBiIntelligenceCompanyDBOS>,//关联公司
    var iyiouBiMessagePictureDBOS: List<IyiouBiMessagePictureDBOS>,//图片
    val iyiouMessageTagPVOS: List<Tag>,//话题
):Serializable
