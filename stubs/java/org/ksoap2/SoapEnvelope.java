// Stands in for ksoap2-android's SoapEnvelope (not on Maven Central): an envelope that writes its request
// and reads the answer of a SOAP call.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public abstract byte[] write();

    public abstract void read(InputStream in) throws IOException;
}
