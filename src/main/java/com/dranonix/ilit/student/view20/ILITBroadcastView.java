/*
 * Full-screen view that hosts a web page for a broadcast and links the page back to the student
 * activity. The constructor inflates the layout, creates the web view inside the container and
 * installs a JavaScript bridge whose messages go through JsHandler to the activity. Page-load
 * completion is also forwarded to the activity. Callers drive it with loadURL, callbackWebView and
 * hide, and they can store the broadcast status and an auto-close flag on it.
 */
package com.dranonix.ilit.student.view20;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dranonix.ilit.network.callservice.ClassStatus;
import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.ILITUtility;

import java.lang.ref.WeakReference;

public class ILITBroadcastView extends RelativeLayout implements CommonResponseCode, ILITWebview.ILITWebviewListener {
	private ILITStudentActivity mActivity;
	private static final String TAG = ILITBroadcastView.class.getSimpleName();
	private ILITStudentApplication myApp = null;
	private RelativeLayout  containerView;
	private ILITWebview webView;
	private View mainWebView;
	private RelativeLayout headerBarLayout;
	private ClassStatus broadcastedInfo = null;



	private Context context;

	private JsHandler jsHandler;
	private boolean hasClosedAutomatically;

	private String mediaType;
	
	public ILITBroadcastView(Context context) {
		super(context);
		this.context = context;
		// The context must be an ILITStudentActivity, or this cast throws.
		mActivity = (ILITStudentActivity) context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as root, the inflated layout is attached to it directly.
		View view = inflater.inflate(R.layout.ilit_broadcast_layout,this);
		
		containerView = (RelativeLayout) view.findViewById(R.id.broadcastContainerViewID);
		headerBarLayout = (RelativeLayout) view.findViewById(R.id.headerViewID);
		

		myApp = (ILITStudentApplication) mActivity.getApplication();

		if (jsHandler == null) {
			jsHandler = new JsHandler(mActivity);
		}

		// Must run after containerView is found, because the web view is added into it.
		createWebView();
	}
	
	
	//AddView for webview
		private void createWebView(){
			webView = new ILITWebview(context, this);
			mainWebView = webView.getWebView();
			RelativeLayout.LayoutParams  param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mainWebView.setLayoutParams(param);
			containerView.addView(mainWebView);

			//Add JS bridge
			webView.addJavascriptInterface(((ILITStudentActivity)context).new JavascriptBridge(jsHandler), "NativeBridge");
		}

		public void loadURL(String webUrl){
			// The header bar stays hidden for any page loaded through this method.
			headerBarLayout.setVisibility(GONE);
			webView.loadWebPage(webUrl);
		}

		public void hide() {
			setVisibility(GONE);
			// Loading a blank page leaves no broadcast content running while the view is gone.
			webView.loadUrl("about:blank");
		}

		/**
		 * The text goes straight to loadUrl, so callers pass a full javascript: URL; nothing
		 * happens before the web view exists.
		 */
		public void callbackWebView(String javascriptText) {
			if (webView != null) {
				webView.loadUrl(javascriptText);
			}
		}

		public  interface BroadcastListener {
			public void parseJSONParams(String string);

			public void onWebViewFinishedLoading(String url);
		}


		/**
		 * Holds the activity only weakly, so pending messages do not keep it alive.
		 */
		private static class JsHandler extends Handler {
			private final WeakReference<ILITStudentActivity> activityWeakReference;

			public JsHandler(ILITStudentActivity activity) {
				activityWeakReference = new WeakReference<ILITStudentActivity>(activity);

			}

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){

				// JS bridge message
				case 200: 
					if (msg != null) {
						try {
							// If the activity has been collected, get() returns null, and the
							// exception that follows is caught and printed.
							activityWeakReference.get().parseJSONParams(msg.obj.toString());
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					break;

				// memory warning
				case 303:
					ILITUtility.log(TAG, "MEMORY_WARING_MESSAGE");
					System.gc();
					Runtime.getRuntime().gc();
					break;
				}

				// The base handler runs for every message, including codes not handled by the
				// switch.
				super.handleMessage(msg);
			}
		}


		@Override
		public void OnWebViewFinishLoading(String url) {
			try {
				mActivity.onWebViewFinishedLoading(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		/**
		 * The view never reads this flag or the broadcast info itself; both are only stored for
		 * callers.
		 */
		public boolean isHasClosedAutomatically() {
			return hasClosedAutomatically;
		}


		public void setHasClosedAutomatically(boolean hasClosedAutomatically) {
			this.hasClosedAutomatically = hasClosedAutomatically;
		}


		public ClassStatus getBroadcastedInfo() {
			return broadcastedInfo;
		}


		public void setBroadcastedInfo(ClassStatus broadcastedInfo) {
			this.broadcastedInfo = broadcastedInfo;
		}
}
