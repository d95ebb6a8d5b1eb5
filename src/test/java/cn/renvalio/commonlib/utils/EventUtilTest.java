package cn.renvalio.commonlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import cn.renvalio.commonlib.http.SwitchHostLocalInterceptor;
import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.logs.common.LogConfig;
import cn.renvalio.logs.entity.ItsErrorEntity;
import cn.renvalio.logs.util.ItsDao;
import localserver.LocalServer;
import okhttp3.OkHttpClient;

/** Events are kept until their host takes them, each kind to its host; an open in_app is paired. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventUtilTest {
    private LocalServer server;

    @Before
    public void setUp() {
        server = LocalServer.start(0);
        System.setProperty("config.key.holder", "its.example,ts.example");
        System.setProperty("config.value.holder", server.baseUrl());
        HttpClient.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(new SwitchHostLocalInterceptor()).build());
        LogConfig.init(RuntimeEnvironment.getApplication(), "cid", 0, "channel", "pkg");
        // Events that earlier tests of this JVM left waiting (statics outlive a test) go first, off the main thread.
        Thread drain = new Thread(() -> {
            ItsDao dao = LogConfig.getItsDatabase().dao();
            for (List<ItsErrorEntity> left; !(left = dao.query(500)).isEmpty(); ) {
                for (ItsErrorEntity e : left) dao.delete(e.uniqMsgId);
            }
        });
        drain.start();
        try {
            drain.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("config.key.holder");
        System.clearProperty("config.value.holder");
    }

    /** Flushes and waits for the uploads; returns the new ones' bodies: {its batch, ts batch}. */
    private String[] flush(boolean its) throws Exception {
        int itsBefore = server.received("*/its/upload").size();
        int tsBefore = server.received("*/ts/upload").size();
        EventUtil.getInstance().inBackground();
        for (int i = 0; i < 400 && (server.received("*/ts/upload").size() == tsBefore
                || its && server.received("*/its/upload").size() == itsBefore); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        List<LocalServer.Req> itsUploads = server.received("*/its/upload");
        List<LocalServer.Req> tsUploads = server.received("*/ts/upload");
        assertTrue(tsUploads.size() > tsBefore);
        if (its) assertTrue(itsUploads.size() > itsBefore);
        assertEquals("ts.example", tsUploads.get(tsBefore).host);
        // a flush the app scheduled earlier may go out beside this one: the new uploads are read as one batch
        return new String[]{its ? merged(itsUploads.subList(itsBefore, itsUploads.size())) : null,
                merged(tsUploads.subList(tsBefore, tsUploads.size()))};
    }

    private static String merged(List<LocalServer.Req> uploads) throws Exception {
        JSONArray all = new JSONArray();
        for (LocalServer.Req r : uploads) {
            JSONArray events = new JSONArray(r.text());
            for (int i = 0; i < events.length(); i++) all.put(events.get(i));
        }
        return all.toString();
    }

    private static List<String> field(String body, String name) throws Exception {
        JSONArray events = new JSONArray(body);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            values.add(events.getJSONObject(i).optString(name));
        }
        return values;
    }

    /** The event whose key has that value (events of earlier tests in this JVM may be waiting too). */
    private static JSONObject find(String body, String key, String value) throws Exception {
        JSONArray events = new JSONArray(body);
        for (int i = 0; i < events.length(); i++) {
            if (value.equals(events.getJSONObject(i).optString(key))) return events.getJSONObject(i);
        }
        throw new AssertionError(value + " not in " + body);
    }

    @Test
    public void eventsAreKeptUntilTheirHostTakesThem() throws Exception {
        server.handle("*/upload", r -> LocalServer.Reply.json(500, "{\"success\":false}"));
        EventUtil.saveAppExt("event_sid", "s1");
        EventUtil.addEvent("in_app", null, null);
        Map<String, Object> ext = new HashMap<>();
        ext.put("granted", Collections.singletonList("CAMERA"));
        EventUtil.addEventIts("info", "App", "permission End", ext);

        // The hosts fail: both batches are sent, and kept.
        String[] first = flush(true);
        JSONObject its = find(first[0], "mod_code", "App");
        assertEquals("App", its.getString("mod_code"));
        assertEquals("CAMERA", its.getJSONObject("ext").getJSONArray("granted").getString(0));
        JSONObject inApp = find(first[1], "event_id", "in_app");
        assertEquals("in_app", inApp.getString("event_id"));
        assertEquals("s1", inApp.getJSONObject("meta").getString("event_sid"));
        assertEquals("pkg", inApp.getJSONObject("meta").getString("packageId"));

        // The next launch: the in_app left open gets its out_app; the hosts take everything now.
        server.handle("*/upload", r -> LocalServer.Reply.json("{\"success\":true}"));
        EventUtil.saveAppExt("event_sid", "s2");
        EventPairUtil.autoMakePair();
        String[] second = flush(true);
        assertTrue(field(second[0], "uniq_msg").contains(its.getString("uniq_msg")));
        assertTrue(field(second[1], "event_id").contains("in_app"));
        assertEquals("s1", find(second[1], "event_id", "out_app").getJSONObject("attr").getString("pair_sid"));

        // Taken events are gone, and the pair is closed: only the new event goes out.
        EventPairUtil.autoMakePair();
        EventUtil.addEvent("view_page", "ENTER", "C7");
        String[] third = flush(false);
        assertEquals(Collections.singleton("view_page"), new HashSet<>(field(third[1], "event_id")));
        assertEquals(Collections.singleton("C7"), new HashSet<>(field(third[1], "pageCode")));
    }
}
