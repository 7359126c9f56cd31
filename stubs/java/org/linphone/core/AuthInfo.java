// Stands in for liblinphone's AuthInfo (new Java API): user name and password of the account.
package org.linphone.core;

public class AuthInfo {
    private final String username;
    private String password;

    AuthInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
