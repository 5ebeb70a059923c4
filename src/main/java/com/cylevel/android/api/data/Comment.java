/*
 * Holds one user comment with its author and two timestamps, which can be built from JSON, created
 * new, or derived as an edit of an existing comment. It is Serializable.
 */
package com.cylevel.android.api.data;

import com.cylevel.android.api.ApiUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable {
    private long userId;
    private String username;
    private String comment;
    /**
     * Epoch milliseconds; -1 when the JSON value was null or missing.
     */
    private long createdOn;
    private long editedOn;

    public Comment() {

    }

    public Comment(long userId, String username, String comment) {
        this.userId = userId;
        this.username = username;
        this.comment = comment;
        createdOn = System.currentTimeMillis();
        editedOn = createdOn;
    }

    /**
     * Keeps the author and the original createdOn, and stamps only editedOn with the current time.
     */
    public Comment(Comment existingComment, String newComment) {
        this.userId = existingComment.getUserId();
        this.username = existingComment.getUsername();
        this.comment = newComment;
        createdOn = existingComment.createdOn;
        editedOn = System.currentTimeMillis();
    }

    public Comment(JSONObject jsonComment) throws JSONException {
        userId = jsonComment.getLong("user_id");
        username = jsonComment.optString("username");
        comment = jsonComment.getString("comment");

        // isNull is also true for an absent key, so a missing date becomes -1 instead of throwing.
        // A present date string goes through ApiUtils.parseDate.
        if (!jsonComment.isNull("created_on")) {
            createdOn = ApiUtils.parseDate(jsonComment.getString("created_on")).getTime();
        } else {
            createdOn = -1;
        }

        if (!jsonComment.isNull("edited_on")) {
            editedOn = ApiUtils.parseDate(jsonComment.getString("edited_on")).getTime();
        } else {
            editedOn = -1;
        }
    }

    public String getComment() {
        return comment;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public long getEditedOn() {
        return editedOn;
    }

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }
}
