/*
 * Runs the three-page tutorial in MainActivity, and setActivity must come before setup. setup
 * finds the pager, tab dots and the skip and done labels, installs an adapter of
 * TutorialPageFragment instances and starts an auto-advance timer. Every page scroll or selection
 * restarts that timer, so the pager moves on by itself only after three seconds without movement
 * and stops at the last page. Skip and done both detach the adapter and ask the activity to hide
 * the panel.
 */
package com.garvaren.lit.View.Tutorial;

import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garvaren.lit.R;
import com.garvaren.lit.View.Main.MainActivity;

public class TutorialPager{

    private MainActivity activity;

    private ViewPager pager;
    private TabLayout tabLayout;
    private TextView skipView, doneView;
    /**
     * Created on first use and then only restarted, not recreated, by later calls to
     * startAutoScroll.
     */
    CountDownTimer autoScrollTimer;

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    public void setup(){
        if (activity != null){
            pager = (ViewPager) activity.findViewById(R.id.viewpager);
            tabLayout = (TabLayout) activity.findViewById(R.id.tablayout);
            skipView = (TextView) activity.findViewById(R.id.textViewSkip);
            doneView = (TextView) activity.findViewById(R.id.textViewDone);

            TutorialPagerAdapter adapter = new TutorialPagerAdapter(activity.getSupportFragmentManager());
            pager.setAdapter(adapter);
            tabLayout.setupWithViewPager(pager, true);

            skipView.setVisibility(View.VISIBLE);
            doneView.setVisibility(View.GONE);


            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    startAutoScroll();
                }

                @Override
                public void onPageSelected(int position) {
                    // Only the last of the three pages shows done instead of skip; positions 0 and
                    // 1 get the same state.
                    if(position == 0){
                        skipView.setVisibility(View.VISIBLE);
                        doneView.setVisibility(View.GONE);
                    }else if(position == 1){
                        skipView.setVisibility(View.VISIBLE);
                        doneView.setVisibility(View.GONE);
                    }else if(position == 2){
                        skipView.setVisibility(View.GONE);
                        doneView.setVisibility(View.VISIBLE);
                    }
                    startAutoScroll();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            doneView.setOnClickListener(skipDoneListener);
            skipView.setOnClickListener(skipDoneListener);

            startAutoScroll();
        }

    }

    private void startAutoScroll(){
        if (autoScrollTimer == null){
            // A 3000 ms countdown whose 1000 ms ticks are ignored; only its finish has an effect.
            autoScrollTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long l) {
                    //not use
                }

                @Override
                public void onFinish() {
                    int currentPosition = pager.getCurrentItem();
                    // On page 0 the finish moves to page 1, and the scroll and selection restart
                    // the timer for the next step. On page 2 the finish does nothing, so the pager
                    // stops there.
                    if (currentPosition < 2){
                        pager.setCurrentItem(currentPosition + 1, true);
                    }
                }
            };
        }
        // Cancelling first makes every call count the three seconds from now, instead of letting
        // an earlier countdown finish.
        autoScrollTimer.cancel();
        autoScrollTimer.start();
    }

    public enum TutorialPage {
        PAGE1,
        PAGE2,
        PAGE3
    }

    private class TutorialPagerAdapter extends FragmentPagerAdapter {
        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
         * that position, so an existing page is reused rather than rebuilt.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            if (position == 0 ){
                fragment = TutorialPageFragment.newInstance(TutorialPage.PAGE1);
            }else if (position == 1) {
                fragment = TutorialPageFragment.newInstance(TutorialPage.PAGE2);
            }else if(position == 2){
                fragment = TutorialPageFragment.newInstance(TutorialPage.PAGE3);
            }else{
                // getCount returns 3, so positions past 2 are not requested; this branch still
                // returns the first page.
                fragment = TutorialPageFragment.newInstance(TutorialPage.PAGE1);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    private View.OnClickListener skipDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With the adapter set to null, the pager releases its current pages before the
            // activity hides the panel.
            pager.setAdapter(null);
            activity.hideTutorialPanel();
        }
    };
}
