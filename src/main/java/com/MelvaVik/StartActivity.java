package com.MelvaVik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class StartActivity extends myTrackedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold a view with id start, or findViewById gives null and this setup
		// throws.
		setContentView(R.layout.activity_start);

		findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// MainActivity's back starts a new StartActivity, so this one is not kept.
				startActivity(new Intent(StartActivity.this, MainActivity.class));
				finish();
			}
		});
	}
}
