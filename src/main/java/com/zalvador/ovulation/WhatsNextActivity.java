/*
 * Fragment that shows a "what's next" screen with links to two app store listings, an external
 * site, and two buttons that move the host activity to another screen. onCreateView inflates the
 * layout, stores the root view and host activity, then runs init, which wires the clickable views
 * to this fragment and caches the host's trace logger. onClick routes each tap by view id to an
 * intent or a host screen change, logging analytics and referral events along the way. The host
 * must be a FragmentHolderActivity, since its fonts, assets and trace logger are used throughout.
 */
package com.zalvador.ovulation;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.trace.InfoGrabber;
import com.flurry.android.FlurryAgent;

import org.json.JSONException;

public class WhatsNextActivity extends Fragment implements View.OnClickListener 
{
	private FragmentHolderActivity mActivity;
	private View mTopView;
	private InfoGrabber mTraceGrab;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) 
	{
		View view = inflater.inflate(
				R.layout.activity_whats_next_layout, container, false);
	    mTopView = view;
	    // The cast throws ClassCastException if the fragment is attached to any other activity
	    // type, and init depends on mActivity being set first.
	    mActivity = (FragmentHolderActivity) getActivity();
	    init(view);
	    
	    try
		{
			// A failure to log the view is ignored, so the screen is still returned.
			mActivity.getmTraceGrab().logWhatsNextView();
		}
		catch(JSONException e){}
	    
	    return view;
	}
	
	public void init(View view)
	{
		FlurryAgent.onPageView();
		// init works on mTopView rather than its parameter, so onCreateView must assign mTopView
		// before calling it.
		mActivity.changeFonts((ViewGroup)mTopView);
		mTopView.findViewById(R.id.whats_next_first_plug).setOnClickListener(this);
		mTopView.findViewById(R.id.whats_next_second_plug).setOnClickListener(this);
		mTopView.findViewById(R.id.whats_next_connect_button).setOnClickListener(this);
		mTopView.findViewById(R.id.whats_next_mobile_mom_logo).setOnClickListener(this);
		mTopView.findViewById(R.id.whats_next_next_button).setOnClickListener(this);
		
		TextView title = (TextView)mTopView.findViewById(R.id.whats_next_title);
		Typeface calvert = Typeface.createFromAsset(mActivity.getAssets(), "fonts/calvert.otf"); 
	    title.setTypeface(calvert);	
	    setTrace();	    
	}
	
	private void setTrace()
	{
		// onClick uses this cached logger, so referral logging needs init to have run.
		mTraceGrab = mActivity.getmTraceGrab();
	}

	@Override
	public void onClick(View v) 
	{	
		int id = v.getId();
		Intent i;
		
		switch(id)
		{
			case R.id.whats_next_first_plug:				
				i = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + getResources().getString(R.string.pregnancy_app)));
				// The store page opens without being kept in the history stack.
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(i);	
				FlurryAgent.logEvent("Pregnancy Calculator Click");
				try 
				{
					mTraceGrab.logAppReferral("PregnancyDueDate");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				break;
			case R.id.whats_next_second_plug:
				i = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + getResources().getString(R.string.preg_test_app)));
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(i);	
				FlurryAgent.logEvent("Pregnancy Test Click");
				try 
				{
					mTraceGrab.logAppReferral("PregnancyTest");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				break;
			case R.id.whats_next_mobile_mom_logo:
				i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://parenting-site.example"));
		        startActivity(i);
				break;
			case R.id.whats_next_next_button:
			// Both buttons ask the host to switch screens; any other id falls to the empty default
			// and does nothing.
			case R.id.whats_next_connect_button:
				mActivity.changeActivity(3, true);
			default:
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}
}
