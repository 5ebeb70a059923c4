/*
 * Hosts the main drawer screen. It swaps coupon list fragments into the container by drawer index,
 * opens viewers for incoming location or coupon links, and routes the user to the sign-in or
 * welcome screens. onCreate reads the page titles, picks the first page (a deep link, the last
 * saved index, or a sync for index 0), and sizes the drawer. onResume checks authentication,
 * refreshes an expired provider or token on a worker thread, and registers for push messages.
 * mPage is the selected drawer index, shared by switchPage, selectNavDrawer, onBackPressed and
 * onPause, and -1 means no drawer page is current.
 */
package com.cylevel.android.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.LoginActivity;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.facebook.FBActionsDrawerActivity;
import com.cylevel.android.fragments.NavDrawerFragment;
import com.cylevel.android.fragments.base.RecyclerViewFragment;
import com.cylevel.android.fragments.pages.AllCouponsFragment;
import com.cylevel.android.fragments.pages.ExpiringSoonFragment;
import com.cylevel.android.fragments.pages.FavoritesFragment;
import com.cylevel.android.fragments.pages.FeaturedFragment;
import com.cylevel.android.fragments.pages.FlashCouponsFragment;
import com.cylevel.android.fragments.pages.NearbyFragment;
import com.cylevel.android.fragments.pages.SearchFragment;
import com.cylevel.android.fragments.pages.WalletFragment;
import com.cylevel.android.gcm.Gcm;
import com.cylevel.android.ui.login.SignInActivity;
import com.cylevel.android.ui.viewers.CouponViewerActivity;
import com.cylevel.android.ui.viewers.LocationViewerActivity;
import com.cylevel.android.ui.welcome.WelcomeActivity;

public class MainActivity extends FBActionsDrawerActivity {

    /**
     * When a result arrives with this code and RESULT_OK, onActivityResult signs the user out.
     */
    public static final int SETTINGS_REQUEST = 8000;
    /**
     * A value of -1 covers search results and the moments after a logout, and it keeps onPause
     * from saving an index.
     */
    public int mPage = -1;
    /**
     * Static, and refilled from resources on each onCreate; switchPage and selectNavDrawer bound
     * indices by its length.
     */
    private static String[] PAGE_TITLES;

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected int getOpenedTextRes() {
        return R.string.drawer_opened;
    }

