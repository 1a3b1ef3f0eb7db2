/*
 * Gson type token describing List<String>, holding the FriendManager it was created with.
 */
package com.garvaren.lit.Utility;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListToken extends TypeToken<List<String>> {

    final FriendManager friendManager;

    StringListToken(FriendManager friendManager) {
        super();
        this.friendManager = friendManager;
    }
}
