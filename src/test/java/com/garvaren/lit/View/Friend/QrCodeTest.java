/*
 * Exercises the QR code pages of the Friends panel: showing my own code, scanning a picked gallery
 * picture, camera setup across pause and resume, and opening a profile from a link. Users come
 * from SignedIn.seedUser, and SignedIn also records the launched activities so that close() can
 * end them, drain background work and sign out after each test. openQrScan walks from MainActivity
 * through Add friend to the scan page, and pickPicture answers the gallery intent with a file
 * served by the nested Gallery provider. Codes are written and read with ZXing and carry
 * ServerConfig.apiRootUrl followed by a shortcode.
 */
package com.garvaren.lit.View.Friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.View.Main.MainActivity;
import com.garvaren.lit.View.SplashActivity;
import com.garvaren.lit.Widget.ProfileCard;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    /** The gallery: every picked picture is the file last put here. */
    public static class Gallery extends ContentProvider {
        /**
         * Path of the file to hand back. pickPicture sets it before registering the provider, and
         * it is static because Robolectric creates the provider instance itself.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Returns one row with a _data column holding the path and ignores the uri, projection
            // and selection, so any picked uri resolves to the same file.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every item is reported as a PNG, which matches the files png() writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @After
    public void close() {
        // The profile card is a singleton that outlives the activity, so it is dismissed and
        // awaited here, for up to 5 seconds, before the activities are closed.
        ProfileCard.getInstance().dismiss();
        StandIn.idleUntil(5, () -> !ProfileCard.getInstance().isVisible());
        SignedIn.closeAll();
    }

    private static MainActivity openQrScan(Store.User me) {
        // One second is past the 700 ms camera setup, so the page is fully up when the test
        // starts.
        return openQrScan(me, 1000);
    }

    /** Opens the scan page and lets the given time pass (its camera is set up 700 ms after it resumes). */
    private static MainActivity openQrScan(Store.User me, long settle) {
        SignedIn.signIn(me);
        MainActivity main = SignedIn.launch(MainActivity.class, null);
        // Opens the Friends panel directly instead of through the home list's button.
        main.onFriendsRequested();
        View panel = main.findViewById(R.id.panelFriend);
        StandIn.idleUntil(10, () -> SignedIn.findText(panel, main.getString(R.string.add_friend)) != null);
        SignedIn.tapText(panel, main.getString(R.string.add_friend));
        // Half a second of main-looper time lets the Add friend page appear before its scan label
        // is tapped.
        SignedIn.idleFor(500);
        SignedIn.tapText(panel, main.getString(R.string.label_scan_qr));
        SignedIn.idleFor(settle);
        return main;
    }

    /** Picks a picture for the scan page: its action button, then "Gallery", then the picker's answer. */
    private static void pickPicture(MainActivity main, File picture) {
        // Opens the chooser; half a second later its llGallery entry is tapped, and the
        // ACTION_PICK intent it starts is taken from the shadow activity.
        main.findViewById(R.id.imgFriendActivityAction).performClick();
        SignedIn.idleFor(500);
        main.getWindow().getDecorView().findViewById(R.id.llGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The file and the provider under the media authority must both be in place before the
        // result is delivered, so that the returned uri resolves to this file through
        // Gallery.query.
        Gallery.picture = picture.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Gallery answers every uri with the same row, so the media id 7 is not significant.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    private static File png(String name, BufferedImage image) throws Exception {
        // Written to the application's cache directory; a later call with the same name overwrites
        // the file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Reads my own code back: the bitmap in imageViewQRCode is copied into ARGB ints and decoded
     * with ZXing, and its text must be the API root plus my shortcode.
     */
    @Test
    public void myQrCodeShowsMyShortLink() throws Exception {
        Store.User me = SignedIn.seedUser("me");
        MainActivity main = openQrScan(me);

        main.findViewById(R.id.textViewShowQRCode).performClick();
        SignedIn.idleFor(500);

        // The page title is checked against literal text, not a string resource.
        assertEquals("QR Code Display", ((TextView) main.findViewById(R.id.textViewTitleFriend)).getText().toString());
        ImageView image = (ImageView) main.findViewById(R.id.imageViewQRCode);
        assertNotNull(image.getDrawable());
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(ServerConfig.apiRootUrl + me.shortcode, text);
    }

    @Test
    public void pickedPictureOfAFriendsQrCodeOpensTheirProfileCardOnTheFriendsPage() throws Exception {
        Store.User friend = SignedIn.seedUser("qrpic");
        MainActivity main = openQrScan(SignedIn.seedUser("me"));
        // A 300 by 300 matrix for the friend's link, in the same form as the code the app draws
        // for a user.
        BitMatrix matrix = new QRCodeWriter().encode(ServerConfig.apiRootUrl + friend.shortcode, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set modules become black and the rest white, giving a plain image that the scan
                // page can decode.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }

        pickPicture(main, png("friend-qr.png", image));

        // A decoded code shows the friend's profile card, and the title back at friend_title shows
        // the panel has returned to the Friends page.
        StandIn.idleUntil(10, () -> ProfileCard.getInstance().isVisible());
        assertTrue(StandIn.texts(main.getWindow().getDecorView()).contains(friend.nickname));
        assertEquals(main.getString(R.string.friend_title), ((TextView) main.findViewById(R.id.textViewTitleFriend)).getText().toString());
    }

    @Test
    public void pausedBeforeItsCameraIsSetUpTheScanPageStartsTheCameraOnlyOnResume() {
        // Only 100 ms pass, short of the 700 ms setup, so the camera container is still empty when
        // the page is paused.
        MainActivity main = openQrScan(SignedIn.seedUser("me"), 100);
        RelativeLayout camera = (RelativeLayout) main.findViewById(R.id.relativeLayoutQRCodeContainer);
        assertEquals(0, camera.getChildCount());

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        SignedIn.idleFor(1000);
        // A full second later, well past the 700 ms mark, the paused page must still have added no
        // camera view.
        assertEquals(0, camera.getChildCount());

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        SignedIn.idleFor(1000);
        // After resume and another second, the container must hold exactly one child, so a second
        // camera view would fail the test.
        assertEquals(1, camera.getChildCount());
    }

    @Test
    public void pickedPictureWithoutAQrCodeSaysSo() throws Exception {
        MainActivity main = openQrScan(SignedIn.seedUser("me"));
        // A new TYPE_INT_RGB image starts all black, so it holds no code.
        BufferedImage blank = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);

        pickPicture(main, png("blank.png", blank));

        assertEquals("Sorry, No QR code was detected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrDeepLinkOpensTheOwnersProfileCard() {
        Store.User friend = SignedIn.seedUser("qrlink");
        SignedIn.signIn(SignedIn.seedUser("me"));

        // A VIEW intent for a link of the same form the QR codes carry.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerConfig.apiRootUrl + friend.shortcode));
        SplashActivity splash = SignedIn.launch(SplashActivity.class, link);
        // A one-slot array, so the lambda can keep the intent it polls for.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so it is stored on the same poll
        // that finds it.
        StandIn.idleUntil(10, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        // Launches MainActivity with the exact intent the splash built, so any link data in it
        // reaches the main screen.
        MainActivity main = SignedIn.launch(MainActivity.class, next[0]);
        StandIn.idleUntil(10, () -> ProfileCard.getInstance().isVisible());
        assertTrue(StandIn.texts(main.getWindow().getDecorView()).contains(friend.nickname));
    }
}
