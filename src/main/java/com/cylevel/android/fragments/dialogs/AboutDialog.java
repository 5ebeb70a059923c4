/*
 * Builds the app's About dialog. It looks up the installed package's version name through the
 * PackageManager and uses a placeholder if that lookup fails. It fills the version into the title
 * and the current calendar year into the body, both HTML string resources, and shows a single OK
 * button.
 */
package com.cylevel.android.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylevel.android.R;

import java.util.Calendar;

public class AboutDialog extends DialogFragment {

    private static final String VERSION_UNAVAILABLE = "N/A";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PackageManager pm = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        String versionName;
        try {
            // Flags of 0 ask only for the basic package record, which already carries versionName.
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Package info not found, show a placeholder version
            versionName = VERSION_UNAVAILABLE;
        }
        return new MaterialDialog.Builder(getActivity())
                .title(Html.fromHtml(getString(R.string.about_title, versionName)))
                .content(Html.fromHtml(getString(R.string.about_message, Calendar.getInstance().get(Calendar.YEAR))))
                .positiveText(android.R.string.ok)
                .build();
    }

}
