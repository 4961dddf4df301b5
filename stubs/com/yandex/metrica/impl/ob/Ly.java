// Stand-in for Yandex Metrica's internal thread counter, which the served versions lack.
package com.yandex.metrica.impl.ob;

import java.util.concurrent.atomic.AtomicInteger;

public final class Ly {
    private static final AtomicInteger COUNTER = new AtomicInteger();

    public static int b() {
        return COUNTER.incrementAndGet();
    }
}
