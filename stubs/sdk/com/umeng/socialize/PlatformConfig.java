// Stands in for Umeng share's PlatformConfig (sharing is not rebuilt): accepts the WeChat keys.
package com.umeng.socialize;

public final class PlatformConfig {
    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
    }
}
