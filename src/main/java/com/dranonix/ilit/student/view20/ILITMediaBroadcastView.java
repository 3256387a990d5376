/*
 * Web view host for media broadcasts that is built like the broadcast view. It inflates the same
 * broadcast layout, adds a full-size web view with a NativeBridge JavaScript interface and routes
 * bridge messages through a weakly held JsHandler to the activity. It also forwards page-load
 * completion to the activity. It keeps no broadcast status or auto-close flag.
 */
package com.dranonix.ilit.student.view20;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.ILITUtility;

import java.lang.ref.WeakReference;

public class ILITMediaBroadcastView extends RelativeLayout implements CommonResponseCode, ILITWebview.ILITWebviewListener {
	private ILITStudentActivity mActivity;
	/**
	 * The tag is taken from ILITBroadcastView, so this view's logs appear under that name.
	 */
	private static final String TAG = ILITBroadcastView.class.getSimpleName();
	private ILITStudentApplication myApp = null;
	private RelativeLayout  containerView;
	private ILITWebview webView;
	private View mainWebView;
	private RelativeLayout headerBarLayout;

	private Context context;

	private JsHandler jsHandler;
	
	
	public ILITMediaBroadcastView(Context context) {
		super(context);
		this.context = context;
		// The hosting context has to be an ILITStudentActivity; any other context fails this cast.
		mActivity = (ILITStudentActivity) context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ilit_broadcast_layout,this);

		containerView = (RelativeLayout) view.findViewById(R.id.broadcastContainerViewID);
		headerBarLayout = (RelativeLayout) view.findViewById(R.id.headerViewID);


		myApp = (ILITStudentApplication) mActivity.getApplication();

		if (jsHandler == null) {
			jsHandler = new JsHandler(mActivity);
		}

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

	/**
	 * Loading a page hides the header bar, which is not shown again by this class.
	 */
	public void loadURL(String webUrl){
		headerBarLayout.setVisibility(GONE);
		webView.loadWebPage(webUrl);
	}

	public void hide() {
		setVisibility(GONE);
		// Swapping in a blank page means media left playing in the old page does not keep running
		// after the view is hidden.
		webView.loadUrl("about:blank");
	}

	public void callbackWebView(String javascriptText) {
		// The string is loaded as a URL, so script calls need the javascript: scheme.
		if (webView != null) {
			webView.loadUrl(javascriptText);
		}
	}

	public  interface BroadcastListener {
		public void parseJSONParams(String string);

		public void onWebViewFinishedLoading(String url);
	}


	private static class JsHandler extends Handler {
		private final WeakReference<ILITStudentActivity> activityWeakReference;

		public JsHandler(ILITStudentActivity activity) {
			activityWeakReference = new WeakReference<ILITStudentActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			// Code 200 hands the message text to the activity for JSON parsing; code 303 logs a
			// memory warning and asks for garbage collection.
			switch(msg.what){

			// JS bridge message
			case 200: 
				if (msg != null) {
					try {
						// A collected activity or a null obj throws here, and the catch prints the
						// error instead of letting the handler crash.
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

			super.handleMessage(msg);
		}
	}


	@Override
	public void OnWebViewFinishLoading(String url) {
		try {
			// Failures in the activity's handler are caught and printed, so page loading is not
			// affected.
			mActivity.onWebViewFinishedLoading(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
