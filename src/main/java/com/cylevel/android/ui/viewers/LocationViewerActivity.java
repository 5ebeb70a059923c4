/*
 * Shows the details of one business location, whose ID comes from the launching intent. load
 * fetches the location on a background thread, then updateViews builds a vertical list in
 * ll_content: an address row, a phone row, an hours row, a coupons header, and then either coupon
 * rows or an ask-for-coupcash button followed by comments. Taps are routed through onClick by each
 * view's tag. The shared state is mLocation, mUserLocation and hoursExpanded. updateViews and
 * every tap handler need mLocation, so they run only after load has set it; onResume rebuilds the
 * views only once it is non-null.
 */
package com.cylevel.android.ui.viewers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.LocationListener;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.BitmapInfo;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.Utils;
import com.cylevel.android.adapters.AdapterUtils;
import com.cylevel.android.adapters.viewholders.CommonViewHolder;
import com.cylevel.android.api.client.LoggedOffException;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.api.data.Comment;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.api.data.Hours;
import com.cylevel.android.fragments.dialogs.AskForCoupCashDialog;
import com.cylevel.android.providers.FavoritedBusinessProvider;
import com.cylevel.android.providers.RedeemedProvider;
import com.cylevel.android.providers.StarredCouponProvider;
import com.cylevel.android.silklegacy.utilities.TimeUtils;
import com.cylevel.android.tasks.CommentTask;
import com.cylevel.android.tasks.FavoriteBusinessTask;
import com.cylevel.android.tasks.StarCouponTask;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class LocationViewerActivity extends BaseViewerActivity implements View.OnClickListener, AskForCoupCashDialog.AskForCoupCashCallback {
    /**
     * Tags for the fixed rows, which onClick compares against view tags. Coupon rows carry an
     * Integer index tag instead, so they fall through to the last branch.
     */
    private final String HOURS = "HOURS";
    private final String ADDRESS = "ADDRESS";
    private final String PHONE = "PHONE";
    private final String ASKCOUPCASH = "ASKCOUPCASH";
    /**
     * The last known device location, read once during load and passed to FavoriteBusinessTask.
     */
    Location mUserLocation;
    /**
     * -1 means no ID; onCreate throws if the intent has no location_id extra or gives -1.
     */
    long mLocationId = -1;
    /**
     * Stays null until the background load succeeds; canShowShare and onResume check it before
     * using it.
     */
    BusinessLocation mLocation;
    /**
     * True while per-day hour rows are inserted under the hours row. updateViews resets it because
     * it clears every row.
     */
    private boolean hoursExpanded;

    @Override
    protected boolean canShowShare() {
        // Sharing is offered only after the details have loaded.
        return mLocation != null;
    }

    @Override
    protected Intent getShareIntent() {
        // The shared text combines the business with a path built from host + "/locations/" + ID,
        // so ID 42 gives host/locations/42.
        return new Intent()
                .setAction(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_location_text, mLocation.getBusiness(), App.get(this).getHost() + "/locations/" + mLocationId));

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_locationdetails;
    }

    /**
     * Called from updateViews only when the location has no coupons. It posts to the UI thread and
     * appends the ask-for-coupcash button, a comment header with a count, and then the comments or
     * an empty placeholder.
     */
    private void addEmptyView(final LinearLayout layout) {
        final LayoutInflater layoutInflater = this.getLayoutInflater();
        runOnUiThread(new Runnable() {


            @Override
            public void run() {
                /*** No coupons: show the "ask for coupcash" button and the comment list ***/
                LinearLayout askForCoupCash = (LinearLayout) layoutInflater.inflate(R.layout.askforcoupcash, layout, false);
                // The button must be the first child of the inflated askforcoupcash layout.
                Button button = (Button) askForCoupCash.getChildAt(0);
                button.setTag(ASKCOUPCASH);
                button.setOnClickListener(LocationViewerActivity.this);
                button.setPressed(true);
                button.setPressed(false);
                layout.addView(askForCoupCash);
                // The count is the user's own comment (0 or 1) plus the latest comments. A user
                // comment with 3 latest comments gives 4.
                int totalComments = mLocation.getUserComment() != null ? 1 : 0;
                if (mLocation.getLatestComments() != null)
                    totalComments += mLocation.getLatestComments().size();
                View header = layoutInflater.inflate(R.layout.header_comment_list, layout, false);
                ((TextView) header.findViewById(android.R.id.title)).setText(getString(R.string.header_comment_list, totalComments));
                layout.addView(header);

                // No user comment, no latest comments. Add empty view!
                if (mLocation.getUserComment() == null && (mLocation.getLatestComments() == null || mLocation.getLatestComments().size() == 0)) {
                    LinearLayout empty = (LinearLayout) layoutInflater.inflate(R.layout.empty_comment_list, layout, false);
                    ((TextView) empty.getChildAt(0)).setText(R.string.empty_comment_list);
                    layout.addView(empty);
                } else {
                    // Show user comment first
                    if (mLocation.getUserComment() != null) {
                        // The user's own comment is listed above everyone else's.
                        layout.addView(getCommentView(mLocation.getUserComment(), layout));
                    }
                    // If there's comments, draw them here
                    if (mLocation.getLatestComments() != null && mLocation.getLatestComments().size() > 0) {
                        for (Comment comment : mLocation.getLatestComments()) {
                            layout.addView(getCommentView(comment, layout));
                        }
                    }
                }
            }
        });
    }

    /**
     * Fills one comment row. When the username is null or empty it falls back to "User " plus the
     * user ID, so an empty name with ID 17 shows "User 17".
     */
    final View getCommentView(final Comment comment, ViewGroup layout) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_comment_listitem, layout, false);
        TextView usernameView = (TextView) view.findViewById(R.id.tv_username);
        if (comment.getUsername() != null && !comment.getUsername().isEmpty())
            usernameView.setText(comment.getUsername());
        else
            usernameView.setText("User " + comment.getUserId());
        ((TextView) view.findViewById(R.id.tv_comment_body)).setText(comment.getComment());
        Calendar date = new GregorianCalendar();
        // getEditedOn is treated as epoch milliseconds.
        date.setTimeInMillis(comment.getEditedOn());
        ((TextView) view.findViewById(R.id.tv_comment_date)).setText(TimeUtils.toStringDate(date, true, true));
        return view;
    }

    /**
     * Returns one of three strings. If start and end times are both set, it gives a formatted
     * range. If a time is missing, it gives the closed string, using the plural variant only when
     * plural is true. If hours is null, it always gives the singular closed string, whatever
     * plural is.
     */
    private static String getHoursTimeString(Context ctx, Hours hours, boolean plural) {
        String hoursStr;
        if (hours != null) {
            if (hours.getStartTime() != null && hours.getEndTime() != null)
                hoursStr = ctx.getString(R.string.view_hours_time, TimeUtils.toStringTime(hours.getStartTime()), TimeUtils.toStringTime(hours.getEndTime()));
            else if (plural)
                hoursStr = ctx.getString(R.string.view_hours_closed);
            else
                hoursStr = ctx.getString(R.string.hours_closed_single);
        } else {
            hoursStr = ctx.getString(R.string.hours_closed_single);
        }
        return hoursStr;
    }

    /**
     * Builds one disabled row for the hours entry at index, with the days label as title and the
     * singular time string beneath it.
     */
    private View getHoursView(LayoutInflater layoutInflater, final int index, ViewGroup layout) {
        View v = layoutInflater.inflate(R.layout.hours_day_listitem, layout, false);
        v.setEnabled(false);
        Hours hour = mLocation.getHours().get(index);
        String timeStr = getHoursTimeString(this, hour, false);
        ((TextView) v.findViewById(android.R.id.title)).setText(hour.getDaysDisplay(this));
        ((TextView) v.findViewById(R.id.diminishedContent)).setText(timeStr);

        return v;
    }

    /**
     * Shows progress and starts a thread that records the user location and fetches either flash
     * or regular details, chosen by the is_flash extra. On success the UI thread hides progress,
     * rebuilds the views and refreshes the menu. A logged-off failure shows the logged-off dialog.
     * Any other failure shows a non-cancelable dialog whose OK button finishes the activity.
     */
    private void load() {
        setProgress(true);
        final CyleVelClient client = App.get(this).getClient();
        final Thread backgroundThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // waitForConnection is called only when isLocationConnected reports false,
                    // before the last known location is read.
                    if (!isLocationConnected())
                        waitForConnection();
                    mUserLocation = getLastKnownLocation();
                    if (getIntent().getBooleanExtra("is_flash", false))
                        mLocation = client.getLocationDetailsFlash(mLocationId);
                    else
                        mLocation = client.getLocationDetails(mLocationId);
                } catch (LoggedOffException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(false);
                            Utils.showLoggedOffDialog(LocationViewerActivity.this);
                        }
                    });
                    // Returning here keeps the success block from calling updateViews while
                    // mLocation is unset.
                    return;
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(false);
                            new MaterialDialog.Builder(LocationViewerActivity.this)
                                    .title(R.string.error_loading_title)
                                    .content(e.getLocalizedMessage())
                                    .cancelable(false)
                                    .positiveText(android.R.string.ok)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            finish();
                                        }
                                    }).show();
                        }
                    });
                    // Same early return for any other failure, so the views are not built.
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(false);
                        updateViews();
                        // Rebuilds the options menu so the share action reflects the now-loaded
                        // mLocation.
                        invalidateOptionsMenu();
                    }
                });
            }
        });
        backgroundThread.setPriority(Thread.MAX_PRIORITY);
        backgroundThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names the cover image as the shared element "location_image" for a transition into this
        // screen.
        ViewCompat.setTransitionName(findViewById(R.id.iv_cover), "location_image");
        // When there is no intent, load never runs and mLocation stays null.
        if (getIntent() != null) {
            if (getIntent().hasExtra("location_id")) {
                mLocationId = getIntent().getLongExtra("location_id", -1);
                if (mLocationId == -1)
                    throw new RuntimeException("No location ID was passed to the location viewer.");
                load();
            } else {
                throw new RuntimeException("No location ID was passed to the location viewer.");
            }
        }
        setLocationListener(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
            }
        });
    }

    @Override
    protected void onFavoriteTapped() {
        // Passes whether the business is already favorited. The completion callback sets the
        // toolbar icon from the returned state.
        new FavoriteBusinessTask(this, mLocation, FavoritedBusinessProvider.contains(this, mLocation.getBusinessId()), mUserLocation, new FavoriteBusinessTask.OnCompleteListener() {
            @Override
            public void onComplete(boolean favorited) {
                getToolbar().getMenu().findItem(R.id.action_favorite).setIcon(favorited ? R.drawable.ic_fav : R.drawable.ic_fav_off);
            }
        }).execute(mLocation);
    }

    /**
     * Binds the coupon at index to a row and writes the resulting coupon back into mLocation's
     * list, so the click handlers and CouponViewerActivity see it. A redeemed coupon is replaced
     * by its stored redeemed copy and its star is hidden. Any other coupon gets its in-wallet flag
     * from the starred provider and a star button that toggles it.
     */
    private void setupCouponViews(final int index, View row) {
        Coupon coupon = mLocation.getCoupons().get(index);
        coupon.setBusiness(mLocation.getBusiness());
        row.setTag(index);
        ((TextView) row.findViewById(android.R.id.title)).setText(coupon.getHeader());
        if (RedeemedProvider.contains(this, coupon)) {
            // Was previously redeemed, don't show the star
            row.findViewById(android.R.id.button1).setVisibility(View.GONE);
            coupon = RedeemedProvider.get(this, coupon.getId());
            mLocation.getCoupons().set(index, coupon);
        } else {
            // The in-wallet flag comes from the local starred store, not the server response.
            coupon.setInWallet(StarredCouponProvider.contains(this, coupon));
            mLocation.getCoupons().set(index, coupon);
            final ImageButton button = (ImageButton) row.findViewById(android.R.id.button1);
            button.setActivated(coupon.isInWallet());
            button.setVisibility(View.VISIBLE);
            AdapterUtils.setupTouchDelegate(this, button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the coupon index from the button's own tag and does nothing when no
                    // tag is set.
                    if (v.getTag() == null)
                        return;
                    final int index = (Integer) v.getTag();
                    final Coupon coupon = mLocation.getCoupons().get(index);
                    // Passes the current in-wallet state. On completion the updated coupon
                    // replaces the list entry and the star's activated state follows it.
                    new StarCouponTask(LocationViewerActivity.this, coupon.isInWallet(), new StarCouponTask.OnCompleteListener() {
                        @Override
                        public void onComplete(Coupon updatedCoupon) {
                            mLocation.getCoupons().set(index, updatedCoupon);
                            button.setActivated(updatedCoupon.isInWallet());
                        }
                    }).execute(coupon);
                }
            });
        }
        AdapterUtils.setupCouponViews(this, index, new CommonViewHolder(row), coupon, coupon.getRedeemedDate());
        // The Integer index tag is set again after the helper runs, because onClick casts a coupon
        // row's tag to Integer.
        row.setTag(index);
    }

    @Override
    public void onClick(View v) {
        // Untagged views are ignored.
        if (v.getTag() == null)
            return;
        if (v.getTag().equals(ADDRESS)) {
            // Opens the full address, URI-encoded, as a query in a maps URL through ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://maps.google.com/maps?q=" + Uri.encode(mLocation.getFullAddress()))));
        } else if (v.getTag().equals(PHONE)) {
            // ACTION_DIAL only fills in the number in the dialer; no call is placed.
            startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + mLocation.getPhoneNumber())));
        } else if (v.getTag().equals(HOURS)) {
            toggleHours();
        } else if (v.getTag().equals(ASKCOUPCASH)) {
            // The dialog is seeded with the user's existing comment; its result comes back through
            // onSubmit.
            AskForCoupCashDialog dialog = AskForCoupCashDialog.create(mLocation.getUserComment());
            dialog.show(getFragmentManager(), "ASKCOUPCASH");
        } else {
            // Any other tagged view is a coupon row. Its icon is the shared element
            // "coupon_image", and the coupon ID plus the whole location (as "retailer") go to the
            // coupon viewer.
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                            v.findViewById(android.R.id.icon),
                            "coupon_image");
            // start the new activity
            ActivityCompat.startActivity(this,
                    new Intent(this, CouponViewerActivity.class).putExtra("coupon_id", mLocation.getCoupons().get((Integer) v.getTag()).getId())
                            .putExtra("retailer", mLocation), options.toBundle());
        }
    }

    /**
     * Expanding inserts one row per hours entry starting at index 3, directly after address (0),
     * phone (1) and the hours row (2). Collapsing removes index 3 the same number of times. With 7
     * entries, rows go in at 3 to 9, and collapsing removes index 3 seven times. This relies on
     * the hours list size not changing in between.
     */
    private void toggleHours() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_content);
        if (!hoursExpanded) {
            hoursExpanded = true;
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < mLocation.getHours().size(); i++)
                layout.addView(getHoursView(inflater, i, layout), i + 3);
        } else {
            for (int i = 1; i < mLocation.getHours().size() + 1; i++)
                layout.removeViewAt(3);
            hoursExpanded = false;
        }
        layout.requestLayout();
    }

    /**
     * Rebuilds the whole screen from mLocation. The fixed order address, phone, hours is what
     * gives toggleHours its index 3.
     */
    final void updateViews() {
        String imageUrl = App.get(this).getHost() + mLocation.getBusinessImageUrl();
        ImageView iv_cover = (ImageView) findViewById(R.id.iv_cover);
        // Show the cached bitmap first
        String bitmapInfo = getIntent().getStringExtra("bitmapInfo");
        // Shows the bitmap still cached under the key passed by the caller, so the cover is not
        // blank while Ion loads the full image by URL.
        if (bitmapInfo != null) {
            // Shows the bitmap still cached under the key passed by the caller, so the cover is
            // not blank while Ion loads the full image by URL.
            BitmapInfo cached = Ion.getDefault(this).getBitmapCache().get(bitmapInfo);
            if (cached != null) iv_cover.setImageBitmap(cached.bitmap);
        }
        Ion.with(iv_cover).load(imageUrl);
        getToolbar().setTitle(mLocation.getName());

        TextView tv_message = (TextView) findViewById(R.id.tv_comment_body);
        // The message is shown only when it is non-blank and is not the literal text "null";
        // otherwise a placeholder string is set.
        if (mLocation.getBusinessMessage() != null && !mLocation.getBusinessMessage().trim().isEmpty() && !mLocation.getBusinessMessage().trim().equals("null")) {
            tv_message.setText(mLocation.getBusinessMessage());
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        } else tv_message.setText(R.string.location_details_message_empty);
        boolean favorited = FavoritedBusinessProvider.contains(this, mLocation.getBusinessId());
        getToolbar().getMenu().findItem(R.id.action_favorite).setIcon(favorited ? R.drawable.ic_fav : R.drawable.ic_fav_off);
        LayoutInflater layoutInflater = this.getLayoutInflater();
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_content);
        // removeAllViews below drops any expanded hour rows, so the flag must go back to false.
        hoursExpanded = false;
        layout.removeAllViews();
        View addressView = layoutInflater.inflate(R.layout.address_listitem, layout, false);
        addressView.setTag(ADDRESS);
        addressView.setOnClickListener(this);
        ((TextView) addressView.findViewById(android.R.id.title)).setText(mLocation.getFullAddress() != null ? mLocation.getFullAddress() : getString(R.string.location_details_no_address));
        layout.addView(addressView);
        View phoneView = layoutInflater.inflate(R.layout.phone_listitem, layout, false);
        phoneView.setTag(PHONE);
        phoneView.setOnClickListener(this);
        ((TextView) phoneView.findViewById(android.R.id.content)).setText(mLocation.getPhoneNumber());
        layout.addView(phoneView);

        View hoursView = layoutInflater.inflate(R.layout.hours_listitem, layout, false);
        // An empty hours list disables the row and shows the no-hours text. It stays tagged and
        // clickable, but expanding then inserts no rows.
        if (mLocation.getHours().size() == 0) {
            hoursView.setEnabled(false);
            ((TextView) hoursView.findViewById(android.R.id.content)).setText(R.string.hours_empty_single);
        } else {
            // plural is true here, so a closed day shows the plural closed variant in today's
            // summary.
            String hoursStr = getHoursTimeString(this, mLocation.getTodayHours(), true);
            ((TextView) hoursView.findViewById(android.R.id.content)).setText(hoursStr);
        }
        hoursView.setOnClickListener(this);
        hoursView.setTag(HOURS);
        layout.addView(hoursView);

        View header = layoutInflater.inflate(R.layout.header_comment_list, layout, false);
        ((TextView) header.findViewById(android.R.id.title)).setText(getIntent().getBooleanExtra("is_flash", false) ? getString(R.string.flash_coupons) : getString(R.string.header_coupons));
        layout.addView(header);

        if (mLocation.getCoupons() != null && mLocation.getCoupons().size() > 0) {
            for (int i = 0; i < mLocation.getCoupons().size(); i++) {
                View view = layoutInflater.inflate(R.layout.common_coupon_list_row, null);
                view.setOnClickListener(this);
                // With exactly one coupon, its comments container is hidden.
                if (i == 0 && mLocation.getCoupons().size() == 1)
                    view.findViewById(R.id.ll_comments_container).setVisibility(View.GONE);
                setupCouponViews(i, view);
                layout.addView(view);
            }
        } else {
            // Comments and the ask-for-coupcash button appear only when there are no coupons.
            addEmptyView(layout);
        }
        layout.requestLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds on return, for example from the coupon viewer, so star, redeemed and favorite
        // states are re-read from the providers.
        if (mLocation != null)
            updateViews();
    }

    /**
     * Called by the ask-for-coupcash dialog. The task is told whether a user comment already
     * exists. On success the comment is stored, the screen is rebuilt, and the business is
     * favorited if it is not already.
     */
    @Override
    public void onSubmit(String text) {
        // Submitting empty text when there is no existing comment does nothing.
        if (mLocation.getUserComment() != null || !text.isEmpty())
            new CommentTask(this, mLocation.getUserComment() != null, mLocation, new CommentTask.OnCompleteListener() {

                @Override
                public void onComplete(Comment comment, String error) {
                    // An error string from the task is shown in a dialog, and mLocation is left
                    // unchanged.
                    if (error != null)
                        new MaterialDialog.Builder(LocationViewerActivity.this).title(R.string.error_loading_title).content(error)
                                .positiveText(android.R.string.ok).show();
                    else {
                        mLocation.setUserComment(comment);
                        updateViews();
                        if (!FavoritedBusinessProvider.contains(LocationViewerActivity.this, mLocation.getBusinessId()))
                            onFavoriteTapped();
                    }
                }
            }).execute(text);
    }
}
