/*
 * Pairs an SDK token string with an int code for where it came from; setters can change both.
 */
package com.talvetra.gamesdk.activity;

/**
 * sdk token包装类, 包含token和token来源
 */
public class MDKToken {

    /**
     * token
     */
    private String token;

    /**
     * token来源
     */
    private int from;

    public MDKToken(String token , int from) {
        super();
        this.token = token;
        this.from = from;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {

        // The output holds the token in full, so logging this object logs the token.
        return "token = " + token + ", from = " + from;
    }


}
