// Stands in for liblinphone's AuthMethod (new Java API).
package org.linphone.core;

public enum AuthMethod { HttpDigest }
