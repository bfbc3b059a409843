/*
 * Robolectric tests that launch the app from its launcher intent, press Start and drive
 * MainActivity, checking the camera preview, the focus mode choice, the game page, back
 * navigation, camera release on pause, the banner, the close menu and photo saving. Each test
 * first calls start with the focus modes the camera should report; the FocusModesCamera shadow
 * reads them from a static field. Camera tests then call createSurface to run the preview
 * surface's callbacks by hand and read the activity's camera field afterwards.
 */
package com.MelvaVik;

import static android.hardware.Camera.Parameters.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.FocusModesCamera.class)
// Real bitmaps: saving a photo decodes, rotates and encodes JPEGs.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

	// Gives the camera that the app opens the focus modes that a test names. As on a device,
	// autofocus fails while no preview runs.
	@Implements(Camera.class)
	public static class FocusModesCamera extends ShadowCamera {
		/**
		 * Static, so it is shared by every camera the tests open; start overwrites it, and it
		 * keeps its value between tests until then.
		 */
		static String[] focusModes;

		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters params = super.getParameters();
			// The shadow's ShadowParameters holds the supported list, so setting it here makes the
			// app's support checks see exactly the modes the test passed.
			Shadow.<ShadowParameters>extract(params).setSupportedFocusModes(focusModes);
			return params;
		}

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			// The app must therefore start the preview before it requests autofocus, or this
			// shadow throws.
			if (!isPreviewing())
				throw new RuntimeException("autoFocus failed");
			super.autoFocus(callback);
		}
	}

	/**
	 * Kept so launch can check that the start screen finished and which activity it fired.
	 */
	private StartActivity startActivity;

	// Starts the launcher activity and clicks Start, as a user does.
	private ActivityController<MainActivity> start(String... focusModes) {
		// Set before any activity is built, so the camera opened during setup already reports
		// these modes.
		FocusModesCamera.focusModes = focusModes;
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Confirms the manifest's launcher activity is StartActivity, so the tests begin where a
		// user does.
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		startActivity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		startActivity.findViewById(R.id.start).performClick();
		// peekNextStartedActivity leaves the intent queued, so launch can still take it with
		// getNextStartedActivity.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(startActivity).peekNextStartedActivity()).setup();
	}

	private static Camera camera(MainActivity main) {
		// Read by reflection, as the activity has no getter for it.
		return ReflectionHelpers.getField(main, "camera");
	}

	private static Camera createSurface(MainActivity main) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) main.findViewById(R.id.preview)).getFakeSurfaceHolder();
		// Calls surfaceCreated on every callback the activity registered, as if the surface had
		// just appeared.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		return camera(main);
	}

	@Test
	public void launch() {
		MainActivity main = start(FOCUS_MODE_AUTO).get();
		assertEquals("Start", ((Button) startActivity.findViewById(R.id.start)).getText().toString());
		// The click finishes the start screen right after starting MainActivity.
		assertTrue(startActivity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(startActivity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(main.isFinishing());
	}

	@Test
	public void previewWithoutContinuousFocusRunsOneAutofocus() {
		MainActivity main = start(FOCUS_MODE_AUTO, FOCUS_MODE_MACRO).get();
		assertTrue(shadowOf(main.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		Camera camera = createSurface(main);
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		assertEquals(EFFECT_MONO, camera.getParameters().getColorEffect());
		assertTrue(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		// The camera's 640x480 preview on the 320 pixel wide screen: width capped, height by the ratio.
		ViewGroup.LayoutParams size = main.findViewById(R.id.preview).getLayoutParams();
		assertEquals(320, size.width);
		// 320 * 640 / 480 is 426.67, and the height comes out as 426.
		assertEquals(426, size.height);
	}

	@Test
	public void continuousFocusPrefersPictureThenVideoAndSkipsAutofocus() {
		// Video is listed first, yet picture must win, so the choice follows a preference and not
		// the list order.
		ActivityController<MainActivity> controller = start(FOCUS_MODE_CONTINUOUS_VIDEO, FOCUS_MODE_CONTINUOUS_PICTURE);
		Camera camera = createSurface(controller.get());
		assertEquals(FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
		// Continuous focus must stay without an autofocus request after a pause and resume.
		controller.pause().resume();
		assertFalse(shadowOf(camera(controller.get())).hasRequestedAutoFocus());

		// A fresh start with different modes; without continuous picture, continuous video is
		// taken over plain auto.
		camera = createSurface(start(FOCUS_MODE_AUTO, FOCUS_MODE_CONTINUOUS_VIDEO).get());
		assertEquals(FOCUS_MODE_CONTINUOUS_VIDEO, camera.getParameters().getFocusMode());
	}

	@Test
	public void autofocusTurnsFlashOff() {
		Camera camera = createSurface(start(FOCUS_MODE_AUTO).get());
		// Reports a successful focus, after which the app must have turned the flash off.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertEquals(FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}

	@Test
	public void webPageLoadsGameAndKeepsLinksInside() {
		WebView webView = start(FOCUS_MODE_AUTO).get().findViewById(R.id.webview);
		ShadowWebView shadowWebView = shadowOf(webView);
		assertEquals("file:///android_asset/game.html", shadowWebView.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getDomStorageEnabled());
		// A background color of 0 is fully transparent.
		assertEquals(0, shadowWebView.getBackgroundColor());
		// Returning true means the app loaded the link itself, in this same WebView, as the next
		// check shows.
		assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/"));
		assertEquals("https://example.com/", shadowWebView.getLastLoadedUrl());
	}

	@Test
	public void backGoesBackInPageThenToStart() {
		MainActivity main = start(FOCUS_MODE_AUTO).get();
		ShadowWebView shadowWebView = shadowOf((WebView) main.findViewById(R.id.webview));
		// With history the back press only steps back in the page.
		shadowWebView.setCanGoBack(true);
		main.onBackPressed();
		assertEquals(1, shadowWebView.getGoBackInvocations());
		assertFalse(main.isFinishing());
		shadowWebView.setCanGoBack(false);
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// With no history left, back finishes MainActivity and opens a new start screen.
		assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pauseReleasesCameraAndResumeReopensIt() {
		ActivityController<MainActivity> controller = start(FOCUS_MODE_AUTO);
		Camera camera = createSurface(controller.get());
		controller.pause();
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
		controller.resume();
		Camera reopened = createSurface(controller.get());
		// Resume yields a new Camera object, since the old one was released on pause.
		assertNotSame(camera, reopened);
		assertTrue(shadowOf(reopened).isPreviewing());
		assertTrue(shadowOf(reopened).hasRequestedAutoFocus());
	}

	@Test
	public void bannerIsAddedToAdLayout() {
		LinearLayout layout = start(FOCUS_MODE_AUTO).get().findViewById(R.id.linearLayoutAdMob);
		// The banner must be the layout's first child.
		assertTrue(layout.getChildAt(0) instanceof AdView);
	}

	@Test
	public void closeKillsProcess() {
		MainActivity main = start(FOCUS_MODE_AUTO).get();
		Menu menu = new RoboMenu(main);
		// Builds the activity's own menu; its first item is the close entry.
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.getItem(0));
		// ShadowProcess records the kill instead of ending the test process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void photoButtonFocusesThenToastsFailureAndRestartsPreview() {
		MainActivity main = start(FOCUS_MODE_AUTO).get();
		Camera camera = createSurface(main);
		ArrayList<View> buttons = new ArrayList<>();
		// The button is found by its label, searching the whole window.
		main.getWindow().getDecorView().findViewsWithText(buttons, "Photo", View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		// Robolectric's takePicture hands the callbacks an empty picture.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// The empty picture fails to save, so the user sees this toast.
		assertEquals("Failed to take photo, try again.", ShadowToast.getTextOfLatestToast());
		// The preview must run again after the failure so another photo can be taken.
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void photoIsSampledRotatedAndSaved() throws Exception {
		MainActivity main = start(FOCUS_MODE_AUTO).get();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A landscape 1280x720 JPEG, like a frame from a sensor mounted sideways.
		Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The saved file's name is expected to start with this date string.
		String day = new SimpleDateFormat("yyyyy-MM-dd").format(new Date());
		// Calls the JPEG callback directly, without going through takePicture.
		main.myPictureCallback_JPG.onPictureTaken(jpeg.toByteArray(), camera(main));

		// Saved photos go to a MelvaVik folder under the public Pictures directory; exactly one
		// file must be there.
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MelvaVik").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith("Photo - " + day + "-"));
		byte[] image = Files.readAllBytes(saved[0].toPath());
		Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		assertEquals(360, bitmap.getWidth());
		// 1280x720 halved by sampling gives 640x360, and a 90 degree rotation turns that into
		// 360x640.
		assertEquals(640, bitmap.getHeight());
		// The first broadcast must carry the saved file's Uri, so the gallery can pick the photo
		// up.
		assertEquals(Uri.fromFile(saved[0]), shadowOf(main).getBroadcastIntents().get(0).getData());
		assertEquals("Image saved in gallery!", ShadowToast.getTextOfLatestToast());
	}
}
