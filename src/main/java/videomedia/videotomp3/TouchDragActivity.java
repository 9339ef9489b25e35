/*
 * Lets the user lay a text watermark (type 11) or an emoji (type 12) over a video, drag it into
 * place and bake it into a new video. onCreate reads the video path and type from the intent and
 * sets up the labels and the trimmer timeline. The action button opens the font or emoji dialog,
 * whose OK button calls addOverlay. A non-null previewBitmap marks that an overlay exists, and the
 * action button then plays and pauses. Done picks an output path and runs ConvertTask, which saves
 * the canvas as a temporary PNG and passes it with the video to VideoProcessor.
 */
package videomedia.videotomp3;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import videomedia.videotomp3.processing.VideoProcessor;
import videomedia.videotomp3.trimvideo.K4LVideoTrimmer;

public class TouchDragActivity extends AppCompatActivity  implements View.OnClickListener{
	
	SharedPreferences prefs;
	String premiumStatus;
	String videoPath;
	Uri videoUri;	
	/**
	 * 11 for text and 12 for emoji, taken from the "position" extra; any other value opens no
	 * dialog.
	 */
	int watermarkType; 
	View canvasView;	
	Button actionButton;
	ImageButton doneButton;
	/**
	 * Holds whichever dialog opened last; the OK handlers, addOverlay and both key listeners all
	 * dismiss through this field.
	 */
	Dialog dialog;
	TextView titleView;
	/**
	 * Copied from EditorActivity's static value when this activity object is created, before
	 * onCreate runs.
	 */
	float maxDuration = EditorActivity.duration;
	/**
	 * Null until the first overlay is added; onClick treats non-null as ready to play and convert.
	 */
	Bitmap previewBitmap;
	String creationTime;
	String outputPath;
	ProgressDialog progressDialog;
	private K4LVideoTrimmer timeLine;
	static final int[] EMOJIS = {R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3};
	
	/**
	 * Renders the view at its current laid-out size into an ARGB_8888 bitmap at 4 bytes a pixel,
	 * so a 1080 by 1920 canvas takes about 8.3 MB. A view not yet laid out has zero size, and
	 * Bitmap.createBitmap rejects that with IllegalArgumentException.
	 */
	public static Bitmap captureView(View view) {                
        Bitmap capture = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(capture);
        // If the view has a background then draw it to the
        // canvas, otherwise the resulting Bitmap will just
        // be transparent
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }

        // draw the view on the canvas
        view.draw(canvas);

