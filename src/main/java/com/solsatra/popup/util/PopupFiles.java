package com.solsatra.popup.util;

import com.solsatra.android.wrapper.ActivityProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Files of the popups under the app's files directory. getRootPath() ends with '/', and
 * buildPath(dir, name) gives "dir/name/", so the two concatenate. exists, delete and copy take a
 * full path; readString, writeBytes, writeString and unzip take a directory relative to the root.
 */
public final class PopupFiles {

    // Short key of a popup name, compared before the name itself.
    public static String getKey(String name) {
        return Integer.toHexString(name.hashCode());
    }

    public static String getRootPath() {
        return ActivityProvider.getContext().getFilesDir().getPath() + "/";
    }

    public static String buildPath(String dir, String name) {
        return dir + "/" + name + "/";
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    // Deletes a file, or a directory with everything in it.
    public static void delete(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                deleteFile(children[i]);
            }
        }
        file.delete();
    }

    // Copies a file, or a directory with everything in it; nothing happens when src is absent.
    // A copy that fails partway is removed, so dst does not exist afterwards.
    public static void copy(String src, String dst) {
        try {
            copyFile(new File(src), new File(dst));
        } catch (IOException e) {
            delete(dst);
        }
    }

    private static void copyFile(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            dst.mkdirs();
            File[] children = src.listFiles();
            for (int i = 0; i < children.length; i++) {
                copyFile(children[i], new File(dst, children[i].getName()));
            }
        } else if (src.exists()) {
            InputStream in = new FileInputStream(src);
            try {
                writeStream(in, dst);
            } finally {
                in.close();
            }
        }
    }

    // null when the file is absent or cannot be read.
    public static String readString(String dir, String file) {
        File f = new File(getRootPath() + dir, file);
        if (!f.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(f);
            try {
                byte[] data = new byte[(int) f.length()];
                int off = 0;
                while (off < data.length) {
                    int n = in.read(data, off, data.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
                return new String(data, 0, off, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeBytes(String dir, String file, byte[] data) {
        if (data == null) {
            return false;
        }
        File d = new File(getRootPath() + dir);
        d.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(d, file));
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeString(String dir, String file, String text) {
        try {
            return writeBytes(dir, file, text.getBytes("UTF-8"));
        } catch (IOException e) {
            return false;
        }
    }

    // Unpacks dir/zipFile into dir. A file that is no zip archive, or entries that would land
    // outside dir, fail the unzip.
    public static boolean unzip(String dir, String zipFile) {
        File d = new File(getRootPath() + dir);
        try {
            String base = d.getCanonicalPath() + File.separator;
            ZipFile zip = new ZipFile(new File(d, zipFile));
            try {
                Enumeration entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    File out = new File(d, entry.getName());
                    if (!out.getCanonicalPath().startsWith(base)) {
                        return false;
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                    } else {
                        out.getParentFile().mkdirs();
                        InputStream in = zip.getInputStream(entry);
                        try {
                            writeStream(in, out);
                        } finally {
                            in.close();
                        }
                    }
                }
            } finally {
                zip.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // Writes in to dst; in is left open.
    private static void writeStream(InputStream in, File dst) throws IOException {
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
