// Stand-in for Yandex Metrica's internal database holder, which the served versions lack:
// hands out the database and takes it back.
package com.yandex.metrica.impl.ob;

import android.database.sqlite.SQLiteDatabase;

public interface Wi {
    SQLiteDatabase a();

    void a(SQLiteDatabase database);
}
