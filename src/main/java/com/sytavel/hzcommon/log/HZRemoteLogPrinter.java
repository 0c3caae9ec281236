/*
 * Buffers log entries and posts them in batches to url. print queues an entry and calls start,
 * which creates a daemon Timer only when one is not already running. Its LogPrintTask drains the
 * queue every interval ms and posts the entries as one JSON array under the "log" key. An
 * exception in the task or a null reply calls stop, so the next print starts a fresh timer. The
 * list is guarded by its own lock, while running and timer are guarded by the instance lock.
 */
package com.sytavel.hzcommon.log;

import com.sytavel.hzcommon.utils.HttpUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HZRemoteLogPrinter {
    public String url;
    public Timer timer;
    public List<HZLog> logs;

    public boolean running;

    public int interval = 1000;

    public class LogPrintTask extends TimerTask {
        @Override
        public void run() {
            try {
                List<HZLog> logs = getAndClear();
                if (logs.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("[");
                    for (HZLog log : logs) {
                        sb.append(log.toJSON());
                        sb.append(",");
                    }
                    // Overwrites the last trailing comma, so two entries a and b give [a,b] rather
                    // than [a,b,; the size check above guarantees that at least one comma exists.
                    sb.setCharAt(sb.length() - 1, ']');
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("log", sb.toString());
                    HttpUtil.httpPost(url, null, params, sendCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                stop();
            }
        }
    }

    /**
     * A send that gets no answer is a failure too: it stops the timer, and the next print
     * restarts it.
     */
    private final HttpUtil.Callback sendCallback = new HttpUtil.Callback() {
        @Override
        public void onResponse(JSONObject response) {
            if (response == null) {
                stop();
            }
        }
    };

    public HZRemoteLogPrinter() {
    }

    public HZRemoteLogPrinter(String url, int interval) {
        this.logs = Collections.synchronizedList(new ArrayList<HZLog>());
        this.url = url;
        this.interval = interval;
    }

    public List<HZLog> getAndClear() {
        synchronized (logs) {
            // Copy and clear share one lock, so an entry added by print goes into this batch or
            // the next and is never lost between them.
            List<HZLog> temp = new ArrayList<HZLog>(logs);
            logs.clear();
            return temp;
        }
    }

    public void print(HZLog log) {
        start();
        synchronized (logs) {
            logs.add(log);
        }
    }

    /**
     * Bypasses the queue and timer: sends one entry as a lone JSON object, not an array, to the
     * url passed in rather than the field.
     */
    public void printImmediate(String url, HZLog log) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("log", log.toJSON());
        HttpUtil.httpPost(url, null, params, sendCallback);
    }

    public synchronized void start() {
        if (this.running)
            return;
        this.running = true;

        LogPrintTask task = new LogPrintTask();
        // A cancelled Timer cannot be rescheduled, so each start builds a new daemon one; the
        // first run comes 100 ms later, then every interval ms.
        this.timer = new Timer(true);
        this.timer.scheduleAtFixedRate(task, 100, this.interval);
    }

    public synchronized void stop() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.running = false;
    }
}
