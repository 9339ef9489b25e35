/*
 * Shows the opening screen. It starts app-event logging through the Facebook SDK, loads a native
 * ad only when a network is up, and fills a view pager with a circle page indicator. Back opens
 * the Exit screen instead of closing.
 */
package videomedia.videotomp3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.viewpagerindicator.CirclePageIndicator;

public class Splash extends AppCompatActivity {

	ViewPager viewPager;
	int initialIndex = 0;
	int selectedIndex = 0;
	private String gcmInsertUrl = "http://app-backend.example/json_data/gcm_global_insert.php";
	String[] binaryNames = {"ffmpeg"};	
	private LinearLayout adContainer;
	/**
	 * True when an active network exists and is connected or connecting; with no active network
	 * the manager returns null, so the result is false.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(), Exit.class);
		// CLEAR_TOP brings an Exit screen already in the task forward and drops the screens above
		// it; this screen itself is not finished here.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(intent);                          
		 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		//Logging fb app installs/log events
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		//Show the ad view only when a network is available
		adContainer = (LinearLayout)findViewById(R.id.adviewer);
		if(this.isNetworkAvailable())
		{
			adContainer.setVisibility(View.VISIBLE);
			NativeExpressAdView mAdView;
		    mAdView=(NativeExpressAdView)findViewById(R.id.adView1);
		    AdRequest request = new AdRequest.Builder().build();
		    mAdView.loadAd(request);
		}
		else
		{
			// GONE also frees the space the ad container would take.
			adContainer.setVisibility(View.GONE);	
		}
		
		//Set view pager and page indicator
		viewPager = (ViewPager) findViewById(R.id.pager);
		CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The pages come from MainPagerAdapter, and the indicator is bound only after the pager
		// has its adapter, which the indicator needs.
		viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
		pageIndicator.setViewPager(viewPager);
	}
}
