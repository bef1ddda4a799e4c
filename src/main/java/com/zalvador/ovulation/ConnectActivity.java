package com.zalvador.ovulation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.trace.InfoGrabber;
import com.facebook.FacebookException;
import com.facebook.GraphObject;
import com.facebook.GraphUser;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.zalvador.web.EmailSender;
import com.zalvador.web.SendEmailRequest;
import com.zalvador.web.WebIO;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

@SuppressLint("NewApi")
public class ConnectActivity extends Fragment implements View.OnClickListener{
	
	private Session mSession;
	private String androidDevice;
	private int mScreenType;
	private String mFacebookEmail, mInputEmail;
	
	public static String packageName;
	private GraphUser mUser;
	public static String website = "http://www.promo-host.example/mobileappads";
	private InfoGrabber mTraceGrab;
	private boolean isFacebook = false;

	List<Request> requests = new ArrayList<Request>();
	private FragmentHolderActivity mActivity;
	private View mTopView;
	private ProgressDialog pd;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_connect_layout, container, false);
		mTopView = view;
		mActivity = (FragmentHolderActivity) getActivity();		
		packageName = mActivity.getApplicationContext().getPackageName();
		try {
			// Logging errors are ignored so the view is still built.
			mActivity.getmTraceGrab().logStayConnectedView();
		} catch (JSONException e1) {}
		
		init();
		
		WebIO.initializeInstance(mActivity);
		mSession = createSession();
		return view;
	}
	
	public void init(){
		FlurryAgent.onPageView();
		String locale = Locale.getDefault().getLanguage();
		// A large screen maps to "NexusTablet", an extra large one to "Tablet", any other to "Phone".
		mScreenType = mActivity.mScreenType;
		if(mScreenType == Configuration.SCREENLAYOUT_SIZE_LARGE)
			androidDevice = "NexusTablet";
		else
		if(mScreenType == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			androidDevice = "Tablet";
		else
			androidDevice = "Phone";
		//make Terms of Use button display like a hyperlink
		Button contestTermsButton = (Button) mTopView.findViewById(R.id.connect_contest_terms_button);
		contestTermsButton.setText(Html.fromHtml(getString(R.string.button_contest_terms)));
		
		// Example: with an extra large screen and language "fr" this gives website +
		// "/StayConnectedPromotionIncentivibe/android/Tablet/promotion.php?locale=fr".
		String url = website + "/StayConnectedPromotionIncentivibe/android/"+ 
		androidDevice +"/promotion.php" + "?locale=" + locale;

		WebView myWebView = (WebView)mTopView.findViewById(R.id.webview);
		myWebView.setVerticalScrollBarEnabled(false);
		LinearLayout firstLayout = (LinearLayout)mTopView.findViewById(R.id.firstLayout);
		LinearLayout secondLayout = (LinearLayout)mTopView.findViewById(R.id.secondLayout);
		ImageView promoImage = (ImageView) mTopView.findViewById(R.id.connect_promo_image);
		
		boolean defaultLayout = FragmentHolderActivity.defaultLayout;
		// When defaultLayout is set, the static promo image is shown and the WebView is removed.
		// Otherwise the web promo is loaded, and the image and the whole second layout are
		// removed.
		if(defaultLayout){
			firstLayout.removeView(myWebView);
			myWebView.setVisibility(View.GONE);
			firstLayout.invalidate();
		} else {
			myWebView.loadUrl(url);
			myWebView.reload();
			myWebView.setBackgroundColor(Color.TRANSPARENT);
			// setLayerType exists only from API 11 and is called through reflection. Any failure
			// is ignored and the view keeps its default layer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				try {
					Method method = View.class.getMethod("setLayerType", int.class, Paint.class);
					method.invoke(myWebView, View.LAYER_TYPE_SOFTWARE, new Paint());
				} catch (Exception e) {
				}
			}
			firstLayout.removeView(promoImage);
			promoImage.setVisibility(View.GONE);
			secondLayout.removeAllViews();
			firstLayout.invalidate();
		}
		
		mActivity.changeFonts((ViewGroup) mTopView);
		
		TextView title = (TextView) mTopView.findViewById(R.id.connect_title);
		Typeface tf = Typeface.createFromAsset(mActivity.getAssets(), "fonts/calvert.otf");
		title.setTypeface(tf);
		
		mTopView.findViewById(R.id.connect_facebook_button).setOnClickListener(this);
		mTopView.findViewById(R.id.connect_send_button).setOnClickListener(this);
		mTopView.findViewById(R.id.connect_start_over_button).setOnClickListener(this);
		mTopView.findViewById(R.id.connect_contest_terms_button).setOnClickListener(this);
		
		setTrace();
	}
	
	private void setTrace(){
		mTraceGrab = mActivity.getmTraceGrab();
	}

	@Override
	public void onClick(final View v) {
		switch(v.getId()){
		case R.id.connect_start_over_button:		
			FragmentHolderActivity.banner2.showAd();
			mActivity.changeActivity(0, false);
			break; 
		case R.id.connect_facebook_button:
			// isFacebook must be set before the send starts, because resultRecieved reads it to
			// log the entry source.
			isFacebook = true;
			showdialog();
			getEmail();
			break;
		case R.id.connect_send_button:
			isFacebook = false;
			showdialog();
			EditText emailInputField = (EditText) mTopView.findViewById(R.id.connect_email_field);
			String tempEmail = emailInputField.getText().toString();
			if(tempEmail == "" || tempEmail == null || tempEmail.contains("@"))
			{
				mInputEmail = tempEmail;
				SendEmailRequest sendEmailRequest = new SendEmailRequest(mInputEmail, "input", mActivity, mTopView, this);
				runModel(sendEmailRequest);
				FlurryAgent.logEvent("Sent email via SendEmail");
				// The send runs asynchronously, so the ad is shown one second later regardless of
				// the outcome.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				  public void run() {
					  FragmentHolderActivity.banner2.showAd();
				  }
				}, 1000);
			}
			else
			{
				canceldialog();
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.invalidEmail), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.connect_contest_terms_button:	
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			String locale = Locale.getDefault().getLanguage();
			String filename, url;
	        if(locale == "en_ca" || locale == "en_us" || locale == "en_uk")
	        	locale = "en";
	        
	        String title = mActivity.getString(R.string.terms_of_use);
			url = "file:///android_asset/ContestPolicies-" + locale + ".html";
			filename = "ContestPolicies-" + locale + ".html";
			String defaulturl = "file:///android_asset/ContestPolicies-en.html";
			
			builder.setTitle(title);
			WebView wv = new WebView(mActivity);
			AssetManager assets =  mActivity.getResources().getAssets();
			try				//check that translation exists
			{	assets.open(filename).close();
				wv.loadUrl(url);
			} catch(Exception e) {
				// If the translated asset can't be opened, the English page is loaded instead.
				Log.d("HELPVIEW", "Locale was:" + locale);
				wv.loadUrl(defaulturl);
				}
			// Links clicked in the terms open inside the dialog's WebView rather than leaving the
			// app.
			wv.setWebViewClient(new WebViewClient() {
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView  view, final String  url) {
			        view.loadUrl(url);
			        return true;
			    }
			});
			builder.setView(wv);
	        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                 dialog.cancel();
	            }
	        });
	        builder.show();
			break;
		}
	}
	
	private void getEmail(){
		// An already open session skips the login and goes straight to the profile request.
		if(mSession.isOpened()){
			sendRequests();
		} else {
			Session.StatusCallback statusCallback = new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if(session.isOpened()){
						sendRequests();
						FlurryAgent.logEvent("Sent email via Facebook");
					} else if(exception != null){	//if exception arises during login
						AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
						alertDialog.setTitle(mActivity.getString(R.string.login_fail));
			 			canceldialog();
						alertDialog.setMessage(exception.getMessage());
						alertDialog.show();
						// A fresh session replaces the one that failed, so the next tap starts a
						// new login.
						mSession = createSession();
					}
				}
			};
			
			// The email permission is requested because the profile callback reads the "email"
			// property.
			Session.OpenRequest request = new Session.OpenRequest(this).setPermissions(Arrays.asList("email"))
					.setCallback(statusCallback);
			mSession.openForRead(request);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// The session must get this result to finish the login started by openForRead(this).
		// Otherwise the status callback is never reached.
		mSession.onActivityResult(mActivity, requestCode, resultCode, data);
	}
	
	private void sendRequests(){
		// Cleared before each request so an earlier login's email can't be sent again.
		mFacebookEmail = "";
		String ids = "me";
		// Only "me" is requested, so the split yields a single id.
		String[] idsplit = ids.split(",");
		for(String s: idsplit){
			Request request = new Request(mSession, s, null, null, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					GraphObject go = response.getGraphObject();
					FacebookException e = response.getError();
					if(go != null){
						// A profile without an id is treated as an error: a toast is shown and the
						// progress dialog is dismissed.
						if(go.getProperty("id") != null){
							mFacebookEmail = (String) go.getProperty("email");
							try {
								// Failures while handing the profile to the trace grabber are only
								// printed, and the email is still sent.
								mTraceGrab.setGraphObject(go, mSession.getAccessToken());
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							facebookSend();
						}
						else
						{
							Toast.makeText(mActivity, mActivity.getString(R.string.error), Toast.LENGTH_SHORT).show();
							canceldialog();
						}
					} else if(e != null){
						Toast.makeText(mActivity, mActivity.getString(R.string.error), Toast.LENGTH_SHORT).show();
						canceldialog();
					}
				}
			});
			requests.add(request);
		}
		// executeBatchAndWait blocks until every response arrives, so it runs on its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Request.executeBatchAndWait(requests);
			}
		}).start();
	}
	
	protected void facebookSend(){
		SendEmailRequest mRequest = new SendEmailRequest(mFacebookEmail, "facebook", mActivity, mTopView, this);
		runModel(mRequest);
	}
	
	protected void runModel(SendEmailRequest emailRequest){
		// From API 11, execute() runs tasks one at a time. The thread pool lets this send run
		// alongside other AsyncTasks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			new EmailSender().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, emailRequest);
		} else {
			new EmailSender().execute(emailRequest);
		}
		FrameLayout layout = (FrameLayout) mTopView.findViewById(R.id.adFrameLayout);
	}
	
	@Override public void onResume(){
	    super.onResume();
	}
	
	public GraphUser getUser() {
		return mUser;
	}

	public void setUser(GraphUser mUser) {
		this.mUser = mUser;
	}
	
	private Session createSession(){
		return new Session.Builder(mActivity).setApplicationId(mActivity.getString(R.string.app_id)).build();
	}

	/**
	 * Every result code dismisses the progress dialog. Only success (0) logs the entry and clears
	 * the input field. A code outside 0–4 leaves the toast text null.
	 */
	public void resultRecieved(int result) {
		String resultText = null;
		switch(result){
		case 0:		// success
			try {
				if(isFacebook)
					mActivity.getmTraceGrab().logContestEntry("Facebook");
				else
					mActivity.getmTraceGrab().logContestEntry("sendEmail");
			} catch (JSONException e) {}
			resultText = mActivity.getString(R.string.connect_success);
			((EditText) mTopView.findViewById(R.id.connect_email_field)).setText("");
			break;
		case 1:		// duplicate request
			resultText = mActivity.getString(R.string.connect_error_duplicate);
			break;
		case 2:		// unknown error/other http code
			resultText = mActivity.getString(R.string.connect_error_unknown);
			break;
		case 3:		// timed out/no connection
			resultText = mActivity.getString(R.string.connect_error_connection);
			break;
		case 4:		// bad email address
			resultText = mActivity.getString(R.string.connect_error_invalid_email);
			break;
		}
		canceldialog();
		Toast.makeText(mActivity, resultText, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The dialog is indeterminate and can't be cancelled by the user. canceldialog depends on pd
	 * having been set here first.
	 */
	public void showdialog(){
		pd = ProgressDialog.show(mActivity, "", 
				"Sending", true,false,null);	
	}
	
	public void canceldialog(){
		pd.cancel();
	}
	
	
}
