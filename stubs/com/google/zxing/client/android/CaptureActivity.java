/* Stand-in for the zxing barcode scanner's CaptureActivity: scanning needs a camera, a device that can't be
 * had here, so it reads nothing and hands RESULT_CANCELED back at once. */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
