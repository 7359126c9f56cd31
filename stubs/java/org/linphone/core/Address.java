// Stands in for liblinphone's Address (new Java API): display name, user name and domain of a party.
package org.linphone.core;

import java.util.Objects;

public class Address {
    final String displayName, username, domain;

    Address(String displayName, String username, String domain) {
        this.displayName = displayName;
        this.username = username;
        this.domain = domain;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean weakEqual(Address other) {
        return other != null && Objects.equals(username, other.username) && Objects.equals(domain, other.domain);
    }
}
