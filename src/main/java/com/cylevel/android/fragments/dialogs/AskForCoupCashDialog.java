/*
 * Shows a dialog with one text field where the user writes a comment, optionally prefilled from an
 * existing Comment, and hands the trimmed text to the hosting activity when the positive button is
 * pressed. create() stores the text and an is_updating flag in the fragment arguments.
 * onCreateDialog reads them to prefill the field and pick the first button label. The fragment is
 * also the field's TextWatcher, and onTextChanged relabels that same positive button as the text
 * becomes empty or not. The host activity must implement AskForCoupCashCallback, because onAttach
 * casts it.
 */
package com.cylevel.android.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cylevel.android.R;
import com.cylevel.android.api.data.Comment;

public class AskForCoupCashDialog extends DialogFragment implements TextWatcher {

    public interface AskForCoupCashCallback {
        void onSubmit(String comment);
    }

    AskForCoupCashCallback mCallback;
    EditText mInput;

    /**
     * A null comment stores an empty prefill and leaves is_updating unset, which getBoolean reads
     * as false, so the dialog opens in new-comment mode.
     */
    public static AskForCoupCashDialog create(Comment comment) {
        AskForCoupCashDialog dialog = new AskForCoupCashDialog();
        Bundle args = new Bundle();
        if (comment == null) {
            args.putString("comment", "");
        } else {
            args.putString("comment", comment.getComment());
            args.putBoolean("is_updating", true);
        }
        dialog.setArguments(args);
        return dialog;
    }

    private final MaterialDialog.ButtonCallback mActionCallback = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
            super.onPositive(dialog);
            // The trimmed text is sent whatever label the button shows, so when it reads Cancel or
            // Delete the callback gets an empty string.
            final String comment = mInput.getText().toString().trim();
            mCallback.onSubmit(comment);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement the callback.
        mCallback = (AskForCoupCashCallback) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String prefill = null;
        if (getArguments() != null)
            prefill = getArguments().getString("comment");
        // A prefill of only whitespace counts as none, so the button starts as Cancel, the
        // watcher's label for an empty field, rather than Update.
        if (prefill != null && prefill.trim().isEmpty())
            prefill = null;

        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.ask_cash_title)
                .customView(R.layout.dialog_askforcash, true)
                .positiveText(prefill != null ? R.string.dialog_update : android.R.string.cancel)
                .callback(mActionCallback).build();
        mInput = (EditText) dialog.getCustomView().findViewById(R.id.input);
        mInput.addTextChangedListener(this);
        // append runs after the watcher is attached and so fires onTextChanged, but getDialog is
        // still null inside onCreateDialog, so the builder's label stays.
        if (prefill != null)
            mInput.append(prefill);

        return dialog;
    }

    ////////////////////////
    // TextWatcher Events //
    ////////////////////////

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Returns early until the fragment holds its dialog, which covers the prefill appended
        // during creation.
        if (getDialog() == null) return;
        MaterialDialog dialog = (MaterialDialog) getDialog();
        // An existing comment emptied out offers Delete, while a new one offers Cancel, so the
        // same button carries both meanings.
        if (getArguments().getBoolean("is_updating")) {
            if (mInput.getText().toString().trim().isEmpty()) {
                // Delete
                dialog.setActionButton(DialogAction.POSITIVE, R.string.delete);
            } else {
                // Update
                dialog.setActionButton(DialogAction.POSITIVE, R.string.dialog_update);
            }
        } else {
            if (mInput.getText().toString().trim().isEmpty()) {
                // Cancel
                dialog.setActionButton(DialogAction.POSITIVE, android.R.string.cancel);
            } else {
                // Submit
                dialog.setActionButton(DialogAction.POSITIVE, R.string.submit);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
