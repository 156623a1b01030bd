/*
 * Tests HttpUtils and HttpUtil against a real loopback HttpServer. Each request overwrites the
 * recorded method, query, headers and body, so every assert reads the latest call only. status and
 * answer shape the next reply and may change within a test.
 */
package com.dorletec.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The HTTP helpers against a loopback server that keeps what arrives and answers as told. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
    private HttpServer http;
    private String url;
    private String method;
    private String query;
    private Headers headers;
    private byte[] body;
    /**
     * Changed mid-test to make later replies fail; the handler reads it on each request.
     */
    private int status = 200;
    private byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);

    @Before
    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            method = ex.getRequestMethod();
            query = ex.getRequestURI().getRawQuery();
            headers = ex.getRequestHeaders();
            // The body is read in full before replying, so the recorded bytes are complete when
            // the call returns.
            body = ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(status, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        http.start();
        // Port 0 picks a free port, and the actual port is read back to build the URL.
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    @After
    public void stop() {
        http.stop(0);
    }

    @Test
    public void httpUtilsJoinsParamsSendsBodiesAndGivesNothingForAnError() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        // Params keep the map's iteration order, hence LinkedHashMap; an empty map gives an empty
        // string.
        assertEquals("b=2&a=1", HttpUtils.buildQuery(params));
        assertEquals("", HttpUtils.buildQuery(Collections.emptyMap()));

        assertEquals("ok", HttpUtils.get(url));
        // Without params no query string is sent, so getRawQuery is null.
        assertNull(query);
        HttpUtils.get(url, params);
        assertEquals("b=2&a=1", query);
        HttpUtils.get(url + "?x=0", params, Collections.singletonMap("X-Test", "yes"));
        // Params are appended after an existing query with &, and the extra map becomes request
        // headers.
        assertEquals("x=0&b=2&a=1", query);
        assertEquals("yes", headers.getFirst("X-Test"));

        // post sends the joined params as the body, not in the URL.
        assertEquals("ok", HttpUtils.post(url, params));
        assertEquals("POST", method);
        assertEquals("b=2&a=1", new String(body, StandardCharsets.UTF_8));
        // posthotpot sends the string unchanged, with a fixed browser User-Agent.
        HttpUtils.posthotpot(url, "{\"q\":\"表情\"}", null);
        assertEquals("{\"q\":\"表情\"}", new String(body, StandardCharsets.UTF_8));
        assertEquals(Collections.singletonList("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:56.0) Gecko/20100101 Firefox/56.0"), headers.get("User-Agent"));

        status = 500;
        // A 500 reply makes both get and post return an empty string rather than the body.
        assertEquals("", HttpUtils.get(url));
        assertEquals("", HttpUtils.post(url, params));
    }

    @Test
    public void httpUtilSendsTheTokenAndKeyHeadersInTheUrlsCharsetAndReadsErrorBodies() throws Exception {
        assertEquals("ok", HttpUtil.post(url, "tok", "text=好"));
        // HttpUtil.post puts the token in the access_token query and in both rapidapi headers.
        assertEquals("access_token=tok", query);
        assertEquals("application/x-www-form-urlencoded", headers.getFirst("Content-Type"));
        assertEquals("tok", headers.getFirst("x-rapidapi-key"));
        assertEquals("tok", headers.getFirst("x-rapidapi-host"));
        assertEquals("text=好", new String(body, StandardCharsets.UTF_8));

        Charset gbk = Charset.forName("GBK");
        answer = "你好\n世界".getBytes(gbk);
        // With /nlp in the URL, the body goes out in GBK and the reply is read as GBK, with its
        // lines joined and the line break dropped.
        assertEquals("你好世界", HttpUtil.post(url + "/nlp", "tok", "text=好"));
        assertEquals("text=好", new String(body, gbk));

        status = 400;
        answer = "{\"error\":\"bad\"}".getBytes(StandardCharsets.UTF_8);
        // A 400 reply still yields its error body here, unlike HttpUtils.
        assertEquals("{\"error\":\"bad\"}", HttpUtil.posthotpot(url, "sec", "{\"image\":\"x\"}"));
        // posthotpot sends JSON, uses its second argument as the key and sends a fixed host
        // header.
        assertEquals("application/json", headers.getFirst("Content-Type"));
        assertEquals("sec", headers.getFirst("x-rapidapi-key"));
        assertEquals("ai-picture-restorer.p.rapidapi.com", headers.getFirst("x-rapidapi-host"));
        assertEquals("{\"image\":\"x\"}", new String(body, StandardCharsets.UTF_8));
    }
}
