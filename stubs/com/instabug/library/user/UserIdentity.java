// Stand-in for Instabug's UserIdentity (the Instabug SDK is not served): the name the app identified its user by.
package com.instabug.library.user;

public class UserIdentity {

    // The app never identifies its user to Instabug, so there is no name.
    public static String getUserName() {
        return null;
    }
}
