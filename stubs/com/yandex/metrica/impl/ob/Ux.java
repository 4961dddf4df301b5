// Stand-in for Yandex Metrica's internal number parsing, which the served versions lack:
// text to Float, Integer or Long, null when it isn't one.
package com.yandex.metrica.impl.ob;

public final class Ux {
    public static Float a(String text) {
        try {
            return Float.valueOf(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Integer b(String text) {
        try {
            return Integer.valueOf(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Long c(String text) {
        try {
            return Long.valueOf(text);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
