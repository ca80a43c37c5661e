/*
 * Provides network helpers: a check for an active network, a local IP lookup, and builders for
 * HTTP clients and URL connections. Two of the builders read the active network's extra info. For
 * a few WAP access point names they route traffic through a fixed HTTP proxy on port 80, and on
 * other networks they connect directly. The no-argument getHttpClient instead returns one shared,
 * lazily built client backed by a thread-safe connection pool, and WisprClient sends all its
 * requests through it.
 */
package com.ralsarex.offload.wispr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class NetworkUtil {

	private static final String TAG = "NetworkUtil";
	private static final String LOCAL_TAG = "NetworkUtil - ";

	/**
	 * Returns false when there is no active network, and also when the active network reports
	 * itself unavailable.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		}
		return false;
	}

	public static String getIPAddress() {
		try {
			// Walks interfaces and their addresses in enumeration order and returns the first
			// address that is not loopback, IPv4 or IPv6 alike; an empty string means none was
			// found or listing failed.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(TAG, LOCAL_TAG + ex.toString());
		}
		return "";
	}

	@SuppressWarnings("deprecation")
	public static DefaultHttpClient getHttpClient(Context context, int timeout) {
		Log.i(TAG, LOCAL_TAG + "getHttpClient start");

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if ((networkInfo != null) && (networkInfo.isAvailable())) {
			// The extra info is compared case-insensitively with the WAP names; a null value
			// matches none of them, so the client gets no proxy.
			String typeName = networkInfo.getExtraInfo();
			Log.i(TAG, LOCAL_TAG + "上网方式：" + networkInfo.getTypeName() + " : " + typeName);
			if (("3gwap".equalsIgnoreCase(typeName)) || ("cmwap".equalsIgnoreCase(typeName))) {
				HttpHost proxy = new HttpHost("10.0.0.172", 80);
				httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			} else if ("ctwap".equalsIgnoreCase(typeName)) {
				HttpHost proxy = new HttpHost("10.0.0.200", 80);
				httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		} else {
			Log.i(TAG, LOCAL_TAG + "getHttpClient, networkInfo is null ");
		}
		return httpclient;
	}
	
	@SuppressWarnings("deprecation")
	public static URLConnection getClientURLConnection(Context context, String URL, int timeout){
		// Stays null, and null is returned, when no network is available, the URL is malformed or
		// opening fails.
		URLConnection connection = null;
		try {
			URL url = new URL(URL);
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if ((networkInfo != null) && (networkInfo.isAvailable())) {
				String typeName = networkInfo.getExtraInfo();
				Log.i(TAG, LOCAL_TAG + "上网方式：" + networkInfo.getTypeName() + " : " + typeName);
				if (("3gwap".equalsIgnoreCase(typeName)) || ("cmwap".equalsIgnoreCase(typeName))) {
					SocketAddress addr = new InetSocketAddress("10.0.0.172", 80);
					Proxy typeProxy = new Proxy(Proxy.Type.HTTP, addr);
					// openConnection only prepares the connection; nothing is sent until the
					// caller connects or reads, so the timeout set next still applies.
					connection = url.openConnection(typeProxy);
					connection.setConnectTimeout(timeout);
				} else if ("ctwap".equalsIgnoreCase(typeName)) {
					SocketAddress addr = new InetSocketAddress("10.0.0.200", 80);
					Proxy typeProxy = new Proxy(Proxy.Type.HTTP, addr);
					connection = url.openConnection(typeProxy);
					connection.setConnectTimeout(timeout);
				}else{
					connection = url.openConnection();
					connection.setConnectTimeout(timeout);
				}
			} else {
				Log.i(TAG, LOCAL_TAG + "getClientURLConnection 当前网络不可用");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return connection;
	}

	/**
	 * Created lazily by getHttpClient() below and shared by every caller; the method is
	 * synchronized so concurrent first calls build only one instance.
	 */
	private static DefaultHttpClient httpClient = null;

	public static synchronized DefaultHttpClient getHttpClient() {
		// Used for both the connect timeout and the socket read timeout, in milliseconds.
		int DEFAULT_SOCKET_TIMEOUT = 4000;
		Log.i(TAG, "getHttpClient start");
		if (httpClient == null) {
			HttpParams httpParams = new BasicHttpParams();
			// Waits at most one second for a free pooled connection before failing.
			ConnManagerParams.setTimeout(httpParams, 1000L);
			/** 设置连接超时和Socket超时 */
			HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
			
			/** 设置每个路由的基础链接数 */
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(8);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
			/** 设置最大链接数 */
			ConnManagerParams.setMaxTotalConnections(httpParams, 25);
			HttpProtocolParams.setUseExpectContinue(httpParams, true);
			// Stale checking is off, so a pooled connection the server already closed shows up
			// only when a request on it fails, and that failure goes to the retry handler set
			// below.
			HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			// The client does not follow redirects itself; WisprClient.getURL handles 301 and 302
			// by hand.
			HttpClientParams.setRedirecting(httpParams, false);
			/** no delay for sending data */
			HttpConnectionParams.setTcpNoDelay(httpParams, true);

			/** 设置ssl */
			org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory()
					.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry
					.register(new Scheme(
							"https",
							org.apache.http.conn.ssl.SSLSocketFactory
									.getSocketFactory(), 443));
			ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(
					httpParams, schemeRegistry);
			httpClient = new DefaultHttpClient(clientConnectionManager, httpParams);
			/** HttpRequestRetryHandler 设置 */
			final int retry = 3;
			// Retries a failed request up to 3 times; the false argument stops retries once the
			// request was fully sent.
			HttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(retry, false);
			httpClient.setHttpRequestRetryHandler(retryHandler);
		}
		return httpClient;
	}
	
}
