/*
 * realm and nonce have no setters, so a new challenge needs a new instance; the other four fields
 * start null and are filled by setters.
 */
package com.drarano.dcc.master.fragment.http.data;

/**
 * The fields of one HTTP Digest login: realm and nonce from the device's challenge, fixed at
 * construction, and the username, password, cnonce and response the app fills in.
 */
public class DigestFieldAuth {
    private String realm;
    private String nonce;
    private String username;
    private String password;
    /**
     * Client-chosen nonce of Digest authentication, set by the caller and not generated here.
     */
    private String cnonce;
    /**
     * Holds the digest to send, stored as given and not computed from the other fields here.
     */
    private String response;

    /**
     * Both values are stored unchecked; null is accepted.
     */
    public DigestFieldAuth(String realm, String nonce) {
        this.realm = realm;
        this.nonce = nonce;
    }

    public String getRealm() {
        return realm;
    }

    public String getNonce() {
        return nonce;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCnonce() {
        return cnonce;
    }

    public void setCnonce(String cnonce) {
        this.cnonce = cnonce;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
