/*
 * Sends POST requests over HttpURLConnection with key and host headers, and returns the response
 * body as one string. Every overload ends in postGeneralUrl: the three-argument post picks form
 * encoding, the four-argument post picks the charset, the five-argument post adds access_token to
 * the query, and posthotpot sends JSON with a fixed host header. postGeneralUrl writes the body,
 * prints the response headers to stderr, and reads either the success stream or the error stream.
 */
package com.dorletec.emotion;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpUtil {

    //智能复原
    public static String posthotpot(String url, String appsec,
                              String param) throws Exception {
        // appsec becomes the x-rapidapi-key header, and the body is sent as UTF-8 JSON.
        return postGeneralUrl(url,"application/json",appsec,"ai-picture-restorer.p.rapidapi.com",param,"UTF-8");

    }

    public static String post(String url, String access_token,
                                  String body) throws Exception {
        return post(url,access_token,"application/x-www-form-urlencoded",body);

    }

    public static String post(String url, String access_token, String contentType,
                              String body) throws Exception {

        // A URL containing "nlp" uses GBK and any other uses UTF-8; the same charset encodes the
        // body and decodes the response.
        return post (url,access_token,contentType,body,url.contains("nlp")?"GBK":"UTF-8");

    }

    public static String post(String url, String access_token, String contentType,
                              String body, String charset) throws Exception {

        String params;
        params="access_token="+access_token;
        url=url+"?"+params;
        // access_token is appended to the query and also passed as both the key and host headers.
        // body is sent as the request body.
        return postGeneralUrl(url,contentType,access_token,access_token,body,charset);

    }

        public static String postGeneralUrl(String url, String contentType, String appKey, String host,
                              String body, String charset) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url)
                .openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", contentType);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("x-rapidapi-host",host);
        conn.setRequestProperty("x-rapidapi-key",appKey);
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        // The body is encoded with the given charset; an unknown charset name throws to the
        // caller.
        dos.write(body.getBytes(charset));
        dos.flush();
        dos.close();
        conn.connect();
        Map<String, List<String>> headers = conn.getHeaderFields();
        for (String key : headers.keySet()) {
            System.err.println(key + "--->" + headers.get(key));
        }

        InputStream is = null;
        // A status other than 200 reads the error stream, so callers get an error body as an
        // ordinary return value and must check its content.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            is = conn.getInputStream();
        } else {
            is = conn.getErrorStream();
        }
        // A response without a body, such as a 204, has no error stream: its body is empty.
        if (is == null) {
            return "";
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(is,
                charset));
        String line = "";
        String result = "";
        // readLine strips line breaks, so a body of "a\nb" comes back as "ab".
        while ((line = reader.readLine()) != null) {
            result += line;
        }

        reader.close();
        System.err.println("result:" + result);

        return result;

    }

}
