/*
 * Exit confirmation screen that also shows a grid of listed apps. The grid uses the in-memory
 * AppListFragment.backApps list when it has entries and a network is up, and otherwise the copy
 * saved under gridBackPrefKey. Tapping an item opens its path as a URI, but only while a network
 * is available. Exit calls finishAffinity, while cancel and the back icon broadcast ACTION_CLOSE
 * and finish only this screen.
 */
package videomedia.videotomp3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Collections;

import videomedia.videotomp3.materialdesign.views.ButtonFlat;

public class Exit extends Activity {
	GridView grid;
	ImageView backButton,exitIcon;
	AppListAdapter adapter;
	ButtonFlat exitButton,cancelButton;
	LinearLayout exitLayout;
	/**
	 * Returns true when an active network is connected or connecting. Any exception during the
	 * lookup counts as offline.
	 */
	public boolean isNetworkAvailable()
	{
	try 
	{
	ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	return networkInfo != null && networkInfo.isConnectedOrConnecting();
	} 
	catch (Exception e2) 
	{
	e2.printStackTrace();
	return false;
	}
	}
	// back is disabled on this screen
	public void onBackPressed()
	{
		
	}
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_layout);

		exitButton=(ButtonFlat) findViewById(R.id.set_exit);
		cancelButton=(ButtonFlat) findViewById(R.id.set_cancel);
		exitIcon=(ImageView) findViewById(R.id.iv_exit);
		backButton=(ImageView) findViewById(R.id.back);
		exitLayout=(LinearLayout) findViewById(R.id.ll_exit);
		
		
		grid=(GridView) findViewById(R.id.gridView1);
		
		try 
    	{
		// With live entries present, the grid uses them when online and the saved list when
		// offline. With none, it falls back to the saved list only if that list is non-empty.
		if(AppListFragment.backApps.size()>=1)
		{
    	if(isNetworkAvailable())
    	{
    	adapter=new AppListAdapter(this, AppListFragment.backApps);
    	grid.setAdapter(adapter);
    	}
    	else
    	{
    		adapter=new AppListAdapter(this, AppListFragment.loadSavedApps(this, AppListFragment.gridBackPrefKey));
        	grid.setAdapter(adapter);
    	}
		// The live list is reshuffled on every visit, after the adapter has been created.
		Collections.shuffle( AppListFragment.backApps );
		}
		else if(AppListFragment.loadSavedApps(this, AppListFragment.gridBackPrefKey)!=null)
		{
			// loadSavedApps is called separately for each check and for the adapter, so the saved
			// list is read up to three times.
			if (AppListFragment.loadSavedApps(this, AppListFragment.gridBackPrefKey).size()>0)
			{
			adapter=new AppListAdapter(this, AppListFragment.loadSavedApps(this, AppListFragment.gridBackPrefKey));
        	grid.setAdapter(adapter);
			}
		}
    	} catch (Exception e) 
    	{
		}
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				// Taps do nothing while offline. A failure to parse or start the view intent shows
				// a toast asking for a connection.
				if(isNetworkAvailable())
				{	
				try 
				{
					Uri uri = Uri.parse(((VideoInfoHolder) parent.getItemAtPosition(position)).getPath());
					Intent in = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(in);
				} 
				catch (Exception e) 
				{
					Toast.makeText(Exit.this, "Start Internet Connection..", Toast.LENGTH_SHORT).show();
				}
				}
					   	
			}
			});

		exitButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@SuppressLint("NewApi")
			public void onClick(View arg0) 
			{
				try 
				{
					finishAffinity();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				try 
				{
					// Implicit broadcast carrying only the action string ACTION_CLOSE; any
					// receiver registered for that action gets it. The back icon below does the
					// same.
					Intent intent = new Intent("ACTION_CLOSE");
					sendBroadcast(intent);
			        finish();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				try 
				{
					Intent intent = new Intent("ACTION_CLOSE");
					sendBroadcast(intent);
			        finish();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});

	}

}
