// Stand-in for simple-facebook (com.sromku.simple.fb): the library is not served from Maven
// Central, so it cannot be had here. Only the members the app uses.
package com.sromku.simple.fb;

public enum Permission {
    EMAIL,
    PUBLIC_PROFILE,
    PUBLISH_ACTION;

    public enum Type {
        READ,
        PUBLISH
    }
}
