/*
 * A WebView whose constructors all pass the given context through getFixedContext before reaching
 * the superclass. On API levels 21 and 22 that context is swapped for one built from an empty
 * Configuration. Other levels use the caller's context unchanged.
 */
package com.jaldevex.eobi.view

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

class MessageWebView : WebView {
    constructor(context: Context) : super(getFixedContext(context))

    companion object {

        // Android 5.0/5.1 上用新的配置 Context 创建 WebView
        fun getFixedContext(context: Context): Context {
            // The range is inclusive, so SDK 21 and 22 both get the configuration context, while
            // 20 and 23 do not.
            return if (Build.VERSION.SDK_INT in 21..22) context.createConfigurationContext(
                Configuration()
            ) else context
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(getFixedContext(context), attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        getFixedContext(context),
        attrs,
        defStyleAttr
    )

    /**
     * This is the only constructor that also forwards a defStyleRes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        getFixedContext(context), attrs, defStyleAttr, defStyleRes
    )

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        privateBrowsing: Boolean
    ) : super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing)
}
