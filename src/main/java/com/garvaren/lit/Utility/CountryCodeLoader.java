package com.garvaren.lit.Utility;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the country list shipped in assets/country_codes.json: objects with "code" (ISO region),
 * "dial_code" and "name".
 */
public class CountryCodeLoader {

    private static final String FILE_NAME = "country_codes.json";

    /**
     * Never throws: a missing or unreadable file gives an empty array.
     */
    public static JSONArray loadCountryCodes(Context context) {
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            // The \\A delimiter makes next() return the whole file as one token. An empty file has
            // no token and parses as [].
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return new JSONArray(scanner.hasNext() ? scanner.next() : "[]");
        } catch (IOException | JSONException e) {
            Logger.error("CountryCodeLoader", "loadCountryCodes: " + e.getMessage());
            return new JSONArray();
        }
    }
}
