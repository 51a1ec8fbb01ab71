package com.welnotix.android.sdk.core.cache;

import com.welnotix.android.sdk.lib.util.SecurityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Objects kept by key in memory and, when Serializable, in one file per key in a directory, each
 * with an optional expiry time. An expired entry reads as absent and is removed.
 */
public final class ObjectCache {

    private static final String FILE_PREFIX = "oc_";

    private static final class Entry implements Serializable {
        private static final long serialVersionUID = 1L;
        final Object value;
        /** Absolute time in milliseconds; Long.MAX_VALUE never expires. */
        final long expiresAt;

        Entry(Object value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }

        boolean isExpired() {
            return System.currentTimeMillis() > expiresAt;
        }
    }

    private final File directory;

    private final Map<String, Entry> memory = new HashMap<String, Entry>();

    private ObjectCache(File directory) {
        this.directory = directory;
    }

    /**
     * A cache on the directory (created when missing).
     */
    public static ObjectCache open(String directoryPath) {
        File dir = new File(directoryPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ObjectCache(dir);
    }

    private File fileOf(String key) {
        return new File(directory, FILE_PREFIX + SecurityUtils.MD5.encrypt(key));
    }

    /**
     * Keeps the object without expiry.
     */
    public synchronized void put(String key, Object value) {
        store(key, new Entry(value, Long.MAX_VALUE));
    }

    /**
     * Keeps the object for expiryMillis from now.
     */
    public synchronized void put(String key, Object value, long expiryMillis) {
        long now = System.currentTimeMillis();
        long expiresAt = expiryMillis > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + expiryMillis;
        store(key, new Entry(value, expiresAt));
    }

    private void store(String key, Entry entry) {
        memory.put(key, entry);
        File file = fileOf(key);
        if (entry.value == null || !(entry.value instanceof Serializable)) {
            file.delete();
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(entry);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private Entry load(String key) {
        Entry entry = memory.get(key);
        if (entry == null) {
            File file = fileOf(key);
            if (file.isFile()) {
                ObjectInputStream in = null;
                FileInputStream fileIn = null;
                try {
                    fileIn = new FileInputStream(file);
                    in = new ObjectInputStream(fileIn);
                    entry = (Entry) in.readObject();
                    memory.put(key, entry);
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    } else if (fileIn != null) {
                        try {
                            fileIn.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        if (entry != null && entry.isExpired()) {
            remove(key);
            return null;
        }
        return entry;
    }

    /**
     * The object kept under key, or defaultValue when there is none or it expired.
     */
    public synchronized Object get(String key, Object defaultValue) {
        Entry entry = load(key);
        return entry != null && entry.value != null ? entry.value : defaultValue;
    }

    public synchronized boolean contains(String key) {
        Entry entry = load(key);
        return entry != null && entry.value != null;
    }

    /**
     * When the entry expires (milliseconds since 1970), Long.MAX_VALUE for never, 0 when absent.
     */
    public synchronized long getExpiry(String key) {
        Entry entry = load(key);
        return entry != null ? entry.expiresAt : 0;
    }

    public synchronized void remove(String key) {
        memory.remove(key);
        fileOf(key).delete();
    }

    /**
     * Forgets every entry, in memory and on disk.
     */
    public synchronized void clear() {
        memory.clear();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(FILE_PREFIX)) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Drops the in-memory copies; entries on disk are read again when asked for.
     */
    public synchronized void clearMemory() {
        memory.clear();
    }

    public synchronized void release() {
        memory.clear();
    }
}
