/*
 * Keeps a key-value map that is read from a database table once and then served from memory, with
 * changes written back in the background. The constructor starts a writer thread whose first step
 * loads every stored row into cachedValues under that map's lock. Every read and write first waits
 * on that lock until loading ends. Setters and remove update the in-memory map right away and
 * queue the key in pendingWrites under the writer's monitor, where later changes to a key replace
 * earlier ones. The writer then moves the queue into one transaction of inserts and deletes.
 */
package com.yandex.metrica.impl.ob;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class ll implements Ni {
    private final Wi dbHelper;
    private final String tableName;
    /**
     * In-memory copy of the table; its monitor also signals the end of the initial load.
     */
    private final Map<String, Object> cachedValues;
    /**
     * Keys waiting to be persisted, guarded by the writer's monitor; a value equal to this
     * instance means the row is to be deleted.
     */
    private final Map<String, Object> pendingWrites;
    private final WriterThread writer;
    /**
     * Volatile so a thread checking it in waitForLoad sees the value set by the writer thread.
     */
    private volatile boolean loaded;

    private class WriterThread extends Ky {
        public WriterThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Loading while holding cachedValues blocks readers until the map is full; notifyAll
            // wakes any that already called wait in waitForLoad.
            synchronized (ll.this.cachedValues) {
                ll.this.loadValues();
                ll.this.loaded = true;
                ll.this.cachedValues.notifyAll();
            }
            while (isRunning()) {
                Map<String, Object> write;
                // This monitor is the same object that remove, commit and a(String, Object) lock
                // on, so the queue is only touched under it.
                synchronized (this) {
                    // Waits only when the queue is empty, so changes queued before the writer got
                    // here are not missed.
                    if (ll.this.pendingWrites.size() == 0) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    // Copying and clearing under the lock lets the database write run without
                    // holding it, so callers can keep queuing meanwhile.
                    write = new HashMap<>(ll.this.pendingWrites);
                    ll.this.pendingWrites.clear();
                }
                if (write.size() > 0) {
                    ll.this.writeValues(write);
                    write.clear();
                }
            }
        }
    }

    public ll(Ki dbSourceAdapter, String tableName) {
        this(tableName, new Zi(dbSourceAdapter));
    }

    /**
     * Only wakes the writer; it returns before anything is written.
     */
    @Override
    public void commit() {
        synchronized (this.writer) {
            this.writer.notifyAll();
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // A stored value of another type yields the default; for example, a key holding Integer 5
        // read with getLong returns defaultValue.
        Object value = getValue(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        Object value = getValue(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        Object value = getValue(key);
        if (value instanceof Long) {
            return (Long) value;
        }
        return defaultValue;
    }

    @Override
    public String getString(String key, String defaultValue) {
        Object value = getValue(key);
        if (value instanceof String) {
            return (String) value;
        }
        return defaultValue;
    }

    @Override
    public Ni remove(String key) {
        synchronized (this.cachedValues) {
            // Waits for the load first, so the loader cannot put the key back after it is removed
            // here.
            waitForLoad();
            this.cachedValues.remove(key);
        }
        synchronized (this.writer) {
            // this instance marks a pending deletion
            this.pendingWrites.put(key, this);
            this.writer.notifyAll();
        }
        return this;
    }

    protected ll(String tableName, Wi dbHelper) {
        this.cachedValues = new HashMap<>();
        this.pendingWrites = new HashMap<>();
        this.dbHelper = dbHelper;
        this.tableName = tableName;
        // The thread is started from the constructor, so loading begins as soon as the object
        // exists.
        this.writer = new WriterThread(String.format(Locale.US, "YMM-DW-%s", Ly.b()));
        this.writer.start();
    }

    /**
     * Errors are swallowed, leaving cachedValues with whatever rows were read before the failure;
     * the cursor and database are released either way.
     */
    private void loadValues() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.dbHelper.a();
            if (db != null) {
                cursor = db.query(a(), new String[]{"key", "value", "type"}, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    Object value;
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String storedValue = cursor.getString(cursor.getColumnIndex("value"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    // Rows with a null or empty key are skipped.
                    if (!TextUtils.isEmpty(key)) {
                        // Type codes match those written by writeValues: 1 boolean, 2 int, 3 long,
                        // 4 string, 5 float.
                        if (type == 1) {
                            // A boolean stored as anything but "true" or "false" becomes null and
                            // is not cached.
                            if ("true".equals(storedValue)) {
                                value = Boolean.TRUE;
                            } else if ("false".equals(storedValue)) {
                                value = Boolean.FALSE;
                            } else {
                                value = null;
                            }
                        } else if (type == 2) {
                            value = Ux.b(storedValue);
                        } else if (type == 3) {
                            value = Ux.c(storedValue);
                        } else if (type == 4) {
                            value = storedValue;
                        } else if (type == 5) {
                            value = Ux.a(storedValue);
                        } else {
                            value = null;
                        }
                        if (value != null) {
                            this.cachedValues.put(key, value);
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        sd.a(cursor);
        this.dbHelper.a(db);
    }

    /**
     * A single wait, called with the cachedValues lock held; the lock is released while waiting so
     * the loader can take it.
     */
    private void waitForLoad() {
        if (!this.loaded) {
            try {
                this.cachedValues.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    String a() {
        return this.tableName;
    }

    /**
     * Turns each queued entry into one row; a deletion row carries only the key and a null value,
     * with no type.
     */
    private void writeValues(Map<String, Object> values) {
        ContentValues[] rows = new ContentValues[values.size()];
        int i = 0;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            ContentValues row = new ContentValues();
            String key = entry.getKey();
            Object value = entry.getValue();
            row.put("key", key);
            // Identity comparison against the marker put by remove.
            if (value == this) {
                row.putNull("value");
            } else if (value instanceof String) {
                row.put("value", (String) value);
                row.put("type", 4);
            } else if (value instanceof Long) {
                row.put("value", (Long) value);
                row.put("type", 3);
            } else if (value instanceof Integer) {
                row.put("value", (Integer) value);
                row.put("type", 2);
            } else if (value instanceof Boolean) {
                row.put("value", String.valueOf(value));
                row.put("type", 1);
            } else if (value instanceof Float) {
                row.put("value", (Float) value);
                row.put("type", 5);
            }
            rows[i] = row;
            i++;
        }
        writeRows(rows);
    }

    private Object getValue(String key) {
        synchronized (this.cachedValues) {
            waitForLoad();
            return this.cachedValues.get(key);
        }
    }

    /**
     * All rows go into one transaction, which is committed only when setTransactionSuccessful is
     * reached; a failure part way leaves it unmarked.
     */
    private void writeRows(ContentValues[] rows) {
        if (rows != null) {
            SQLiteDatabase database = null;
            try {
                database = this.dbHelper.a();
                if (database != null) {
                    database.beginTransaction();
                    for (ContentValues row : rows) {
                        // A null value means a deletion, so a string cannot be stored as null
                        // through this path.
                        if (row.getAsString("value") == null) {
                            database.delete(a(), "key = ?", new String[]{row.getAsString("key")});
                        } else {
                            // CONFLICT_REPLACE overwrites an existing row for the same key,
                            // provided the table declares a key constraint.
                            database.insertWithOnConflict(a(), null, row, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    }
                    database.setTransactionSuccessful();
                }
            } catch (Throwable th) {
            }
            sd.b(database);
            this.dbHelper.a(database);
        }
    }

    /**
     * Each typed setter boxes the value and forwards to a(String, Object), so the stored type
     * decides which getter can read it back.
     */
    @Override
    public synchronized Ni a(String key, String value) {
        a(key, (Object) value);
        return this;
    }

    @Override
    public Ni a(String key, long value) {
        a(key, Long.valueOf(value));
        return this;
    }

    @Override
    public synchronized Ni a(String key, int value) {
        a(key, Integer.valueOf(value));
        return this;
    }

    @Override
    public Ni a(String key, boolean value) {
        a(key, Boolean.valueOf(value));
        return this;
    }

    /**
     * Reports keys present in memory, including those not yet written.
     */
    @Override
    public boolean a(String key) {
        boolean containsKey;
        synchronized (this.cachedValues) {
            waitForLoad();
            containsKey = this.cachedValues.containsKey(key);
        }
        return containsKey;
    }

    /**
     * The cache is updated before queuing, so a read right after this call sees the new value even
     * though the write happens later.
     */
    void a(String key, Object value) {
        synchronized (this.cachedValues) {
            waitForLoad();
            this.cachedValues.put(key, value);
        }
        synchronized (this.writer) {
            this.pendingWrites.put(key, value);
            this.writer.notifyAll();
        }
    }
}
