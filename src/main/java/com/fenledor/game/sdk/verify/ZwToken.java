/*
 * Holds a sign-in result as plain fields: a success flag, the user's own id, name and token, a
 * separate sdk-prefixed id, name and token, and extension text.
 */
package com.fenledor.game.sdk.verify;

/**
 * The signed-in user as the game sees it.
 */
public class ZwToken {

    /**
     * ZwSDK.onAuthResult keeps this token as the signed-in user only when this is true, but it
     * passes the token to every listener either way.
     */
    private boolean suc;
    /**
     * A long that reads 0 until set; the sdk-prefixed ids are Strings, and nothing here ties the
     * two together.
     */
    private long userID;
    private String username;
    private String token;
    private String sdkToken;
    private String sdkUserID;
    private String sdkUsername;
    private String extension;

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public void setSdkUsername(String sdkUsername) {
        this.sdkUsername = sdkUsername;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
