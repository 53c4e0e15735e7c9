package com.jaldevex.eobi

import java.io.Serializable

/**
 * Java serialization writes every field, so TopicVo, Tag and IyiouBiIntelligenceCompanyDBOS must
 * also be Serializable, or writing throws NotSerializableException. Because the mutable counters
 * and scrollerpos are constructor properties, they also feed equals and hashCode.
 */
data class NewsBean(
    var content: String = "",//资讯内容
    var contentHtml: String = "",//资讯内容
    val hits: Int,//资讯点击数
    val id: String,//资讯id
    val messageId: String,
    val photo: String,//图片url
    val pictureUrl: String,//图片url
    val pubTime: String,//发布时间
    val pubTimeStr: String,//发布时间
    val type: String,
    var readCount: Int,//阅读量
    var side: Int,
    var shareCount: Int,//分享次数
    var commentCount: Int,//评论条数
    var topicType:Int,
    val source: String,//来源
    val sourceLink: String,//来源链接
    val status: String,
    val summary: String,
    val title: String,
    val userId: String,// 用户id
    val topicId: String, //话题id
    val name: String, // 用户 名
    val userName: String, // 用户 名
    val praiseTime: String,//点赞时间
    val favouriteTime: String,//收藏时间
    val picUrls: List<String>,// 里面的实体类为String
    var feedback: Int,
    var praiseStatus: Int,//点赞状态
    var likeCount: Int, //点赞数量
    var unLikeCount: Int,//点踩数量
    var favourite: Boolean,//是否收藏
    var userLevel: Int,//用户等级
    val iyiouBiIntelligenceCompanyDBOS: List<IyiouBiIntelligenceCompanyDBOS>,
    val iyiouMessageTagPVOS: List<Tag>,
    var topicSquareList:ArrayList<TopicVo>,//关联话题的信息
    var topicList:ArrayList<TopicVo>,//关联话题列表

    var scrollerpos: Int = 0//滑动位置记录
) : Serializable
