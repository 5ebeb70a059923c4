// Stand-in for simple-facebook (com.sromku.simple.fb): the library is not served from Maven
// Central, so it cannot be had here. The profile is the local one SimpleFacebook makes at login.
package com.sromku.simple.fb.entities;

public class Profile {

    private final String mId;
    private final String mEmail;
    private final String mFirstName;

    public Profile(String id, String email, String firstName) {
        mId = id;
        mEmail = email;
        mFirstName = firstName;
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    /** The stand-in profile always has every field, so the requested properties are not kept. */
    public static class Properties {

        private Properties() {}

        public static class Builder {

            public Builder add(String property) {
                return this;
            }

            public Properties build() {
                return new Properties();
            }
        }
    }
}
