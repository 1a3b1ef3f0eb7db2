// Stand-in for the Instabug SDK's own screen host (the Instabug SDK is not served): the activity that invoke() opens,
// holding ConversationFragment in instabug_fragment_container. A tapped picture attachment opens in AnnotationFragment.
package com.instabug.library;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.instabug.library.messaging.ConversationFragment;

public class InstabugActivity extends FragmentActivity implements ConversationFragment.AttachmentClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instabug_lyt_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.instabug_fragment_container, ConversationFragment.newInstance(this), "conversation")
                    .commit();
        }
    }

    @Override
    public void onAttachmentSelected(String imagePath) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.instabug_fragment_container, AnnotationFragment.newInstance(Uri.parse(imagePath), Uri.parse(imagePath).getLastPathSegment(), 0), "image")
                .addToBackStack("image")
                .commit();
    }
}
