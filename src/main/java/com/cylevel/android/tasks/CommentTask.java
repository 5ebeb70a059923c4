package com.cylevel.android.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.api.data.Comment;

/**
 * Handles sending comments to and deleting comments from the CyleVel API.
 */
public class CommentTask extends AsyncTask<String, Void, String> {

    private final BusinessLocation mLocation;
    private final Handler mHandler;
    final Activity mContext;
    final MaterialDialog mDialog;
    final boolean mUpdate;
    private final OnCompleteListener mListener;
    private Comment mResult;

    /**
     * The progress dialog is non-cancelable and is built here on the constructing thread. The
     * Handler also belongs to that thread, so doInBackground can show the dialog through it.
     */
    public CommentTask(Activity context,
                       boolean update,
                       BusinessLocation location,
                       OnCompleteListener listener) {
        mContext = context;
        mLocation = location;
        mUpdate = update;
        mHandler = new Handler();
        mListener = listener;
        mDialog = new MaterialDialog.Builder(context)
                .content(update ? R.string.please_wait_updating_comment : R.string.please_wait_sending_comment)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    @Override
    protected String doInBackground(final String... params) {
        String errorMsg = null;

        // doInBackground runs off the UI thread, so showing the dialog is posted to the Handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // In update mode, empty text means delete, so the dialog message is switched to
                // match.
                if (mUpdate && params[0].isEmpty()) {
                    mDialog.setContent(mContext.getString(R.string.comment_deleting));
                }
                mDialog.show();
            }
        });

        CyleVelClient client = App.get(mContext).getClient();
        try {
            if (mUpdate) {
                if (params[0].isEmpty()) {
                    client.deleteComment(mLocation.getLocationId());
                    mResult = null;
                } else {
                    client.updateComment(mLocation.getLocationId(), params[0]);
                    mResult = new Comment(mLocation.getUserComment(), params[0]);
                }
            } else {
                client.comment(mLocation.getLocationId(), params[0]);
                // A new comment is attributed to the user id and first name stored in
                // "[cylevel_api]". Missing values become 0 and "".
                SharedPreferences prefs = mContext.getSharedPreferences("[cylevel_api]", 0);
                mResult = new Comment(prefs.getLong("user_id", 0),
                        prefs.getString("first_name", ""), params[0]);
            }
        } catch (Exception e) {
            // A failure is returned as its localized message, or the exception itself when it has
            // none, while null means success. When a call throws, mResult is left unchanged.
            e.printStackTrace();
            errorMsg = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
        }
        return errorMsg;
    }

    @Override
    protected void onPostExecute(String errorMsg) {
        // Runs on the UI thread. The listener receives mResult, which is null after a delete,
        // along with the error message. Only a comment sent or updated is toasted.
        mDialog.dismiss();
        if (mListener != null)
            mListener.onComplete(mResult, errorMsg);
        if (errorMsg == null && mResult != null)
            Toast.makeText(mContext, R.string.comment_sent, Toast.LENGTH_LONG).show();
    }

    public static interface OnCompleteListener {

        public void onComplete(Comment result, String errorMsg);
    }
}
