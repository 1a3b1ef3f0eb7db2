/*
 * Reads the device's contacts, sends their phone numbers to the server to find which ones belong
 * to app users, and shows both groups in one filterable list. onResume gets the READ_CONTACTS
 * permission, then loadContacts opens a contacts cursor and, after a short delay, runs
 * ContactsLoadTask, which fills phoneContacts off the UI thread and calls uploadContacts. When the
 * task finishes, setupSearchFilter gives the adapter copies of the lists and attaches the search
 * watcher. Each profile that comes back from the server moves its contact from phoneContacts to
 * friendContacts. Because the instance is retained and contactsLoaded is kept, a later resume
 * reuses the loaded lists instead of querying again.
 */
package com.garvaren.lit.View.Friend;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.garvaren.lit.Adapter.Friend.SearchByContactsAdapter;
import com.garvaren.lit.Api.ApiUtils;
import com.garvaren.lit.Model.DeviceContactModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.ClickTracker;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Widget.LineDividerDecoration;
import com.garvaren.lit.listener.FriendTabCallback;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class SearchByContactsFragment extends Fragment {


    /**
     * Set by setDependencies and onAttach and cleared in onDetach; the background loop and the
     * callbacks check it for null to stop work once the fragment is detached.
     */
    private Activity activity;
    private SearchByContactsAdapter adapter;
    private SuperRecyclerView recyclerView;
    private FriendTabCallback listener;
    private LinearLayoutManager layoutManager;

    private EditText searchBar;

    private ContentResolver contentResolver;
    /**
     * Opened on the UI thread in loadContacts and walked and closed by ContactsLoadTask.
     */
    private Cursor contactsCursor;
    private ContactsLoadTask loadTask;
    /**
     * Set to the number of loaded contacts in setupSearchFilter; each contacts-check reply
     * subtracts its entry count, and the progress view is hidden once it reaches zero or less.
     */
    private int contactCount=0;

    /**
     * Holds the contacts-check subscriptions so that onDestroy can unsubscribe them.
     */
    private List<Subscription> pendingSubscriptions  = new ArrayList<>();
    /**
     * Master list of device contacts that have a phone number or email; a contact is removed once
     * its server profile arrives. The adapter only ever gets copies of this list.
     */
    private List<DeviceContactModel> phoneContacts = new ArrayList<>();
    private List<UserModel> friendContacts = new ArrayList<>();

    /**
     * Once true, loadContacts skips the query and shows the cached lists.
     */
    private boolean contactsLoaded = false;

    /**
     * AsyncTask runs queryContacts on a worker thread and onContactsQueried on the UI thread; a
     * cancelled task gets no onPostExecute call.
     */
    class ContactsLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return queryContacts(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onContactsQueried(result);
        }

        /**
         * Returns false without reading anything if the fragment is detached or the cursor is
         * missing or already closed; otherwise it reads every contact, uploads the list and
         * returns true.
         */
        protected Boolean queryContacts(Void... params) {
            if (activity != null && contactsCursor != null && !contactsCursor.isClosed()) {
                // The loop also ends early if the fragment is detached partway through, and the
                // partial list is still uploaded.
                while (contactsCursor.moveToNext() && activity != null) {

                    String id = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    String phone = "";
                    String email = "";

                    // Queries the phone rows for this contact id; only the first number found is
                    // used.
                    Cursor pCur = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                            new String[]{id},
                            null
                    );
                    if (pCur != null) {
                        if (pCur.moveToNext()) {
                            phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        pCur.close();
                    }

                    // A contact with neither a phone number nor an email is left out of both the
                    // list and the upload.
                    if ((phone == null || phone.isEmpty()) && (email == null || email.isEmpty())) {
                        continue;
                    }

                    DeviceContactModel phoneContact = new DeviceContactModel(id, name);

                    if (!phone.isEmpty() && activity != null) {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(activity);

                        try {
                            // Numbers with no international prefix are parsed with "TW" as the
                            // default region. If parsing fails, the exception is printed and the
                            // contact is still added with no phone set.
                            phoneContact.setPhone(phoneUtil.parse(phone, "TW"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!email.isEmpty()) {
                        phoneContact.setEmail(email);
                    }

                    phoneContacts.add(phoneContact);

                    com.orhanobut.logger.Logger.d(phoneContact);

                }

                // Closing the cursor here means a second run of the task returns false at the
                // guard above.
                contactsCursor.close();
                uploadContacts(phoneContacts);
                // Set only after the upload has started, so a run that ends at the guard leaves
                // the contacts to be loaded again on the next resume.
                contactsLoaded = true;
                return true;
            }
            else {
                return false;
            }
        }

        /**
         * Runs on the UI thread; the list is only bound when loading succeeded and the fragment is
         * still attached.
         */
        protected void onContactsQueried(Boolean result) {
            super.onPostExecute(result);

            com.orhanobut.logger.Logger.d("Read contact " + result);

            if (result && activity != null) {
                setupSearchFilter();
            }
        }

    }


    public SearchByContactsFragment() {
    }

    public static SearchByContactsFragment newInstance() {
        Logger.info("SearchByContactsFragment", "newInstance");
        SearchByContactsFragment fragment = new SearchByContactsFragment();
        return fragment;
    }

    public void setDependencies(FriendTabCallback listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("SearchByContactsFragment", "onCreate");

        // Retaining the instance keeps phoneContacts, friendContacts and contactsLoaded across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // Request code 213 must match the case in onRequestPermissionsResult. Calling the
                // fragment's requestPermissions sends the result back to this fragment.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 213);
            }
            else {
                loadContacts();
            }
        }
        else {
            loadContacts();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unsubscribing stops any contacts-check reply that has not yet arrived from running its
        // callback after destruction.
        for (Subscription pendingSubscription : pendingSubscriptions) {
            if (pendingSubscription != null && !pendingSubscription.isUnsubscribed()) {
                pendingSubscription.unsubscribe();
            }
        }

        // Cancelling interrupts the worker and prevents onPostExecute, so setupSearchFilter is not
        // called on a destroyed view.
        cancelLoadTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("SearchByContactsFragment", "onCreateView");

        View view = inflater.inflate(R.layout.fragment_friend_searchbycontact, container, false);

        searchBar = (EditText) view.findViewById(R.id.edtSearchBar);
        recyclerView = (SuperRecyclerView) view.findViewById(R.id.recyclerView);

        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ClickTracker.hideKeyboard(activity, v);
                }
            }
        });

        setupRecyclerView();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 213: {
                if (activity != null) {
                    // An empty grantResults array, which happens when the request is interrupted,
                    // is treated as a denial and shows the error toast.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        loadContacts();
                    } else {
                        Toast.makeText(activity, getString(R.string.error_permission_contacts), Toast.LENGTH_LONG).show();
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
    }

    private void loadContacts() {
        if (contactsLoaded) {
            recyclerView.hideMoreProgress();
            recyclerView.showRecycler();
            setupSearchFilter();
        }
        else {
            // The Handler is created on the calling UI thread, so the Runnable and the task's
            // execute call run on the main looper, which AsyncTask requires.
            contentResolver = activity.getContentResolver();
            contactsCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

            // Start reading the contacts after a 100ms delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTask = new ContactsLoadTask();
                    loadTask.execute();
                }
            }, 100);
        }
    }


    private void setupRecyclerView() {
        if (activity != null) {
            adapter = new SearchByContactsAdapter(activity);
            layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new LineDividerDecoration(activity));
            // Shows the progress view until the server reply brings contactCount to zero.
            recyclerView.showProgress();
        }
    }

    /**
     * Safe to call before any task exists; cancel(true) also interrupts the worker thread.
     */
    public void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    private void setupSearchFilter() {
        // The adapter gets a copy, so filtering can clear and refill the adapter's lists without
        // touching phoneContacts.
        adapter.setContacts(new ArrayList(phoneContacts));
        adapter.notifyDataSetChanged();
        contactCount=phoneContacts.size();
        com.orhanobut.logger.Logger.d(contactCount);

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query restores full copies of both lists.
                if(s.length() <= 0){
                    adapter.setFriends(new ArrayList(friendContacts));
                    adapter.setContacts(new ArrayList(phoneContacts));
                    adapter.notifyDataSetChanged();
                }
                else {
                    // Starts from empty lists and adds back each entry that contains the query.
                    // Matching uses String.contains and is case-sensitive, so "An" matches "Anna"
                    // but not "anna".
                    adapter.setFriends(new ArrayList<UserModel>());
                    adapter.setContacts(new ArrayList<DeviceContactModel>());

                    for (DeviceContactModel phoneContact : phoneContacts) {
                        if (matchesContact(phoneContact, s.toString())) {
                            adapter.getContacts().add(phoneContact);
                        }
                    }

                    for (UserModel friendContact : friendContacts) {
                        if (matchesUser(friendContact, s.toString())) {
                            adapter.getFriends().add(friendContact);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

    }

    /**
     * Runs on the ContactsLoadTask worker thread, and contacts is the phoneContacts list itself.
     * Entries are sent in list order, and the reply is matched to them by index.
     */
    private void uploadContacts(final List<DeviceContactModel> contacts) {
        if (activity == null) {
            return;
        }

        final JsonArray arrKeyValueMap = new JsonArray();

        for (DeviceContactModel contact : contacts) {
            JsonObject contactData = new JsonObject();

            if (contact.getPhone() != null) {
                JsonArray phones = new JsonArray();
                // Joins the country code and national number with no separator; for example,
                // country code 1 with national number 5551234 gives "15551234".
                phones.add(String.format("%s%s", contact.getPhone().getCountryCode(), contact.getPhone().getNationalNumber()));
                contactData.add("phoneNumbers", phones);
            }

            // Expects getEmail to return a non-null value for every contact.
            if (!contact.getEmail().isEmpty()) {
                JsonArray emails = new JsonArray();
                emails.add(contact.getEmail());
                contactData.add("emails", emails);
            }

            arrKeyValueMap.add(contactData);
        }
        com.orhanobut.logger.Logger.json(arrKeyValueMap.toString());

        // The request runs on the io scheduler and its reply is handled on the main thread, where
        // the adapter can be updated.
        Subscription disposable = ApiUtils.getApiServiceWithTimeouts(activity).contactsCheck(arrKeyValueMap)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonArray>() {
                    @Override
                    public void onCompleted() {  }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(JsonArray result) {
                        com.orhanobut.logger.Logger.json(result.toString());
                        // The reply holds one entry per contact sent ({} for one who is no
                        // user), so the reply to all the contacts brings the count to zero.
                        contactCount=contactCount-result.size();
                        if(contactCount<=0){
                            recyclerView.hideMoreProgress();
                            recyclerView.showRecycler();
                        }

                        for (int i = 0; i < result.size(); i++) {
                            try {
                                // An entry that is not an object, or that has no "id", throws
                                // inside this try and is skipped silently.
                                final JsonElement element = result.get(i);

                                if (element.getAsJsonObject() != null) {
                                    final String id = element.getAsJsonObject().get("id").getAsString();
                                    com.orhanobut.logger.Logger.d(id);

                                    // Index i in the reply maps to index i in contacts. The
                                    // profile callbacks also run on the main thread after this
                                    // loop has finished, so every contacts.get(i) is read before
                                    // any removal below shifts the indices.
                                    final DeviceContactModel contact = contacts.get(i);
                                    ApiUtils.getApiService(activity).getUserProfile(id)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                            .subscribe(new Subscriber<UserModel>() {
                                                @Override
                                                public void onCompleted() {

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    e.printStackTrace();
                                                }

                                                @Override
                                                public void onNext(UserModel user) {
                                                    // The profile carries no relation: a user the
                                                    // app knows keeps theirs, anyone else can be added.
                                                    UserModel known = DataHandler.getInstance().getUser(user.getId());
                                                    if (known != null) {
                                                        user = known;
                                                    } else {
                                                        user.setRelationTypeSilently(UserModel.RelationType.NO_RELATION);
                                                    }
                                                    friendContacts.add(user);
                                                    // Removes the contact from phoneContacts itself, so
                                                    // later filtering no longer shows the person both as
                                                    // a contact and as a user.
                                                    contacts.remove(contact);

                                                    adapter.getFriends().add(user);
                                                    adapter.getContacts().remove(contact);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });

                                }
                            }
                            catch (Exception e) {

                            }
                        }
                    }
                });

        pendingSubscriptions.add(disposable);
    }

    /**
     * Substring match on username or nickname, case-sensitive; a null field never matches.
     */
    private boolean matchesUser(UserModel contact, String filter) {
        if ((contact.getUsername() != null && contact.getUsername().contains(filter)) ||
                (contact.getNickname() != null && contact.getNickname().contains(filter))) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Case-sensitive substring match on the display name, which must not be null.
     */
    private boolean matchesContact(DeviceContactModel contact, String filter) {
        if (contact.getDisplayName().contains(filter)) {
            return true;
        }
        else {
            return false;
        }
    }
}
