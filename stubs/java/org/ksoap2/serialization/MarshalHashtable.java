// Stands in for ksoap2-android's MarshalHashtable: lets an envelope write map values as key/value items.
package org.ksoap2.serialization;

public class MarshalHashtable {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.maps = true;
    }
}
