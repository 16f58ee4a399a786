/*
 * Every load is a chain. loadUrl posts the start to the main looper and starts one worker thread
 * per request; each redirect is handed back to the main looper, which decides whether to fetch the
 * next hop on a new thread. So all client callbacks run on the main thread, and only when its
 * looper is idled. The client is looked up again for each callback, so a client set after loadUrl
 * still receives them.
 */
package com.sysavan.host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * WebView as the phone's browser engine runs it (Robolectric's loads nothing): loadUrl fetches the page on a
 * worker thread (through the hosts file, so from the stand-in) and tells the WebViewClient on the main thread:
 * onPageStarted, each redirect through shouldOverrideUrlLoading (true stops the load there), then onPageFinished,
 * or onReceivedError when the page can't be had. Nothing is rendered.
 */
@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {

	@RealObject
	private WebView webView;

	@Implementation
	protected void loadUrl(String url) {
		// super keeps Robolectric's record of the URL, which Start reads through getUrl.
		super.loadUrl(url);
		Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> client().onPageStarted(webView, url, null));
		fetch(url, main);
	}

	private WebViewClient client() {
		WebViewClient client = getWebViewClient();
		// A plain WebViewClient is used when none is set, so the callbacks do nothing instead of
		// failing on null. Its shouldOverrideUrlLoading returns false, so redirects are followed.
		return client != null ? client : new WebViewClient();
	}

	private void fetch(String url, Handler main) {
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// The connection itself follows no redirects, so each hop can go through the
				// client.
				connection.setInstanceFollowRedirects(false);
				int code = connection.getResponseCode();
				String location = connection.getHeaderField("Location");
				// The body is read to its end and dropped. Statuses 400 and up are read from the
				// error stream, which may be null.
				try (InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
					if (body != null)
						body.readAllBytes();
				}
				// A relative Location is resolved against the current page: ../x from /p/q/r gives
				// /p/x on the same host.
				if (code / 100 == 3 && location != null) {
					String next = URI.create(url).resolve(location).toString();
					main.post(() -> {
						// When the client takes the redirect, the load ends there, and the page
						// that redirected is reported as finished.
						if (client().shouldOverrideUrlLoading(webView, next)) {
							client().onPageFinished(webView, url);
							return;
						}
						// Only http and https hops are fetched; any other scheme ends with an
						// unsupported-scheme error that names the target.
						if (next.startsWith("http:") || next.startsWith("https:"))
							fetch(next, main);
						else
							client().onReceivedError(webView, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME", next);
					});
				} else {
					// Any status that isn't a redirect, 4xx and 5xx included, and a 3xx without
					// Location all finish normally.
					main.post(() -> client().onPageFinished(webView, url));
				}
			} catch (IOException e) {
				// A host that can't be resolved gives ERROR_HOST_LOOKUP; every other I/O failure,
				// timeouts included, gives ERROR_CONNECT.
				int error = e instanceof UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP : WebViewClient.ERROR_CONNECT;
				main.post(() -> client().onReceivedError(webView, error, e.toString(), url));
			}
		}, "WebView loader").start();
	}
}
