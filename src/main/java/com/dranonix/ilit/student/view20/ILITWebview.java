/*
 * Wraps a WebView set up for local, scripted content, with JavaScript, DOM storage, file access
 * and autoplay switched on. The WebViewClient forwards finished page loads to the optional
 * listener. The WebChromeClient swaps a full-screen custom view into the WebView's parent and
 * later puts the WebView back, using customView and customViewCallback as the shared state of that
 * swap.
 */
package com.dranonix.ilit.student.view20;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Holder of one WebView with JavaScript on. A finished page (other than about:blank, which only
 * clears the view) is reported to the listener; an HTML5 full-screen video is shown over the
 * WebView until mWebChromeClient.onHideCustomView().
 */
public class ILITWebview {

	private WebView webView;
	private ILITWebviewListener listener;
	/**
	 * Both are non-null only while a full-screen view is shown; isVideoViewEnable reads
	 * customView.
	 */
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	WebChromeClient mWebChromeClient;

	public interface ILITWebviewListener {
		public void OnWebViewFinishLoading(String url);
	}

	public ILITWebview(Context context) {
		this(context, null);
	}

	public ILITWebview(Context context, ILITWebviewListener _listener) {
		listener = _listener;
		webView = new WebView(context);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(true);
		settings.setAllowUniversalAccessFromFileURLs(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (listener != null && !"about:blank".equals(url))
					listener.OnWebViewFinishLoading(url);
			}
		});
		mWebChromeClient = new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// A second request, or one while the WebView has no parent to hold the video, is
				// refused at once through the callback so the page does not wait.
				if (customView != null || webView.getParent() == null) {
					callback.onCustomViewHidden();
					return;
				}
				customView = view;
				customViewCallback = callback;
				((ViewGroup) webView.getParent()).addView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				webView.setVisibility(View.GONE);
			}

			@Override
			public void onHideCustomView() {
				if (customView == null)
					return;
				if (customView.getParent() != null)
					((ViewGroup) customView.getParent()).removeView(customView);
				webView.setVisibility(View.VISIBLE);
				customViewCallback.onCustomViewHidden();
				customView = null;
				// Fields are cleared last, so a repeated hide returns early at the null check
				// above.
				customViewCallback = null;
			}
		};
		webView.setWebChromeClient(mWebChromeClient);
	}

	public View getWebView() {
		return webView;
	}

	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	public void loadWebPage(String url) {
		webView.loadUrl(url);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void setVisibility(int visibility) {
		webView.setVisibility(visibility);
	}

	public void clearWebViewCache() {
		// Passing true also deletes the cached files on disk, not just those in memory.
		webView.clearCache(true);
	}

	public boolean isVideoViewEnable() {
		return customView != null;
	}
}
