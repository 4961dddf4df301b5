/*
 * Writes typed values through one ll over a SQLite table, then waits until they appear in the
 * table. It reads them back through a fresh ll, checking types, the removed key and defaults for
 * absent keys.
 */
package com.yandex.metrica.impl.ob

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LlTest {
    private val helper = object : SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "ll.db", null, 1) {
        // The kv table has a unique key column. At version 1, onUpgrade is never reached.
        override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE kv (key TEXT UNIQUE, value TEXT, type INTEGER)")
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /**
     * Reads every key currently in the table into a set, consuming the cursor until moveToNext
     * returns false.
     */
    private fun storedKeys() = helper.readableDatabase.rawQuery("SELECT key FROM kv", null)
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet() }

    @Test
    fun `values put by its writer thread are read back with their types by a new store`() {
        val store = ll(Ki(helper), "kv")
        store.a("name", "paper").a("count", 5L).a("level", 3).a("on", true).a("gone", "soon")
        assertTrue(store.a("gone"))
        store.remove("gone")
        assertFalse(store.a("gone"))
        store.commit()
        val written = setOf("name", "count", "level", "on")
        var polls = 0
        // The keys may appear only after commit returns, so the table is polled up to 500 times,
        // 10 ms apart (about five seconds), before asserting.
        while (storedKeys() != written && polls++ < 500) Thread.sleep(10)
        assertEquals(written, storedKeys())

        val reread = ll(Ki(helper), "kv")
        assertEquals("paper", reread.getString("name", null))
        assertEquals(5L, reread.getLong("count", 0))
        assertEquals(3, reread.getInt("level", 0))
        assertTrue(reread.getBoolean("on", false))
        assertFalse(reread.a("gone"))
        // count exists with a long value, yet the test expects getInt with default 7 to return 7,
        // so a value of another type reads as the default.
        assertEquals(7, reread.getInt("count", 7))
        assertEquals("none", reread.getString("missing", "none"))
    }
}
