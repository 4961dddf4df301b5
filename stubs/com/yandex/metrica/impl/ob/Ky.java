// Stand-in for Yandex Metrica's internal named worker thread, which the served versions lack.
package com.yandex.metrica.impl.ob;

public class Ky extends Thread {
    public Ky(String name) {
        super(name);
    }

    public boolean isRunning() {
        return !isInterrupted();
    }
}
