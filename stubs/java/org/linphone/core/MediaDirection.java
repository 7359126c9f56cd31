// Stands in for liblinphone's MediaDirection (new Java API).
package org.linphone.core;

public enum MediaDirection { Invalid, SendOnly, RecvOnly, SendRecv }
