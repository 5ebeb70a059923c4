/*
 * Adds a coupon to the user's wallet, or removes it, through the API client in the background,
 * then mirrors the change in the local starred-coupon store on the main thread. In add mode it
 * first refuses coupons that are already redeemed or already starred locally, and returns a
 * message instead. doInBackground returns null on success or an error message, and onPostExecute
 * shows that message as a toast. After a successful add, the listener is called only when the FB
 * story publish completes, and only if the context is one of the two FB activity types.
 */
package com.cylevel.android.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.facebook.FBActionsActivity;
import com.cylevel.android.facebook.FBActionsDrawerActivity;
import com.cylevel.android.providers.RedeemedProvider;
import com.cylevel.android.providers.StarredCouponProvider;

import java.sql.SQLException;

public class StarCouponTask extends AsyncTask<Coupon, Void, String> {

    final OnCompleteListener mListener;
    private final boolean mRemoveMode;
    /**
     * Set from the first task argument in doInBackground and read again in onPostExecute.
     */
    Coupon mCoupon;
    private final Activity mContext;

    public StarCouponTask(Activity context, boolean removeMode, OnCompleteListener listener) {
        mContext = context;
        mRemoveMode = removeMode;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Coupon... params) {
        // Only the first coupon passed to execute is used, and calling execute with none throws
        // here.
        mCoupon = params[0];
        String error = null;
        // These local checks apply only when adding, and removal goes straight to the server.
        if (!mRemoveMode) {
            if (RedeemedProvider.contains(mContext, mCoupon))
                return mContext.getString(R.string.cant_add_redeemed_coupon_to_wallet);
            else if (StarredCouponProvider.contains(mContext, mCoupon))
                return mContext.getString(R.string.coupon_is_already_in_wallet);
        }

        final CyleVelClient client = App.get(mContext).getClient();
        try {
            if (mRemoveMode) {
                client.removeCoupon(params[0].getId());
                mCoupon.setInWallet(false);
            } else {
                client.addCoupon(params[0].getId());
                mCoupon.setInWallet(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = e.getMessage();
            // Database failures get a fixed user-facing message in place of the exception text.
            if (e instanceof SQLException)
                error = mContext.getString(R.string.error_database_save_coupon);
        }
        // Null means success, and onPostExecute uses it to choose between a toast and a local
        // store update.
        return error;
    }

    @Override
    protected void onPostExecute(String error) {
        if (error != null)
            Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
        else {
            if (mRemoveMode) {
                mCoupon.setInWallet(false);
                StarredCouponProvider.remove(mContext, mCoupon);
                if (mListener != null)
                    mListener.onComplete(mCoupon);
            } else {
                mCoupon.setInWallet(true);
                StarredCouponProvider.add(mContext, mCoupon);
                if (mContext instanceof FBActionsActivity) {
                    ((FBActionsActivity) mContext).publishStory(mCoupon, true, new FBActionsActivity.CompletionCallback() {
                        @Override
                        public void onComplete() {
                            if (mListener != null)
                                mListener.onComplete(mCoupon);
                        }
                    });
                } else if (mContext instanceof FBActionsDrawerActivity) {
                    ((FBActionsDrawerActivity) mContext).publishStory(mCoupon, true, new FBActionsActivity.CompletionCallback() {
                        @Override
                        public void onComplete() {
                            if (mListener != null)
                                mListener.onComplete(mCoupon);
                        }
                    });
                }
            }
        }
    }

    public static interface OnCompleteListener {
        void onComplete(Coupon coupon);
    }
}
