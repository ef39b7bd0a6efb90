// Stand-in for com.google.zxing.client.android.CaptureActivity (the ZXing camera scanner): the camera
// is a device, so the scanned text is handed in, by a test as the extra "SCAN_RESULT" of the
// starting Intent, or by the start as the System property "xiaoxin.scan". With a text the activity
// returns it at once (RESULT_OK, extra "SCAN_RESULT"), hands it to the app's own handling
// (ScanTools.handle, by the starting screen's extra "wherefrom") and finishes; without one it
// shows the scan screen's hint until the user goes back.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.daltaria.xiaoxin.util.ScanTools;

public class CaptureActivity extends Activity {

    private static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(SCAN_RESULT);
        if (text == null) {
            text = System.getProperty("xiaoxin.scan");
        }
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, text));
            ScanTools.handle(this, getIntent().getStringExtra("wherefrom"), text);
            finish();
            return;
        }
        TextView hint = new TextView(this);
        hint.setText("将二维码放入框内，即可自动扫描");
        hint.setTextColor(Color.WHITE);
        hint.setBackgroundColor(Color.BLACK);
        hint.setGravity(Gravity.CENTER);
        setContentView(hint);
    }
}
