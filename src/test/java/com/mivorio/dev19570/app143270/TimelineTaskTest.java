/*
 * Runs UserTimelineTask against a local HTTP server and checks what the task hands back through
 * the TimelineParams callback. The server handler records each request's query string and answers
 * with either a one-tweet JSON array or an error body, depending on the status field. twitter4j is
 * sent to that server through the twitter4j.restBaseURL system property. The callback copies the
 * list and map it receives into fields that the tests then assert on.
 */
package com.mivorio.dev19570.app143270;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import twitter4j.Paging;
import twitter4j.TwitterException;

@RunWith(RobolectricTestRunner.class)
public class TimelineTaskTest {
    private HttpServer server;
    private String query;
    /**
     * JUnit builds a new instance for each test, so setting 401 in one test does not carry over
     * into the next.
     */
    private int status = 200;
    /**
     * Set only by onResults. The failure test expects it to still be null after delivery.
     */
    private List results;
    private HashMap map;
    private boolean delivered;

    private final TimelineParams params = new TimelineParams() {
        public String getName() { return "@@someone"; }
        public void setName(String name) {}
        public void setSince(Date date) {}
        public void setQuery(String s) {}
        public void onResults(List r, HashMap m, boolean flag, Paging paging) {
            results = r;
            map = m;
            delivered = true;
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/1.1/statuses/user_timeline.json", exchange -> {
            query = exchange.getRequestURI().getQuery();
            // The body is chosen when each request arrives, so a test can change status before
            // calling run.
            byte[] body = (status == 200
                    ? "[{\"id\":42,\"text\":\"Hello\",\"created_at\":\"Tue Mar 03 10:00:00 +0000 2020\","
                      + "\"user\":{\"id\":7,\"name\":\"Some One\",\"screen_name\":\"someone\",\"profile_image_url\":\"http://127.0.0.1/p.png\"}}]"
                    : "{\"errors\":[{\"message\":\"Invalid or expired token\",\"code\":89}]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Set before any task runs, so twitter4j sends its requests to the local server.
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/1.1/");
    }

    @After
    public void stopServer() {
        // Cleared so that later tests do not reach a server that has already stopped.
        System.clearProperty("twitter4j.restBaseURL");
        server.stop(0);
    }

    private void run(Paging paging) throws InterruptedException {
        ConcurrentHashMap shared = new ConcurrentHashMap();
        // Each test asserts that the map passed to onResults carries this feed entry.
        shared.put("feed", "user");
        new UserTimelineTask(shared, params, "ck", "cs", "at", "ats", paging, true).execute(params.getName());
        // Waits up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each round so
        // any result posted to the main thread gets run.
        for (int i = 0; i < 500 && !delivered; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(delivered);
        assertEquals("user", map.get("feed"));
    }

    @Test
    public void fetchesTheUserTimelinePageAndHandsOverResults() throws Exception {
        // Paging(2, 5) means page 2 with 5 items per page, which must appear in the query as
        // page=2 and count=5.
        run(new Paging(2, 5));
        assertTrue(query, query.contains("screen_name=someone"));
        assertTrue(query, query.contains("count=5") && query.contains("page=2"));
        assertEquals(1, results.size());
        HashMap tweet = (HashMap) results.get(0);
        assertEquals("Hello", tweet.get("text"));
        // The expected value is a long literal, so the id must come back boxed as a Long; an
        // Integer would fail the equality check.
        assertEquals(42L, tweet.get("id"));
        assertEquals("someone", tweet.get("screen_name"));
        assertEquals(1583229600000L, ((Date) tweet.get("created_at")).getTime());
        assertNull(map.get("error"));
    }

    @Test
    public void requestFailureIsReportedAsError() throws Exception {
        // With 401 the handler sends the error body, and the task must report the resulting
        // TwitterException under the "error" key.
        status = 401;
        run(null);
        assertNull(results);
        assertEquals(401, ((TwitterException) map.get("error")).getStatusCode());
    }
}
