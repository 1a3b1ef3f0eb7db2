/*
 * Placeholder page that inflates an empty layout and logs its lifecycle steps.
 */
package com.garvaren.lit.View.Main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvaren.lit.R;
import com.garvaren.lit.Utility.Logger;

public class EmptyFragment extends Fragment {

    /**
     * Starts as a fixed prefix; `onCreate` may append a room id to it.
     */
    private String roomId = "EmptyFragment";

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("EmptyFragment", "onCreate");

        // With a `room_id` argument of "abc", `roomId` becomes "EmptyFragmentabc". Without that
        // argument it keeps the prefix alone.
        if(getArguments() != null && getArguments().containsKey("room_id")) roomId += getArguments().getString("room_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("EmptyFragment", "onCreateView");
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("EmptyFragment", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("EmptyFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("EmptyFragment", "onDestroy");
    }

    @Override
    public String toString() {
        // Returns the same fixed text whatever `roomId` holds.
        return "EmptyFragment";
    }
}
