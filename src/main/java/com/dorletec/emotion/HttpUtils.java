/*
 * Blocking HTTP helpers for GET and POST that return the response body as a string. The request
 * methods catch every exception and return "", as they do for any status other than 200; a failed
 * stream read gives null. buildQuery turns a parameter map into key=value pairs, used as the GET
 * query or the form POST body. Optional header maps are copied onto the connection, and readStream
 * collects the successful response.
 */
package com.dorletec.emotion;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {
	private static String TAG = "HttpUtil";
	private static String ENCODING = "UTF-8";

	/**
	 * Reads the response in 1024-byte chunks and decodes it with the platform default charset; it
	 * returns null on any exception.
	 */
	private static String readStream(InputStream inputStream) {
		try {

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				bout.write(buffer, 0, len);
			}
			bout.close();
			inputStream.close();

			return new String(bout.toByteArray());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return null;
	}

	public static String get(String url) {
		return get(url, null);
	}

	public static String post(String url, Map<String, Object> params) {

		return post(url, params, null);
	}

	public static String post(String url, Map<String, Object> params,
			Map<String, Object> headerList) {
		String rel = "";
		try {
			// A null or empty map gives "", so the POST body is then empty.
			String data = buildQuery(params);

			// The body is encoded with the platform default charset.
			byte[] dataByte = data.getBytes();

			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url)
					.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			if (headerList != null) {
				for (Map.Entry<String, Object> a : headerList.entrySet()) {
					// Header values are sent through toString; a null value throws, and the catch
					// below turns that into "".
					urlConnection.setRequestProperty(a.getKey(), a
							.getValue().toString());
				}
			}

			urlConnection.setRequestMethod("POST");

			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.connect();
			DataOutputStream dos = new DataOutputStream(
					urlConnection.getOutputStream());

			dos.write(dataByte);

			dos.flush();
			dos.close();

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConnection.getInputStream();
				rel = readStream(inputStream);
			}
		} catch (Exception ee) {
			System.out.println("err=" + ee.toString());
		}
		return rel;
	}

	/**
	 * For example {"page":"1","size":"5"} gives "page=1&size=5", with the pairs in the map's
	 * iteration order. Values are inserted as given, without URL encoding, and a value that is not
	 * a String throws ClassCastException.
	 */
	public static String buildQuery(Map<String, Object> params) {
		String rel = "";
		StringBuffer sbf = new StringBuffer();
		if (params == null || params.isEmpty()) {
			return rel;
		}
		for (Map.Entry<String, Object> a : params.entrySet()) {
			String k = a.getKey();
			String v = (String) a.getValue();
			// The first pair is written without a leading "&".
			if (sbf.length() < 1) {
				sbf.append(k);
				sbf.append("=");
				sbf.append(v);
			} else {
				sbf.append("&");
				sbf.append(k);
				sbf.append("=");
				sbf.append(v);
			}
		}

		System.out.println("rawdata==" +sbf.toString());

		return sbf.toString();
	}

	public static String get(String url, Map<String, Object> params) {
		return get(url, params, null);
	}

	public static String get(String url, Map<String, Object> params,
			Map<String, Object> headerList) {
		String rel = "";
		try {

			String query = buildQuery(params);

			HttpURLConnection urlConnection = null;
			// For example "x?page=1" with the query "a=1" becomes "x?page=1&a=1", while "x" with
			// the same query becomes "x?a=1". An empty query leaves the URL as it is.
			if (url.contains("?") && !TextUtils.isEmpty(query)) { // 如果请求地址（url）中带有参数问号并且参数组装不为空
				urlConnection = (HttpURLConnection) new URL(url + "&" + query)
						.openConnection();
			} else if (!TextUtils.isEmpty(query)) {
				urlConnection = (HttpURLConnection) new URL(url + "?" + query)
						.openConnection();
			} else {
				urlConnection = (HttpURLConnection) new URL(url)
						.openConnection();
			}

			if (headerList != null) {
				for (Map.Entry<String, Object> a : headerList.entrySet()) {
					urlConnection.setRequestProperty(a.getKey(), a
							.getValue().toString());
				}
			}

			urlConnection.setRequestMethod("GET");

			urlConnection.connect();

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConnection.getInputStream();
				rel = readStream(inputStream);
			}
		} catch (Exception e) {
			System.out.println("ee=" + e.toString());
		}
		return rel;
	}

	public static String posthotpot(String url, String data,
									  Map<String, Object> headerList) {
		String rel = "";
		try {
			// A null data argument throws here and returns "" through the catch.
			byte[] dataByte = data.getBytes("UTF-8");

			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url)
					.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			if (headerList != null) {
				for (Map.Entry<String, Object> a : headerList.entrySet()) {
					urlConnection.setRequestProperty(a.getKey(), a
							.getValue().toString());
				}
			}

			urlConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:56.0) Gecko/20100101 Firefox/56.0");
			// setRequestProperty replaces the value added just above, leaving a single User-Agent;
			// it also overrides any User-Agent passed in headerList.
			urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:56.0) Gecko/20100101 Firefox/56.0");
			urlConnection.setRequestMethod("POST");
			urlConnection.connect();
			DataOutputStream dos = new DataOutputStream(
					urlConnection.getOutputStream());
			dos.write(dataByte);
			dos.flush();
			dos.close();

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConnection.getInputStream();
				rel = readStream(inputStream);
			}
		} catch (Exception ee) {
			System.out.println("err=" + ee.toString());
		}
		return rel;
	}
}
