// Stand-in for Yandex Metrica's internal quiet closers, which the served versions lack.
package com.yandex.metrica.impl.ob;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class sd {
    public static void a(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
    }

    public static void b(SQLiteDatabase database) {
        if (database != null && database.inTransaction()) {
            try {
                database.endTransaction();
            } catch (Throwable e) {
            }
        }
    }
}
