// Stand-in for Yandex Metrica's internal database holder over a Ki, which the served versions lack:
// the database stays open for the next caller, so taking it back (null too) does nothing.
package com.yandex.metrica.impl.ob;

import android.database.sqlite.SQLiteDatabase;

public class Zi implements Wi {
    private final Ki source;

    public Zi(Ki source) {
        this.source = source;
    }

    @Override
    public SQLiteDatabase a() {
        return source.a();
    }

    @Override
    public void a(SQLiteDatabase database) {
    }
}
