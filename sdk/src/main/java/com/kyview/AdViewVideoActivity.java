/*
 * Hosts a video view model full screen. onCreate sets the orientation from the intent and builds
 * the model, and then each lifecycle step and the back key are forwarded to that model.
 */
package com.kyview;

import android.app.Activity;
import android.os.Bundle;

import com.jalnotra.utils.OuterValueTable;
import com.jalnotra.utils.VideoViewModel;
import com.jalnotra.utils.VideoViewModelSurfaceView;

/**
 * The full-screen player of own video ads, started by VASTAdUtils with the VAST models and the
 * player settings. OuterValueTable.videoViewType picks the player: 0 the web view, any other
 * the SurfaceView.
 */
public class AdViewVideoActivity extends Activity {
	private VideoViewModel viewModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 is the unspecified orientation, used when the extra is absent.
		setRequestedOrientation(getIntent().getIntExtra("vastOrientation", -1));
		viewModel = OuterValueTable.videoViewType == 0 ? new VideoViewModel(this, getIntent())
				: new VideoViewModelSurfaceView(this, getIntent());
		setContentView(viewModel.createView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		viewModel.onResume();
	}

	@Override
	protected void onPause() {
		// The model pauses before the superclass does and is destroyed before it, the reverse of
		// resume.
		viewModel.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		viewModel.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back does what close does and nothing more.
		viewModel.close();
	}
}
