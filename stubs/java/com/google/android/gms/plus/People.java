// Stand-in for Google Play Services (com.google.android.gms:play-services-plus): the library is not
// served from Maven Central, so it cannot be had here. The current person is made from the
// device's Google account: a stable id derived from the account name, and a given name taken from
// the part of the email before '@' (up to the first '.'), capitalised.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.UUID;

public class People {

    People() {}

    /** Null when the device has no Google account. */
    public Person getCurrentPerson(GoogleApiClient client) {
        String accountName = Plus.AccountApi.getAccountName(client);
        if (accountName == null) return null;
        final String id = UUID.nameUUIDFromBytes(accountName.getBytes()).toString();
        String local = accountName.split("@")[0].split("\\.")[0];
        final String givenName = Character.toUpperCase(local.charAt(0)) + local.substring(1);
        return new Person() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public Name getName() {
                return new Name() {
                    @Override
                    public String getGivenName() {
                        return givenName;
                    }
                };
            }
        };
    }
}
