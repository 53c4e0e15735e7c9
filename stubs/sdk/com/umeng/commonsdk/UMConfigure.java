// Stands in for Umeng's UMConfigure (analytics is not rebuilt): init keeps the application context
// where UMSLEnvelopeBuild.mContext exposes it.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMSLEnvelopeBuild.mContext = context.getApplicationContext();
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
