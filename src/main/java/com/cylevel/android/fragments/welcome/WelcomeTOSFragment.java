/*
 * Shows either the terms of use or the privacy policy, fetched as text over HTTP and chosen by a
 * "privacy" argument. createTOSFragment stores the flag, onCreate reads it into mPrivacyMode, and
 * onViewCreated sets the heading and calls load. While the request runs, setLoading hides the text
 * and disables the activity's next button. When the request ends, the text is filled in or an
 * error dialog is shown.
 */
package com.cylevel.android.fragments.welcome;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylevel.android.R;
import com.cylevel.android.silklegacy.http.SilkHttpCallback;
import com.cylevel.android.silklegacy.http.SilkHttpClient;
import com.cylevel.android.silklegacy.http.SilkHttpResponse;
import com.cylevel.android.ui.welcome.WelcomeActivity;

public class WelcomeTOSFragment extends Fragment {


    public WelcomeTOSFragment() {
            }

    /**
     * Creating the fragment through this factory puts the mode in the arguments bundle, which
     * onCreate reads back, including when the fragment is recreated.
     */
    public static WelcomeTOSFragment createTOSFragment(boolean privacyMode){
        WelcomeTOSFragment newFragment = new WelcomeTOSFragment();
        Bundle args = new Bundle();
        args.putBoolean("privacy", privacyMode);
        newFragment.setArguments(args);
        return newFragment;
    }

    boolean mPrivacyMode;

    private void load(String url){
        View rootView = getView();
        // With no view or activity there is nothing to fill and no context for the HTTP client, so
        // nothing is requested and the loading state stays unchanged.
        if (rootView == null || getActivity() == null) return;
        final TextView summary = (TextView)rootView.findViewById(android.R.id.summary);
        setLoading(true);
        new SilkHttpClient(getActivity()).getAsync(url, new SilkHttpCallback() {
            @Override
            public void onComplete(SilkHttpResponse response) {
                setLoading(false);
                String tosStr = response.getContentString();
                // The privacy text is shown whole, while the terms text loses its first 15
                // characters; for example, a 1000-character response shows characters 15 to 999.
                if (!mPrivacyMode){
                    // Drop the leading 15 characters of the terms document.
                    tosStr = tosStr.substring(15);
                }
                summary.setText(tosStr);
                // Scrolls back to the top so the new text is shown from its start.
                summary.scrollTo(0, 0);
            }

            @Override
            public void onError(Exception e) {
                setLoading(false);
                // A screen closed meanwhile has no activity to show the error on.
                if (getActivity() == null) return;
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.error)
                        .content(e.getLocalizedMessage())
                        .positiveText(android.R.string.ok)
                        .show();
            }
        });
    }

    /**
     * Shows either the text or the progress view and keeps the next button disabled while loading,
     * so the user cannot move on before the text appears. The button is looked up on the activity
     * rather than in this view. Once the view or the activity is gone, the method does nothing.
     */
    final void setLoading(boolean loading){
        if (getView() == null || getActivity() == null) return;
        View rootView = getView();
        rootView.findViewById(android.R.id.summary).setVisibility(loading ? View.GONE : View.VISIBLE);
        getActivity().findViewById(R.id.nextButton).setEnabled(!loading);
        rootView.findViewById(android.R.id.progress).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to terms mode when the flag is absent; getArguments() must be non-null, so the
        // fragment needs the arguments that the factory sets.
        mPrivacyMode = getArguments().getBoolean("privacy", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome_tos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((WelcomeActivity)getActivity()).hookupPrevButton(view.findViewById(R.id.btnPrivacyPolicy));
        ((WelcomeActivity)getActivity()).hookupNextButton(view.findViewById(R.id.nextButton));
        TextView heading = (TextView)view.findViewById(R.id.txtHeading);
        heading.setText(mPrivacyMode ? R.string.showPrivacyPolicy : R.string.showTermsOfUse);
        load(mPrivacyMode ? "http://app.example/doc/PrivacyPolicy.txt" : "http://app.example/doc/TermsOfUse.txt");
    }
}
