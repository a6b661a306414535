/* Stand-in for the Naver Login SDK's settings; the developer-version switch is only kept. */
package com.nhn.android.naverlogin;

public final class OAuthLoginDefine {
    public static boolean DEVELOPER_VERSION = false;

    private OAuthLoginDefine() {
    }
}
