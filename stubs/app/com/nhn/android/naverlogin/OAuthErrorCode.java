/* Stand-in for the Naver Login SDK's error code of the last login (OAuthLogin.getLastErrorCode). */
package com.nhn.android.naverlogin;

public enum OAuthErrorCode {
    NONE(""),
    USER_CANCEL("user_cancel");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
