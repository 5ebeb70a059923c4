/*
 * Serves the coupon service's answers from a JSON catalogue, read once at construction, plus user
 * state held only in memory. Accounts, wallets, favourites, redemptions and comments made while
 * running are lost when the process ends. Catalogue dates are offsets in days from the moment the
 * store was built, so coupon windows and comment ages move with every start. Sign-in hands the
 * client a random token and keeps only its MD5 hex, with an expiry fourteen days on. authenticate
 * later accepts a request whose hash parameter equals that stored digest. No method here locks on
 * its own, so BackendServer's synchronized handler is what keeps calls one at a time.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * State and catalogue of the replacement backend (see BackendServer). The catalogue is read from a
 * JSON file; users, tokens, wallets, favourites, redemptions and comments live in memory. Each
 * endpoint method answers the JSON object the app's client parses.
 */
final class Store {
    static final int PAGE_SIZE = 5;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long EXPIRING_WINDOW = 7 * DAY;
    private static final long TOKEN_LIFE = 14 * DAY;
    private static final int LATEST_COMMENTS = 10;

    static final class User {
        final long id;
        String email;
        String passwordHash;
        final JSONObject profile = new JSONObject();
        final Map<Integer, String> puids = new HashMap<>();
        final Map<String, Long> tokens = new HashMap<>();
        final Set<String> pushKeys = new LinkedHashSet<>();
        final Set<Long> wallet = new LinkedHashSet<>();
        final Set<Long> favorites = new LinkedHashSet<>();
        /** Coupon id, location id, time. */
        final List<long[]> redemptions = new ArrayList<>();

        User(long id, String email) {
            this.id = id;
            this.email = email;
        }
    }

    private static final class Comment {
        final long userId;
        String text;
        final long created;
        long edited;

        Comment(long userId, String text, long created) {
            this.userId = userId;
            this.text = text;
            this.created = created;
            this.edited = created;
        }
    }

    private final long mStart = System.currentTimeMillis();
    private final SecureRandom mRandom = new SecureRandom();
    private final JSONArray mCategories;
    private final JSONObject mDocuments;
    private final Map<Long, JSONObject> mBusinesses = new LinkedHashMap<>();
    private final Map<Long, JSONObject> mLocations = new LinkedHashMap<>();
    private final Map<Long, JSONObject> mCoupons = new LinkedHashMap<>();
    private final Map<String, Integer> mImages = new HashMap<>();
    private final Map<Long, User> mUsers = new LinkedHashMap<>();
    /** Location id to the comments on it by user id. */
    private final Map<Long, Map<Long, Comment>> mComments = new HashMap<>();
    private long mNextUserId = 1;

