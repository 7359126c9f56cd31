// Stands in for liblinphone's ProxyConfig (new Java API): the registered account on the stand-in server.
package org.linphone.core;

public class ProxyConfig {
    private final Address identity;
    private final AuthInfo auth;

    ProxyConfig(Address identity, AuthInfo auth) {
        this.identity = identity;
        this.auth = auth;
    }

    public Address getIdentityAddress() {
        return identity;
    }

    public String getDomain() {
        return identity.domain;
    }

    public AuthInfo findAuthInfo() {
        return auth;
    }
}
