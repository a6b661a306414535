/* Stand-in for the Facebook SDK's access token: the signed-in user's id and name. */
package com.facebook;

public final class AccessToken {
    final String userId;
    final String name;

    AccessToken(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }
}
