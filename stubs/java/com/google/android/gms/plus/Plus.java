// Stand-in for Google Play Services (com.google.android.gms:play-services-plus): the library is not
// served from Maven Central, so it cannot be had here. The signed-in account is the device's
// Google account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private Plus() {}
}
