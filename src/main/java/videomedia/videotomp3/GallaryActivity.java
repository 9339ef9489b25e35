/*
 * Lists the videos in the media store's external collection and sends the chosen one, or a newly
 * recorded one, to EditorActivity under the extra "videofilename". onCreate loads the list at once
 * or after the storage permission is granted. loadVideos opens one cursor, and the adapter and
 * click listener both read it by moving it to a row's position. The camera button asks for
 * permissions, the result callback starts the capture app, and outputUri keeps its target file
 * until onActivityResult passes it on. One metadata retriever serves every row and is released in
 * onDestroy.
 */
package videomedia.videotomp3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class GallaryActivity extends Activity
{
	SharedPreferences prefs;
	ListView videoListView;
	private Cursor cursor;
	private View rootView;
	ImageView iconView; 
	/**
	 * Scratch value shared by getView and the click listener; each of them resets it to a column
	 * just before reading that column.
	 */
	private int columnIndex;
	int videoCount;
	TextView durationView;	
	/**
	 * Request code for the capture intent, and the only code onActivityResult acts on.
	 */
	int captureRequest = 2;
	/*Fields For camera*/
	private Uri outputUri;
	/*Request code to request camera permissions*/
	int cameraPermissionRequest = 101;	
	/**
	 * Differs from cameraPermissionRequest (101) so onRequestPermissionsResult can tell the two
	 * prompts apart.
	 */
	int storagePermissionRequest = 4;
	/**
	 * Path of the row getView read last; both its normal path and its catch block load the
	 * thumbnail from it.
	 */
	String currentPath;
	final Handler handler = new Handler();	
	String[] mediaColumns = { MediaStore.Video.Media.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };
	MediaMetadataRetriever retriever = new MediaMetadataRetriever();	
	private AdapterView.OnItemClickListener itemClickListener = new VideoItemClickListener();
	
	/**
	 * Wraps the new capture file as a file-scheme URI. createOutputFile returns null for any type
	 * but MEDIA_TYPE_VIDEO, or when the folder can't be made.
	 */
	private static Uri getOutputUri(int mediaType) {
		return Uri.fromFile(createOutputFile(mediaType));
	}

	/**
	 * Builds the video capture intent aimed at a fresh file and starts it for a result. The URI is
	 * stored in outputUri before launch because onActivityResult ignores the returned intent and
	 * reads this field instead. Quality 1 asks for high quality. Returns false without launching
	 * when the device reports no camera.
	 */
	private boolean startCamera(Context context) {
		PackageManager packageManager = context.getPackageManager();		
		/*Do we have camera?*/
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            outputUri = getOutputUri(MEDIA_TYPE_VIDEO);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(cameraIntent, captureRequest);
            return true;
        } else {
        	/*No camera*/
            return false;
        }
	}
	
	/**
	 * Places the file in a MyVideo folder under the public DCIM directory, named VID_ plus a
	 * timestamp from year down to seconds, then .mp4. Only the File object is made here; the
	 * capture app writes its contents.
	 */
	private static File createOutputFile(int mediaType) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "MyVideo");
        // create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            } else {
                mediaStorageDir.mkdirs();
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date().getTime());
        File mediaFile = null;
        if (mediaType == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp
                    + ".mp4");
        }
        return mediaFile;
    }

	private static final int MEDIA_TYPE_VIDEO = 3;
	
	/**
	 * Feeds the list from the activity's cursor, so loadVideos must set cursor before attaching
	 * the adapter; getItem and getItemId both return the position itself.
	 */
	public class VideoListAdapter extends BaseAdapter {
		private Context context;

		public VideoListAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {

			return cursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View vi = null;
			try
			{			
				vi = LayoutInflater.from(context).inflate(R.layout.list_video, parent, false); // Inflate list view element for each row.
				TextView titleView = (TextView) vi.findViewById(R.id.txtTitle); // Title
				TextView sizeView =(TextView)vi.findViewById(R.id.txtSize);
				durationView =(TextView)vi.findViewById(R.id.textDURATION); // Duration
				iconView = (ImageView) vi.findViewById(R.id.imgIcon);// Thumb image. 
	            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
	            cursor.moveToPosition(position);
	            currentPath = cursor.getString(columnIndex);	            
	            retriever.setDataSource("" +currentPath);
                String time = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
	            
	            // Set Title
	            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
	            cursor.moveToPosition(position);
	            String data = cursor.getString(columnIndex);
	            // Names over 26 characters are cut to their first 25 plus "...", so a 30-character
	            // name shows as 28 characters; a name of exactly 26 is left whole.
	            if(data.length()>26)
		        {	      	
		        	titleView.setText(data.substring(0, 25) + "..." );
		        }
		        else
		        {      	   			
		        	titleView.setText(data);
		        }
	            
	            
	            // Size
	            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
	            cursor.moveToPosition(position);
	            data = cursor.getString(columnIndex);
	            // Bytes are integer-divided down to KB, then to MB from 1024 KB up. For example,
	            // 5,000,000 bytes gives 4882 KB, shown as "4MB".
	            int sizeData = (int) (Long.parseLong(data)/1024);
	            if(sizeData<1024)
	            	data = sizeData +"KB";
	            else
	            {
	            	sizeData=sizeData/1024;
	            	data = sizeData +"MB";
	            }
	            sizeView.setText(data);            
	            
	            // Set the duration
                durationView.setText(MediaLibrary.formatDuration(Long.parseLong(time)));
	            
	            // Draw thumb image for this video.
	            Glide.with(context).load(currentPath).placeholder(R.drawable.overlay).centerCrop().into(iconView);
			}
			catch(NumberFormatException nfe){
				
			}
			catch(RuntimeException re){
				// Metadata could not be read, fall back to the duration stored in the media store,
				// if it holds one
				columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                cursor.moveToPosition(position);
                // The media store column can be null too, and then the duration is left unset.
                if (cursor.getString(columnIndex) != null)
                    durationView.setText(MediaLibrary.formatDuration(Long.parseLong(cursor.getString(columnIndex))));		                	                 
	            Glide.with(context).load(currentPath).placeholder(R.drawable.overlay).centerCrop().into(iconView);
			}
			// A null or non-numeric size or duration raises NumberFormatException, which is caught
			// first and leaves the rest of that row unset, thumbnail included; the row is still
			// returned.
			return vi;
		}		
	}

	/**
	 * Opens the tapped video in the editor. The path is read before the cursor is closed. A file
	 * the media store still lists but that is gone from disk only shows a toast, and the list
	 * stays open.
	 */
	class VideoItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			System.gc();
	
			columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			cursor.moveToPosition(position);
			String videopath = cursor.getString(columnIndex);						
			File f = new File(videopath);
			if (!f.exists())
			{			
				Toast.makeText(getApplicationContext(), R.string.error_file_not_exist, 1000).show();			
			}
			else
			{				      	  	  
				cursor.close();
				Intent editorIntent = new Intent(GallaryActivity.this, EditorActivity.class);
				editorIntent.putExtra("videofilename", videopath);
				startActivity(editorIntent);
				finish();
			}
		}
	}
	/**
	 * Queries the external video collection with no filter and the provider's default order;
	 * managedQuery ties the cursor to this activity's lifecycle. The list then gets a new adapter
	 * and the click listener.
	 */
	public void loadVideos() { // Load videos from phone storage.		
		System.gc();
		cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, // Uri
                new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DURATION
                },
                null,       // Return all rows
                null,
                null);
		videoCount = cursor.getCount();
        videoListView = (ListView) findViewById(R.id.PhoneVideoList);
        videoListView.setAdapter(new VideoListAdapter(this.getApplicationContext()));
        videoListView.setOnItemClickListener(itemClickListener);					
	}
						
	class BackButtonListener implements View.OnClickListener
	{		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}
	
	public void setupBackButton(){	
		ImageView mHeaderImage = (ImageView) findViewById(R.id.imgicon);
		mHeaderImage.setOnClickListener(new BackButtonListener());

	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == captureRequest && resultCode == RESULT_OK) {
			try{
				String videoPath = outputUri.toString();
				cursor.close();				
	        	Intent editorIntent = new Intent(GallaryActivity.this, EditorActivity.class);
				editorIntent.putExtra("videofilename", videoPath);
				startActivity(editorIntent);
				finish();
			}
			catch(NullPointerException ne){
				Toast.makeText(getApplicationContext(), R.string.error_file_not_exist, Toast.LENGTH_LONG).show();
	        }			
		}
		
		
	}		
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			retriever.release();
		} catch (IOException e) {
		}
	}

	@Override
	public void onBackPressed() 
	{
		// Back always starts MainActivity afresh and closes this screen, instead of popping the
		// task stack.
		Intent intent = new Intent(GallaryActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
			
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gallary);			
		
		//Show banner admob
		AdsHelper.showAdmobBanner(this, (RelativeLayout) findViewById(R.id.adView));
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());		
		 /*Find root view from layout, will be useful later*/    
        rootView = findViewById(R.id.gallary_activity);			
		// Below Android 6.0 storage access is granted at install, so the list loads at once.
		// Otherwise it loads here only if access is already granted, or later from
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {  //if build version is less than marshmallow 
			loadVideos();
		} else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
			requestStoragePermissions();	
		} else {
			loadVideos();
		}				
		setupBackButton();
		findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Permission is asked on every tap; the camera starts from
				// onRequestPermissionsResult, not here.
				ActivityCompat.requestPermissions(GallaryActivity.this, new String[]{Manifest.permission.CAMERA,
						Manifest.permission.RECORD_AUDIO}, cameraPermissionRequest);
			}
		});
		MediaLibrary.interstitialShown = false;
		
	}
		
    /*Request storage permissions*/
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void requestStoragePermissions() {
	    	ActivityCompat.requestPermissions(this,
	            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
	            		Manifest.permission.READ_EXTERNAL_STORAGE},
	            		storagePermissionRequest);
	    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Both branches need exactly two results and check only the first one: CAMERA for the
		// camera request and WRITE_EXTERNAL_STORAGE for storage. An empty array, as when the
		// prompt is cancelled, counts as a denial and shows the snackbar on rootView.
		if (requestCode == cameraPermissionRequest) {
	        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	        	startCamera(getApplicationContext());
	        } else {	            
	            Snackbar.make(rootView, R.string.permissions_not_granted,
	                    Snackbar.LENGTH_SHORT)
	                    .show();
	        }	        
	    }
	    else if (requestCode == storagePermissionRequest) {
	        // Request for storage permissions.
	        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {	        	
	        	loadVideos();	        	
	        } else {
	            // Permission request was denied. Show snackbar with message.
	            Snackbar.make(rootView, R.string.permissions_not_granted,
	                    Snackbar.LENGTH_SHORT).show();
	        }        
	    } else {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
		
	}
}
