/*
 * Scans QR codes with the camera using the Play Services barcode API, and can also decode a single
 * bitmap. On resume it pauses PublisherManager's preview. After 700 ms it adds a SurfaceView to
 * the container and builds a QR-only detector and a CameraSource sized to the container; the
 * camera starts once the surface is created. The first detection that QrCodeManager accepts clears
 * the back stack through the listener and passes the value to processQrCode on the UI thread.
 * onPause cancels any pending setup, releases the camera and detector, removes the surface and
 * resumes the publisher preview.
 */
package com.garvaren.lit.View.Friend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.PublisherManager;
import com.garvaren.lit.Utility.QrCodeManager;
import com.garvaren.lit.listener.FriendTabCallback;

public class QRCodeScanFragment extends Fragment implements View.OnClickListener {
    private FriendTabCallback listener;
    private Activity          activity;

    private RelativeLayout cameraContainer;
    private TextView showQRButton;

    /**
     * The detector and camera source are rebuilt on every delayed setup and released in onPause.
     */
    private BarcodeDetector detector;
    private CameraSource    cameraSource;

    /** Runs the delayed camera setup; onPause drops a setup that has not run yet. */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("QRCodeScanFragment", "onCreate");
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("QRCodeScanFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_friend_qrcode_scan, container, false);

        cameraContainer = (RelativeLayout) view.findViewById(R.id.relativeLayoutQRCodeContainer);
        showQRButton   = (TextView) view.findViewById(R.id.textViewShowQRCode);
        showQRButton.setOnClickListener(this);

        return view;
    }

    public void setCallbacks(FriendTabCallback listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textViewShowQRCode) {
            // The listener must be set through setCallbacks before this is tapped.
            listener.onShowQrDisplay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("QRCodeScanFragment", "onResume");
        // This is paired with resumePreview in onPause, so the other preview is held only while
        // this screen is resumed.
        PublisherManager.getInstance().pausePreview();
        // delay camera setup so the container has been measured
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each resume adds a new SurfaceView, and onPause removes all views from the
                // container, so only one surface exists at a time.
                final SurfaceView surfaceView = new SurfaceView(activity);
                cameraContainer.addView(surfaceView);
                detector = new BarcodeDetector.Builder(activity).setBarcodeFormats(Barcode.QR_CODE).build();
                cameraSource = new CameraSource.Builder(activity, detector)
                        .setRequestedPreviewSize(cameraContainer.getWidth(),
                                cameraContainer.getHeight())
                        .setAutoFocusEnabled(true).build();
                surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        try {
                            // The camera can only start once the surface exists, so it starts here
                            // rather than right after it is built.
                            cameraSource.start(surfaceView.getHolder());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        // The preview stops whenever the surface goes away. Releasing the camera
                        // is left to onPause.
                        cameraSource.stop();
                    }
                });
                detector.setProcessor(new Detector.Processor<Barcode>() {
                    // Set once a code is handed on, so the frames that still show it are let go.
                    private boolean handled;

                    @Override
                    public void release() {}

                    @Override
                    public void receiveDetections(Detector.Detections<Barcode> qrcodes) {
                        // Detections arrive on the detector's own thread, so the handoff below is
                        // posted to the UI thread.
                        final SparseArray<Barcode> barcodes = qrcodes.getDetectedItems();
                        if (barcodes.size() != 0 && !handled) {
                            // Only the first barcode in a frame is checked. If QrCodeManager
                            // rejects it, the frame is ignored and handled stays false, so later
                            // frames are still considered.
                            if (QrCodeManager.getInstance().isQrCode(barcodes.valueAt(0).displayValue)) {
                                if (activity != null) {
                                    handled = true;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onClearBackStack();
                                            QrCodeManager.getInstance().processQrCode(
                                                    barcodes.valueAt(0).displayValue);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }
        }, 700);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("QRCodeScanFragment", "onPause");
        // This drops the 700 ms setup if the fragment pauses before it has run, so no camera is
        // built for a paused screen.
        handler.removeCallbacksAndMessages(null);
        // Both stay null when the fragment pauses before its first delayed setup has run.
        if (cameraSource != null) {
            cameraSource.release();
        }
        if (detector != null) {
            detector.release();
        }
        // The SurfaceView added on resume is removed, so the next resume starts from an empty
        // container.
        cameraContainer.removeAllViews();
        PublisherManager.getInstance().resumePreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("QRCodeScanFragment", "onDestroy");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info("QRCodeScanFragment", "setUserVisibleHint: " + isVisibleToUser);
    }

    /**
     * Decodes one bitmap with a detector that accepts QR and Data Matrix codes. The raw value of
     * the first item found is passed on as in a live scan, but only if QrCodeManager accepts it.
     * Nothing happens when the detector is not operational. Any exception while building,
     * detecting or reading the result shows a toast.
     */
    public void decodeQRCode(Bitmap bitmap) {
        try {
            BarcodeDetector barcodeDetector =
                    new BarcodeDetector.Builder(getActivity())
                            .setBarcodeFormats(Barcode.QR_CODE | Barcode.DATA_MATRIX)
                            .build();
            if (barcodeDetector.isOperational()) {
                final Barcode barcode = barcodeDetector.detect(new Frame.Builder()
                        .setBitmap(bitmap)
                        .build()).valueAt(0);
                if (QrCodeManager.getInstance().isQrCode(barcode.rawValue)) {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onClearBackStack();
                                QrCodeManager.getInstance().processQrCode(barcode.rawValue);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Sorry, No QR code was detected", Toast.LENGTH_LONG).show();
        }
    }
}
