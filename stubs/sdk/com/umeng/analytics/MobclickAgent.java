// Stands in for Umeng's MobclickAgent (analytics is not rebuilt): events are only kept in a list
// that tests can read.
package com.umeng.analytics;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {
    public enum PageMode { AUTO }

    /** Every onEventObject call: event id and its data, oldest first. */
    public static final List<Map.Entry<String, Map<String, Object>>> events =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, Object>>>());

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> data) {
        events.add(new AbstractMap.SimpleImmutableEntry<>(eventId, data));
    }
}
