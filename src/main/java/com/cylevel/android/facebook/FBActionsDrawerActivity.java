/*
 * Publishes Facebook stories about coupons and businesses from an activity, but only when the user
 * has turned on the matching sharing preference. Each publishStory builds the story inside a ready
 * callback that checkEnabled runs, logging in first when there is no session. performStoryPublish
 * then posts the story. The login and publish listeners share one progress dialog in mDialog. Each
 * end state runs the caller's completion callback, when it is non-null, either directly or after
 * the error dialog is dismissed. mSimpleFacebook is obtained in onCreate and again in onResume,
 * and onActivityResult forwards results to it so a login can finish.
 */
package com.cylevel.android.facebook;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.ui.base.BaseSyncActivity;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Story;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

public abstract class FBActionsDrawerActivity extends BaseSyncActivity {

    /**
     * Re-obtained in both onCreate and onResume, so every publish and login call uses the instance
     * bound to the current activity.
     */
    private SimpleFacebook mSimpleFacebook;
    /**
     * Progress dialog shared by the login and publish listeners: each onThinking replaces it and
     * each result dismisses the current one, so only the latest dialog is reachable.
     */
    MaterialDialog mDialog;

    /**
     * Each value selects one preference key in checkEnabled, so adding a mode means adding its key
     * check there too.
     */
    enum Mode {
        STAR_COUPON, STAR_BUSINESS, REDEEM_COUPON
    }

    interface InternalReadyCallback {
        public void onReady();
    }

    /**
     * Runs callback.onReady() when sharing is enabled for the mode and a session exists, logging
     * in first if needed; when sharing is off it skips Facebook entirely and reports completion.
     */
    private void checkEnabled(Mode mode, final InternalReadyCallback callback, final FBActionsActivity.CompletionCallback completionCallback) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Each preference defaults to false, so nothing is shared until the user enables it.
        if ((mode == Mode.STAR_COUPON && prefs.getBoolean("social_share_coupon_star", false)) ||
                (mode == Mode.STAR_BUSINESS && prefs.getBoolean("social_share_business_star", false)) ||
                (mode == Mode.REDEEM_COUPON && prefs.getBoolean("social_share_coupon_redeem", false))) {
            // With an existing session onReady runs at once on the caller's thread; otherwise it
            // runs only after a successful login.
            if (!mSimpleFacebook.isLogin()) {
                mSimpleFacebook.login(new OnLoginListener() {
                    @Override
                    public void onLogin() {
                        if (mDialog != null) mDialog.dismiss();
                        callback.onReady();
                    }

                    @Override
                    public void onThinking() {
                        // Not cancelable, so the user cannot close the wait dialog while login is
                        // pending; a result callback must dismiss it.
                        mDialog = new MaterialDialog.Builder(FBActionsDrawerActivity.this)
                                .content(R.string.waiting)
                                .progress(true, 0)
                                .cancelable(false)
                                .show();
                    }

                    @Override
                    public void onFail(String reason) {
                        if (mDialog != null) mDialog.dismiss();
                        showErrorDialog(reason, completionCallback);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        if (mDialog != null) mDialog.dismiss();
                        showErrorDialog(throwable.getMessage(), completionCallback);
                    }

                    @Override
                    public void onNotAcceptingPermissions(Permission.Type type) {
                        if (mDialog != null) mDialog.dismiss();
                        // Permission refusal is reported like any other login failure, and
                        // completion waits for the error dialog to close.
                        showErrorDialog("You didn't accept " + type.name() + " permissions.", completionCallback);
                    }
                });
            } else callback.onReady();
        } else {
            // Sharing disabled counts as success: the caller continues as if the story had been
            // posted.
            if (completionCallback != null) completionCallback.onComplete();
        }
    }

    /**
     * Builds a Story from the object and action and posts it; success completes immediately, while
     * failure or exception completes only after the error dialog closes.
     */
    final void performStoryPublish(Story.StoryObject object, Story.StoryAction action, final FBActionsActivity.CompletionCallback callback) {
        Story story = new Story.Builder()
                .setObject(object)
                .setAction(action)
                .build();
        mSimpleFacebook.publish(story, new OnPublishListener() {
            @Override
            public void onComplete(String response) {
                if (mDialog != null) mDialog.dismiss();
                if (callback != null) callback.onComplete();
            }

            @Override
            public void onThinking() {
                mDialog = new MaterialDialog.Builder(FBActionsDrawerActivity.this)
                        .content(R.string.posting)
                        .progress(true, 0)
                        .cancelable(false)
                        .show();
            }

            @Override
            public void onFail(String reason) {
                if (mDialog != null) mDialog.dismiss();
                showErrorDialog(reason, callback);
            }

            @Override
            public void onException(Throwable throwable) {
                if (mDialog != null) mDialog.dismiss();
                showErrorDialog(throwable.getMessage(), callback);
            }
        });
    }

    /**
     * Completion is deferred to the dismiss listener, so the caller resumes only after the user
     * closes the error dialog, however it is closed.
     */
    final void showErrorDialog(String message, final FBActionsActivity.CompletionCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.facebook_error)
                .content(message)
                .positiveText(android.R.string.ok)
                .build();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) callback.onComplete();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so a login started by mSimpleFacebook.login, which leaves this
        // activity, can deliver its outcome to the listener.
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    /**
     * star true uses mode STAR_COUPON and action "star"; false uses REDEEM_COUPON and action
     * "redeem". The story URL is the host plus "/coupons/" plus the id, e.g. id 42 gives host +
     * "/coupons/42".
     */
    public final void publishStory(final Coupon coupon, final boolean star, final FBActionsActivity.CompletionCallback callback) {
        checkEnabled(star ? Mode.STAR_COUPON : Mode.REDEEM_COUPON, new InternalReadyCallback() {
            @Override
            public void onReady() {
                final Story.StoryObject object = new Story.StoryObject.Builder()
                        .setTitle(coupon.getHeader())
                        .setDescription(coupon.getDescription())
                        .setImage(coupon.getMediaUrl())
                        .setUrl(App.get(FBActionsDrawerActivity.this).getHost() + "/coupons/" + coupon.getId())
                        .setNoun("coupon")
                        .build();
                Story.StoryAction action = new Story.StoryAction.Builder()
                        .setAction(star ? "star" : "redeem")
                        .build();
                performStoryPublish(object, action, callback);
            }
        }, callback);
    }

    /**
     * Business stories always use mode STAR_BUSINESS with the action "favorite". The URL is the
     * host plus "/locations/" plus locationId, e.g. 7 gives host + "/locations/7".
     */
    public final void publishStory(final String title, final String description, final String imageUrl, final long locationId, final FBActionsActivity.CompletionCallback callback) {
        checkEnabled(Mode.STAR_BUSINESS, new InternalReadyCallback() {
            @Override
            public void onReady() {
                final Story.StoryObject object = new Story.StoryObject.Builder()
                        .setTitle(title)
                        .setDescription(description)
                        .setImage(imageUrl)
                        .setUrl(App.get(FBActionsDrawerActivity.this).getHost() + "/locations/" + locationId)
                        .setNoun("business")
                        .build();
                Story.StoryAction action = new Story.StoryAction.Builder()
                        .setAction("favorite")
                        .build();
                performStoryPublish(object, action, callback);
            }
        }, callback);
    }
}
