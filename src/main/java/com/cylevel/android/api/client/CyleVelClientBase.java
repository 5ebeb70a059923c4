/*
 * Base of the API client. It holds the HTTP client and host, keeps all session state in the
 * private "[cylevel_api]" shared preferences, and turns the server's JSON status codes into thrown
 * exceptions. Subclass requests build addresses with getUrl or getHostAuth, send through
 * getClient, then call checkStatus. The setters persist token, user and expiry data, which getUrl,
 * isAuthenticated and the expiry checks read back.
 */
package com.cylevel.android.api.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cylevel.android.api.ApiUtils;
import com.cylevel.android.silklegacy.http.SilkHttpClient;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CyleVelClientBase
{
  private final SilkHttpClient mClient;
  private final Context mContext;
  private String mHost = "http://api.example";

  CyleVelClientBase(Context ctx) {
    mContext = ctx;
    mClient = new SilkHttpClient(ctx);
  }

  /**
   * Assumes a non-empty string; an empty field name would make substring(0, 1) throw.
   */
  private String capitalizeFirstLetter(String text) {
    return text.substring(0, 1).toUpperCase() + text.substring(1);
  }

  private String getToken() {
    String token = getPrefs().getString("token", null);
    Log.v("CylevelClient", "Token: " + (token != null ? "[hidden]" : null));
    return token;
  }

  private void log(String message) {
    Log.v("CylevelClientBase", message);
  }

  /**
   * Joins server field errors into one message, walking the names from last to first. For
   * {"email": ["is taken", "is invalid"]} the result is "Email is taken, is invalid". Several
   * fields are separated by ".\n", and a field with an empty list still contributes its name.
   */
  private void processErrors(JSONObject errors) {
    String error = "";

    for (int i = errors.length() - 1; i >= 0; i--) {
      try {
        JSONArray list = errors.getJSONArray(errors.names().getString(i));
        if (!error.isEmpty()) {
          error = error + ".\n";
        }

        error = error + capitalizeFirstLetter(errors.names().getString(i)) + " ";
        String information = "";

        for (int j = 0; j < list.length(); j++) {
          if (!information.isEmpty()) {
            information = information + ", ";
          }

          information = information + list.getString(j);
        }

        if (!information.isEmpty())
          error = error + information;
      }
      catch (Exception ex) {
        // A non-array value makes getJSONArray throw, and that JSONException is rethrown as is.
        throw sneakyThrow(ex);
      }
    }

    if (!error.isEmpty())
      throw sneakyThrow(new Exception(error));
  }

  private void setProviderExpiration(String expires)
  {
    log("setProviderExpiration(" + expires + ")");
    SharedPreferences.Editor editor = getPrefs().edit();
    if ((expires == null) || (expires.length() == 0))
      editor.remove("provider_expires");
    else {
      editor.putString("provider_expires", expires);
    }
    editor.commit();
  }

  /**
   * Checked before checkStatus, so status 5 reads as invalid credentials instead of "Not found".
   */
  void checkAuthLoginStatus(JSONObject json) {
    try {
      if (json.getInt("status") == 5)
        throw new Exception("Invalid credentials");
      checkStatus(json);
    } catch (Exception ex) {
      throw sneakyThrow(ex);
    }
  }

  void checkFavoriteBusinessStatus(JSONObject json) {
    try {
      if (json.getInt("status") == 1)
        throw new Exception("This business is already favorited.");
      checkStatus(json);
    }
    catch (Exception ex) {
      throw sneakyThrow(ex);
    }
  }

  /**
   * Order matters: status 2 raises LoggedOffException before any message is read, then a "message"
   * field is checked, then "errors", then fixed texts for statuses 1 and 3 to 6. Status 0, or any
   * other code with no message or errors, returns normally. A missing status field throws
   * JSONException.
   */
  void checkStatus(JSONObject json)
  {
    try
    {
      int status = json.getInt("status");

      if (status == 2) {
        throw new LoggedOffException();
      }
      if (json.has("message")) {
        throw new Exception(json.getString("message"));
      }
      if (json.has("errors")) {
        processErrors(json.getJSONObject("errors"));
      }
      switch (status)
      {
      case 1:
        throw new Exception("Runtime error");
      case 3:
        throw new Exception("Not authorized");
      case 4:
        throw new Exception("Invalid argument format");
      case 5:
        throw new Exception("Not found");
      case 6:
        throw new Exception("Data invalid");
      }

    }
    catch (Exception ex)
    {
      throw sneakyThrow(ex);
    }
  }

  String generateExpirationDate() {
    Calendar c = Calendar.getInstance();
    c.setTime(new Date());
    // Calendar field 5 is DATE, so this is now plus 30 days; the result is formatted by ApiUtils
    // and also saved as provider_expires.
    c.add(5, 30);

    String expires = ApiUtils.getDateFormater().format(c.getTime());
    setProviderExpiration(expires);
    return expires;
  }

  SilkHttpClient getClient() {
    // Sets the header on the one shared client and returns it, so each request goes out with it.
    return mClient.addHeader("Content-Type", "text/plain; charset=utf-8");
  }

  Context getContext() {
    return mContext;
  }

  String getHost() {
    return mHost;
  }

  String getHostAuth()
  {
    // Only a host starting with the default prefix is switched to https. Any other host is used
    // unchanged.
    return mHost.startsWith("http://api.example") ? mHost.replace("http://", "https://") : mHost;
  }

  SharedPreferences getPrefs() {
    // Mode 0 is MODE_PRIVATE, and every key this class stores lives in this one file.
    return getContext().getSharedPreferences("[cylevel_api]", 0);
  }

  public int getProviderId()
  {
    return getPrefs().getInt("provider_id", -1);
  }

  public String getTokenEmail() {
    return getPrefs().getString("token_email", null);
  }

  /**
   * When a token is stored, appends user_id (or -1 if unset) and the 32-character hex MD5 of the
   * token, e.g. "/service/user/stats?user_id=42&hash=...". The token itself is never put in the
   * URL. Paths passed in must not already hold a query string.
   */
  String getUrl(String url) {
    String requestUrl = getHostAuth() + url;
    String token = getToken();

    if (token != null) {
      String tokenHash = new String(Hex.encodeHex(DigestUtils.md5(token)));
      return requestUrl + "?user_id=" + getPrefs().getLong("user_id", -1L) + "&hash=" + tokenHash;
    }
    return requestUrl;
  }

  public boolean isAuthenticated()
  {
    return getToken() != null;
  }

  public boolean isProviderExpired()
  {
    String expireDate = getPrefs().getString("provider_expires", null);

    if (expireDate != null)
    {
      Calendar now = Calendar.getInstance();
      Calendar expires = new GregorianCalendar();
      expires.setTime(ApiUtils.parseDate(expireDate));

      // Counts as expired once now reaches the stored date. With no stored date it never counts as
      // expired.
      return now.compareTo(expires) >= 0;
    }

    return false;
  }

  public boolean isTokenExpired()
  {
    String expires = getPrefs().getString("token_expires", null);

    if (expires != null)
    {
      Calendar now = Calendar.getInstance();
      Calendar expire = new GregorianCalendar();
      expire.setTime(ApiUtils.parseDate(expires));

      return now.compareTo(expire) >= 0;
    }

    return false;
  }

  public void setHost(String host)
  {
    if (!host.startsWith("http://") && !host.startsWith("https://"))
      host = "http://" + host;
    mHost = host;
  }

  public void setToken(String token, String email, String providerKey) 
  {
    log("setToken(" + (token != null ? "[hidden]" : null) + ", " + email + ", " + (providerKey != null ? "[hidden]" : null) + ")");
    SharedPreferences.Editor editor = getPrefs().edit();
    // A null or blank token signs the user out by removing token, email and provider key together.
    if ((token == null) || (token.trim().isEmpty())) {
      editor.remove("token").remove("token_email").remove("provider_key");
    } else {
      editor.putString("token", token);
      if (email != null)
        editor.putString("token_email", email);
      if (providerKey != null)
        editor.putString("provider_key", providerKey);
    }
    editor.commit();
  }

  public void setTokenEmail(String email) {
    getPrefs().edit().putString("token_email", email).commit();
  }

  void setTokenExpiration(String expires)
  {
    log("setTokenExpiration(" + expires + ")");
    SharedPreferences.Editor editor = getPrefs().edit();
    if ((expires == null) || (expires.trim().isEmpty()))
      editor.remove("token_expires");
    else {
      editor.putString("token_expires", expires);
    }
    editor.commit();
  }

  void setUserId(long userId, int providerId, JSONObject params) {
    log("setUserId(" + userId + ", " + providerId + ", [hidden])");
    SharedPreferences.Editor editor = getPrefs().edit();
    // A userId of -1 clears user id, provider and auth params together.
    if (userId == -1L) {
      editor.remove("user_id").remove("provider_id").remove("auth_params");
    }
    else {
      editor.putLong("user_id", userId).putInt("provider_id", providerId).putString("auth_params", params.toString());
    }

    editor.commit();
  }

  // Rethrows any exception unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
