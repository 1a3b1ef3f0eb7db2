/*
 * Checks the QrCodeManager singleton. isQrCode accepts a link under ServerConfig.apiRootUrl, and
 * saveQrCode ignores empty or null input, so getQrCode still returns the last real code.
 */
package com.garvaren.lit.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QrCodeManagerTest {

    @Test
    public void onlyLinksToThisServerAreQrCodes() {
        QrCodeManager qr = QrCodeManager.getInstance();
        assertTrue(qr.isQrCode(ServerConfig.apiRootUrl + "aB3dE5"));
        // The same code on another host is rejected, and so is a bare code with no host at all.
        assertFalse(qr.isQrCode("https://example.com/aB3dE5"));
        assertFalse(qr.isQrCode("aB3dE5"));
    }

    @Test
    public void anEmptyCodeNeverReplacesTheSavedOne() {
        Context context = RuntimeEnvironment.getApplication();
        QrCodeManager qr = QrCodeManager.getInstance();
        qr.saveQrCode(context, ServerConfig.apiRootUrl + "aB3dE5");
        // Neither the empty string nor null may overwrite the link saved just above.
        qr.saveQrCode(context, "");
        qr.saveQrCode(context, null);
        assertEquals(ServerConfig.apiRootUrl + "aB3dE5", qr.getQrCode());
    }
}