    @Override
    protected int getDrawerShadowRes() {
        return R.drawable.drawershadow;
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        return (DrawerLayout) findViewById(R.id.drawerLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loaded before anything else so that the switchPage calls below can bound indices by its
        // length.
        PAGE_TITLES = getResources().getStringArray(R.array.nav_titles);
        super.onCreate(savedInstanceState);
        // Only signed-in users get a page here; onResume sends everyone else to sign in.
        if (App.get(this).getClient().isAuthenticated()) {
            if (!handleUri()) {
                // onSaveInstanceState sets this flag, so a recreated activity keeps its restored
                // fragment instead of loading a page again.
                if (savedInstanceState == null || !savedInstanceState.getBoolean("config_changed")) {
                    // If opening the app, load the last used nav drawer item
                    int lastItem = PreferenceManager.getDefaultSharedPreferences(this).getInt("last_nav_index", 0);
                    // Index 0 goes through performSync, and the overridden onSyncDone then
                    // switches to page 0.
                    if (lastItem == 0) performSync();
                    else switchPage(lastItem);
                }
            }
        }

        final FrameLayout container = (FrameLayout) findViewById(R.id.navDrawerContainer);
        int padding = getResources().getDimensionPixelSize(R.dimen.drawer_padding);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int maxDrawerWidth = getResources().getDimensionPixelSize(R.dimen.drawer_width);
        // The drawer width is the screen width less the padding, capped at drawer_width. For
        // example, a 1080 px screen with 168 px padding and a 960 px cap gives 912 px.
        int newWidth = metrics.widthPixels - padding;
        if (newWidth > maxDrawerWidth) newWidth = maxDrawerWidth;
        // Layouts without a DrawerLayout hold the container in a RelativeLayout, so the params
        // type must match that parent.
        if (getDrawerLayout() != null) {
            DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(
                    newWidth,
                    DrawerLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.START;
            container.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.width = newWidth;
            container.setLayoutParams(lp);
        }
    }

    /**
     * Opens a viewer for location or coupon links and returns true. Any other host, no numeric id,
     * or no data, returns false so the caller loads a page.
     */
    private boolean handleUri() {
        Uri data = getIntent().getData();
        if (data != null) {
            String host = data.getHost();
            if (host != null) {
                Intent intent = null;
                boolean success = false;
                long id;
                try {
                    // Long.parseLong throws NumberFormatException for null as well as for bad
                    // text, so an absent id parameter also lands in the catch.
                    id = Long.parseLong(data.getQueryParameter("id"));
                } catch (NumberFormatException e) {
                    // A missing or non-numeric id opens nothing, so the caller loads a page.
                    return false;
                }
                // For example, host coupon with query id=42&favorite=true opens the coupon viewer
                // with coupon_id 42 and favorite true. Any other host leaves success false and
                // starts nothing.
                switch (host) {
                    case "location":
                        intent = new Intent(this, LocationViewerActivity.class)
                                .putExtra("location_id", id);
                        success = true;
                        break;
                    case "coupon":
                        boolean favorite = data.getBooleanQueryParameter("favorite", false);
                        intent = new Intent(this, CouponViewerActivity.class)
                                .putExtra("coupon_id", id)
                                .putExtra("favorite", favorite);
                        success = true;
                        break;
                }
                if (success) {
                    startActivity(intent);
                }
                return success;
            }
        }
        return false;
    }

    /**
     * mPage is reset first so that the onPause following finish saves no page index. Then the new
     * server index is stored and the user is sent back to sign in.
     */
    private void switchServer(int server) {
        mPage = -1;
        App.get(this).logout(false);
        App.get(this).setServer(server);
        finish();
        startActivity(new Intent(MainActivity.this, SignInActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTINGS_REQUEST && resultCode == RESULT_OK) {
            // Settings asked for a sign out
            mPage = -1;
            App.get(this).logout(true);
            finish();
            startActivity(new Intent(MainActivity.this, SignInActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // With pushed fragments such as search results on the back stack, Back pops one and
        // resyncs the drawer highlight with mPage instead of leaving the activity.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
            Fragment f = getFragmentManager().findFragmentByTag("NAV_DRAWER");
            if (f != null)
                ((NavDrawerFragment) f).setSelectedIndex(mPage);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The server submenu shows only when switching is allowed. Host index 0 checks production,
        // 1 checks staging, and any other value checks demo.
        final boolean showServers = App.get(this).canSwitchServers();
        menu.findItem(R.id.changeServer).setVisible(showServers);
        if (showServers) {
            switch (App.get(this).getHostIndex()) {
                case 0:
                    menu.findItem(R.id.production).setChecked(true);
                    break;
                case 1:
                    menu.findItem(R.id.staging).setChecked(true);
                    break;
                default:
                    menu.findItem(R.id.demo).setChecked(true);
                    break;
            }
        }
        final MenuItem searchItem = menu.findItem(R.id.search);
        // The search field is wired only while the drawer is closed; with the drawer open, the
        // search item is hidden.
        if (!isDrawerOpen()) {
            assert searchItem != null;
            SearchView sv = (SearchView) searchItem.getActionView();
            if (sv != null) {
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        searchItem.collapseActionView();
                        Bundle args = new Bundle();
                        args.putString("query", query);
                        SearchFragment searchFragment = new SearchFragment();
                        searchFragment.setArguments(args);
                        switchPage(searchFragment, query);
                        // Returning false leaves the SearchView's default submit handling in
                        // place.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });
                sv.setQueryHint(getString(R.string.hint_search));
            }
        } else {
            assert searchItem != null;
            searchItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.production:
                // Each server item marks itself checked and then restarts the session on that
                // server. The indices 0, 1 and 2 match those read through getHostIndex when the
                // menu is built.
                if (!item.isChecked())
                    item.setChecked(true);
                switchServer(0);
                break;
            case R.id.staging:
                if (!item.isChecked())
                    item.setChecked(true);
                switchServer(1);
                break;
            case R.id.demo:
                if (!item.isChecked())
                    item.setChecked(true);
                switchServer(2);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onSyncDone() {
        // Every completed sync shows page 0, and switchPage ignores the call if page 0 is already
        // current.
        switchPage(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final CyleVelClient client = App.get(this).getClient();
        if (client.isAuthenticated()) {
            // A signed-in user who has not yet seen the welcome screen is sent there before any
            // refresh or push setup.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showed_welcome", false)) {
                finish();
                startActivity(new Intent(MainActivity.this, WelcomeActivity.class));
            } else {
                // An expired provider takes priority over an expired token. Each refresh runs on a
                // plain thread behind a non-cancelable dialog, and errors are only logged.
                if (client.isProviderExpired()) {
                    final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                            .content(R.string.signing_in)
                            .progress(true, 0)
                            .cancelable(false)
                            .show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                client.recreateUser();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }).start();
                } else if (client.isTokenExpired()) {
                    final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                            .content(R.string.getting_auth_token)
                            .progress(true, 0)
                            .cancelable(false)
                            .show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                client.getAuthToken();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }).start();
                }
                // This runs right after any refresh thread starts, without waiting for it. Push
                // registration happens only when Play Services are usable, and authentication and
                // the welcome flag are checked again here.
                if (Gcm.checkPlayServices(this)) {
                    if (!App.get(this).getClient().isAuthenticated()) {
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                    } else {
                        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showed_welcome", false)) {
                            finish();
                            startActivity(new Intent(MainActivity.this, WelcomeActivity.class));
                        } else if (Gcm.shouldRegister(this)) {
                            Gcm.registerInBackground(this, new Gcm.Callback() {
                                @Override
                                public void onError(Exception e) {
                                    Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            }
        } else {
            // Not signed in; pass any incoming link data on to the sign in screen
            Intent intent = new Intent(this, SignInActivity.class);
            if (getIntent().getData() != null)
                intent.setData(getIntent().getData());
            finish();
            startActivity(intent);
        }
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    protected void onPause() {
        super.onPause();
        // Only a real drawer index is saved, so the -1 states keep the previously stored
        // last_nav_index.
        if (mPage > -1) {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putInt("last_nav_index", mPage)
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate reads this back to skip loading a page when the activity is recreated.
        outState.putBoolean("config_changed", true);
        super.onSaveInstanceState(outState);
    }

    public final void selectNavDrawer(int index) {
        mPage = index;
        Fragment f = getFragmentManager().findFragmentByTag("NAV_DRAWER");
        if (f != null)
            ((NavDrawerFragment) f).setSelectedIndex(mPage);
        // Titles are set only for indices below the last entry of PAGE_TITLES. For example, with 8
        // titles, indices 0 to 6 get a title and 7 does not.
        if (mPage > -1 && mPage < PAGE_TITLES.length - 1 && getSupportActionBar() != null)
            getSupportActionBar().setTitle(PAGE_TITLES[mPage]);
    }

    @Override
    protected void setupDrawer() {
        super.setupDrawer();
    }

    @SuppressWarnings("unchecked")
    public void switchPage(int index) {
        // Selecting the current page again does nothing. This method sets mPage but leaves the
        // drawer highlight and the title to selectNavDrawer.
        if (index == mPage) return;

        mPage = index;
        final FragmentManager fm = getFragmentManager();
        // Pops every pushed search page so the new page replaces the root of the container.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        final FragmentTransaction ft = fm.beginTransaction();
        final RecyclerViewFragment f;
        // Indices past the titles array fall back to 0, and 0 or any unlisted index gives the
        // featured page. For example, with 8 titles, index 9 shows featured while mPage stays 9.
        switch (mPage > PAGE_TITLES.length - 1 ? 0 : mPage) {
            case 1:
                f = new NearbyFragment();
                break;
            case 2:
                f = new ExpiringSoonFragment();
                break;
            case 3:
                f = new AllCouponsFragment();
                break;
            case 4:
                f = new WalletFragment();
                break;
            case 5:
                f = new FavoritesFragment();
                break;
            case 6:
                f = new FlashCouponsFragment();
                break;
            default:
                f = new FeaturedFragment();
                break;
        }
        ft.replace(R.id.container, f).commit();
    }

    public final void switchPage(Fragment f, String navTitle) {
        // Pushed fragments are not drawer pages, so the selection is cleared to -1.
        selectNavDrawer(-1);
        Bundle args = f.getArguments();
        // A Bundle is created only when a title must be stored; with no existing args and no
        // title, null is set back.
        if (args == null && navTitle != null)
            args = new Bundle();
        if (navTitle != null)
            args.putString("title", navTitle);
        f.setArguments(args);
        // Added to the back stack so that onBackPressed pops it rather than leaving the activity.
        getFragmentManager().beginTransaction().replace(R.id.container, f).addToBackStack(null).commit();
    }
}
