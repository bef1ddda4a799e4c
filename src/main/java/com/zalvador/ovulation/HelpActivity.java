/*
 * Shows the help screen, whose buttons open either a dialog with a legal page in a web view or an
 * email chooser for feedback. onCreateView stores the inflated view and host activity before
 * calling initialize, which needs both. buildDialog maps a type code to a title and a page under
 * ConnectActivity.website. It then checks on a background thread whether the page for the device
 * language answers with HTTP 200, and posts the load of that page or the English one back to the
 * web view.
 */
package com.zalvador.ovulation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class HelpActivity extends Fragment implements View.OnClickListener {


	// activity instance
	private FragmentHolderActivity mActivity;
	// top view reference
	private View mTopView;
	// screen type
	private int mScreenType = 0;
	
	/** Called to create the fragment's view. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_help_layout,
				container, false);

		// init values
		mTopView = view;
		// The cast requires the host to be a FragmentHolderActivity; any other host throws
		// ClassCastException here.
		mActivity = (FragmentHolderActivity) getActivity();
		// Masking screenLayout keeps only the size class bits, so mScreenType ends up as one of
		// the SCREENLAYOUT_SIZE_ constants.
		mScreenType=getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	
		// Must follow the two assignments above, because initialize reads both mTopView and
		// mActivity.
		initialize();
		
		return view;
	}

	public void initialize() {		
		
		FlurryAgent.onPageView();
		
       ((TextView) mTopView.findViewById(R.id.help_title)).setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/calvert.otf"));

        // Menu buttons
        mTopView.findViewById(R.id.help_button_disclaimer).setOnClickListener(this);
        mTopView.findViewById(R.id.help_button_email).setOnClickListener(this);
        mTopView.findViewById(R.id.help_button_privacy).setOnClickListener(this);
        mTopView.findViewById(R.id.help_button_terms).setOnClickListener(this);

        FrameLayout layout = (FrameLayout) mTopView.findViewById(R.id.adFrameLayout);
    }

    @Override
    public void onClick(View v) {
        // Type codes passed to buildDialog: 0 privacy, 1 terms of use, 2 disclaimer, which shows
        // the eula page.
        switch (v.getId()) {
            case R.id.help_button_disclaimer:
            	buildDialog(2);
            	break;
            case R.id.help_button_privacy:
            	buildDialog(0);
            	break;
            case R.id.help_button_terms:
            	buildDialog(1);
            	break;
            case R.id.help_button_email:
            	// Send this feedback:
        			Intent send = new Intent(Intent.ACTION_SENDTO);
        			String uriText = mActivity.getResources().getString(R.string.help_mailto) +
        				"?subject=Ovulation Calculator Android User&body=";
        			// Spaces are percent-encoded so the parsed mailto URI keeps its query intact;
        			// the subject becomes Ovulation%20Calculator%20Android%20User.
        			uriText = uriText.replace(" ", "%20");
        			Uri uri = Uri.parse(uriText);
        			send.setData(uri);
        			// Request code 6 is not acted on, since onActivityResult below only passes the
        			// result to the superclass.
        			startActivityForResult(Intent.createChooser(send, mActivity.getResources().getString(R.string.help_send_mail)), 6);
            	break;
        }
    }

    private void buildDialog(int type) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    	String title = null;
    	String url = null;
    	String defaulturl = null;
    	// The language code becomes the page suffix, so a device set to French asks for
    	// privacy-fr.htm before falling back to privacy-en.htm.
    	String locale = Locale.getDefault().getLanguage();
    	if(locale=="en_ca" || locale=="en_us" || locale=="en_uk") {
    		locale = "en";
    	}
    	
    	switch(type) {
    	case 0: 
    		title = mActivity.getString(R.string.help_privacy);
    		url = ConnectActivity.website + "/privacy-" + locale + ".htm";
    		defaulturl = ConnectActivity.website + "/privacy-en.htm";
    		break;
    	case 1: 
    		title = mActivity.getString(R.string.terms_of_use);
    		url = ConnectActivity.website + "/terms_of_use-" + locale + ".htm";
    		defaulturl = ConnectActivity.website + "/terms_of_use-en.htm";
    		break;
    	case 2: 
    		title = mActivity.getString(R.string.disclaimer_title);
    		url = ConnectActivity.website + "/eula-" + locale + ".htm";
    		defaulturl = ConnectActivity.website + "/eula-en.htm";
    		break;
    	}
    	
        builder.setTitle(title);

        final WebView wv = new WebView(mActivity);
    	mActivity.getResources().getAssets();
    	// Final copies let the anonymous Runnable below capture these values.
    	final String localUrl = url, englishUrl = defaulturl, language = locale;

    	// fall back to the English page when the localized one can't be reached; the check runs
    	// off the UI thread, which may not do network I/O, and the page loads back on it
    	new Thread(new Runnable() {
    		public void run() {
        boolean defaultLayout;
        URL website;
        HttpURLConnection con = null;

    	try {
            website = new URL(localUrl);
	        con = (HttpURLConnection) website.openConnection(); 
	        con.setRequestMethod("HEAD"); 
	        con.setRequestMethod("GET"); 
	        // Connecting and reading may each block for up to 30 seconds, so the page can take
	        // about a minute to appear.
	        con.setConnectTimeout(30000); 
	        con.setReadTimeout(30000); 
	        // Opening the input stream sends the request; for error statuses such as 404
	        // HttpURLConnection throws an IOException, which the catch turns into the English
	        // fallback.
	        con.getInputStream().close(); 
			Log.d("HTTP-STATUS","Response Code: " + con.getResponseCode());
			Log.d("HTTP-STATUS","Response Message: " + con.getResponseMessage());
			// Only status 200 keeps the localized page; any other non-error status, such as 204,
			// also selects English.
			if(con.getResponseCode()==HttpURLConnection.HTTP_OK)
				defaultLayout = false;
			else
				defaultLayout = true;
		} catch (Exception e) {
			Log.d("HELPVIEW","Locale was:"+language);
			defaultLayout = true;
		} finally {
			// Released whether the check succeeded or threw.
			if(con != null)
				con.disconnect();
		}
    	final boolean useDefault = defaultLayout;
    	// The chosen URL is loaded through post because a WebView may only be used on the UI
    	// thread.
    	wv.post(new Runnable() {
    		public void run() {
    			if(useDefault)
    				wv.loadUrl(englishUrl);
    			else
    				wv.loadUrl(localUrl);
    		}
    	});
    		}
    	}).start();
    	// This method runs on the UI thread, so the posted load cannot run before the client is
    	// set; returning true after loading keeps followed links inside the dialog's web view.
    	wv.setWebViewClient(new WebViewClient() {
    	    @Override
    	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	        view.loadUrl(url);
    	        return true;
    	    }}
    	);
        builder.setView(wv);
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                 dialog.cancel();
            }
        });
        builder.show();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

}
