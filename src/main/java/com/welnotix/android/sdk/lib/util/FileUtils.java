package com.welnotix.android.sdk.lib.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File and directory helpers. Methods answering with a boolean report success and never throw.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isFileExist(String path) {
        return fileExists(path);
    }

    public static long getFileSize(String path) {
        return path != null ? new File(path).length() : 0;
    }

    /**
     * The name after the last '/' (the whole text when there is none). Null gives "".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The last segment of a URL's path, without query.
     */
    public static String getFileNameFromUrl(String url) {
        return UrlUtils.getFileName(url);
    }

    /**
     * The extension of the file name, without the dot; "" when there is none.
     */
    public static String getExtension(String path) {
        String name = UrlUtils.getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * The directory at path, created when missing; null if it can't be had.
     */
    public static File getDirectory(String path) {
        if (path == null) {
            return null;
        }
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.isDirectory() ? dir : null;
    }

    public static File createDirectory(String path) {
        return getDirectory(path);
    }

    /**
     * Makes sure the parent directory of path exists and no file is at path yet.
     */
    public static boolean prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return !file.exists() || file.delete();
    }

    /**
     * Creates an empty file (and its directories) if none is there.
     */
    public static boolean createFile(String path) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Deletes the directory with all it holds.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * Renames from to to, replacing a file already at to.
     */
    public static boolean rename(String from, String to) {
        if (from == null || to == null) {
            return false;
        }
        File source = new File(from);
        File target = new File(to);
        if (!source.exists()) {
            return false;
        }
        if (target.exists()) {
            target.delete();
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (source.renameTo(target)) {
            return true;
        }
        // Across file systems a rename fails; copy and delete instead.
        return copyFile(to, from) && source.delete();
    }

    public static boolean renameFile(String from, String to) {
        return rename(from, to);
    }

    public static boolean moveFile(String from, String to) {
        return rename(from, to);
    }

    /**
     * Copies source to dest (the destination comes first), replacing dest.
     */
    public static boolean copyFile(String dest, String source) {
        InputStream in = null;
        try {
            in = new FileInputStream(source);
            return saveStream(in, dest);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes the stream to path, replacing what is there. The stream is read to its end but not
     * closed.
     */
    public static boolean saveStream(InputStream in, String path) {
        if (in == null || path == null) {
            return false;
        }
        prepareFile(path);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean saveToFile(InputStream in, String path) {
        return saveStream(in, path);
    }

    public static boolean setLastModified(String path, long time) {
        return path != null && new File(path).setLastModified(time);
    }

    /**
     * Deletes the oldest files of the directory until what is left takes at most maxSize bytes.
     */
    public static void trimDirectory(File dir, long maxSize) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= maxSize) {
                break;
            }
            long length = file.length();
            if (file.isFile() && file.delete()) {
                total -= length;
            }
        }
    }

    /**
     * MD5 (32 lower-case hex digits) of the file at path, or of the text itself when no file is
     * there.
     */
    public static String getMd5(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return SecurityUtils.MD5.encrypt(path);
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return SecurityUtils.toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The file path behind a content or file URI; null when it has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
