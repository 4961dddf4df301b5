package com.yandex.metrica.impl.ob;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class ll implements Ni {
    private final Wi f;
    private final String c;
    private final Map<String, Object> a;
    private final Map<String, Object> b;
    private final a_2 d;
    private volatile boolean e;

    private class a_2 extends Ky {
        public a_2(String name) {
            super(name);
        }

        @Override
        public void run() {
            synchronized (ll.this.a) {
                ll.this.b();
                ll.this.e = true;
                ll.this.a.notifyAll();
            }
            while (isRunning()) {
                Map<String, Object> write;
                synchronized (this) {
                    if (ll.this.b.size() == 0) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    write = new HashMap<>(ll.this.b);
                    ll.this.b.clear();
                }
                if (write.size() > 0) {
                    ll.this.a(write);
                    write.clear();
                }
            }
        }
    }

    public ll(Ki dbSourceAdapter, String tableName) {
        this(tableName, new Zi(dbSourceAdapter));
    }

    @Override
    public void commit() {
        synchronized (this.d) {
            this.d.notifyAll();
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = b(key);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        return defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        Object value = b(key);
        if (value instanceof Integer) {
            return ((Integer) value).intValue();
        }
        return defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        Object value = b(key);
        if (value instanceof Long) {
            return ((Long) value).longValue();
        }
        return defaultValue;
    }

    @Override
    public String getString(String key, String defaultValue) {
        Object value = b(key);
        if (value instanceof String) {
            return (String) value;
        }
        return defaultValue;
    }

    @Override
    public Ni remove(String key) {
        synchronized (this.a) {
            c();
            this.a.remove(key);
        }
        synchronized (this.d) {
            // this instance marks a pending deletion
            this.b.put(key, this);
            this.d.notifyAll();
        }
        return this;
    }

    protected ll(String tableName, Wi dbHelper) {
        this.a = new HashMap<>();
        this.b = new HashMap<>();
        this.f = dbHelper;
        this.c = tableName;
        this.d = new a_2(String.format(Locale.US, "YMM-DW-%s", new Object[]{Integer.valueOf(Ly.b())}));
        this.d.start();
    }

    private void b() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.f.a();
            if (db != null) {
                cursor = db.query(a(), new String[]{"key", "value", "type"}, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    Object value;
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String obj = cursor.getString(cursor.getColumnIndex("value"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    if (!TextUtils.isEmpty(key)) {
                        if (type == 1) {
                            if ("true".equals(obj)) {
                                value = Boolean.TRUE;
                            } else if ("false".equals(obj)) {
                                value = Boolean.FALSE;
                            } else {
                                value = null;
                            }
                        } else if (type == 2) {
                            value = Ux.b(obj);
                        } else if (type == 3) {
                            value = Ux.c(obj);
                        } else if (type == 4) {
                            value = obj;
                        } else if (type == 5) {
                            value = Ux.a(obj);
                        } else {
                            value = null;
                        }
                        if (value != null) {
                            this.a.put(key, value);
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        sd.a(cursor);
        this.f.a(db);
    }

    private void c() {
        if (!this.e) {
            try {
                this.a.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    String a() {
        return this.c;
    }

    private void a(Map<String, Object> values) {
        ContentValues[] arrayOfValues = new ContentValues[values.size()];
        int i = 0;
        for (Map.Entry<String, Object> m : values.entrySet()) {
            ContentValues value = new ContentValues();
            String key = m.getKey();
            Object values2 = m.getValue();
            value.put("key", key);
            if (values2 == this) {
                value.putNull("value");
            } else if (values2 instanceof String) {
                value.put("value", (String) values2);
                value.put("type", Integer.valueOf(4));
            } else if (values2 instanceof Long) {
                value.put("value", (Long) values2);
                value.put("type", Integer.valueOf(3));
            } else if (values2 instanceof Integer) {
                value.put("value", (Integer) values2);
                value.put("type", Integer.valueOf(2));
            } else if (values2 instanceof Boolean) {
                value.put("value", String.valueOf(((Boolean) values2).booleanValue()));
                value.put("type", Integer.valueOf(1));
            } else if (values2 instanceof Float) {
                value.put("value", (Float) values2);
                value.put("type", Integer.valueOf(5));
            }
            arrayOfValues[i] = value;
            i++;
        }
        a(arrayOfValues);
    }

    private Object b(String key) {
        synchronized (this.a) {
            c();
            return this.a.get(key);
        }
    }

    private void a(ContentValues[] values) {
        if (values != null) {
            SQLiteDatabase database = null;
            try {
                database = this.f.a();
                if (database != null) {
                    database.beginTransaction();
                    for (ContentValues values2 : values) {
                        if (values2.getAsString("value") == null) {
                            String asString = values2.getAsString("key");
                            database.delete(a(), "key = ?", new String[]{asString});
                        } else {
                            database.insertWithOnConflict(a(), null, values2, 5);
                        }
                    }
                    database.setTransactionSuccessful();
                }
            } catch (Throwable th) {
            }
            sd.b(database);
            this.f.a(database);
        }
    }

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

    @Override
    public boolean a(String key) {
        boolean containsKey;
        synchronized (this.a) {
            c();
            containsKey = this.a.containsKey(key);
        }
        return containsKey;
    }

    void a(String key, Object value) {
        synchronized (this.a) {
            c();
            this.a.put(key, value);
        }
        synchronized (this.d) {
            this.b.put(key, value);
            this.d.notifyAll();
        }
    }
}
