package com.cylevel.android.fragments;

import android.app.Fragment;
import android.support.v7.internal.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.cylevel.android.AppTestBase;
import com.cylevel.android.R;
import com.cylevel.android.adapters.base.CommonAdapter;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.fragments.base.RecyclerViewFragment;
import com.cylevel.android.fragments.pages.FeaturedFragment;
import com.cylevel.android.ui.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Drives MainActivity's pages as a user does: drawer rows, list rows and option menus. */
public abstract class PageTestBase extends AppTestBase {

    protected MainActivity main;
    protected ActivityController<MainActivity> controller;

    @Before
    public void signInTester() throws Exception {
        signIn("tester@example.com", "secret1");
    }

    /** Opens the main screen, which syncs and then shows Featured. */
    protected void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitFor(() -> page() instanceof FeaturedFragment && adapter().getItemCount() > 1);
    }

    protected RecyclerViewFragment page() {
        return (RecyclerViewFragment) main.getFragmentManager().findFragmentById(R.id.container);
    }

    protected CommonAdapter adapter() {
        return (CommonAdapter) page().getAdapter();
    }

    protected List<Object> items() {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < adapter().getItemCount(); i++) out.add(adapter().getItem(i));
        return out;
    }

    /** The names of the business and location rows, in order, each followed by ';'. */
    protected String names() {
        StringBuilder out = new StringBuilder();
        for (Object item : items()) {
            if (item instanceof BusinessLocation) out.append(((BusinessLocation) item).getName()).append(';');
            else if (item instanceof Business) out.append(((Business) item).getName()).append(';');
        }
        return out.toString();
    }

    /** Lays the list out with the given row in view and returns that row. */
    protected static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected View row(int position) {
        return row(page().getRecyclerView(), position);
    }

    /** The drawer row at position, laid out. */
    protected View drawerRow(int position) {
        Fragment nav = main.getFragmentManager().findFragmentByTag("NAV_DRAWER");
        return row(((RecyclerViewFragment) nav).getRecyclerView(), position).findViewById(R.id.view);
    }

    /** Taps the drawer row at position. */
    protected void drawer(int position) {
        drawerRow(position).performClick();
    }

    /** The options menu as the activity and its page build it. */
    protected Menu menu() {
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** Picks the menu item with id, as a tap on it does. */
    protected void pick(int id) {
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(id));
    }
}
