/*
 * Shows a four-page ViewPager of welcome fragments, with an adapter that manages framework (not
 * support) fragments directly through the activity's FragmentManager. As the pager lays out pages,
 * it calls instantiateItem and destroyItem, which queue add, attach and detach steps on one shared
 * pending transaction. finishUpdate then commits that transaction and runs it at once.
 * setPrimaryItem moves the menu-visibility and user-visible flags from the old current page to the
 * new one. The two hookup methods give a supplied button a click listener that moves the pager one
 * page back or forward.
 */
package com.cylevel.android.ui.welcome;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.cylevel.android.R;
import com.cylevel.android.fragments.welcome.WelcomeSocialFragment;
import com.cylevel.android.fragments.welcome.WelcomeStarFragment;
import com.cylevel.android.fragments.welcome.WelcomeTOSFragment;

/**
 * First run after sign-in: the stars, the terms of use, the privacy policy and the sharing choices,
 * one page each. The last page's Finish opens the main screen.
 */
public class WelcomeActivity extends AppCompatActivity {

    /**
     * Pages of framework fragments, kept in the FragmentManager under a tag per position and
     * detached while off screen. The visible page gets setUserVisibleHint(true).
     */
    private static class WelcomePagerAdapter extends PagerAdapter {

        /**
         * The activity's framework manager; every page is added here under a tag, so a detached
         * page is still held and can be reattached.
         */
        private final FragmentManager mFragmentManager;
        /**
         * Pending transaction shared by instantiateItem and destroyItem within one pager update
         * pass; null when nothing is queued, and cleared again by finishUpdate.
         */
        private FragmentTransaction mCurTransaction;
        /**
         * Page last made current by setPrimaryItem; every other page is kept with its menu and
         * user-visible hint off.
         */
        private Fragment mCurrentPrimaryItem;

        WelcomePagerAdapter(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        /**
         * Called only when no tagged fragment exists yet for the position; positions 1 and 2 build
         * the same TOS class with the flag false and true, and every position past 2 falls to the
         * social page.
         */
        private Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new WelcomeStarFragment();
                case 1:
                    return WelcomeTOSFragment.createTOSFragment(false);
                case 2:
                    return WelcomeTOSFragment.createTOSFragment(true);
                default:
                    return new WelcomeSocialFragment();
            }
        }

        @Override
        public int getCount() {
            // Must stay in step with the cases in getItem, since positions 0 to 3 are the only
            // ones the pager will ask for.
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Begun lazily, so that several instantiate and destroy calls in one pass go out in a
            // single commit.
            if (mCurTransaction == null)
                mCurTransaction = mFragmentManager.beginTransaction();
            // Tag from the container id and the position, e.g. container 5 and page 2 give
            // "android:switcher:5:2"; finding it means the fragment is reattached rather than a
            // second copy being added.
            final String tag = "android:switcher:" + container.getId() + ":" + position;
            Fragment fragment = mFragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                mCurTransaction.attach(fragment);
            } else {
                fragment = getItem(position);
                mCurTransaction.add(container.getId(), fragment, tag);
            }
            // New or reattached pages start hidden; only setPrimaryItem turns the flags on, and
            // the page that is already current keeps them.
            if (fragment != mCurrentPrimaryItem) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mCurTransaction == null)
                mCurTransaction = mFragmentManager.beginTransaction();
            // Detach drops only the fragment's view and keeps the fragment in the manager, which
            // is what lets instantiateItem find it by tag later.
            mCurTransaction.detach((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            final Fragment fragment = (Fragment) object;
            // Same page again: its flags are already set, so nothing changes.
            if (fragment != mCurrentPrimaryItem) {
                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setMenuVisibility(false);
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                mCurrentPrimaryItem = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (mCurTransaction != null) {
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state, and executePendingTransactions runs it immediately so the
                // pages' views exist before the pager calls isViewFromObject.
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches only once the fragment's view exists, which the immediate execution in
            // finishUpdate provides.
            return ((Fragment) object).getView() == view;
        }
    }

    /**
     * Set in onCreate and read by the hookup listeners at click time, so the hookups must come
     * after onCreate.
     */
    private ViewPager mPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new WelcomePagerAdapter(getFragmentManager()));
    }

    /**
     * The button goes back one page; on the first page it does nothing.
     */
    public void hookupPrevButton(View button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 0 this asks for index -1; ViewPager clamps it to the first page, which
                // is how the button does nothing there.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });
    }

    /**
     * The button goes on one page; on the last page it does nothing.
     */
    public void hookupNextButton(View button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 3 this asks for index 4, which the pager clamps to the last of the
                // getCount pages.
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });
    }
}
