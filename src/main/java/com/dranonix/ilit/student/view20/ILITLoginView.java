/*
 * Login screen container that picks a layout by build target and moves its upper image when the
 * available height shrinks. onMeasure keeps the largest height seen so far; when the proposed
 * height is smaller, it hides the footer and gives the upper image a negative top margin, and
 * otherwise it restores both. Every measure pass ends by telling the hosting activity, which must
 * implement OnLoginViewResizeListener, that the layout was resized.
 */
package com.dranonix.ilit.student.view20;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranonix.ilit.student.view.BuildConfig;
import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.utility.ILITUtility;

public class ILITLoginView extends RelativeLayout{

	private Context context;
	private RelativeLayout loginUpperImgView = null;
	private RelativeLayout footerRLId = null;
	private View loginImagView;
	private ImageView loginLogo; 
	private Button loginButton; 
	private TextView studentTextView;
	int largestHeight;
	private OnLoginViewResizeListener listener;
	public ILITStudentApplication myApp;


	public ILITLoginView(Context context) {

		super(context);
		this.context = context;
		listener = (OnLoginViewResizeListener) context;
		myApp = (ILITStudentApplication) context.getApplicationContext();

		LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The myeld target uses its own layout, wtw inflates nothing and so leaves the looked-up
		// views null, and any other target uses the standard layout.
		if(BuildConfig.TARGET.equalsIgnoreCase("myeld")) {
			layoutinflater.inflate(R.layout.myeld_login_relative_layout, this);
		} else if(!BuildConfig.TARGET.equalsIgnoreCase("wtw")) {
			layoutinflater.inflate(R.layout.ilit_login_relative_layout, this);
		}

		loginUpperImgView = (RelativeLayout) findViewById(R.id.loginUpperImgViewId);
		footerRLId = (RelativeLayout) findViewById(R.id.footerRLId);
		loginImagView = (View) findViewById(R.id.loginbgId);
		loginLogo = (ImageView) findViewById(R.id.ilitLogoId);
		loginButton = (Button) findViewById(R.id.loginButtonId);
		studentTextView = (TextView) findViewById(R.id.studentTVId);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
		// getHeight is the last laid-out height, 0 on the first pass, so the maximum only grows
		// once layout has happened.
		largestHeight = Math.max(largestHeight, getHeight());
		// The cast requires the upper image view to sit inside a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loginUpperImgView.getLayoutParams();
		if(largestHeight > proposedheight){
			// Example: largest 1200, nav bar 48, proposed 700 gives diff (1200+48-700)/2 = 274, so
			// the top margin is -336 with a nav bar or -314 without.
			int diff = largestHeight+ILITUtility.getNavigationBarHeight(context) - proposedheight;
			diff/=2;
			footerRLId.setVisibility(View.GONE);
			if(ILITUtility.hasNavBar(context)) {
				params.setMargins(0, -diff-62, 0, 0);
			} else {
				params.setMargins(0, -diff-40, 0, 0);
			}

			loginUpperImgView.setLayoutParams(params);
			if(listener != null) {
				listener.onLoginViewResize();
			}
		}else{
			footerRLId.setVisibility(View.VISIBLE);
			params.setMargins(0, 0, 0, 0);
			loginUpperImgView.setLayoutParams(params);
			if(listener != null) {
				listener.onLoginViewResize();
			}
		}
		// Margins and visibility are changed before the real measure, so this pass already uses
		// them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public interface OnLoginViewResizeListener {
		public void onLoginViewResize();
	}

}
