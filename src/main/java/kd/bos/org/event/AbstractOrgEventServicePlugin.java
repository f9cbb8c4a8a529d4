/*
 * Base class for event plugins. Each helper parses the event's source text as JSON anew and reads
 * from it: one takes the org ids under businesskeys, the other takes the orgApiChangeData object
 * under variables.
 */
package kd.bos.org.event;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;

/**
 * 组织事件订阅插件基类：解析事件源中的组织ID与操作参数
 */
public abstract class AbstractOrgEventServicePlugin implements IEventServicePlugin {

    /**
     * 操作参数（组织变更数据），事件未带时为 null
     */
    protected JSONObject getBecEventOperationParams(KDBizEvent evt) {
        JSONObject variables = getSource(evt).getJSONObject("variables");
        return variables == null ? null : variables.getJSONObject("orgApiChangeData");
    }

    /**
     * 事件涉及的组织ID
     */
    protected List<Long> getIds(KDBizEvent evt) {
        List<Long> ids = new ArrayList<>();
        JSONArray keys = getSource(evt).getJSONArray("businesskeys");
        // A missing businesskeys array gives an empty list rather than null.
        if (keys != null) {
            for (int i = 0; i < keys.size(); i++) {
                ids.add(keys.getLong(i));
            }
        }
        return ids;
    }

    private JSONObject getSource(KDBizEvent evt) {
        JSONObject source = JSON.parseObject(evt.getSource());
        // A null parse result becomes an empty object, so the callers' lookups return null instead
        // of throwing.
        return source == null ? new JSONObject() : source;
    }
}
