package com.jaldevex.eobi.utils

/**
 * 域名地址
 */
const val manager_url = "https://op.newsapp.example"
//正式运营服务器
const val BASE_API_URL = "https://api.newsapp.example/api/"

//正式运营后台管理服务器
const val BASE_API_URL_MANAGER = "https://api.newsapp.example/helper/api/"
//隐私协议
const val private_url = "https://newsapp.example/private"
//分享地址
const val share_url = "https://newsapp.example"
//登陆
const val login = BASE_API_URL + "1.0/user/login"
//验证码获取验证码
const val get_code = BASE_API_URL + "1.0/user/getcode"

/**
 * 获取用户信息 请求地址
 */
const val user_info = BASE_API_URL + "1.0/app/mainproduct/user/info/new"
//更新个人信息
const val edit_user_info = BASE_API_URL + "1.0/app/mainproduct/user/info"
/**
 * 获取 主主题 新闻 列表
 */
const val  news_list= BASE_API_URL +"1.1/app/message/news/withtopic/list"
/**
 * 获取 主主题 公司列表
 */
const val  company_list= BASE_API_URL +"1.1/app/company/list"

//提交新闻信息
const val  savedraft= BASE_API_URL +"1.1/app/message/news/savedraft"
//发布新闻
const val  publishNews= BASE_API_URL +"1.1/app/message/news/publish"
//删除草稿箱
const val delete_draft =BASE_API_URL+ "1.1/app/message/draft/del"
//草稿箱列表
const val draft_list =BASE_API_URL+ "1.1/app/message/draft/list"

//消息列表
const val message_commentL_list =BASE_API_URL+ "1.1/message"


//意见反馈
const val user_feedback =BASE_API_URL+ "1.1/message"



//电报列表
const val telegram_list =BASE_API_URL+ "1.1/app/message/briefing/list"



//新闻详情 信息
const val news_info = BASE_API_URL + "1.1/app/message/news/info"

//报告详情 信息
const val report_info = BASE_API_URL + "1.1/app/message/report/info"

//搜索列表
const val  search_list =BASE_API_URL+ "1.1/message/search"

//收藏列表
const val collect_list =BASE_API_URL+ "user/message/collect/list"

//点赞列表
const val like_list =BASE_API_URL+ "user/message/like/list"

//添加点赞
const val mes_like =BASE_API_URL+ "user/message/like"
//取消点赞
const val cancle_like =BASE_API_URL+ "user/message/like/cancel"
//添加不赞
const val mes_unlike =BASE_API_URL+ "user/message/unlike"
//取消不赞
const val cancle_unlike =BASE_API_URL+ "user/message/unlike/cancel"

//添加收藏
const val collect =BASE_API_URL+ "user/message/collect"
//取消收藏
const val cancle_collect =BASE_API_URL+ "user/message/collect/cancel"


//添加评论
const val add_comment =BASE_API_URL+ "1.1/comment"


//报告列表
const val reports_list =BASE_API_URL+ "1.1/app/message/report/list"


//热门话题
const val topic_hot=BASE_API_URL+ "1.1/app/message/topic/hot/newslist"

//我的评论
//针对我的评论
const val my_comment =BASE_API_URL+ "1.1/comment/my"
//针对我评论的
const val comment_me =BASE_API_URL+ "1.1/comment/my/replies"
//作者 个人信息
const val author_info =BASE_API_URL+ "1.1/user/homepage/info"
//修改通知
const val modify_list =BASE_API_URL+ "1.2/message"
//修改通知 删除
const val delete_modify =BASE_API_URL+ "1.2/usermodifiedmessage"
//关注用户的 新闻列表
const val user_list =BASE_API_URL+ "1.1/app/message/user/list"
//个人 主页 ，历史发布 新闻
const val userNews=BASE_API_URL+ "1.1/app/message/user/newslist"

//首次注册
const val first_notice =BASE_API_URL+ "1.2/firstnotice"
//马甲用户 统计
const val vestuser =BASE_API_URL+ "1.1/user/vestuser/stats"
//马甲用户 id
const val vestuserCount =BASE_API_URL+ "1.1/user/vestuser/ids"
//关注
const val follow =BASE_API_URL+ "1.1/userfocus"
//个人的 关注公司
const val follow_companys =BASE_API_URL+ "1.1/user/follow/company/list"
//个人关注 用户 列表
const val follow_list =BASE_API_URL+ "1.1/user/follow/list"
//个人粉丝 列表
const val fans_list =BASE_API_URL+ "1.1/user/fans/list"
//关注用户 新闻列表
const val follow_message =BASE_API_URL+ "1.1/app/message/user/follow/newslist"
//添加关注
const val user_follow =BASE_API_URL+ "1.1/user/follow"
//取消关注
const val user_unfollow =BASE_API_URL+ "1.1/user/unfollow"


/**
 * 主题 公司
 */
const val company_report =BASE_API_URL+ "1.1/app/company/report/list"
/**
 * Each path is joined to BASE_API_URL with no separator, so the base must keep its trailing slash
 * and paths must not start with one.
 */
const val company_record =BASE_API_URL+ "1.1/app/company/record"

/**
 * Same path as company_list with a trailing topic segment, so the two must be kept apart when
 * either changes.
 */
const val topic_companys =BASE_API_URL+ "1.1/app/company/list/topic"
//公司活动 列表
const val companyNews =BASE_API_URL+ "1.1/app/company/news/list"
/**
 * Company endpoints here all use the 1.1 version segment; changing the version means editing each
 * constant separately.
 */
const val company_info =BASE_API_URL+ "1.1/app/company/info"
/**
 * Tags are listed under app/tag, while tag_list_news below reads tag news from the message path.
 */
const val tag_list =BASE_API_URL+ "1.1/app/tag/list"


//notice_list
const val notice_list =BASE_API_URL+ "1.2/notice"
/**
 * Shares the tag id space with tag_list but returns news items, not tags.
 */
const val tag_list_news =BASE_API_URL+ "1.1/app/message/tag/news/list"



//社媒数据
const val about_data =BASE_API_URL+ "1.1/app/message/company/report/list"
//公司 行业
const val company_type_list =BASE_API_URL+ "1.1/app/tag/com/used"
//exit
const val exit_login =BASE_API_URL+ "1.0/user/logout"
/**
 * This is the only endpoint built on BASE_API_URL_MANAGER rather than BASE_API_URL, so it follows
 * the manager host when the two differ.
 */
const val modify_mes =BASE_API_URL_MANAGER+ "1.2/app/helper/modifymessageprompt"
//addcount
const val addNewsCount =BASE_API_URL+ "1.0/app/mainproduct/news/update"
//话题
//话题列表
const val  topic_list= BASE_API_URL +"1.4/topic/all"
/**
 * Topic list and topic info use version 1.4, while topic news lists stay on 1.1.
 */
const val topic_info = BASE_API_URL + "1.4/topic/info"
//话题 新闻列表
const val  topic_new= BASE_API_URL +"1.1/app/message/topic/newslist"
//删除新闻
const val  deleteNews= BASE_API_URL +"1.0/app/mainproduct/news/del"
//upload_imgs
const val upload_imgs = BASE_API_URL + "1.1/app/message/pic/upload"

//user topic
const val topic_feedback = BASE_API_URL + "1.4/topic/feedback"

//user list
const val user_hot_list = BASE_API_URL + "1.1/app/message/user/hot/list"
