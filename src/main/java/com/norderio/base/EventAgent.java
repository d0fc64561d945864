/*
 * Sends click events to the Umeng analytics SDK through one shared instance. init must run once
 * with a Context before getInstance returns non-null, and later init calls keep the first Context.
 * Each event ID is the page ID followed by the button ID, and every event carries a millisecond
 * timeStamp parameter.
 */
package com.norderio.base;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件统计管理器
 * 所有的事件统计操作请放在初始化之后进行
 */
public class EventAgent {

    private static EventAgent Instance;

    private Context mContext;

    private EventAgent() {
    }

    public static void init(Context context) {
        if (Instance == null) {
            Instance = new EventAgent();
            Instance.mContext = context;
        }
    }

    public static EventAgent getInstance() {
        return Instance;
    }

    /**
     * 统计点击事件
     *
     * @param eventIdConfig 具体请参考 {@link EventIdConfig}
     */
    public void eventClick(EventIdConfig eventIdConfig) {
        eventClick(eventIdConfig, null);
    }

    /**
     * 统计点击事件
     *
     * @param eventIdConfig 具体参考 {@link EventIdConfig}
     * @param map           事件参数，如果不需要传参数，则设置为null
     */
    public void eventClick(EventIdConfig eventIdConfig, Map<String, String> map) {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        // The caller's map is written into, so any timeStamp key it already holds is overwritten.
        map.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        // The IDs are joined as text, not added: CameraPageFlash (1001, 1) is sent as event
        // "10011".
        MobclickAgent.onEvent(mContext, String.valueOf(eventIdConfig.getPageId()) + String.valueOf(eventIdConfig.getButtonId()), map);
    }


}
