// Stand-in (not the real box): the app-store part of BoxStandIn. It answers app_list, group_list,
// ch_list and play_url from the "appstore" part of the box's data:
//   "app_list": [{id, name, parens_id}],
//   "group_list": {<app id>: [{gid, name}]},
//   "ch_list": {<group id>: [{cid, name, url}]},
//   "play_url": {<channel id>: url},
//   "errors": {"<type> <name>": "BUSY" | "REDO" | "OUTTIME" | "ERROR" | ...}
// An entry of "errors" is answered with that bare word; an unknown name or type with ERROR.
package stub.box;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AppStoreBox {

    public static String answer(BoxStandIn box, JSONObject cmd) {
        JSONObject store = box.data.getJSONObject("appstore");
        if (store == null) {
            return null;
        }
        String type = cmd.getString("type");
        String name = cmd.getString("name");
        JSONObject errors = store.getJSONObject("errors");
        if (errors != null && errors.getString(type + " " + name) != null) {
            return errors.getString(type + " " + name);
        }
        JSONObject reply = new JSONObject(true);
        if ("app_list".equals(type)) {
            reply.put("list", store.getJSONArray("app_list"));
        } else if ("group_list".equals(type)) {
            reply.put("Group", entry(store, "group_list", name));
        } else if ("ch_list".equals(type)) {
            reply.put("channel", entry(store, "ch_list", name));
        } else if ("play_url".equals(type)) {
            Object url = entry(store, "play_url", name);
            if (url != null) {
                JSONArray play = new JSONArray();
                play.add(new JSONObject(true).fluentPut("url", url));
                reply.put("play", play);
            }
        }
        return reply.isEmpty() || reply.values().contains(null) ? "ERROR" : reply.toJSONString();
    }

    private static Object entry(JSONObject store, String part, String name) {
        JSONObject map = store.getJSONObject(part);
        return map == null || name == null ? null : map.get(name);
    }
}
