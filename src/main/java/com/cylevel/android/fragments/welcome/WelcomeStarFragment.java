/*
 * Shows a welcome page with a sample coupon and a sample business, filled from string resources,
 * and blinks their favourite buttons while the page is visible. setUserVisibleHint starts a Timer
 * whose task runs once per second and posts to a Handler, and that Handler flips the activated
 * state of both buttons. Hiding the page or destroying the fragment cancels the timer. The buttons
 * are assigned in onViewCreated, and the posted runnable skips the toggle whenever the fragment
 * has no view.
 */
package com.cylevel.android.fragments.welcome;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevel.android.R;
import com.cylevel.android.silklegacy.utilities.TimeUtils;
import com.cylevel.android.ui.welcome.WelcomeActivity;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeStarFragment extends Fragment {

    /**
     * Null whenever no blinking is scheduled; a cancelled Timer cannot be reused, so hiding the
     * page sets it to null and the next show builds a new one.
     */
    private Timer timer;
    Handler handler;
    View couponFav;
    View businessFav;

    public WelcomeStarFragment() {
            }

    /**
     * Creates the handler and timer if either is missing, then schedules the toggle with no delay
     * and a 1000 ms period. The Handler is created on the calling thread, so posted work runs on
     * that thread's looper, where the views can be touched.
     */
    private void startTimerTask(){
        if (handler == null || timer == null){
            handler = new Handler();
            timer = new Timer();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The timer can fire before the view exists or after it is gone, when
                        // couponFav and businessFav may be null or stale, so the toggle is
                        // skipped.
                        if (getView() != null){
                            // Each tick flips both buttons together, so they blink in step on a
                            // two-second cycle: activated for one second, then not for the next.
                            couponFav.setActivated(!couponFav.isActivated());
                            businessFav.setActivated(!businessFav.isActivated());
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome_star, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((WelcomeActivity)getActivity()).hookupPrevButton(view.findViewById(R.id.previousButton));
        ((WelcomeActivity)getActivity()).hookupNextButton(view.findViewById(R.id.nextButton));

        // Inflate coupon preview stub.
        View couponPreview = ((ViewStub)view.findViewById(R.id.viewStubCoupon)).inflate();
        ((ImageView)couponPreview.findViewById(android.R.id.icon)).setImageResource(R.drawable.gradient_red);
        TextView couponTitle = (TextView)couponPreview.findViewById(android.R.id.title);
        couponTitle.setText(R.string.dummyCouponTitle);
        couponTitle.setTextColor(getResources().getColor(R.color.white));
        couponFav = couponPreview.findViewById(android.R.id.button1);
        // Disabled so the sample favourite button only shows the blink and does not respond to
        // taps.
        couponFav.setEnabled(false);
        ((TextView)couponPreview.findViewById(android.R.id.message)).setText(R.string.dummyCouponDetails);
        ((TextView)couponPreview.findViewById(android.R.id.summary)).setText(R.string.dummyCouponBusiness);
        // Both previews show a till-date two weeks after today; for example, viewed on a Monday,
        // the date shown is the Monday two weeks later.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.WEEK_OF_YEAR, 2);
        ((TextView)couponPreview.findViewById(R.id.txtTillDate)).setText(getString(R.string.messageTillDate, TimeUtils.toStringDate(cal, true, true)));

        // Inflate business preview stub.
        View businessPreview = ((ViewStub)view.findViewById(R.id.viewStubBusiness)).inflate();
        ((ImageView)businessPreview.findViewById(android.R.id.icon)).setImageResource(R.drawable.gradient_grey);
        TextView businessTitle = (TextView)businessPreview.findViewById(android.R.id.title);
        businessTitle.setText(R.string.dummyBusinessName);
        businessTitle.setTextColor(getResources().getColor(R.color.white));
        businessFav = businessPreview.findViewById(android.R.id.button1);
        businessFav.setEnabled(false);
        ((TextView)businessPreview.findViewById(android.R.id.message)).setText(R.string.dummyBusinessAddress);
        TextView txtTillDate = (TextView)businessPreview.findViewById(R.id.txtTillDate);
        txtTillDate.setText(getString(R.string.messageTillDate, TimeUtils.toStringDate(cal, true, true)));
        // Unlike the coupon preview, the business preview makes txtTillDate visible explicitly.
        txtTillDate.setVisibility(View.VISIBLE);
        ((TextView)businessPreview.findViewById(R.id.txtExpire)).setText(R.string.dummyExpiredDate);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Showing the page starts the blink. Hiding it cancels the timer, purges its queue and
        // drops it, so a later show starts with a new Timer rather than a cancelled one.
        if (isVisibleToUser){
            startTimerTask();
        } else {
            if (timer != null){
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the screen on this page sends no hide call, so the blinking stops here.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
