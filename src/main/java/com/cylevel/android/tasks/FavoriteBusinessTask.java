/*
 * Adds a business to the user's favorites on the server, or removes it, and then mirrors the
 * change in the local FavoritedBusinessProvider. The constructors keep the title, message and
 * image URL for a later Facebook story. doInBackground takes the business and location ids from
 * its single Business or BusinessLocation argument, skips an add that is already stored locally,
 * and calls the API. onPostExecute toasts any error; otherwise it publishes a story for an add and
 * reports the outcome to the listener.
 */
package com.cylevel.android.tasks;

import android.app.Activity;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.facebook.FBActionsActivity;
import com.cylevel.android.facebook.FBActionsDrawerActivity;
import com.cylevel.android.providers.FavoritedBusinessProvider;

import java.sql.SQLException;

/**
 * Handles sending of favorite business requests to the API.
 */
public class FavoriteBusinessTask extends AsyncTask<Object, Void, String> {

    private final Activity mContext;
    private final boolean mRemoveMode;
    final OnCompleteListener mListener;

    private final String mTitle;
    private final String mDescription;
    private final String mImageUrl;
    private final Location mLocation;
    /**
     * Location id passed to publishStory; it is set in doInBackground and read in onPostExecute.
     */
    private long mFbPublishId;

    public FavoriteBusinessTask(Activity context,
                                Business biz,
                                boolean remove,
                                Location location,
                                OnCompleteListener listener) {
        this(context, biz.getName(), biz.getMessage(), biz.getImageUrl(), remove, location, listener);
    }

    public FavoriteBusinessTask(Activity context,
                                BusinessLocation location,
                                boolean remove,
                                Location curLocation,
                                OnCompleteListener listener) {
        this(context, location.getName(), location.getBusinessMessage(), location.getBusinessImageUrl(), remove, curLocation, listener);
    }

    private FavoriteBusinessTask(Activity context,
                                 String title,
                                 String message,
                                 String imageUrl,
                                 boolean removeMode,
                                 Location location,
                                 OnCompleteListener listener) {
        mContext = context;
        new Handler();
        mRemoveMode = removeMode;
        mListener = listener;
        mTitle = title;
        mDescription = message;
        mImageUrl = imageUrl;
        mLocation = location;
    }

    protected String doInBackground(Object... params) {
        String errorMsg = null;

        long businessId;
        if (params[0] instanceof Business) {
            businessId = ((Business) params[0]).getId();
            // For a Business, the story points at its branch nearest to mLocation.
            mFbPublishId = ((Business) params[0]).getNearestLocation(mLocation).getLocationId();
        } else if (params[0] instanceof BusinessLocation) {
            businessId = ((BusinessLocation) params[0]).getBusinessId();
            mFbPublishId = ((BusinessLocation) params[0]).getLocationId();
        } else {
            // Any other argument type throws on the background thread instead of returning an
            // error message.
            throw new RuntimeException("Invalid parameters to FavoriteBusinessTask.");
        }

        // An add is checked against the local store first. If a row with this _id exists, the
        // already-favorited message is returned as the error and the API is not called. Removal
        // skips this check.
        if (!mRemoveMode) {
            Cursor cursor = mContext.getContentResolver().query(FavoritedBusinessProvider.FAVORITES_URI,
                    null,
                    "_id = " + businessId,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return mContext.getString(R.string.business_already_favorited);
                }
                cursor.close();
            }
        }

        CyleVelClient client = App.get(mContext).getClient();
        try {
            // The local store is updated only after the API call returns, so if the server call
            // throws, the provider is left untouched.
            if (mRemoveMode) {
                client.removeFavoriteBusiness(businessId);
                FavoritedBusinessProvider.remove(mContext, businessId);
            } else {
                client.addFavoriteBusiness(businessId);
                FavoritedBusinessProvider.add(mContext, businessId);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An exception without a message is shown as itself, so it never reads as success.
            errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
            // A SQLException has its message replaced with the localized SQL error string.
            if (e instanceof SQLException)
                errorMsg = mContext.getString(R.string.sql_error);
        }

        return errorMsg;
    }

    protected void onPostExecute(String errorMsg) {
        if (errorMsg != null) {
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
        } else {
            // After a successful add, the listener is called with true only from publishStory's
            // completion callback, so it is not called when the activity is neither an
            // FBActionsActivity nor an FBActionsDrawerActivity. On error the listener is never
            // called.
            if (!mRemoveMode) {
                if (mContext instanceof FBActionsActivity) {
                    ((FBActionsActivity) mContext).publishStory(mTitle, mDescription, mImageUrl, mFbPublishId,
                            new FBActionsActivity.CompletionCallback() {
                                public void onComplete() {
                                    if (mListener != null) mListener.onComplete(true);
                                }
                            });
                } else if (mContext instanceof FBActionsDrawerActivity) {
                    ((FBActionsDrawerActivity) mContext).publishStory(mTitle, mDescription, mImageUrl, mFbPublishId,
                            new FBActionsActivity.CompletionCallback() {
                                public void onComplete() {
                                    if (mListener != null) mListener.onComplete(true);
                                }
                            });
                }
            } else {
                // A successful removal reports false without publishing anything.
                if (mListener != null) mListener.onComplete(false);
            }
        }
    }

    public static interface OnCompleteListener {

        public void onComplete(boolean added);
    }
}
