/*
 * Tests the network logging hooked into the Volley queue. The cached config switches logging on
 * for the types remotecfg and cdn. Each request is sent through VolleySingleton's queue with a biz
 * type and waited for on a latch. The network_request events that ReportingService recorded for it
 * are then read back by UUID, or by host for OSS downloads, and turned into a short string to
 * compare.
 */
package online.torranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.UserAppHelper;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ReportingService;

@RunWith(RobolectricTestRunner.class)
public class RequestLoggingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The space after the comma must not stop cdn from matching, as the cdn case below shows.
        app.getSharedPreferences("onlineSp2", 0).edit()
                .putString("onlineJson2", "{\"net_log_switch\":\"1\",\"net_log_types\":\"remotecfg, cdn\"}").commit();
        UserAppHelper.getInstance().init(app);
    }

    @Test
    public void interceptedRequestsBecomeEvents() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Answers 500 for /bad and 200 for everything else, both with no body.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/bad") ? 500 : 200, -1);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        assertEquals("[start, success200]", send(base + "/ok", "remotecfg", 3000));
        assertEquals("[start, code_fail500]", send(base + "/bad", "cdn", 3000));
        // /appUpgrade is skipped even under a logged type, and the unlisted type other is skipped
        // entirely, so both give no events.
        assertEquals("[]", send(base + "/appUpgrade", "remotecfg", 3000));
        assertEquals("[]", send(base + "/ok", "other", 3000));
        server.stop(0);
        // With the server stopped the connection fails, which RequestQueue reports through
        // networkOnFail with code -1.
        assertEquals("[start, fail-1]", send(base + "/ok", "remotecfg", 3000));
        // The port is bound but never accepted or answered, so the 300 ms timeout expires and,
        // with zero retries, gives one timeout event.
        try (ServerSocket silent = new ServerSocket(0)) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            assertEquals("[start, timeout]", send(url, "remotecfg", 300));
        }
    }

    @Test
    public void ossDownloadsAreLogged() {
        String json = "{\"ossUrlParam\":[\"f\"],\"paramValueMap\":{\"f\":\"/events-test\"}}";
        OnlineConfigManager.getInstance().downloadOssFiles(app, JsonParser.parseString(json).getAsJsonObject());
        // One OSS file that fails five times, logged under the host key with counts 1 to 5.
        assertEquals("[fail1, fail2, fail3, fail4, fail5]", events("host", "https://oss.remote.example/events-test"));
    }

    private String send(String url, String biz, int timeout) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // getBizName gives the type that the interceptor filters on. Both listeners release the
        // latch, so success and error alike end the wait.
        StringRequest request = new StringRequest(0, url, r -> done.countDown(), e -> done.countDown()) {
            @Override
            public String getBizName() {
                return biz;
            }
        };
        // Zero retries, so each request makes exactly one attempt with this timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1f));
        VolleySingleton.getInstance(app).getRequestQueue().add(request);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return events("uuid", request.getRequestUUID());
    }

    private static String events(String key, String value) {
        List<String> events = new ArrayList<>();
        for (ReportingService.Entry e : ReportingService.entries()) {
            if (e.name.equals("network_request") && value.equals(e.params.get(key))) {
                // Each event becomes request_status followed by its code, else its count, else
                // nothing. For example, start with no code gives "start", and success with code
                // 200 gives "success200".
                events.add(e.params.get("request_status") + "" + e.params.getOrDefault("code", e.params.getOrDefault("count", "")));
            }
        }
        return events.toString();
    }
}
