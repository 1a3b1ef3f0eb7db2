/*
 * Feeds a spinner from three parallel lists of country names, country codes and dial codes. Each
 * row shows the name with its dial code and carries all three values as view tags, so a listener
 * can read them back from the chosen view.
 */
package com.garvaren.lit.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvaren.lit.R;

import java.util.List;

public class CountryCodeAdapter extends BaseAdapter {
    Context context;
    List<String> countryNames;
    List<String> countryCodes;
    List<String> dialCodes;
    LayoutInflater inflater;

    public CountryCodeAdapter(Context applicationContext, List<String> countryNames, List<String> countryCodes, List<String> dialCodes) {
        this.context = applicationContext;
        this.countryNames = countryNames;
        this.countryCodes = countryCodes;
        this.dialCodes = dialCodes;
        inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        // The count comes from countryNames alone; the other two lists must be at least as long,
        // or getView throws on get(i).
        return countryNames.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.countrycode_spinner_item, null);
        TextView name = (TextView) view.findViewById(R.id.tvCountryCode);
        // For a name "Chile" with dial code "+56", the row reads "Chile (+56)".
        name.setText(countryNames.get(i) + " (" + dialCodes.get(i) + ")");

        view.setTag(R.string.country_name, countryNames.get(i));
        view.setTag(R.string.country_code, countryCodes.get(i));
        view.setTag(R.string.country_dial_code, dialCodes.get(i));
        return view;
    }
}
