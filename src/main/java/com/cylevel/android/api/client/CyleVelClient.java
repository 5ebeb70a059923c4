/*
 * Wraps each CyleVel web service call in its own method. Each one builds a JSON body or a path,
 * sends it through the shared HTTP client from the base class, and passes the reply to a status
 * check that throws on any error status before the named field is parsed into data objects. Most
 * requests go through getUrl, which appends the stored user id and token hash, so they need a
 * prior login, createUser or getAuthToken. The sign-in methods write user id, provider, auth
 * params, token and expiry to shared preferences. getAuthToken and recreateUser later read those
 * back to renew the session.
 */
package com.cylevel.android.api.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.api.data.Category;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.api.search.Filter;
import com.cylevel.android.api.search.Query;
import com.cylevel.android.api.search.Result;
import com.cylevel.android.api.search.Scope;
import com.cylevel.android.api.user.UserStats;
import com.cylevel.android.silklegacy.http.SilkHttpBody;
import com.cylevel.android.silklegacy.http.SilkHttpResponse;
import com.cylevel.android.ui.login.AuthenticatorActivity;
import com.sromku.simple.fb.entities.Profile;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CyleVelClient extends CyleVelClientBase
{
  /**
   * Provider codes sent as "provider". createUser tests providerId < PROVIDER_COUPCASH to decide
   * which providers get an expiry date, so the numeric order of these three matters.
   */
  public static final int PROVIDER_GOOGLE = 1;
  public static final int PROVIDER_FACEBOOK = 2;
  public static final int PROVIDER_COUPCASH = 3;

  public CyleVelClient(Context ctx)
  {
    super(ctx);
  }

  /**
   * Uses GET with the id in the path. Any failure status is rethrown by checkStatus as an
   * exception, even though only InvalidJSONException is declared.
   */
  public void addCoupon(long couponId) throws SilkHttpResponse.InvalidJSONException {
    JSONObject response = getClient().get(getUrl("/service/coupons/add/" + couponId)).getContentJSON();
    checkStatus(response);
  }

  /**
   * Status 1 is reported as an already favorited business rather than the generic runtime error
   * that checkStatus would give.
   */
  public void addFavoriteBusiness(long businessId) throws SilkHttpResponse.InvalidJSONException {
    JSONObject response = getClient().get(getUrl("/service/businesses/add_favorite/" + businessId)).getContentJSON();
    checkFavoriteBusinessStatus(response);
  }

  public void comment(long locationId, String comment) throws SilkHttpResponse.InvalidJSONException, JSONException {
    JSONObject data = new JSONObject();
    data.put("location_id", locationId);
    data.put("comment", comment);
    JSONObject json = getClient().post(getUrl("/service/locations/comment"), new SilkHttpBody(data)).getContentJSON();
    checkStatus(json);
  }

  public void createUser(AuthenticatorActivity.PlusUser user)
    throws GoogleAuthException, SilkHttpResponse.InvalidJSONException, IOException, JSONException
  {
    // GoogleAuthUtil.getToken blocks on the network and must not run on the main thread. The scope
    // string asks for Plus login and profile access.
    String key = GoogleAuthUtil.getToken(getContext(), user.getEmail(), "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me");

    JSONObject payload = new JSONObject();
    payload.put("puid", user.getPerson().getId());
    payload.put("key", key);

    // first_name is saved only after createUser returns, so a rejected sign-up leaves the stored
    // name untouched.
    createUser(user.getEmail(), PROVIDER_GOOGLE, payload);
    getPrefs().edit().putString("first_name", user.getPerson().getName().getGivenName()).apply();
  }

  public void createUser(Profile profile, String accessToken) throws SilkHttpResponse.InvalidJSONException, JSONException
  {
    JSONObject params = new JSONObject();

    // The Facebook profile id goes in as puid and the access token as key, the same two fields the
    // Google path sends.
    params.put("puid", profile.getId());
    params.put("key", accessToken);

    createUser(profile.getEmail(), PROVIDER_FACEBOOK, params);
    getPrefs().edit().putString("first_name", profile.getFirstName()).apply();
  }

  /**
   * Shared sign-up path. For Google and Facebook (codes below 3) params gets an expires field 30
   * days out, which also records provider_expires. On success it stores the server's user_id, the
   * provider and params, then the token, the email and params' key (an empty string if params has
   * none), then the token expiry; each step commits separately.
   */
  public void createUser(String email, int providerId, JSONObject params)
    throws SilkHttpResponse.InvalidJSONException, JSONException
  {
    JSONObject data = new JSONObject();
    data.put("email", email);
    data.put("provider", providerId);
    
    data.put("params", params);
    
    if (providerId < PROVIDER_COUPCASH)
      params.put("expires", generateExpirationDate());

    // Auth calls use getHostAuth directly rather than getUrl, so no user_id or hash is appended.
    JSONObject json = getClient().post(getHostAuth() + "/service/user/create", new SilkHttpBody(data)).getContentJSON();
    // Status 5 here means invalid credentials. Other error statuses are handled as in checkStatus.
    checkAuthLoginStatus(json);
    setUserId(json.getLong("user_id"), providerId, params);

    JSONObject authentication = json.getJSONObject("authentication");
    setToken(authentication.getString("token"), email, params.optString("key"));
    setTokenExpiration(authentication.getString("expires"));
  }

  public void deleteComment(long locationId) throws SilkHttpResponse.InvalidJSONException {
    JSONObject json = getClient().get(getUrl("/service/locations/comment/delete/" + locationId)).getContentJSON();
    checkStatus(json);
  }

  public List getActiveCoupons() throws SilkHttpResponse.InvalidJSONException, ParseException, JSONException {
    JSONObject json = getClient().get(getUrl("/service/coupons/list_active_data")).getContentJSON();
    checkStatus(json);

    return Coupon.parseMany(json.getJSONArray("coupons"));
  }

  /**
   * Renews the session token from stored credentials. Precondition: login or createUser has stored
   * auth_params; otherwise new JSONObject(null) fails before any request. Coupcash users resend
   * the stored password. Google and Facebook users resend puid plus the provider_key saved by
   * setToken.
   */
  public void getAuthToken() throws SilkHttpResponse.InvalidJSONException, JSONException
  {
    SharedPreferences prefs = getPrefs();
    long userId = prefs.getLong("user_id", -1);
    int providerId = prefs.getInt("provider_id", -1);
    String key = prefs.getString("provider_key", null);
    JSONObject authParams = new JSONObject(prefs.getString("auth_params", null));

    JSONObject params = new JSONObject();

    if (providerId == PROVIDER_COUPCASH) {
      params.put("password", authParams.getString("password"));
    }
    else {
      params.put("puid", authParams.getString("puid"));
      params.put("key", key);
    }

    JSONObject data = new JSONObject();
    data.put("id", userId);
    data.put("provider", providerId);
    data.put("params", params);

    JSONObject json = getClient().post(getHostAuth() + "/service/auth_tokens", new SilkHttpBody(data)).getContentJSON();
    checkAuthLoginStatus(json);

    JSONObject authentication = json.getJSONObject("authentication");
    setTokenExpiration(authentication.getString("expires"));
    // Null email and key leave token_email and provider_key as they were, because setToken writes
    // only non-null values.
    setToken(authentication.getString("token"), null, null);
  }

  public List getCategories() throws SilkHttpResponse.InvalidJSONException, JSONException {
    JSONObject json = getClient().get(getUrl("/service/coupons/categories")).getContentJSON();
    checkStatus(json);

    return Category.parseMany(json.getJSONArray("categories"));
  }

  public Coupon getCoupon(long couponId) throws SilkHttpResponse.InvalidJSONException, ParseException, JSONException, LoggedOffException {
    JSONObject json = getClient().get(getUrl("/service/coupons/details/" + couponId)).getContentJSON();
    checkStatus(json);

    return new Coupon(json.getJSONObject("coupon"));
  }

  /**
   * Sends empty search text with only a location and optional category filters; a null category or
   * subcategory adds no filter. The anonymous Result subclass tells Result how to turn the
   * "locations" array into BusinessLocation objects.
   */
  public Result getExpiringSoonLocations(Location location, int limit, String category, String subcategory) throws SilkHttpResponse.InvalidJSONException, ParseException, JSONException
  {
    Query query = new Query("", limit).setLocation(new com.cylevel.android.api.search.Location(location));
    if (category != null) query.addFilter(new Filter("category", Filter.Type.EQUAL_TO, category));
    if (subcategory != null) query.addFilter(new Filter("subcategory", Filter.Type.EQUAL_TO, subcategory));

    JSONObject json = getClient().post(getUrl("/service/locations/expiring"), query.getEntity()).getContentJSON();
    checkStatus(json);

    return new Result(json, "locations")
    {
      public List<BusinessLocation> process(JSONArray list) throws ParseException, JSONException
      {
        return BusinessLocation.parseMany(list, true);
      }
    };
  }

  /**
   * Unlike getFeaturedBusinesses, a null scope or location leaves that key out of the body
   * entirely.
   */
  public List getFavoritedBusinesses(Location location, Scope scope)
    throws SilkHttpResponse.InvalidJSONException, ParseException, JSONException
  {
    JSONObject data = new JSONObject();

    if (scope != null)
      data.put("scope", scope.getJSON());
    if (location != null)
    {
      JSONObject ll = new JSONObject();
      ll.put("lat", location.getLatitude());
      ll.put("lng", location.getLongitude());
      data.put("location", ll);
    }

    JSONObject json = getClient().post(getUrl("/service/businesses/favorites"), new SilkHttpBody(data)).getContentJSON();
    checkStatus(json);

    return Business.parseMany(json.getJSONArray("businesses"), true);
  }

  public List getFeaturedBusinesses(Location location) throws SilkHttpResponse.InvalidJSONException, ParseException, JSONException
  {
    JSONObject data = new JSONObject();
    JSONObject ll = new JSONObject();

    // A null location still sends "location", but as an empty object.
    if (location != null)
    {
      ll.put("lat", location.getLatitude());
      ll.put("lng", location.getLongitude());
    }

    data.put("location", ll);

    JSONObject json = getClient().post(getUrl("/service/businesses/featured"), new SilkHttpBody(data)).getContentJSON();
    checkStatus(json);

    return Business.parseMany(json.getJSONArray("businesses"), true);
  }

  public Result getFlashCouponBusinesses(Location location, int limit)
    throws SilkHttpResponse.InvalidJSONException, ParseException, JSONException
  {
    Query query = new Query("", limit).setLocation(new com.cylevel.android.api.search.Location(location));
    JSONObject json = getClient().post(getUrl("/service/locations/flash"), query.getEntity()).getContentJSON();
    checkStatus(json);

    return new Result(json, "locations")
    {
      public List<BusinessLocation> process(JSONArray list)
        throws ParseException, JSONException
      {
        return BusinessLocation.parseMany(list, true);
      }
    };
  }

  public Result getLocationBusinesses(Location location, int limit, String category, String subcategory, boolean excludeEmpty)
    throws SilkHttpResponse.InvalidJSONException, ParseException, JSONException
  {
    Query query = new Query("", limit).setLocation(new com.cylevel.android.api.search.Location(location));
    if (category != null)
      query.addFilter(new Filter("category", Filter.Type.EQUAL_TO, category));
    if (subcategory != null)
      query.addFilter(new Filter("subcategory", Filter.Type.EQUAL_TO, subcategory));
    // Marks the filter on number_of_coupons_active equal to "0" with setExcludes(true). Without
    // excludeEmpty no such filter is sent.
    if (excludeEmpty)
      query.addFilter(new Filter("number_of_coupons_active", Filter.Type.EQUAL_TO, "0").setExcludes(true));

    JSONObject json = getClient().post(getUrl("/service/locations/search"), query.getEntity()).getContentJSON();
    checkStatus(json);

    return new Result(json, "locations")
    {
      public List<BusinessLocation> process(JSONArray list) throws ParseException, JSONException
      {
        return BusinessLocation.parseMany(list, true);
      }
    };
  }

  public BusinessLocation getLocationDetails(long locationId) throws SilkHttpResponse.InvalidJSONException, ParseException, JSONException, LoggedOffException
  {
    JSONObject json = getClient().get(getUrl("/service/locations/details/" + locationId)).getContentJSON();
    checkStatus(json);

    return new BusinessLocation(json.getJSONObject("location"), true);
  }

  /**
   * Same as getLocationDetails but reads from the details_flash path.
   */
  public BusinessLocation getLocationDetailsFlash(long locationId) throws SilkHttpResponse.InvalidJSONException, ParseException, JSONException, LoggedOffException
  {
    JSONObject json = getClient().get(getUrl("/service/locations/details_flash/" + locationId)).getContentJSON();
    checkStatus(json);

    return new BusinessLocation(json.getJSONObject("location"), true);
  }

  public List getRedeemedCoupons() throws SilkHttpResponse.InvalidJSONException, ParseException, JSONException {
    JSONObject json = getClient().get(getUrl("/service/coupons/list_redeemed_by_time")).getContentJSON();
    checkStatus(json);

    // Here the reply's coupons field is an object, not an array, so it goes through
    // parseManyByTime.
    return Coupon.parseManyByTime(json.getJSONObject("coupons"));
  }

  public UserStats getUserStats() throws SilkHttpResponse.InvalidJSONException, JSONException {
    JSONObject json = getClient().get(getUrl("/service/user/stats")).getContentJSON();
    checkStatus(json);

    return new UserStats(json);
  }

  /**
   * Email and password sign-in. The email goes in "id", and the password object is stored as
   * auth_params, which lets getAuthToken renew the token later without asking again. token_email
   * is not written here, so it keeps whatever value it had.
   */
  public void login(String email, String password) throws SilkHttpResponse.InvalidJSONException, JSONException {
    JSONObject data = new JSONObject();
    data.put("id", email);
    data.put("provider", PROVIDER_COUPCASH);

    JSONObject params = new JSONObject();
    params.put("password", password);
    data.put("params", params);

    JSONObject json = getClient().post(getHostAuth() + "/service/auth_tokens", new SilkHttpBody(data)).getContentJSON();
    checkAuthLoginStatus(json);
    setUserId(json.getLong("user_id"), PROVIDER_COUPCASH, params);

    JSONObject authentication = json.getJSONObject("authentication");
    setTokenExpiration(authentication.getString("expires"));
    setToken(authentication.getString("token"), null, null);
  }

  public void recreateUser() throws SilkHttpResponse.InvalidJSONException, JSONException {
    SharedPreferences prefs = getPrefs();

    // Re-runs the sign-up with the stored email, provider and params. A missing auth_params makes
    // new JSONObject(null) fail before any request. For Google or Facebook, a fresh expires
    // replaces the stored one.
    createUser(prefs.getString("token_email", null), prefs.getInt("provider_id", -1), new JSONObject(prefs.getString("auth_params", null)));
  }

  public void redeemCoupons(Long[] couponIds, com.cylevel.android.api.data.Location location)
    throws SilkHttpResponse.InvalidJSONException, JSONException
  {
    JSONObject params = new JSONObject();
    JSONArray ids = new JSONArray();
    for (Long id : couponIds) {
      ids.put(id);
    }

    params.put("couponIds", ids);

    // This check runs after the id array is built but before any request, so a null location sends
    // nothing.
    if (location == null)
      throw new IllegalArgumentException("Redemption location cannot be null.");
    params.put("location", location.getId());

    JSONObject json = getClient().post(getUrl("/service/coupons/redeem"), new SilkHttpBody(params)).getContentJSON();
    checkStatus(json);
  }

  public void removeCoupon(long couponId) throws SilkHttpResponse.InvalidJSONException {
    JSONObject json = getClient().get(getUrl("/service/coupons/remove/" + couponId)).getContentJSON();
    checkStatus(json);
  }

  public void removeFavoriteBusiness(long businessId) throws SilkHttpResponse.InvalidJSONException {
    JSONObject json = getClient().get(getUrl("/service/businesses/remove_favorite/" + businessId)).getContentJSON();
    checkStatus(json);
  }

  public void resetPassword(String email) throws SilkHttpResponse.InvalidJSONException, JSONException {
    JSONObject data = new JSONObject();
    data.put("email", email);
    // Uses the plain host: no user query string and no switch to https from getHostAuth.
    JSONObject json = getClient().post(getHost() + "/service/user/reset_password", new SilkHttpBody(data)).getContentJSON();
    checkStatus(json);
  }

  /**
   * Same endpoint and parsing as getLocationBusinesses, but with a query built by the caller.
   */
  public Result search(Query query) throws SilkHttpResponse.InvalidJSONException, ParseException, JSONException {
    JSONObject json = getClient().post(getUrl("/service/locations/search"), query.getEntity()).getContentJSON();
    checkStatus(json);

    return new Result(json, "locations") {
      public List<BusinessLocation> process(JSONArray list) throws ParseException, JSONException {
        return BusinessLocation.parseMany(list, true);
      }
    };
  }

  public void updateComment(long locationId, String comment) throws SilkHttpResponse.InvalidJSONException, JSONException {
    JSONObject data = new JSONObject();
    data.put("location_id", locationId);
    data.put("comment", comment);
    JSONObject json = getClient().post(getUrl("/service/locations/comment/update"), new SilkHttpBody(data)).getContentJSON();
    checkStatus(json);
  }

  public void updateGcmId(String registrationId) throws SilkHttpResponse.InvalidJSONException, JSONException {
    JSONObject data = new JSONObject();
    // Identifies the user by the stored token_email, which createUser sets and login does not.
    data.put("email", getTokenEmail());
    data.put("device_key", registrationId);
    data.put("device_type", 1);
    JSONObject json = getClient().post(getUrl("/service/user/register_push"), new SilkHttpBody(data)).getContentJSON();
    checkStatus(json);
  }
}
