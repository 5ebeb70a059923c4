/*
 * Base for detail screens that keeps a shared toolbar-and-menu setup in one place. Each subclass
 * supplies the layout, whether sharing is offered, what a favorite tap does and the share intent.
 * onCreate builds the toolbar from that layout, and menu taps are routed back to those hooks.
 * Every subclass layout must contain the toolbar, a ScrollView with id root and a view with id
 * progress, because these lookups are cast or dereferenced without checks.
 */
package com.cylevel.android.ui.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import com.cylevel.android.R;
import com.cylevel.android.facebook.FBActionsActivity;

public abstract class BaseViewerActivity extends FBActionsActivity implements Toolbar.OnMenuItemClickListener {

    protected abstract int getLayoutId();

    protected abstract boolean canShowShare();

    protected abstract void onFavoriteTapped();

    protected abstract Intent getShareIntent();

    private Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById below, or the toolbar lookup finds
        // nothing.
        setContentView(getLayoutId());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mToolbar.inflateMenu(R.menu.viewer);

        mToolbar.setNavigationIcon(R.drawable.ic_arrow_24dp);
        mToolbar.setTitleTextAppearance(this, R.style.ToolbarTitle);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mToolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();

        // The share item lives in the toolbar's own menu, so its visibility is applied here by
        // hand each time the menu is invalidated.
        getToolbar().getMenu().findItem(R.id.action_share).setVisible(canShowShare());
    }

    @Override
    public void onBackPressed() {
        // Focuses the root and scrolls it back to the top before the normal back handling runs.
        ScrollView sv = (ScrollView) findViewById(R.id.root);
        sv.requestFocus();
        sv.scrollTo(0, 0);

        super.onBackPressed();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_favorite) {
            onFavoriteTapped();
        } else if (menuItem.getItemId() == R.id.action_share) {
            startActivity(getShareIntent());
        }
        // Returns true for every item, so all taps count as handled, including ones that match
        // neither id.
        return true;
    }

    final Toolbar getToolbar() {
        return mToolbar;
    }

    final void setProgress(boolean enabled) {
        // GONE rather than INVISIBLE, so the hidden indicator takes up no layout space.
        findViewById(R.id.progress).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
