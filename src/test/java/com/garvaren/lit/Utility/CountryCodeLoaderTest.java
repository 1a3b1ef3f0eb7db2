package com.garvaren.lit.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone page checks a number against an entry's "code" but sends it with its "dial_code", so
 * the two must name the same country, and each code must be a region the check knows.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryCodeLoaderTest {

    @Test
    public void everyCountryDialsTheCodeItsNumbersAreCheckedFor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(context);
        JSONArray countries = CountryCodeLoader.loadCountryCodes(context);
        // Guards against a short or empty list passing the loop with nothing checked.
        assertTrue(countries.length() > 200);

        // Every mismatch is collected so one run lists all wrong entries.
        List<String> wrong = new ArrayList<>();
        for (int i = 0; i < countries.length(); i++) {
            JSONObject country = countries.getJSONObject(i);
            // libphonenumber answers 0 for a region it does not know, giving "+0", so an unknown
            // code fails here as well.
            String dial = "+" + phoneUtil.getCountryCodeForRegion(country.getString("code"));
            if (!dial.equals(country.getString("dial_code"))) {
                wrong.add(country.getString("name") + " " + country.getString("code") + " " + country.getString("dial_code") + " != " + dial);
            }
        }
        // Compared with an empty list so a failure prints the wrong entries.
        assertEquals(new ArrayList<String>(), wrong);
    }
}
