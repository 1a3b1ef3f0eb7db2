/*
 * Shows one of three tutorial pages, each an image, a title and a subtitle chosen by a
 * TutorialPage value. newInstance stores the page both in a field and in the arguments. onCreate
 * falls back to the arguments when the field is empty. onResume fills the views from the page each
 * time the fragment resumes.
 */
package com.garvaren.lit.View.Tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvaren.lit.R;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.View.Tutorial.TutorialPager.TutorialPage;

public class TutorialPageFragment extends Fragment {

    private TextView titleView, subtitleView;
    private ImageView imageView;
    /**
     * Selects which resources onResume shows, so it must be non-null by then for the switch to
     * run.
     */
    private TutorialPage page;

    public static TutorialPageFragment newInstance(TutorialPage page) {
        Logger.info("TutorialFragment", "newInstance");

        TutorialPageFragment fragment = new TutorialPageFragment();
        // setRetainInstance keeps the page field across configuration changes; the arguments
        // keep it for a fragment that is recreated from saved state.
        fragment.setPage(page);
        Bundle bundle = new Bundle();
        // TutorialPage is an enum, so it can be stored in the Bundle as a Serializable.
        bundle.putSerializable("page", page);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * A new value takes effect at the next onResume, which redraws the views from it.
     */
    public void setPage(TutorialPage page) {
        this.page = page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("TutorialFragment", "onCreate");
        setRetainInstance(true);
        // A fragment rebuilt by the system from saved state is created with its no-argument
        // constructor. Its field is therefore empty, and the page is read back from the arguments.
        if (page == null) page = (TutorialPage) getArguments().getSerializable("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("TutorialFragment", "onCreateView");
        // The views are only found here; their content is set in onResume.
        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);

        titleView = (TextView) rootView.findViewById(R.id.textViewTitle);
        subtitleView = (TextView) rootView.findViewById(R.id.textViewSubtitle);
        imageView = (ImageView) rootView.findViewById(R.id.imageViewTutorial);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("TutorialFragment", "onResume");

        // Guards the getActivity() calls below, which need the fragment to be attached.
        if (getActivity() != null && isAdded()) {
            // Each instance has its page from newInstance, or from the arguments in onCreate.
            switch (page) {
                case PAGE1:
                    imageView.setImageResource(R.drawable.img_toturial1);

                    titleView.setText(
                            getActivity().getResources().getString(R.string.tutorial_title_page1));

                    subtitleView.setText(
                            getActivity().getResources().getString(R.string.tutorial_subtitle_page1));
                    break;
                case PAGE2:
                    imageView.setImageResource(R.drawable.img_toturial2);

                    titleView.setText(
                            getActivity().getResources().getString(R.string.tutorial_title_page2));

                    subtitleView.setText(
                            getActivity().getResources().getString(R.string.tutorial_subtitle_page2));
                    break;
                case PAGE3:
                    imageView.setImageResource(R.drawable.img_toturial3);

                    titleView.setText(
                            getActivity().getResources().getString(R.string.tutorial_title_page3));

                    subtitleView.setText(
                            getActivity().getResources().getString(R.string.tutorial_subtitle_page3));
                    break;
                // All three enum constants are handled above, so this branch would leave the views
                // as inflated.
                default:
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("TutorialFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("TutorialFragment", "onDestroy");
    }
}
