// Stands in for liblinphone's LinphoneAddress (old 3.x Java API) over the new-API stand-in Address.
package org.linphone.core;

public class LinphoneAddress {
    private final Address address;

    LinphoneAddress(Address address) {
        this.address = address;
    }

    public String getUserName() {
        return address.username;
    }
}
