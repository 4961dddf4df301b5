// Stand-in for Yandex Metrica's internal database source, which the served versions lack:
// the writable database of an SQLiteOpenHelper, or null when it can't be opened.
package com.yandex.metrica.impl.ob;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Ki {
    private final SQLiteOpenHelper helper;

    public Ki(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public SQLiteDatabase a() {
        try {
            return helper.getWritableDatabase();
        } catch (Throwable e) {
            return null;
        }
    }
}
