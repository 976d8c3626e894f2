/*
 * Opens a camera scanner that decodes only QR codes inside a 600×600 framing area. The first
 * result with text pauses the camera, returns that text to the caller as the "result" extra with
 * RESULT_OK, and closes the screen. The close button finishes without setting a result. The camera
 * preview is resumed and paused alongside the activity, and a granted camera-permission result for
 * request code 100 registers the decoding callback again.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.Size;
import com.wellabex.afg.rose_pay.Class.BaseActivity;
import com.wellabex.afg.rose_pay.R;

import java.util.Collections;

public class QrScanActivity extends BaseActivity {

    /**
     * Matched against requestCode in onRequestPermissionsResult; only a result with this code can
     * restart decoding.
     */
    private static final int CAMERA_REQUEST = 100;

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);

        barcodeView = findViewById(R.id.barcode_scanner);
        ImageView btnClose = findViewById(R.id.btn_close);

        // فقط QR اسکن شود
        barcodeView.getBarcodeView().setDecoderFactory(
                new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE))
        );

        // تنظیم سایز ناحیه اسکن
        barcodeView.getBarcodeView().setFramingRectSize(new Size(600, 600));

        // 🔁 اسکن مداوم
        barcodeView.decodeContinuous(result -> {
            // Pausing before finishing stops further frames from firing the callback again and
            // returning a second result.
            if (result.getText() != null) {

                // جلوگیری از اسکن چند باره
                barcodeView.pause();

                // گرفتن متن QR
                String qrCode = result.getText();

                // ارسال داده به Activity قبلی
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", qrCode);
                // A caller that launched this screen for a result reads the scanned text from the
                // "result" extra.
                setResult(RESULT_OK, resultIntent);

                finish();
            }
        });

        // 🔙 دکمه بستن
        btnClose.setOnClickListener(v -> finish());
    }

    // 🔁 اسکن مداوم در Activity
    private void startScanner() {
        // Same as the callback in onCreate, except it also shows the scanned text in a toast
        // before returning it.
        barcodeView.decodeContinuous(result -> {
            if (result.getText() != null) {

                barcodeView.pause();

                String text = result.getText();

                Toast.makeText(QrScanActivity.this, text, Toast.LENGTH_SHORT).show();

                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", text);
                setResult(RESULT_OK, resultIntent);

                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Decoding only runs while the activity is in the foreground; the camera is released again
        // in onPause.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_REQUEST) {

            // Only the first grant result is checked, as a single camera permission is expected; a
            // denial shows a toast and leaves the screen open.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startScanner();

            } else {
                Toast.makeText(this, "دسترسی دوربین داده نشد", Toast.LENGTH_LONG).show();
            }
        }
    }
}
