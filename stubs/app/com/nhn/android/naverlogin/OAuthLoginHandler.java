/* Stand-in for the Naver Login SDK's login handler: told on the main thread whether the login succeeded. */
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
