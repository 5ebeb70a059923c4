/*
 * Each edit of the query field sends the trimmed text to the autocomplete endpoint, and each
 * answer that still matches the field refills the adapter with predictions or with a single text
 * row for an error or an empty result. Tapping a prediction row runs a blocking details request on
 * a new thread under a progress dialog, then, back on the UI thread, either finishes with the
 * result extras or shows the error and stays open. The current-location button finishes at once.
 * mClient, mAdapter and mQuery are set in onCreate and shared by the text watcher, the search
 * callbacks and the click handler.
 */
package com.cylevel.android.ui;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylevel.android.R;
import com.cylevel.android.adapters.PlacesAutoCompleteAdapter;
import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.adapters.viewholders.PlaceViewHolder;
import com.cylevel.android.silklegacy.http.SilkHttpCallback;
import com.cylevel.android.silklegacy.http.SilkHttpClient;
import com.cylevel.android.silklegacy.http.SilkHttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks a place for All Coupons through the Google Places web service: suggestions for the typed
 * text, then the picked place's coordinates. The result carries "location" (a Location) and
 * "address"; RESULT_OK without them means the device location.
 */
public class PlacesSearchActivity extends AppCompatActivity implements PlacesAutoCompleteAdapter.ClickListener {

    /**
     * Both endpoints answer JSON, and each request appends the key from the places_api_key string
     * resource as a query parameter.
     */
    private static final String AUTOCOMPLETE_URL = "http://maps.googleapis.com/maps/api/place/autocomplete/json";
    private static final String DETAILS_URL = "http://maps.googleapis.com/maps/api/place/details/json";

    /**
     * Used both ways: getAsync for suggestions and the blocking get for details, which is why the
     * details call runs on its own thread.
     */
    private SilkHttpClient mClient;
    private PlacesAutoCompleteAdapter mAdapter;
    /**
     * Read again in the search callbacks to tell whether an answer still matches the text in the
     * field.
     */
    private EditText mQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places_search);
        mClient = new SilkHttpClient(this);
        mAdapter = new PlacesAutoCompleteAdapter(this);
        final RecyclerView results = (RecyclerView) findViewById(R.id.results);
        results.setLayoutManager(new LinearLayoutManager(this));
        results.setAdapter(mAdapter);

        mQuery = (EditText) findViewById(R.id.query);
        mQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so that "pizza " and "pizza" count as the same query, both here and in
                // the staleness check in search.
                final String query = s.toString().trim();
                // An empty field clears the list without a request, and any late answer for
                // earlier text is then dropped, because it no longer equals "".
                if (query.isEmpty()) mAdapter.clear();
                else search(query);
            }
        });

        findViewById(R.id.use_current_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No data Intent is set, so the caller gets RESULT_OK with null data.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Replaces the list with the suggestions for query. An answer that arrives after the text has
     * changed again is dropped.
     */
    private void search(final String query) {
        // Uri.encode escapes the query so that spaces or "&" cannot split the parameters; for
        // example "a&b" is sent as "a%26b".
        mClient.getAsync(AUTOCOMPLETE_URL + "?input=" + Uri.encode(query) + "&key=" + getString(R.string.places_api_key),
                new SilkHttpCallback() {
                    @Override
                    public void onComplete(SilkHttpResponse response) {
                        // Typing "pi" then "piz" starts two requests; if the answer for "pi"
                        // arrives while the field reads "piz", it returns here and the list is
                        // left alone.
                        if (!query.equals(mQuery.getText().toString().trim())) return;
                        // Cleared before filling, so each accepted answer replaces the rows
                        // instead of adding to them.
                        mAdapter.clear();
                        try {
                            JSONObject json = response.getContentJSON();
                            JSONArray predictions = json.getJSONArray("predictions");
                            // When the array is empty, one text-only row shows error_message if
                            // the response has one, otherwise the no-results string.
                            if (predictions.length() == 0) {
                                // Google explains a refused request in error_message.
                                mAdapter.add(new PlacesAutoCompleteAdapter.Item(
                                        json.optString("error_message", getString(R.string.places_no_results))));
                            }
                            // Runs zero times for an empty array, so only the text row from above
                            // is shown then.
                            for (int i = 0; i < predictions.length(); i++)
                                mAdapter.add(new PlacesAutoCompleteAdapter.Item(predictions.getJSONObject(i)));
                        } catch (Exception e) {
                            // A response without a "predictions" array, or one that cannot be
                            // parsed, ends here; rows added before the failure stay, because the
                            // list is not cleared again.
                            mAdapter.add(new PlacesAutoCompleteAdapter.Item(e.getMessage()));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // The same staleness check applies to failed requests, so an old error
                        // cannot overwrite newer suggestions.
                        if (!query.equals(mQuery.getText().toString().trim())) return;
                        mAdapter.clear();
                        mAdapter.add(new PlacesAutoCompleteAdapter.Item(e.getMessage()));
                    }
                });
    }

    /**
     * Looks up the picked place's coordinates off the UI thread, then returns them. Text-only rows
     * have no reference and are ignored.
     */
    @Override
    public void onClick(int position, PlaceViewHolder holder, CommonItem item) {
        // The cast expects every row the adapter reports to be a PlacesAutoCompleteAdapter.Item.
        final PlacesAutoCompleteAdapter.Item place = (PlacesAutoCompleteAdapter.Item) item;
        if (place.getReference() == null) return;
        // Not cancelable, so neither back nor an outside touch dismisses it; only the two
        // UI-thread paths below close it.
        final MaterialDialog progress = new MaterialDialog.Builder(this)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
        // The reference is escaped too, since it travels as a query parameter.
        final String url = DETAILS_URL + "?reference=" + Uri.encode(place.getReference())
                + "&key=" + getString(R.string.places_api_key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Walks result.geometry.location; any missing key or non-JSON content throws
                    // and is handled in the catch below.
                    JSONObject latLng = mClient.get(url).getContentJSON()
                            .getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
                    // Only latitude and longitude are set; the provider name is empty.
                    final Location location = new Location("");
                    location.setLatitude(latLng.getDouble("lat"));
                    location.setLongitude(latLng.getDouble("lng"));
                    // The dialog, the result and finish all touch the activity, so they are posted
                    // back to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            setResult(RESULT_OK, new Intent()
                                    .putExtra("location", location)
                                    .putExtra("address", place.getDescription()));
                            finish();
                        }
                    });
                } catch (final Exception e) {
                    // On failure the activity stays open after the error dialog, so the user can
                    // tap another row.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            new MaterialDialog.Builder(PlacesSearchActivity.this)
                                    .title(R.string.error)
                                    .content(e.getMessage())
                                    .positiveText(android.R.string.ok)
                                    .show();
                        }
                    });
                }
            }
        }).start();
    }
}
