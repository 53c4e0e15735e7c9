// Stands in for Umeng's UMSLEnvelopeBuild: only its static application context, set by
// UMConfigure.init.
package com.umeng.commonsdk.stateless;

import android.content.Context;

public class UMSLEnvelopeBuild {
    public static Context mContext;
}
