/*
 * Lets the user pick a country and type a phone number, then hands the number and the country's
 * dial code to SettingsController.onPhoneNumberEntered. On each onResume, once setDependencies has
 * supplied a controller, it wires the send button, reloads the countries from CountryCodeLoader
 * into the spinner sorted by name, and selects a country. The selected code, dial code and name
 * are shared state: the spinner listener and selectCountryByCode both write them. The send button
 * reads the code for validation and the dial code for the controller.
 */
package com.garvaren.lit.View.Settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvaren.lit.Adapter.CountryCodeAdapter;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.ClickTracker;
import com.garvaren.lit.Utility.CountryCodeLoader;
import com.garvaren.lit.Utility.GlobalFlags;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.ValidationHelper;
import com.garvaren.lit.Utility.ViewAnimations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPhoneRequestingFragment extends Fragment {

    private SettingsController navigator;
    private Activity activity;
    @BindView(R.id.textViewSendSMS)
    TextView mTextViewSendSMS;
    @BindView(R.id.spinnerCountryCode)
    Spinner mSpinnerCountryCode;
    @BindView(R.id.editTextPhoneNumber)
    EditText mEditTextPhoneNumber;

    /**
     * Written by selectCountryByCode and by the spinner listener; selectedCountryCode also decides
     * which country is selected again on the next resume.
     */
    private String selectedCountryCode;
    private String selectedDialCode;
    private String selectedCountryName;
    /**
     * Parallel lists: one index means one country, in name-sorted order. loadCountries rebuilds
     * them on every resume.
     */
    private List<String> countryNames;
    private List<String> countryCodes;
    private List<String> dialCodes;

    public static SettingsPhoneRequestingFragment newInstance() {
        Logger.info("SettingsPhoneRequestingFragment", "newInstance");

        return new SettingsPhoneRequestingFragment();
    }

    public void setDependencies(SettingsController controller, Activity activity) {
        this.navigator = controller;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("SettingsPhoneRequestingFragment", "onCreate");

        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("SettingsPhoneRequestingFragment", "onCreateView");

        View view = inflater.inflate(R.layout.fragment_settings_phone_requesting, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("SettingsPhoneRequestingFragment", "onResume");

        if (navigator != null) {
            mTextViewSendSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is validated against the selected ISO country code, but the dial
                    // code is what goes to the controller. ClickTracker is called only for
                    // accepted numbers.
                    if (ValidationHelper.isValidPhoneNumber(getActivity(), mEditTextPhoneNumber.getText().toString(), selectedCountryCode)) {
                        ClickTracker.track(getActivity());
                        navigator.onPhoneNumberEntered(mEditTextPhoneNumber.getText().toString(), selectedDialCode);
                    } else {
                        Toast.makeText(getActivity(), "Please enter a valid phone number", Toast.LENGTH_LONG).show();
                    }

                }
            });

            // The button fades in here, and onPause fades it out with the same arguments.
            ViewAnimations.fadeIn(mTextViewSendSMS, 300, 0);

            // loadCountries must run first, because selectCountryByCode searches the lists it
            // builds.
            loadCountries();
            setupCountrySpinner();
            // Selects the country already chosen, at first the device locale's; if no code matches,
            // the spinner keeps its first entry.
            selectCountryByCode(selectedCountryCode != null ? selectedCountryCode : Locale.getDefault().getCountry());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("SettingsPhoneRequestingFragment", "onPause");

        ViewAnimations.fadeOut(mTextViewSendSMS, 300, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("SettingsPhoneRequestingFragment", "onDestroy");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Logger.info("SettingsPhoneRequestingFragment", "setUserVisibleHint: " + isVisibleToUser);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;
        // When the flag is set, an empty Animation with zero duration replaces every transition,
        // so the fragment appears and leaves at once.
        if (GlobalFlags.noFragmentAnimations) {
            anim = new Animation() {
            };
            anim.setDuration(0);
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return anim;
    }

    private void loadCountries() {
        dialCodes = new ArrayList<>();
        countryCodes = new ArrayList<>();
        countryNames = new ArrayList<>();
        // Array entries that are not JSON objects are skipped, with only a printed stack trace.
        JSONArray array = CountryCodeLoader.loadCountryCodes(getActivity());
        List<JSONObject> jsonObjectList = new ArrayList<JSONObject>();

        for (int i = 0; i < array.length(); i++) {
            try {
                jsonObjectList.add(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The raw Comparator forwards to the typed overload, which compares names with
        // String.compareTo. For example, "Canada" against "Chile" gives a negative result, so
        // Canada sorts first. If either name is missing, the result is 1 whatever the order.
        Collections.sort(jsonObjectList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compare((JSONObject) o1, (JSONObject) o2);
            }

            public int compare(JSONObject s1, JSONObject s2) {
                int result = 1;
                try {
                    result = s1.getString("name").compareTo(s2.getString("name"));
                } catch (JSONException e) {

                }

                return result;
            }
        });
        // Adds run in order code, dial_code, name, so an object without dial_code still adds its
        // code before the exception ends that iteration.
        for (int i = 0; i < jsonObjectList.size(); i++) {
            try {
                countryCodes.add(jsonObjectList.get(i).getString("code"));
                dialCodes.add(jsonObjectList.get(i).getString("dial_code"));
                countryNames.add(jsonObjectList.get(i).getString("name"));
            } catch (JSONException e) {

            }
        }

        // setupCountrySpinner's listener reads name, code and dial code back from tags on each row
        // view, keyed by the R.string ids, so the adapter's rows must carry those tags.
        CountryCodeAdapter adapter = new CountryCodeAdapter(getActivity(), countryNames, countryCodes, dialCodes);
        mSpinnerCountryCode.setAdapter(adapter);
    }

    private void setupCountrySpinner() {
        mSpinnerCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null row view leaves the previous selection fields unchanged.
                if (view != null) {
                    selectedCountryName = (String) view.getTag(R.string.country_name);
                    selectedCountryCode = (String) view.getTag(R.string.country_code);
                    selectedDialCode = (String) view.getTag(R.string.country_dial_code);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Exact, case-sensitive search where the first match wins. With
     * Locale.getDefault().getCountry() returning "US", only an entry whose code is exactly "US"
     * matches. No match leaves the fields and the spinner as they were.
     */
    private void selectCountryByCode(String countryCode) {
        for (int i = 0; i < countryCodes.size(); i++) {
            if (countryCodes.get(i).equals(countryCode)) {
                selectedCountryCode = countryCodes.get(i);
                selectedDialCode = dialCodes.get(i);
                selectedCountryName = countryNames.get(i);
                mSpinnerCountryCode.setSelection(i);
                break;
            }
        }
    }
}
