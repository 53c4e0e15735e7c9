/*
 * Declares a WeChat callback activity whose behavior is all inherited from Umeng's
 * WXCallbackActivity.
 */
package com.jaldevex.eobi.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity: WXCallbackActivity()
