package com.jaldevex.eobi

/**
 * Every property is non-null and has no default, so every value, including user, must be supplied
 * when this is built.
 */
data class MeBean(
    var noticeCounts:Int,//消息数量
    var toBeModifiedMessageCounts: Int,//正在审核数量
    var isAdministrator:Int,//权限
    var user: UserBean,//用户信息
)
