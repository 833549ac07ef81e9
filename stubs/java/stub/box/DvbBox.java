// Stand-in (not the real box): the DVB service of the test/demo box stand-in BoxStandIn. It answers
// the phone's DVB commands from the box's own small channel data (key "dvb" of the box's data file)
// and keeps the box's DVB state: service type, tuned channel handle and transponder, and a
// program-editing state that can be switched on.
package stub.box;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class DvbBox {
    /** The box's reply to a CRC check while its program list is being edited. */
    public static final String EDITING_REPLY = "{\"error_result\":\"STB is in the program editing state!\"}";
    /** Separator between channel list documents in one reply. */
    public static final String LIST_DELIMITER = "==UCAST_NEXT_LIST==";

    private static final Map<BoxStandIn, DvbBox> STATES = Collections.synchronizedMap(new WeakHashMap<BoxStandIn, DvbBox>());

    private final JSONObject data;
    /** Service type on the box: 1 TV, 2 radio. */
    public volatile int serviceType;
    /** Handle and transponder of the channel the box has tuned. */
    public volatile int proHandle;
    public volatile int tp;
    /** When on, the CRC check answers EDITING_REPLY. */
    public volatile boolean programEditing;

    private DvbBox(JSONObject data) {
        this.data = data == null ? new JSONObject() : data;
        serviceType = this.data.getIntValue("servicetype");
        proHandle = this.data.getIntValue("prohandle");
        JSONObject channel = findChannel(serviceType, proHandle);
        tp = channel == null ? 0 : channel.getIntValue("tp");
    }

    /** The DVB state of this box, made from its data on first use. */
    public static DvbBox of(BoxStandIn box) {
        synchronized (STATES) {
            DvbBox dvb = STATES.get(box);
            if (dvb == null) {
                dvb = new DvbBox(box.data.getJSONObject("dvb"));
                STATES.put(box, dvb);
            }
            return dvb;
        }
    }

    /** Answers one DVB command (cmd holds "name" and the command's parameters); null for an unknown command. */
    public static String answer(BoxStandIn box, JSONObject cmd) {
        return of(box).answer(cmd);
    }

    synchronized String answer(JSONObject cmd) {
        String name = cmd.getString("name");
        if ("/json/channel/check/crc".equals(name)) {
            if (programEditing) {
                return EDITING_REPLY;
            }
            JSONObject m = new JSONObject(true);
            m.put("operate", "check_crc");
            m.put("servicetype", serviceType);
            m.put("prohandle", proHandle);
            m.put("result", 0);
            return manager(m);
        }
        if ("/json/channel/list".equals(name)) {
            JSONArray docs = lists(serviceType);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < docs.size(); i++) {
                if (i > 0) {
                    sb.append(LIST_DELIMITER);
                }
                sb.append(docs.getJSONObject(i).toJSONString());
            }
            return sb.toString();
        }
        if ("/json/channel/switchtype".equals(name)) {
            int type = cmd.getIntValue("servicetype");
            if (lists(type).isEmpty()) {
                return result(-1);
            }
            if (type != serviceType) {
                serviceType = type;
                // The box tunes the first channel of the other service.
                JSONObject first = lists(type).getJSONObject(0).getJSONArray("chnlist").getJSONObject(0);
                proHandle = first.getIntValue("handle");
                tp = first.getIntValue("tp");
            }
            return result(0);
        }
        if ("/json/channel/check/lock".equals(name)) {
            JSONObject channel = findChannel(serviceType, cmd.getIntValue("handle"));
            boolean playable = channel != null && channel.getIntValue("tp") == tp;
            return result(playable ? 0 : 1);
        }
        if ("/json/channel/handle/switch".equals(name)) {
            JSONObject channel = findChannel(serviceType, cmd.getIntValue("handle"));
            if (channel == null) {
                return result("fail");
            }
            proHandle = channel.getIntValue("handle");
            tp = channel.getIntValue("tp");
            return result("success");
        }
        return null;
    }

    private JSONArray lists(int type) {
        JSONObject lists = data.getJSONObject("lists");
        JSONArray docs = lists == null ? null : lists.getJSONArray(String.valueOf(type));
        return docs == null ? new JSONArray() : docs;
    }

    private JSONObject findChannel(int type, int handle) {
        JSONArray docs = lists(type);
        for (int i = 0; i < docs.size(); i++) {
            JSONArray channels = docs.getJSONObject(i).getJSONArray("chnlist");
            for (int j = 0; channels != null && j < channels.size(); j++) {
                if (channels.getJSONObject(j).getIntValue("handle") == handle) {
                    return channels.getJSONObject(j);
                }
            }
        }
        return null;
    }

    private static String result(Object value) {
        JSONObject m = new JSONObject();
        m.put("result", value);
        return manager(m);
    }

    private static String manager(JSONObject m) {
        JSONObject reply = new JSONObject();
        reply.put("channel_manager", m);
        return reply.toJSONString();
    }
}
