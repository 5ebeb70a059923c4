/*
 * Base activity that posts Facebook stories when a coupon is starred or redeemed, or a business is
 * favorited, if the user's sharing preference for that action is on. Each publishStory call goes
 * through checkEnabled. That call finishes at once when sharing is off, publishes directly when
 * already logged in, or logs in first. The publish step then builds a story and sends it. One
 * progress dialog field is shared by the login and publish phases. The caller's completion
 * callback runs on success, when sharing is disabled, or after an error dialog is dismissed.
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
import com.cylevel.android.ui.base.LocationActivity;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Story;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

public abstract class FBActionsActivity extends LocationActivity {

    /**
     * Progress dialog of the current login or publish step. Each finishing callback dismisses it
     * if it is set, and it is package-private, not private.
     */
    MaterialDialog mDialog;
    private SimpleFacebook mSimpleFacebook;

    /**
     * Each mode consults exactly one preference key, and each key defaults to false, so sharing
     * stays off until the user turns it on.
     */
    private void checkEnabled(Mode mode, final InternalReadyCallback readyCallback,
                              final CompletionCallback completionCallback) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if ((mode == Mode.STAR_COUPON &&
                prefs.getBoolean("social_share_coupon_star", false)) ||
                (mode == Mode.STAR_BUSINESS &&
                        prefs.getBoolean("social_share_business_star", false)) ||
                (mode == Mode.REDEEM_COUPON &&
                        prefs.getBoolean("social_share_coupon_redeem", false))) {
            // When not logged in, readyCallback runs only after onLogin. When already logged in,
            // it runs synchronously below.
            if (!mSimpleFacebook.isLogin()) {
                mSimpleFacebook.login(new OnLoginListener() {
                    @Override
                    public void onFail(String reason) {
                        if (mDialog != null)
                            mDialog.dismiss();
                        showErrorDialog(reason, completionCallback);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        if (mDialog != null)
                            mDialog.dismiss();
                        showErrorDialog(throwable.getMessage(), completionCallback);
                    }

                    @Override
                    public void onThinking() {
                        // Non-cancelable, so the user cannot close it while the login is in
                        // progress. It replaces whatever dialog reference was held before.
                        mDialog = new MaterialDialog.Builder(FBActionsActivity.this)
                                .content(R.string.pleaseWait)
                                .progress(true, 0)
                                .cancelable(false)
                                .show();
                    }

                    @Override
                    public void onLogin() {
                        if (mDialog != null)
                            mDialog.dismiss();
                        readyCallback.onReady();
                    }

                    @Override
                    public void onNotAcceptingPermissions(Permission.Type type) {

                        if (mDialog != null)
                            mDialog.dismiss();
                        // Names the refused permission type in the error dialog, and the caller
                        // completes after that dialog is closed.
                        showErrorDialog("You didn't accept " + type.name() + " permissions.", completionCallback);
                    }
                });
            } else {
                readyCallback.onReady();
            }
        } else {
            // Sharing disabled: completes immediately without touching Facebook. A null callback
            // is allowed.
            if (completionCallback != null) {
                completionCallback.onComplete();
            }
        }
    }

    /**
     * Expects a logged-in session. It is reached only from the ready callbacks that checkEnabled
     * invokes.
     */
    final void performStoryPublish(Story.StoryObject object, Story.StoryAction action,
                                   final CompletionCallback completionCallback) {
        Story story = new Story.Builder()
                .setObject(object)
                .setAction(action)
                .build();
        mSimpleFacebook.publish(story, new OnPublishListener() {
            @Override
            public void onComplete(String response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (completionCallback != null) {
                    completionCallback.onComplete();
                }
            }

            @Override
            public void onFail(String reason) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                showErrorDialog(reason, completionCallback);
            }

            @Override
            public void onException(Throwable throwable) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                showErrorDialog(throwable.getMessage(), completionCallback);
            }

            @Override
            public void onThinking() {
                // Shows a "submitting" progress dialog and overwrites mDialog, so onComplete,
                // onFail and onException dismiss this one.
                mDialog = new MaterialDialog.Builder(FBActionsActivity.this)
                        .content(R.string.submittingCapital)
                        .progress(true, 0)
                        .cancelable(false)
                        .show();
            }
        });
    }

    /**
     * The completion callback is attached to dismissal, so the caller continues only once the user
     * closes the error dialog. The message may be a throwable's message.
     */
    final void showErrorDialog(String message, final CompletionCallback completionCallback) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.facebookError)
                .content(message)
                .positiveText(android.R.string.ok)
                .build();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (completionCallback != null)
                    completionCallback.onComplete();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the login started in checkEnabled deliver its outcome to the
        // login listener.
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here and again in onResume, so the field holds the instance getInstance returns
        // for this activity on each resume.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    /**
     * star true uses mode STAR_COUPON and action "star". false uses REDEEM_COUPON and "redeem".
     * For coupon id 42 the story URL is the app host followed by "/coupons/42".
     */
    public final void publishStory(final Coupon coupon, final boolean star,
                                   final CompletionCallback completionCallback) {
        checkEnabled(star ? Mode.STAR_COUPON : Mode.REDEEM_COUPON, new InternalReadyCallback() {
            @Override
            public void onReady() {
                Story.StoryObject object = new Story.StoryObject.Builder()
                        .setTitle(coupon.getHeader())
                        .setDescription(coupon.getDescription())
                        .setImage(coupon.getMediaUrl())
                        .setUrl(App.get(FBActionsActivity.this).getHost() + "/coupons/" + coupon.getId())
                        .setNoun("coupon")
                        .build();

                Story.StoryAction action = new Story.StoryAction.Builder()
                        .setAction(star ? "star" : "redeem")
                        .build();
                performStoryPublish(object, action, completionCallback);
            }
        }, completionCallback);
    }

    /**
     * Uses mode STAR_BUSINESS and action "favorite". For business id 7 the story URL is the app
     * host followed by "/locations/7".
     */
    public final void publishStory(final String title, final String description, final String image,
                                   final long businessId, final CompletionCallback completionCallback) {
        checkEnabled(Mode.STAR_BUSINESS, new InternalReadyCallback() {
            @Override
            public void onReady() {
                Story.StoryObject object = new Story.StoryObject.Builder()
                        .setTitle(title)
                        .setDescription(description)
                        .setImage(image)
                        .setUrl(App.get(FBActionsActivity.this).getHost() + "/locations/" + businessId)
                        .setNoun("business")
                        .build();

                Story.StoryAction action = new Story.StoryAction.Builder()
                        .setAction("favorite")
                        .build();
                performStoryPublish(object, action, completionCallback);
            }
        }, completionCallback);
    }

    /**
     * Tells the caller the share flow has ended in any outcome. Every call site checks it for
     * null, so callers may pass null.
     */
    public static interface CompletionCallback {
        public void onComplete();
    }

    /**
     * Picks which sharing preference gates a publish.
     */
    enum Mode {
        STAR_COUPON, STAR_BUSINESS, REDEEM_COUPON
    }

    /**
     * Runs the actual publish once checkEnabled has confirmed sharing is on and the user is logged
     * in.
     */
    interface InternalReadyCallback {
        public void onReady();
    }
}
