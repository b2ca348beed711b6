package com.renlezo.model;

/**
 * The server's answer to a login or a registration: the token and the user it belongs to.
 */
public class TokenObject {

    private String authentication_token;
    private User user;

    public TokenObject() {
        this(null, null);
    }

    public TokenObject(String authentication_token, User user) {
        this.authentication_token = authentication_token;
        this.user = user;
    }

    public String getAuthentication_token() {
        return authentication_token;
    }

    public void setAuthentication_token(String authentication_token) {
        this.authentication_token = authentication_token;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

}
