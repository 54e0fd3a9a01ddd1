package com.sytanix.hainan.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.minovio.base.BaseActivity;
import com.sytanix.hainan.R;

import java.io.IOException;
import java.util.List;

/**
 * The QR scanner of the sign-in screens. Started for a result; the first code read comes back as
 * RESULT_OK with its text, as scanned (the callers decode the Base64 themselves), in the String
 * extra "result". Back, a refused camera permission or a camera that cannot open give
 * RESULT_CANCELED.
 * <p>
 * The camera is opened once the permission is granted and released when the screen is paused.
 * Its preview is shown in the SurfaceView once the surface exists; each preview frame (NV21) is
 * read with ZXing's QR reader.
 */
public class ScsnnerQrActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    SurfaceView scannerSv;
    RelativeLayout backRat;
    Camera camera;
    boolean granted;
    boolean hasSurface;
    boolean scanned;
    final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_qr);
        scannerSv = (SurfaceView) findViewById(R.id.scannerSv);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        scannerSv.getHolder().addCallback(this);
        setResult(RESULT_CANCELED);

        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        XXPermissions.with(this).permission(Permission.CAMERA).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                granted = true;
                openCamera();
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                showToast(getString(R.string.screen_scan_camera_denied));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (granted) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        if (camera != null || isFinishing()) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            showToast(getString(R.string.screen_scan_camera_failed));
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // The screen is portrait and the sensor landscape. A QR code reads at any angle, so the
        // frames themselves are not turned.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(scannerSv.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            showToast(getString(R.string.screen_scan_camera_failed));
            finish();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /** Reads one NV21 frame; the first QR text found ends the screen with RESULT_OK. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (scanned || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        String text;
        try {
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        scanned = true;
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }
}