        // return the Bitmap
        return capture;
    }	    
	
	/**
	 * Always writes VideoToMp3/temp/temp.png, replacing any earlier file. ConvertTask reads the
	 * same path through MediaLibrary.storageRoot, so the two paths must match. PNG is lossless and
	 * ignores the quality of 80. Write errors go to the caller.
	 */
	public static void saveTempImage(Bitmap bitmap) throws IOException
	{		
		File root = new File(Environment.getExternalStorageDirectory()
			    .toString()+"/VideoToMp3/temp/");  
		if(!root.exists())
		{
			root.mkdirs();
		}
		File outputImageFile = new File(root, "temp.png");
		if(outputImageFile.exists())
			outputImageFile.delete();

		FileOutputStream out = new FileOutputStream(outputImageFile);
		try
		{
		   // compress reports a failed write, such as a full disk, by returning false.
		   if (!bitmap.compress(Bitmap.CompressFormat.PNG, 80, out))
		      throw new IOException("temp.png not written");
		   out.flush();
		}
		finally
		{
		   // Closing in finally releases the file even when compress fails or throws.
		   out.close();
		}			
	}
	
	/**
	 * Finds the views, sets the title and button text for the watermark type, and routes both
	 * buttons to onClick. The timeline gets the duration limit and the video URI only if the
	 * layout contains one.
	 */
	void setupViews(){

		titleView = (TextView) findViewById(R.id.txtTitle);
		actionButton = (Button) findViewById(R.id.btnAction);
		canvasView = findViewById(R.id.canvasView);
		doneButton = (ImageButton) findViewById(R.id.btnDone);
		
		if (watermarkType == 11) {			
			titleView.setText(R.string.title_text_watermark);
			actionButton.setText(R.string.btn_add_text);
		} else if (watermarkType == 12) {			
			titleView.setText(R.string.title_emoji_watermark);
			actionButton.setText(R.string.btn_add_emoji);
		}
		
		actionButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);	
		
		timeLine = (K4LVideoTrimmer) findViewById(R.id.timeLine);
		if (timeLine != null) {
            timeLine.setMaxDuration(maxDuration);
            timeLine.setVideoURI(videoUri);
            timeLine.setVideoInformationVisibility(true);
        }
	}
	
	
	public void showFontDialog(){
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int dialogHeight;
		if (width > height) {
			dialogHeight = (int) (width / 2.1);
		} else {
			dialogHeight = (int) (height / 1.5);
		}
			
		// Entry 0 is a prompt with no font. Entries 1 to 7 line up with fonts[1] to fonts[7]
		// below, so keeping entry 0 gives the default typeface.
		String[] values = new String[]{ "Select Font Type", "Type 1", "Type 2",
										"Type 3", "Type 4", 
										"Type 5", "Type 6", 										
										"Type 7" };

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, values);
		
		final Typeface type1Font = Typeface.createFromAsset(getAssets(), "fonts/anthro.ttf");
		final Typeface type2Font = Typeface.createFromAsset(getAssets(), "fonts/gbshinto.otf");
		final Typeface type3Font = Typeface.createFromAsset(getAssets(), "fonts/hiruko.ttf");

		final Typeface type4Font = Typeface.createFromAsset(getAssets(), "fonts/kosova.ttf");
		final Typeface type5Font = Typeface.createFromAsset(getAssets(), "fonts/prida.otf");
		final Typeface type6Font = Typeface.createFromAsset(getAssets(), "fonts/questrial.ttf");
		final Typeface type7Font = Typeface.createFromAsset(getAssets(), "fonts/whatrg.ttf");
		
		FontSpinnerAdapter fontSpinnerArrayAdapter = new FontSpinnerAdapter(
				this, R.layout.layout_spinne_rtext, values, 
				type1Font, type2Font, type3Font, 
				type4Font, type5Font, type6Font, type7Font);
		
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_font);
		final Spinner fontSpinner = (Spinner) dialog.findViewById(R.id.spinnerFont);
		fontSpinner.setAdapter(fontSpinnerArrayAdapter);
		final Typeface[] fonts = {null, type1Font, type2Font, type3Font, type4Font, type5Font, type6Font, type7Font};
		dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text still adds a view and sets previewBitmap. A size of 30 is in sp, the
				// unit setTextSize uses by default.
				TextView text = new TextView(TouchDragActivity.this);
				text.setText(((EditText) dialog.findViewById(R.id.edtText)).getText());
				text.setTypeface(fonts[fontSpinner.getSelectedItemPosition()]);
				text.setTextColor(Color.WHITE);
				text.setTextSize(30);
				addOverlay(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		});
		dialog.show();
		dialog.setOnKeyListener(new FontDialogKeyListener());
	
	}
	
	/**
	 * Sets the typeface by position on both the closed spinner view and each dropdown row, so
	 * every option is drawn in its own font. It needs the row layout's root to be a TextView.
	 * Position 0 is reset to the default typeface because a recycled row keeps the last font set
	 * on it.
	 */
	class FontSpinnerAdapter extends ArrayAdapter<String>{

		private final Typeface type1Font;
		private final Typeface type2Font;
		private final Typeface type3Font;
		private final Typeface type4Font;
		private final Typeface type5Font;
		
		private final Typeface type6Font;		
		private final Typeface type7Font;
		
		FontSpinnerAdapter(Context context, int resource, String[] values, 
				Typeface font1, Typeface font2, Typeface font3,
				Typeface font4, Typeface font5, Typeface font6, Typeface font7){
			
			super(context, resource, values);			
			type1Font = font1;
			type2Font = font2;
			type3Font = font3;

			type4Font = font4;
			type5Font = font5;
			type6Font = font6;			
			type7Font = font7;
		}
		
		@Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    	View v = super.getDropDownView(position, convertView, parent);
	    	if(position==0){
	    		((TextView) v).setTypeface(null);
	    	}
	    	if(position==1){
	    		((TextView) v).setTypeface(type1Font);
	    	}
	    	if (position == 2) {
				((TextView) v).setTypeface(type2Font);
			}
	    	if (position == 3) {
				((TextView) v).setTypeface(type3Font);
			}
	    	
	    	if (position == 4) {
				((TextView) v).setTypeface(type4Font);
			}
	    	if (position == 5) {
				((TextView) v).setTypeface(type5Font);
			}
	    	
	    	if (position == 6) {
				((TextView) v).setTypeface(type6Font);
			}
	    	
	    	if (position == 7) {
				((TextView) v).setTypeface(type7Font);
			}
	    
	    	return v;
	    }
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = super.getView(position, convertView, parent);
	        if(position==0){
	        	((TextView) v).setTypeface(null);
	    	}
	        if(position==1){
	    		((TextView) v).setTypeface(type1Font);
	    	}
	    	if (position == 2) {
				((TextView) v).setTypeface(type2Font);
			}
	    	if (position == 3) {
				((TextView) v).setTypeface(type3Font);
			}
	    	
	    	if (position == 4) {
				((TextView) v).setTypeface(type4Font);
			}
	    	if (position == 5) {
				((TextView) v).setTypeface(type5Font);
			}
	    	
	    	if (position == 6) {
				((TextView) v).setTypeface(type6Font);
			}
	    	
	    	if (position == 7) {
				((TextView) v).setTypeface(type7Font);
			}
	       

	        return v;
	    }
		
	}

	/**
	 * onPreExecute runs on the UI thread and writes the overlay PNG before doInBackground starts,
	 * so the PNG exists when VideoProcessor reads it. doInBackground passes the source video, that
	 * PNG and outputPath, then returns null, so message is always null and no result of the
	 * overlay step is checked.
	 */
	class ConvertTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			VideoProcessor.addImageOverlay(videoPath,MediaLibrary.storageRoot+"/VideoToMp3/temp/temp.png",outputPath);
			return null;			
		}
		
		@Override
		protected void onPostExecute(final String message) {
			super.onPostExecute(message);
			if (progressDialog != null)
				progressDialog.dismiss();
			
			// Leaving for MainActivity ends the flow; this step is skipped when onPreExecute
			// cancels the task.
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);					
			finish();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			progressDialog = new ProgressDialog(TouchDragActivity.this);
			progressDialog.setMessage("Creating Video...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			
				// Save the overlay scaled to the video frame size
				try
				{	MediaMetadataRetriever media = new MediaMetadataRetriever();
					media.setDataSource(videoPath);
			        // Scaling the overlay to the frame size makes its pixels line up with the
			        // video. If no frame can be read or the overlay can't be saved, the catch
			        // tells so and the video is not made.
			        Bitmap bmp = media.getFrameAtTime();		
					media.release();
					Bitmap toSave = TouchDragActivity.captureView(canvasView);
					// Each axis is stretched on its own, so a 1080 by 1080 canvas on a 1920 by
					// 1080 frame is widened about 1.78 times and kept at its height. Filtering is
					// off, so pixels are repeated rather than blended.
					Bitmap b = Bitmap.createScaledBitmap(toSave, bmp.getWidth(), bmp.getHeight(), false);			
					TouchDragActivity.saveTempImage(b);
				}
				catch(IllegalArgumentException | NullPointerException | IOException ie){				
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.error_create_video, Toast.LENGTH_SHORT).show();
					// Cancelling before doInBackground starts keeps it from running and skips
					// onPostExecute, so the user stays on this screen.
					cancel(true);
				}
				
				
		}
	}

	/**
	 * Returns true for every key, so the dialog consumes all key events; only back acts, by
	 * dismissing the dialog held in the activity's field.
	 */
	class FontDialogKeyListener implements DialogInterface.OnKeyListener{

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				TouchDragActivity.this.dialog.dismiss();			
			}
			return true;
		}
	}
	
	/**
	 * Opens the emoji picker sized to the screen: width minus 10 pixels, and a height of width /
	 * 2.1 in landscape or height / 1.5 in portrait. On a 1080 by 1920 portrait screen that gives
	 * 1070 by 1280. The second setLayout overrides the MATCH_PARENT one.
	 */
	public void showSizeDialog(){
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int dialogHeight = width > height ? (int) (width / 2.1) : (int) (height / 1.5);
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_emoji);
		dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioGroup emojis = (RadioGroup) dialog.findViewById(R.id.radioEmoji);
				// The seek bar value becomes the emoji's width and height in pixels, so 0 adds a
				// view of zero size.
				int size = ((SeekBar) dialog.findViewById(R.id.seekEmojiSize)).getProgress();
				ImageView emoji = new ImageView(TouchDragActivity.this);
				// The emoji is picked by the checked button's index among the group's children.
				// The group needs a checked button, and its buttons must be in the same order as
				// EMOJIS.
				emoji.setImageResource(EMOJIS[emojis.indexOfChild(dialog.findViewById(emojis.getCheckedRadioButtonId()))]);
				addOverlay(emoji, size, size);
			}
		});
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// Clearing the dim flag leaves the screen behind the dialog undimmed.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setLayout(width - 10, dialogHeight);
		
		int dpWidth = (int) (getWindowManager().getDefaultDisplay().getWidth()
				/ (getResources().getDisplayMetrics().density * 100.0F));
		if (dpWidth > 5) {
		} 
		dialog.show();
		dialog.setOnKeyListener(new SizeDialogKeyListener());
	}
	
	/**
	 * Same handling as FontDialogKeyListener, for the emoji dialog.
	 */
	class SizeDialogKeyListener implements DialogInterface.OnKeyListener{

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				TouchDragActivity.this.dialog.dismiss();			
			}
			return true;
		}
	}
	
	/**
	 * Puts the text or emoji on the canvas, where a touch drags it, and takes the preview.
	 */
	void addOverlay(View overlay, int width, int height) {
		((ViewGroup) canvasView).addView(overlay, width, height);
		// Each overlay gets its own listener, so several overlays can be dragged on their own.
		overlay.setOnTouchListener(new DragTouchListener());
		previewBitmap = captureView(canvasView);
		actionButton.setText(R.string.btn_play);
		dialog.dismiss();
	}

	/**
	 * On press it stores the gap between the view's position and the finger's screen position.
	 * Each move sets the position to finger plus gap, so the grab point stays under the finger.
	 * For a view at x 100 pressed at raw x 250 the gap is -150, and a move to 300 puts the view at
	 * 150. Raw coordinates are used because view-relative ones shift as the view moves. Returning
	 * true keeps the later move events coming.
	 */
	class DragTouchListener implements View.OnTouchListener {
		float offsetX, offsetY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				offsetX = v.getX() - event.getRawX();
				offsetY = v.getY() - event.getRawY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setX(event.getRawX() + offsetX);
				v.setY(event.getRawY() + offsetY);
			}
			return true;
		}
	}

	public void setupBackButton(){	
		ImageView backButton = (ImageView) findViewById(R.id.imgicon);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}			
		});	
	}

	@Override
	public void onBackPressed() {			
		// The flag is set before the editor starts, and the same video path goes back in the
		// "videofilename" extra.
		EditorActivity.pendingVideoLoad = true;
		Intent intent = new Intent(TouchDragActivity.this, EditorActivity.class);
		intent.putExtra("videofilename", videoPath);
		startActivity(intent);
		finish();		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.btnDone:	

				if (previewBitmap != null) {					
					// Output names carry the time to the second: hours-minutes-seconds, an
					// underscore, then day-month-year.
					SimpleDateFormat df = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy");
					creationTime = df.format(new Date());
					// When no trim range was set (both ends 0), the range becomes the whole video:
					// start 0, and end and total both maxDuration.
					if(MediaLibrary.startTime==0.0f&&MediaLibrary.endTime==0.0f)
					{
						MediaLibrary.startTime=0.0f;
						MediaLibrary.endTime=maxDuration;
						MediaLibrary.totalDuration=maxDuration;
					}
					if (watermarkType == 11) {
						outputPath = MediaLibrary.storageRoot
								+ "/VideoToMp3/Videos/VidWatermark_" + creationTime + ".mp4";						
					} else if (watermarkType == 12) {
						outputPath = MediaLibrary.storageRoot
								+ "/VideoToMp3/Videos/VidEmoji_" + creationTime + ".mp4";
					}
					
					
					new ConvertTask().execute();

				} else {				
					Toast.makeText(getApplicationContext(), R.string.toast_first_add_emoji,
							1000).show();				
				}			
			break;
		default:
			if (previewBitmap != null) {				
				timeLine.togglePlayback();
				// After toggling, the label follows the playing state of the trimmer's static
				// video view.
				if(K4LVideoTrimmer.videoView.isPlaying())
						actionButton.setText(R.string.btn_pause);
					else
						actionButton.setText(R.string.btn_play);
				
			} else if (watermarkType == 11) {
				showFontDialog();
			} else if (watermarkType == 12) {
				showSizeDialog();
			}
			break;			
		}
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_touch_drag);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		
		// Check for premium user
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		premiumStatus = prefs.getString("AppPremiumAddremove", "");
		
		Intent mIntent = getIntent();		
		videoPath = mIntent.getStringExtra("videofilename");
		// A missing "position" extra gives 0, which matches neither type.
		watermarkType = mIntent.getIntExtra("position", 0);
		videoUri = Uri.parse(videoPath);
		
		setupViews();		
		setupBackButton();
		
		if (previewBitmap != null) {
			previewBitmap.recycle();
		}
			
	}
	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}	

}
