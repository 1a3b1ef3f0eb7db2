/*
 * Shows the user's own QR code and offers a way back to scanning. Each onResume posts
 * generateQRCode to the image view, so the code is drawn after layout at the view's measured width
 * and height. The text to encode comes from QrCodeManager, and nothing is drawn when it is empty.
 * The scan link calls onBackPressed on the activity passed to setCallbacks.
 */
package com.garvaren.lit.View.Friend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.QrCodeManager;
import com.garvaren.lit.Widget.SquareImageView;
import com.garvaren.lit.listener.FriendTabCallback;

import net.glxn.qrgen.android.QRCode;

public class QRCodeDisplayFragment extends Fragment implements View.OnClickListener {
    private FriendTabCallback listener;
    private Activity          activity;

    private SquareImageView qrImage;
    private TextView scanButton;

    public static QRCodeDisplayFragment newInstance() {
        Logger.info("QRCodeDisplayFragment", "newInstance");
        return new QRCodeDisplayFragment();
    }

    // ****************************************************** FRAGMENT LIFECYCLE & SETTINGS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("QRCodeDisplayFragment", "onCreate");
        // A retained instance keeps the listener and activity across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("QRCodeDisplayFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_friend_qrcode_display, container, false);

        qrImage    = (SquareImageView) view.findViewById(R.id.imageViewQRCode);
        scanButton = (TextView) view.findViewById(R.id.textViewScanQRCode);

        scanButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("QRCodeDisplayFragment", "onResume");
        // wait for layout so the image view has its final size
        qrImage.post(new Runnable() {
            @Override
            public void run() {
                generateQRCode();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("QRCodeDisplayFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("QRCodeDisplayFragment", "onDestroy");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info("QRCodeDisplayFragment", "setUserVisibleHint: " + isVisibleToUser);
    }

    /**
     * This must be called before the scan link is tapped, because onClick uses the stored
     * activity.
     */
    public void setCallbacks(FriendTabCallback listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textViewScanQRCode) {
            // The scan screen is reached through the host's back handling rather than through the
            // listener.
            activity.onBackPressed();
        }
    }

    /**
     * The code is redrawn on every resume at the image view's current size. Error correction level
     * L gives the least dense symbol for a given text, which keeps modules large on small views.
     */
    private void generateQRCode() {
        if (QrCodeManager.getInstance().getQrCode().length() != 0) {
            Bitmap bitmap = QRCode.from(QrCodeManager.getInstance().getQrCode())
                    .withSize(qrImage.getWidth(), qrImage.getHeight())
                    .withErrorCorrection(ErrorCorrectionLevel.L).bitmap();
            qrImage.setImageBitmap(bitmap);
        }
    }
}
