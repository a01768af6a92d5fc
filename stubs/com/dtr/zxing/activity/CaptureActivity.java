// Stand-in for the QR scanner screen of the com.dtr.zxing library. There is no camera here: the screen
// returns the text set with setScanResult() as RESULT_OK with extra "result", or cancels when none is set.
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    private static String scanResult;

    /** What the next scan reads; null makes it cancel. */
    public static void setScanResult(String text) {
        scanResult = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (scanResult != null) {
            Intent data = new Intent();
            data.putExtra("result", scanResult);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
