package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lk.plugin.scan.Scan;

/**
 * Stand-in for the zxing camera scanner (a device): the QR code's text is typed into a field in
 * place of the camera. OK reports it with the intent's "extra"; back cancels.
 */
public class CaptureActivity extends Activity {

	private static Scan.OnScanListener sScanListener;

	private EditText mCode;

	public static void setScanListener(Scan.OnScanListener listener) {
		sScanListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mCode = new EditText(this);
		mCode.setHint("QR code");
		layout.addView(mCode);
		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sScanListener.onScanFinish(mCode.getText().toString(), getIntent().getStringExtra("extra"));
				finish();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		sScanListener.onScanCancel(getIntent().getStringExtra("extra"));
		finish();
	}
}
