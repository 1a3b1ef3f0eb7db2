// Stand-in for Instabug's InstabugFragment (the Instabug SDK is not served): base of the SDK's screens. It inflates
// getLayoutId(), loads the arguments or restores the saved state, and saves the state.
package com.instabug.library;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class InstabugFragment extends Fragment {

    protected abstract int getLayoutId();

    protected abstract String getEmptyStateText();

    protected abstract void loadArguments();

    protected abstract void restoreState(Bundle savedInstanceState);

    protected abstract void saveState(Bundle outState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            loadArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    protected void setToolbarTitle(String title) {
        ((TextView) getView().findViewById(R.id.instabug_fragment_title)).setText(title);
    }

    protected Activity getHostActivity() {
        return getActivity();
    }
}
