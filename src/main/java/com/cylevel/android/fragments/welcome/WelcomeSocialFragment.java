/*
 * Shows the last welcome page, where three checkboxes choose which actions get shared socially.
 * Pressing finish saves those choices and a welcome-shown flag to the default shared preferences,
 * then starts MainActivity and closes the welcome screen.
 */
package com.cylevel.android.fragments.welcome;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cylevel.android.R;
import com.cylevel.android.ui.MainActivity;
import com.cylevel.android.ui.welcome.WelcomeActivity;

public class WelcomeSocialFragment extends Fragment {

    /**
     * Preference keys under which the finish handler stores each checkbox's state; they are
     * public, so other code can read the same keys.
     */
    public final static String SHARE_COUPON_STAR = "social_share_coupon_star";
    public final static String SHARE_BUSINESS_STAR = "social_share_business_star";
    public final static String SHARE_COUPON_REDEEM = "social_share_coupon_redeem";

    public WelcomeSocialFragment() {
            }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome_social, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((WelcomeActivity)getActivity()).hookupPrevButton(view.findViewById(R.id.previousButton));
        // The checkboxes are final so the click listener below can read their state when finish is
        // pressed rather than when the view is built.
        final CheckBox chkCouponStar = (CheckBox)view.findViewById(R.id.chkCouponStar);
        final CheckBox chkBusinessStar = (CheckBox)view.findViewById(R.id.chkBusinessStar);
        final CheckBox chkCouponRedeem = (CheckBox)view.findViewById(R.id.chkCouponRedeem);
        view.findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // commit() writes synchronously, so the flags are saved before MainActivity
                // starts; "showed_welcome" set to true marks the welcome flow as completed.
                prefs.edit()
                        .putBoolean(SHARE_COUPON_STAR, chkCouponStar.isChecked())
                        .putBoolean(SHARE_BUSINESS_STAR, chkBusinessStar.isChecked())
                        .putBoolean(SHARE_COUPON_REDEEM, chkCouponRedeem.isChecked())
                        .putBoolean("showed_welcome", true).commit();
                // Open Home activity, with the coupon or location link that sign-in handed on.
                Intent intent = new Intent(getActivity(), MainActivity.class).setData(getActivity().getIntent().getData());
                startActivity(intent);
                // Finishing the welcome activity takes it off the back stack, so Back from
                // MainActivity does not come back here.
                getActivity().finish();
            }
        });
    }
}
