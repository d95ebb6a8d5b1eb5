// Stand-in for the Facebook SDK's Profile (sign-in is a service): the signed-in user's profile, here only the current one.
package com.facebook;

public class Profile {
    private static Profile current;

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
