package com.jalvora.id_770933262200604040.scanner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.ResultPoint;
import com.jalvora.id_770933262200604040.MainActivity;
import com.jalvora.id_770933262200604040.R;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * Scans QR codes with the camera. A code holding an app link (a URI with an app_id query
 * parameter) is handed to MainActivity as a deep link; anything else is ignored and scanning
 * goes on.
 */
public class ActivityZXing extends Activity {

    private DecoratedBarcodeView barcodeView;

    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            Uri uri = Uri.parse(result.getText());
            if (uri.isHierarchical() && uri.getQueryParameter("app_id") != null) {
                Intent intent = new Intent(ActivityZXing.this, MainActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                // MainActivity reads the link from the Intent it was created with, so the
                // instance below this one is replaced by a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                barcodeView.decodeSingle(callback);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        barcodeView.decodeSingle(callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
