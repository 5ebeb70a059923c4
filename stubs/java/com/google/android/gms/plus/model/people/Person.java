// Stand-in for Google Play Services (com.google.android.gms:play-services-plus): the library is not
// served from Maven Central, so it cannot be had here.
package com.google.android.gms.plus.model.people;

public interface Person {

    String getId();

    Name getName();

    interface Name {
        String getGivenName();
    }
}
