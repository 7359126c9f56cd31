// Stands in for liblinphone's LinphoneProxyConfig (old 3.x Java API) over the new-API stand-in ProxyConfig.
package org.linphone.core;

public class LinphoneProxyConfig {
    private final ProxyConfig config;

    LinphoneProxyConfig(ProxyConfig config) {
        this.config = config;
    }

    public String getDomain() {
        return config.getDomain();
    }

    public LinphoneAddress getAddress() {
        return new LinphoneAddress(config.getIdentityAddress());
    }
}
