package com.jalvora.id_770933262200604040.scanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.zxing.ResultPoint;
import com.jalvora.id_770933262200604040.MainActivity;
import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.application.util.Util;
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

    private static final int CAMERA_REQUEST = 253;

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
                // The view stops decoding once this callback returns, so the next decode is armed after that.
                barcodeView.post(new Runnable() {
                    @Override
                    public void run() {
                        barcodeView.decodeSingle(callback);
                    }
                });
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
        if (!Util.checkPermission(this, Manifest.permission.CAMERA) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Util.checkPermission(this, Manifest.permission.CAMERA)) {
            barcodeView.resume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                barcodeView.resume();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
