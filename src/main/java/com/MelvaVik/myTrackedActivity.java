package com.MelvaVik;

import android.app.Activity;

// Base class of the app's screens.
public class myTrackedActivity extends Activity {
}
