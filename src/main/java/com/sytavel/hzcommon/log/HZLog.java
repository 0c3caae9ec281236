/*
 * Holds one remote log entry stamped with the wall-clock time in milliseconds at construction, and
 * serializes it as JSON text with tag, msg and time keys.
 */
package com.sytavel.hzcommon.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条远程日志
 */
public class HZLog {
    public String tag;
    public String msg;
    public long time;

    public HZLog(String tag, String msg) {
        this.tag = tag;
        this.msg = msg;
        this.time = System.currentTimeMillis();
    }

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("tag", tag);
            json.put("msg", msg);
            json.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
