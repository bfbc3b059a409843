/*
 * Runs a screen that shows a monochrome camera preview, a WebView with a bundled local HTML page,
 * and banner and interstitial ads. onCreate builds the views, opens the camera and picks a
 * continuous focus mode. The surface callback then attaches the preview, applies the mono effect
 * and starts it, running one autofocus pass only when no continuous mode was set. The Photo button
 * starts autofocus, whose callback takes the picture; the JPEG callback downsamples it, rotates
 * it, re-encodes it and writes it to the public Pictures folder. onPause releases the shared
 * camera field and onResume reopens it.
 */
package com.MelvaVik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.AndroidLibProject.InterstitalHouseAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends myTrackedActivity {

	// ---------------FlashLight---------------------
	private SurfaceView preview = null;
	private SurfaceHolder previewHolder = null;
	private Camera camera = null;
	/**
	 * Set by onPause after release; onResume reopens only when it is set, so the first onResume
	 * after onCreate keeps the camera opened there.
	 */
	private boolean isReleased = false;
	private int zoom =1;
	/**
	 * toggleFlash reads this to choose between torch and off.
	 */
	private boolean flashBool = false;
	private boolean isAutoBool = false;
	/**
	 * Reference to this activity, used inside the anonymous picture callback to read the app name
	 * string.
	 */
	Activity act = this;

	private AdView adView;
	private WebView webView;
	private String curUrl = "file:///android_asset/game.html";


	/**
	 * Runs after the one-shot autofocus started in surfaceCreated; success is ignored and it only
	 * reapplies the flash mode.
	 */
	Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback(){

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			toggleFlash();
		}};

		/**
		 * Used by takePhoto: the picture is taken once focusing ends, whether or not it succeeded.
		 */
		Camera.AutoFocusCallback myAutoFocusCallbackForPicture = new Camera.AutoFocusCallback(){

			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				// Take Picture
				try {
					camera.takePicture(null,myPictureCallback_RAW, myPictureCallback_JPG);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Failed to take photo, try again.", Toast.LENGTH_SHORT).show();
					// If takePicture throws, the preview is restarted so the viewfinder keeps
					// running.
					camera.startPreview();
				}

			}};


			SurfaceHolder.Callback surfaceCallback =  new SurfaceHolder.Callback() {

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width,
						int height) {

				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					// Camera.open returns null when there is no back-facing camera; the surface
					// then stays blank.
					if (camera != null) {
						try {
							// Rotates the preview for portrait; the JPEG callback applies the same
							// 90-degree turn to the saved image.
							camera.setDisplayOrientation(90);
							camera.setPreviewDisplay(holder); 
							Camera.Parameters params = camera.getParameters();
							params.setColorEffect(Camera.Parameters.EFFECT_MONO);
							camera.setParameters(params);
							camera.startPreview();
							if(isAutoBool!=true){
								camera.autoFocus(myAutoFocusCallback);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {

				}
			};


			//--------------------------------------------------------------------

			Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback() {

				// The raw data is not used; only the JPEG callback saves a file.
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					// do nothing..
				}
			};

			/**
			 * Created in onCreate; onResume calls EndActivity on it.
			 */
			InterstitalHouseAds intHouseAd;
			Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {

				@Override
				public void onPictureTaken(byte[] data, Camera camera) {

					String TAG = "logTag";

					// The time to the second forms the file name; two photos in the same second
					// share one name, and the later write replaces the earlier file.
					SimpleDateFormat dtf = new SimpleDateFormat("yyyyy-MM-dd-HH-mm-ss");
					String filename = "Photo - " + dtf.format(new Date());


					File imageFile = null;
					File imageFileFolder = null;

					try {
						// The folder is named after the app under public Pictures; mkdir's result
						// is not checked, so an existing folder is simply reused.
						imageFileFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), act.getString(R.string.app_name));
						imageFileFolder.mkdir();
						imageFile = new File(imageFileFolder, filename + ".jpg");
						imageFile.createNewFile();
						FileOutputStream out;

						// just to figure out the size of the bitmap...
						BitmapFactory.Options options = new BitmapFactory.Options();
						// This first pass reads only the dimensions and allocates no pixel memory.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(data , 0, data .length, options);
						String msg = "Bitmap is " + options.outWidth + "x" + options.outHeight;
						Log.d(TAG, msg);

						// calculate what sample size we need so that we do not go out of memory
						float widthSampling = (float) options.outWidth / 640;
						options.inJustDecodeBounds = false;
						// A 2560-pixel-wide image gives 4.0, so inSampleSize is 4 and it decodes
						// 640 wide; 1000 wide gives 1.5, truncated to 1 (full size); widths under
						// 640 give 0, which BitmapFactory treats as 1.
						options.inSampleSize = (int) (widthSampling);
						Log.d(TAG, "Sample size = " + options.inSampleSize);

						Matrix mat = new Matrix();
						mat.preRotate(90);



						// re-decode the bitmap and rotate it
						Bitmap  orgPicture = BitmapFactory.decodeByteArray(data , 0, data .length, options);
						// The filter flag smooths the rotated pixels.
						Bitmap bmp = Bitmap.createBitmap(orgPicture , 0, 0, orgPicture .getWidth(), orgPicture .getHeight(), mat, true);

						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// Quality 100 JPEG of the downsampled, rotated bitmap; the camera's
						// original bytes are not what gets stored.
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						byte[] bitmapdata = bos.toByteArray();

						out= new FileOutputStream (imageFile);
						try {
							out.write (bitmapdata);
						} finally {
							// The stream is closed even when write fails; that exception then
							// reaches the IOException handler.
							out.close();
						}


						Log.d(TAG, "onPictureTaken - SUCCESS! - wrote bytes: " + bitmapdata.length);
						// The media-scanner broadcast makes the new file show up in gallery apps.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(imageFile)));
						Toast.makeText(getApplicationContext(), "Image saved in gallery!", Toast.LENGTH_SHORT).show();
					} catch (FileNotFoundException e) {
						Log.d(TAG, "onPictureTaken - FAILURE - FileNotFound");
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Failed to save photo, try again.", Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Failed to save photo, try again.", Toast.LENGTH_SHORT).show();
					}

					Log.d(TAG, "onPictureTaken - JPEG");
					// The preview stops after takePicture, so it is restarted here on every
					// outcome.
					camera.startPreview();
				}

			};




			//----------------- On Create--------------------------------
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				intHouseAd = new InterstitalHouseAds(this);
				setContentView(R.layout.activity_main);


				// Keeps the screen awake while this activity is visible.
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				setWebview();

				//Add Interstial
				InterstitialAdmob.LoadInt(this);

				//Add AdMob
				AddAdMob();

				// ---------------FlashLight---------------------
				preview = findViewById(R.id.preview);
				previewHolder = preview.getHolder();
				// surfaceCreated runs once the surface exists, after the camera below has been
				// opened.
				previewHolder.addCallback(surfaceCallback);
				// Push-buffer surfaces are required for camera preview on older Android versions
				// and ignored on newer ones.
				previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

				// CAMERA
				camera = Camera.open();
				// Sets isAutoBool before surfaceCreated reads it.
				startContinuousAutoFocus();
				// Fits the preview view to the camera's aspect ratio.
				previewSize(zoom);
			}
			//-------------------------------------------------------


			private void setWebview() {

				webView = findViewById(R.id.webview);

				webView.getSettings().setDomStorageEnabled(true);
				webView.getSettings().setDatabaseEnabled(true); 
				// The app's private databases directory, used for WebView database storage.
				String databasePath = "/data/data/" + getPackageName() + "/databases/";
				webView.getSettings().setDatabasePath(databasePath);   

				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView wView, String url) {
						// Every link is loaded inside this same WebView rather than handed to
						// another app.
						wView.loadUrl(url);
						return true;
					}
				});

				webView.loadUrl(curUrl);
			}

			private void AddAdMob() {
				adView = new AdView(this);

				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				adView.setAdSize(AdSize.LARGE_BANNER);

				LinearLayout layout = findViewById(R.id.linearLayoutAdMob);
				// The banner goes into the linearLayoutAdMob container from the layout.
				layout.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().build();

				adView.loadAd(adRequest);

			}


			//FLASH LIGHT FUNCTION
			boolean startContinuousAutoFocus()
			{
				final String CAF_PICTURE = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
				final String CAF_VIDEO = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;

				// get current parameters
				Camera.Parameters params = camera.getParameters();
				// get supported FOCUS MODES
				List<String> modes = params.getSupportedFocusModes();

				// Continuous picture focus is preferred over continuous video; an empty mode means
				// neither is supported.
				String mode = "";
				if (modes.contains(CAF_PICTURE))
					mode = CAF_PICTURE;
				else if (modes.contains(CAF_VIDEO))
					mode = CAF_VIDEO;

				if (!mode.equals(""))
				{
					params.setFocusMode(mode);
					camera.setParameters(params);
					// isAutoBool records that continuous focus is active, so surfaceCreated skips the
					// one-shot autoFocus.
					isAutoBool=true;
					return true;
				}
				else
					isAutoBool=false;
				// The focus mode is left unchanged when neither is supported; callers ignore the
				// return value.
				return false;
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {

				// Matches the item by its title text; Close kills the process at once, so
				// lifecycle callbacks such as onPause do not run.
				if (item.getTitle().toString().equals("Close")) {
					//close application
					android.os.Process.killProcess(android.os.Process.myPid());
				}

				return true;		       
			}


			// The Photo button: the picture is taken once autofocus completes.
			public void takePhoto(View view) {
				// Capture continues in myAutoFocusCallbackForPicture once focusing ends.
				camera.autoFocus(myAutoFocusCallbackForPicture);
			}

			//Flash for functions
			public  void toggleFlash(){

				if(flashBool){ 
					Camera.Parameters p = camera.getParameters();
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(p);
				}
				else{
					Camera.Parameters p = camera.getParameters();
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
				}
			}



			private boolean isNetworkAvailable() {
				ConnectivityManager connectivityManager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				return activeNetworkInfo != null;
			}

			@Override
			protected void onPause(){
				super.onPause();
				camera.stopPreview();		
				// Releasing lets other apps use the camera; the field keeps the released object
				// until onResume replaces it.
				camera.release();
				isReleased=true;
			}

			@Override
			protected void onResume(){
				super.onResume();
				intHouseAd.EndActivity(this);
				if (isReleased){
					// A reopened camera has no preview display or parameters yet. The focus mode
					// is set here; the preview, and the one autoFocus pass that needs it, start in
					// surfaceCreated when the surface is recreated.
					camera = Camera.open();
					startContinuousAutoFocus();
					isReleased= false;
				}
			}

			@Override
			public void onBackPressed() {
				// Back steps through WebView history first; with no history left it opens
				// StartActivity and finishes this activity.
				if(webView.canGoBack())
					webView.goBack();
				else{
					Intent newAct = new Intent(this, StartActivity.class);
					startActivity(newAct);
					finish();
				}     
			}

			void previewSize(int ZoomSize){

	            Camera.Size bestSize = camera.getParameters().getPreviewSize(); 
				// Camera preview sizes are landscape while the view is portrait, so width and
				// height are swapped below.
				double ratio = (double)bestSize.width/bestSize.height;
				Display display = getWindowManager().getDefaultDisplay(); 
				int height = display.getHeight();
				int width = display.getWidth();
				// Example: a 1280x720 preview gives ratio 1.78; on a 1080x1920 display this yields
				// width 1920/1.78 = 1080 and height 1080*1.78 = 1920; the width is then capped at
				// the display width.
				int newWidth = (int)(height/ratio);
				int newHeight = (int)(width*ratio);
				if(newWidth> width)  newWidth=width;
				RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(newWidth,newHeight);
				preview.setLayoutParams(ll);
			}

			@Override
			public boolean onCreateOptionsMenu(Menu menu) {
				// Inflates the menu whose Close item onOptionsItemSelected handles.
				getMenuInflater().inflate(R.menu.main, menu);
				return true;
			}



		}
