// Stands in for liblinphone's org.linphone.core.tools.Log: writes to Android's log under tag "Linphone".
package org.linphone.core.tools;

public class Log {
    public static void d(Object... o) {
        print(android.util.Log.DEBUG, o);
    }

    public static void i(Object... o) {
        print(android.util.Log.INFO, o);
    }

    public static void e(Object... o) {
        print(android.util.Log.ERROR, o);
    }

    private static void print(int priority, Object[] o) {
        StringBuilder b = new StringBuilder();
        for (Object x : o) b.append(x);
        android.util.Log.println(priority, "Linphone", b.toString());
    }
}
