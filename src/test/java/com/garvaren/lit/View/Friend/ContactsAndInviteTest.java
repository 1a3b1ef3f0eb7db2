/*
 * Drives MainActivity's add-friend panel against the StandIn server and the AddressBook provider
 * defined here, which is registered as the contacts provider. Reading contacts lists three people,
 * then asks for each one's phone rows by id. A contact whose number belongs to a Lit user is shown
 * under that user's nickname with an add button. Other contacts with a number get an invite
 * button, and contacts without a number are left out. SignedIn.closeAll runs after each test.
 */
package com.garvaren.lit.View.Friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.View.Main.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class ContactsAndInviteTest {

    /** The phone's address book: Ann and Bob have numbers, Cid has none. */
    public static class AddressBook extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. The test sets it before
         * the contacts list is read.
         */
        static String annPhone;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The contacts query and the phone query are told apart only by the URI path; any
            // other path is answered as a phone lookup.
            if (uri.getPath().equals("/contacts")) {
                MatrixCursor contacts = new MatrixCursor(new String[]{"_id", "display_name"});
                contacts.addRow(new Object[]{"1", "Ann"});
                contacts.addRow(new Object[]{"2", "Bob"});
                contacts.addRow(new Object[]{"3", "Cid"});
                return contacts;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{"contact_id", "data1"});
            // The first selection argument is the contact id. Cid's id "3" gets an empty cursor,
            // which is how a contact without a number appears.
            if (args[0].equals("1")) {
                phones.addRow(new Object[]{"1", annPhone});
            } else if (args[0].equals("2")) {
                phones.addRow(new Object[]{"2", "0922 000 111"});
            }
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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
        SignedIn.closeAll();
    }

    /**
     * Signs in, opens MainActivity, switches to friends and opens the add-friend view, then idles
     * 500 ms so the panel is in place.
     */
    private static MainActivity openAddFriend(Store.User me) {
        SignedIn.signIn(me);
        MainActivity main = SignedIn.launch(MainActivity.class, null);
        main.onFriendsRequested();
        DataHandler.getInstance().getFriendsView().onShowAddFriend();
        SignedIn.idleFor(500);
        return main;
    }

    private static View panel(MainActivity main) {
        return main.findViewById(R.id.panelFriend);
    }

    @Test
    public void contactsOnLitAreListedToAddAndTheRestAreInvited() {
        Store.User ann = SignedIn.seedUser("ann");
        // The Lit number and the address-book number are written differently, so the app must
        // compare the numbers themselves, not their text, for Ann to be matched.
        ann.phone = "+886 912 345 678";
        AddressBook.annPhone = "0912-345-678";
        // Registering under the contacts authority routes the app's contact queries to
        // AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
        // The permission is granted up front, so tapping the contacts search goes straight to
        // reading contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Store.User me = SignedIn.seedUser("me");
        MainActivity main = openAddFriend(me);

        SignedIn.tapText(panel(main), main.getString(R.string.search_by_contacts));
        SignedIn.idleFor(500);
        // The server lookup finishes asynchronously. Ann's nickname appearing shows that the
        // matched contacts have been drawn.
        StandIn.idleUntil(10, () -> SignedIn.findText(panel(main), ann.nickname) != null);
        List<String> shown = StandIn.texts(panel(main));
        assertTrue(shown.toString(), shown.contains("Bob"));
        // Ann appears only under her Lit nickname, not her address-book name. Cid, who has no
        // number, does not appear at all.
        assertFalse(shown.toString(), shown.contains("Ann"));
        assertFalse(shown.toString(), shown.contains("Cid"));

        // Add the contact who is on Lit
        View annRow = SignedIn.rowOf(panel(main), ann.nickname, R.id.background);
        annRow.findViewById(R.id.tvActionPositive).performClick();
        // The add tap sends a friend request. Ann showing in pendingsOf(me) proves the server
        // recorded it.
        StandIn.idleUntil(10, () -> StandInServer.getStore().pendingsOf(me.id).size() == 1);
        assertEquals(ann.id, StandInServer.getStore().pendingsOf(me.id).get(0).id);
        // The same row must then switch to the pending label.
        StandIn.idleUntil(10, () -> SignedIn.findText(annRow, main.getString(R.string.pending)) != null);

        // Invite the one who is not
        SignedIn.rowOf(panel(main), "Bob", R.id.background).findViewById(R.id.tvActionPositive).performClick();
        // Inviting starts the chooser at once, so it can be read without waiting.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.invitation_message), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refusingTheContactsPermissionExplainsWhyItIsNeeded() {
        MainActivity main = openAddFriend(SignedIn.seedUser("me"));

        SignedIn.tapText(panel(main), main.getString(R.string.search_by_contacts));
        SignedIn.idleFor(500);
        // The request code is taken from what the activity actually asked for, so the test does
        // not depend on its value.
        int requestCode = shadowOf(main).getLastRequestedPermission().requestCode;
        // Returning a denial the way the system would must lead to the toast that explains the
        // permission.
        main.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(main.getString(R.string.error_permission_contacts), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteFriendsOpensTheShareSheetWithTheInvitation() {
        MainActivity main = openAddFriend(SignedIn.seedUser("me"));

        SignedIn.tapText(panel(main), main.getString(R.string.invite_friends));

        // No server call lies between the tap and the share sheet, so the chooser is already
        // recorded.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.invitation_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.invitation_message), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