    Store(Path catalogue) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8));
        mCategories = data.getJSONArray("categories");
        mDocuments = data.getJSONObject("documents");
        JSONArray businesses = data.getJSONArray("businesses");
        for (int i = 0; i < businesses.length(); i++) {
            JSONObject b = businesses.getJSONObject(i);
            long id = b.getLong("id");
            int colour = Integer.parseInt(b.getString("color").substring(1), 16);
            mBusinesses.put(id, b);
            mImages.put(b.getString("image_url"), colour);
            JSONArray locations = b.getJSONArray("locations");
            for (int j = 0; j < locations.length(); j++) {
                JSONObject l = locations.getJSONObject(j).put("business_id", id);
                mLocations.put(l.getLong("id"), l);
            }
            JSONArray coupons = b.getJSONArray("coupons");
            for (int j = 0; j < coupons.length(); j++) {
                JSONObject c = coupons.getJSONObject(j).put("business_id", id);
                mCoupons.put(c.getLong("id"), c);
                String c2 = c.optString("color");
                mImages.put(c.getString("media_url"), c2.isEmpty() ? colour : Integer.parseInt(c2.substring(1), 16));
            }
        }
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            User user = new User(u.getLong("id"), u.getString("email"));
            user.passwordHash = sha256(u.getString("password"));
            user.profile.put("first_name", u.getString("first_name")).put("last_name", u.getString("last_name"));
            mUsers.put(user.id, user);
            mNextUserId = Math.max(mNextUserId, user.id + 1);
        }
        JSONArray comments = data.getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            long time = mStart - (long) (c.getDouble("age") * DAY);
            commentsOn(c.getLong("location_id")).put(c.getLong("user_id"), new Comment(c.getLong("user_id"), c.getString("comment"), time));
        }
    }

    // ---- accounts ----

    JSONObject createUser(JSONObject body) throws JSONException {
        String email = body.optString("email").trim();
        int provider = body.optInt("provider");
        JSONObject params = body.optJSONObject("params") != null ? body.getJSONObject("params") : new JSONObject();
        JSONObject errors = new JSONObject();
        if (provider == 3) {
            if (email.isEmpty()) addError(errors, "email", "can't be blank");
            else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) addError(errors, "email", "is invalid");
            else if (userByEmail(email) != null) addError(errors, "email", "has already been taken");
            if (params.optString("password").trim().length() < 6) addError(errors, "password", "is too short (minimum is 6 characters)");
            if (params.optString("first_name").trim().isEmpty()) addError(errors, "first_name", "can't be blank");
            if (params.optString("last_name").trim().isEmpty()) addError(errors, "last_name", "can't be blank");
            if (errors.length() > 0) return status(6).put("errors", errors);
            User user = newUser(email);
            user.passwordHash = sha256(params.getString("password"));
            for (String key : new String[] {"first_name", "last_name", "gender", "birth_day", "zip_code"}) {
                if (params.has(key)) user.profile.put(key, params.get(key));
            }
            return signedIn(user);
        }
        if (provider != 1 && provider != 2) return status(4, "Unknown provider " + provider + ".");
        String puid = params.optString("puid");
        if (puid.isEmpty()) addError(errors, "puid", "can't be blank");
        if (params.optString("key").isEmpty()) addError(errors, "key", "can't be blank");
        if (errors.length() > 0) return status(6).put("errors", errors);
        // Google and Facebook sign-in is create-or-login: the same account id gets a new token.
        User user = null;
        for (User u : mUsers.values()) {
            if (puid.equals(u.puids.get(provider))) user = u;
        }
        if (user == null && !email.isEmpty()) user = userByEmail(email);
        if (user == null) user = newUser(email.isEmpty() ? null : email);
        user.puids.put(provider, puid);
        return signedIn(user);
    }

    JSONObject authTokens(JSONObject body) throws JSONException {
        Object id = body.opt("id");
        User user = id instanceof Number ? mUsers.get(((Number) id).longValue()) : userByEmail(String.valueOf(id));
        int provider = body.optInt("provider");
        JSONObject params = body.optJSONObject("params") != null ? body.getJSONObject("params") : new JSONObject();
        boolean valid;
        if (user == null) valid = false;
        else if (provider == 3) valid = user.passwordHash != null && user.passwordHash.equals(sha256(params.optString("password")));
        else valid = !params.optString("puid").isEmpty() && params.optString("puid").equals(user.puids.get(provider));
        return valid ? signedIn(user) : status(5);
    }

    JSONObject resetPassword(JSONObject body) throws JSONException {
        User user = userByEmail(body.optString("email").trim());
        if (user == null || user.passwordHash == null) return status(5).put("errors", error("email", "was not found"));
        return ok();
    }

    /** The user whose token hashes to hash, or null when the token is unknown or has expired. */
    User authenticate(String userId, String hash) {
        User user;
        try {
            user = userId == null ? null : mUsers.get(Long.parseLong(userId));
        } catch (NumberFormatException e) {
            return null;
        }
        Long expires = user == null || hash == null ? null : user.tokens.get(hash);
        return expires != null && expires > System.currentTimeMillis() ? user : null;
    }

    JSONObject registerPush(User user, JSONObject body) throws JSONException {
        String key = body.optString("device_key");
        if (key.isEmpty()) return status(6).put("errors", error("device_key", "can't be blank"));
        user.pushKeys.add(key);
        return ok();
    }

    JSONObject stats(User user) throws JSONException {
        double redeemed = 0, basket = 0;
        for (long[] r : user.redemptions) redeemed += mCoupons.get(r[0]).getDouble("value");
        for (long id : user.wallet) {
            if (isActive(mCoupons.get(id))) basket += mCoupons.get(id).getDouble("value");
        }
        return ok().put("totalCoupCash", cents(redeemed + basket)).put("totalRedeemed", cents(redeemed))
                .put("amountInBasket", cents(basket));
    }

    // ---- coupons ----

    JSONObject categories() throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < mCategories.length(); i++) {
            JSONObject c = mCategories.getJSONObject(i);
            JSONArray subs = new JSONArray();
            JSONArray names = c.getJSONArray("subcategories");
            for (int j = 0; j < names.length(); j++) {
                subs.put(category(names.getString(j), j + 1, "subcategory").put("subcategories", new JSONArray()));
            }
            out.put(category(c.getString("name"), i + 1, "category").put("subcategories", subs));
        }
        return ok().put("categories", out);
    }

    JSONObject coupon(long id) throws JSONException {
        JSONObject c = mCoupons.get(id);
        return c == null ? status(5) : ok().put("coupon", couponJson(c));
    }

    JSONObject wallet(User user) throws JSONException {
        JSONArray out = new JSONArray();
        for (long id : user.wallet) {
            if (isActive(mCoupons.get(id))) out.put(couponJson(mCoupons.get(id)));
        }
        return ok().put("coupons", out);
    }

    JSONObject addCoupon(User user, long id) throws JSONException {
        JSONObject c = mCoupons.get(id);
        if (c == null) return status(5);
        String refusal = refusal(user, c);
        if (refusal != null) return status(6, refusal);
        user.wallet.add(id);
        return ok();
    }

    JSONObject removeCoupon(User user, long id) throws JSONException {
        user.wallet.remove(id);
        return ok();
    }

    JSONObject redeem(User user, JSONObject body) throws JSONException {
        JSONArray ids = body.optJSONArray("couponIds");
        if (ids == null || ids.length() == 0) return status(4, "No coupon to redeem.");
        if (!body.has("location")) return status(4, "A redemption location is required.");
        long location = body.getLong("location");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject c = mCoupons.get(ids.getLong(i));
            if (c == null) return status(5, "Coupon " + ids.getLong(i) + " was not found.");
            String refusal = refusal(user, c);
            if (refusal != null) return status(6, refusal);
            JSONArray valid = c.optJSONArray("locations");
            if (valid != null && !contains(valid, location)) return status(6, "This coupon is not valid at this location.");
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < ids.length(); i++) {
            user.redemptions.add(new long[] {ids.getLong(i), location, now});
            user.wallet.remove(ids.getLong(i));
        }
        return ok();
    }

    JSONObject redeemed(User user) throws JSONException {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Map<String, JSONArray> days = new TreeMap<>(Comparator.reverseOrder());
        for (long[] r : user.redemptions) {
            days.computeIfAbsent(day.format(new Date(r[2])), k -> new JSONArray()).put(couponJson(mCoupons.get(r[0])));
        }
        JSONObject coupons = new JSONObject();
        for (Map.Entry<String, JSONArray> e : days.entrySet()) coupons.put(e.getKey(), e.getValue());
        return ok().put("coupons", coupons);
    }

    // ---- businesses ----

    JSONObject featured(JSONObject body) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : mBusinesses.values()) {
            boolean active = false;
            for (JSONObject c : mCoupons.values()) active |= c.getLong("business_id") == b.getLong("id") && isActive(c);
            if (b.optBoolean("featured") && active) out.add(businessJson(b));
        }
        sortByDistance(out, body.optJSONObject("location"));
        return ok().put("businesses", new JSONArray(out));
    }

    JSONObject favorites(User user, JSONObject body) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (long id : user.favorites) {
            JSONObject b = businessJson(mBusinesses.get(id));
            if (matches(b, body.optJSONArray("scope"))) out.add(b);
        }
        sortByDistance(out, body.optJSONObject("location"));
        return ok().put("businesses", new JSONArray(out));
    }

    JSONObject addFavorite(User user, long id) throws JSONException {
        if (!mBusinesses.containsKey(id)) return status(5);
        return user.favorites.add(id) ? ok() : status(1);
    }

    JSONObject removeFavorite(User user, long id) throws JSONException {
        user.favorites.remove(id);
        return ok();
    }

    // ---- locations ----

    JSONObject search(JSONObject body) throws JSONException {
        String text = body.optString("query").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : mLocations.values()) {
            List<JSONObject> active = activeAt(l, false);
            if (!text.isEmpty() && !mentions(l, active, text)) continue;
            JSONObject json = locationJson(l, active.size());
            if (matches(json, body.optJSONArray("scope"))) out.add(json);
        }
        sortByDistance(out, body.optJSONObject("location"));
        return page(out, body);
    }

    JSONObject expiring(JSONObject body) throws JSONException {
        long now = System.currentTimeMillis();
        List<JSONObject> out = new ArrayList<>();
        Map<JSONObject, Long> next = new IdentityHashMap<>();
        for (JSONObject l : mLocations.values()) {
            List<JSONObject> active = activeAt(l, false);
            long soonest = Long.MAX_VALUE;
            for (JSONObject c : active) soonest = Math.min(soonest, end(c));
            if (soonest > now + EXPIRING_WINDOW) continue;
            JSONObject json = locationJson(l, active.size()).put("expires_next_date", format(soonest));
            if (matches(json, body.optJSONArray("scope"))) {
                out.add(json);
                next.put(json, soonest);
            }
        }
        sortByDistance(out, body.optJSONObject("location"));
        out.sort(Comparator.comparingLong(next::get));
        return page(out, body);
    }

    JSONObject flash(JSONObject body) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : mLocations.values()) {
            List<JSONObject> flash = activeAt(l, true);
            if (!flash.isEmpty()) out.add(locationJson(l, flash.size()));
        }
        sortByDistance(out, body.optJSONObject("location"));
        return page(out, body);
    }

    JSONObject details(User user, long id, boolean flashOnly) throws JSONException {
        JSONObject l = mLocations.get(id);
        if (l == null) return status(5);
        List<JSONObject> active = activeAt(l, flashOnly);
        JSONArray coupons = new JSONArray();
        for (JSONObject c : active) coupons.put(couponJson(c));
        Map<Long, Comment> comments = commentsOn(id);
        List<Comment> others = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.userId != user.id) others.add(c);
        }
        others.sort(Comparator.comparingLong((Comment c) -> c.edited).reversed());
        JSONArray latest = new JSONArray();
        for (Comment c : others.subList(0, Math.min(LATEST_COMMENTS, others.size()))) latest.put(commentJson(c));
        Comment own = comments.get(user.id);
        JSONObject json = locationJson(l, active.size()).put("coupons", coupons).put("comments", new JSONObject()
                .put("user_comment", own == null ? JSONObject.NULL : commentJson(own)).put("latest_comments", latest));
        return ok().put("location", json);
    }

    JSONObject comment(User user, JSONObject body, boolean update) throws JSONException {
        long id = body.getLong("location_id");
        String text = body.optString("comment").trim();
        if (!mLocations.containsKey(id)) return status(5);
        if (text.isEmpty()) return status(6).put("errors", error("comment", "can't be blank"));
        Comment own = commentsOn(id).get(user.id);
        if (update) {
            if (own == null) return status(5, "You have not commented on this location.");
            own.text = text;
            own.edited = System.currentTimeMillis();
        } else {
            if (own != null) return status(6, "You have already commented on this location.");
            commentsOn(id).put(user.id, new Comment(user.id, text, System.currentTimeMillis()));
        }
        return ok();
    }

    JSONObject deleteComment(User user, long id) throws JSONException {
        commentsOn(id).remove(user.id);
        return ok();
    }

    // ---- other services ----

    /** Google Places autocomplete over the catalogue's cities and location addresses. */
    JSONObject autocomplete(String input) throws JSONException {
        String text = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        JSONArray predictions = new JSONArray();
        // An absent input falls into this branch and gives INVALID_REQUEST, much as the Google
        // Places service does for a missing required parameter.
        if (text.isEmpty()) return new JSONObject().put("status", "INVALID_REQUEST").put("predictions", predictions);
        Set<String> cities = new LinkedHashSet<>();
        for (JSONObject l : mLocations.values()) {
            String city = city(l);
            // Matching is a case-insensitive substring test over the catalogue's own "city, state"
            // names and location addresses, unlike the Google Places service, which predicts from
            // its own worldwide place data.
            if (city.toLowerCase(Locale.ROOT).contains(text) && cities.add(city)) {
                // Each prediction carries only description and reference, whereas the Google
                // Places service also returns place_id, terms, types and matched substrings. The
                // references here are city- and loc- strings that only placeDetails below
                // understands.
                predictions.put(new JSONObject().put("description", city).put("reference", cityReference(l)));
            }
        }
        for (JSONObject l : mLocations.values()) {
            if (address(l).toLowerCase(Locale.ROOT).contains(text)) {
                predictions.put(new JSONObject().put("description", address(l)).put("reference", "loc-" + l.getLong("id")));
            }
        }
        // No cap is put on the number of predictions, whereas the Google Places service returns at
        // most five.
        return new JSONObject().put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS").put("predictions", predictions);
    }

    /** Google Places details for a reference autocomplete gave: a city's centre or one address. */
    JSONObject placeDetails(String reference) throws JSONException {
        double lat = 0, lng = 0;
        int n = 0;
        String address = null;
        for (JSONObject l : mLocations.values()) {
            if (("loc-" + l.getLong("id")).equals(reference)) address = address(l);
            else if (cityReference(l).equals(reference)) address = city(l);
            else continue;
            // For a city reference, the point is the mean of the catalogue's locations in that
            // city, not the city's own centre as Google Places gives it. For example, two shops at
            // latitudes 40.0 and 40.2 give 40.1.
            lat += l.getDouble("lat");
            lng += l.getDouble("lng");
            n++;
        }
        // A missing reference matches nothing and lands here as NOT_FOUND, whereas the Google
        // Places service answers a request that lacks a required parameter with INVALID_REQUEST.
        if (n == 0) return new JSONObject().put("status", "NOT_FOUND");
        JSONObject geometry = new JSONObject().put("location", new JSONObject().put("lat", lat / n).put("lng", lng / n));
        // The result holds only geometry and formatted_address, without the place_id, name,
        // address components and other fields the Google Places service returns.
        return new JSONObject().put("status", "OK")
                .put("result", new JSONObject().put("geometry", geometry).put("formatted_address", address));
    }

    String document(String name) {
        return mDocuments.has(name) ? mDocuments.optString(name) : null;
    }

    /** The colour of the placeholder image at path, or null when the catalogue names no such image. */
    Integer imageColour(String path) {
        return mImages.get(path);
    }

    // ---- JSON the client parses ----

    private JSONObject couponJson(JSONObject c) throws JSONException {
        JSONObject b = mBusinesses.get(c.getLong("business_id"));
        JSONObject json = new JSONObject()
                .put("id", c.getLong("id"))
                .put("offer_code", c.getString("offer_code"))
                .put("brand", b.getString("name"))
                .put("header", c.getString("header"))
                .put("description", c.getString("description"))
                .put("status", isActive(c) ? 1 : 0)
                .put("start_date", format(start(c)))
                .put("end_date", format(end(c)))
                .put("media_url", c.getString("media_url"))
                .put("category", b.getString("category"))
                .put("subcategory", b.getString("subcategory"))
                .put("business", b.getString("name"))
                .put("business_id", b.getLong("id"))
                .put("is_mobile_business", b.optBoolean("mobile"));
        JSONArray ids = c.optJSONArray("locations");
        if (ids != null) {
            JSONArray valid = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject l = mLocations.get(ids.getLong(i));
                valid.put(new JSONObject().put("id", l.getLong("id")).put("lat", l.getDouble("lat")).put("lng", l.getDouble("lng")));
            }
            json.put("valid_locations", valid);
        }
        return json;
    }

    private JSONObject locationJson(JSONObject l, int activeCoupons) throws JSONException {
        JSONObject b = mBusinesses.get(l.getLong("business_id"));
        return new JSONObject()
                .put("id", l.getLong("id"))
                .put("business_id", b.getLong("id"))
                .put("name", l.getString("name"))
                .put("address", l.getString("address"))
                .put("city", l.getString("city"))
                .put("state", l.getString("state"))
                .put("zip_code", l.getString("zip_code"))
                .put("phone_number", l.getString("phone_number"))
                .put("category", b.getString("category"))
                .put("subcategory", b.getString("subcategory"))
                .put("business", b.getString("name"))
                .put("business_message", b.getString("message"))
                .put("business_image_url", b.getString("image_url"))
                .put("is_mobile_business", b.optBoolean("mobile"))
                .put("location", new JSONObject().put("id", l.getLong("id")).put("lat", l.getDouble("lat")).put("lng", l.getDouble("lng")))
                .put("number_of_coupons_active", activeCoupons)
                .put("hours", l.getJSONArray("hours"));
    }

    private JSONObject businessJson(JSONObject b) throws JSONException {
        JSONArray locations = new JSONArray();
        JSONArray raw = b.getJSONArray("locations");
        for (int i = 0; i < raw.length(); i++) {
            JSONObject l = raw.getJSONObject(i);
            locations.put(locationJson(l, activeAt(l, false).size()));
        }
        return new JSONObject()
                .put("id", b.getLong("id"))
                .put("name", b.getString("name"))
                .put("message", b.getString("message"))
                .put("image_url", b.getString("image_url"))
                .put("category", b.getString("category"))
                .put("subcategory", b.getString("subcategory"))
                .put("locations", locations);
    }

    private JSONObject commentJson(Comment c) throws JSONException {
        JSONObject json = new JSONObject().put("user_id", c.userId).put("comment", c.text)
                .put("created_on", format(c.created)).put("edited_on", format(c.edited));
        String name = mUsers.get(c.userId).profile.optString("first_name");
        return name.isEmpty() ? json : json.put("username", name);
    }

    /** A category entry whose count is the number of active coupons under that name. */
    private JSONObject category(String name, int order, String attribute) throws JSONException {
        int count = 0;
        for (JSONObject c : mCoupons.values()) {
            if (isActive(c) && mBusinesses.get(c.getLong("business_id")).getString(attribute).equals(name)) count++;
        }
        return new JSONObject().put("name", name).put("order", order).put("count", count);
    }

    private JSONObject page(List<JSONObject> items, JSONObject body) throws JSONException {
        int page = Math.max(1, body.optInt("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) list.put(items.get(i));
        return ok().put("pages", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE).put("locations", list);
    }

    // ---- rules ----

    private long start(JSONObject c) {
        return mStart + (long) (c.optDouble("start") * DAY);
    }

    private long end(JSONObject c) {
        return mStart + (long) (c.optDouble("end") * DAY);
    }

    private boolean isActive(JSONObject c) {
        long now = System.currentTimeMillis();
        return start(c) <= now && now <= end(c);
    }

    /** Why user cannot take or redeem c now, or null when they can. */
    private String refusal(User user, JSONObject c) {
        for (long[] r : user.redemptions) {
            if (r[0] == c.optLong("id")) return "You have already redeemed this coupon.";
        }
        if (System.currentTimeMillis() < start(c)) return "This coupon is not valid yet.";
        if (System.currentTimeMillis() > end(c)) return "This coupon has expired.";
        return null;
    }

    /** The active coupons valid at location l, only the flash ones when flashOnly. */
    private List<JSONObject> activeAt(JSONObject l, boolean flashOnly) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : mCoupons.values()) {
            JSONArray valid = c.optJSONArray("locations");
            boolean here = valid == null ? c.getLong("business_id") == l.getLong("business_id") : contains(valid, l.getLong("id"));
            if (here && isActive(c) && (!flashOnly || c.optBoolean("flash"))) out.add(c);
        }
        return out;
    }

    private boolean mentions(JSONObject l, List<JSONObject> coupons, String text) throws JSONException {
        JSONObject b = mBusinesses.get(l.getLong("business_id"));
        StringBuilder all = new StringBuilder().append(b.getString("name")).append('\n').append(l.getString("name")).append('\n')
                .append(b.getString("category")).append('\n').append(b.getString("subcategory"));
        for (JSONObject c : coupons) all.append('\n').append(c.getString("header")).append('\n').append(c.getString("description"));
        return all.toString().toLowerCase(Locale.ROOT).contains(text);
    }

    /** Whether item passes every filter of scope: equal_to on the named key, negated by excludes. */
    private static boolean matches(JSONObject item, JSONArray scope) throws JSONException {
        for (int i = 0; scope != null && i < scope.length(); i++) {
            JSONObject filter = scope.getJSONObject(i);
            if (!"equal_to".equals(filter.optString("type"))) {
                throw new IllegalArgumentException("Unsupported filter type " + filter.optString("type") + ".");
            }
            boolean equal = String.valueOf(item.opt(filter.getString("attribute"))).equals(filter.optString("value"));
            if (equal == filter.optBoolean("excludes")) return false;
        }
        return true;
    }

    /** Sorts locations, or businesses by their nearest location, by distance from the sent lat/lng. */
    private static void sortByDistance(List<JSONObject> items, JSONObject from) {
        if (from == null || !from.has("lat") || !from.has("lng")) return;
        Map<JSONObject, Double> miles = new IdentityHashMap<>();
        for (JSONObject item : items) {
            JSONArray locations = item.optJSONArray("locations");
            double nearest = Double.MAX_VALUE;
            for (int i = 0; locations != null && i < locations.length(); i++) {
                nearest = Math.min(nearest, miles(from, locations.optJSONObject(i).optJSONObject("location")));
            }
            miles.put(item, locations == null ? miles(from, item.optJSONObject("location")) : nearest);
        }
        items.sort(Comparator.comparingDouble(miles::get));
    }

    private static double miles(JSONObject a, JSONObject b) {
        double lat1 = Math.toRadians(a.optDouble("lat")), lat2 = Math.toRadians(b.optDouble("lat"));
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.optDouble("lng") - a.optDouble("lng"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    // ---- helpers ----

    private User newUser(String email) {
        User user = new User(mNextUserId++, email);
        mUsers.put(user.id, user);
        return user;
    }

    private User userByEmail(String email) {
        for (User u : mUsers.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    private JSONObject signedIn(User user) throws JSONException {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        String token = hex(bytes);
        long now = System.currentTimeMillis();
        user.tokens.values().removeIf(expires -> expires <= now);
        user.tokens.put(md5(token), now + TOKEN_LIFE);
        return ok().put("user_id", user.id)
                .put("authentication", new JSONObject().put("token", token).put("expires", format(now + TOKEN_LIFE)));
    }

    private Map<Long, Comment> commentsOn(long locationId) {
        return mComments.computeIfAbsent(locationId, k -> new LinkedHashMap<>());
    }

    private static String city(JSONObject l) {
        return l.optString("city") + ", " + l.optString("state");
    }

    private static String cityReference(JSONObject l) {
        return "city-" + city(l).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    private static String address(JSONObject l) {
        return l.optString("address") + ", " + city(l) + " " + l.optString("zip_code");
    }

    private static boolean contains(JSONArray ids, long id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getLong(i) == id) return true;
        }
        return false;
    }

    /** The timestamp form ApiUtils parses: milliseconds and an RFC 822 offset, e.g. +0000. */
    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(time));
    }

    private static double cents(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    static JSONObject ok() throws JSONException {
        return status(0);
    }

    static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    static JSONObject status(int status, String message) throws JSONException {
        return status(status).put("message", message);
    }

    private static JSONObject error(String field, String message) throws JSONException {
        return addError(new JSONObject(), field, message);
    }

    private static JSONObject addError(JSONObject errors, String field, String message) throws JSONException {
        return errors.put(field, new JSONArray().put(message));
    }

    private static String md5(String text) {
        return digest("MD5", text);
    }

    private static String sha256(String text) {
        return digest("SHA-256", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }
}
