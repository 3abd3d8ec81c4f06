/*
 * File and stream helpers that read text from files, from streams and from a named entry of a zip
 * archive, create directories and write bytes to a file. Most failures are printed or ignored and
 * reported as null; saveToFile returns nothing, so its failures are not reported at all.
 * inputStream2String and getStringFromInputStream both close the stream they are given.
 */
package com.c3733.sdk.update.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {

    public static String readFile(String file) {

        File mfile = new File(file);
        // Returns null for a missing path or a file that cannot be opened. The stream opened here
        // is closed by inputStream2String.
        if (!mfile.exists()) {
            return null;
        }
        InputStream is;
        try {
            is = new FileInputStream(mfile);
        } catch (Exception e) {
            return null;
        }

        return inputStream2String(is);
    }

    public static String inputStream2String(InputStream is) {
        StringBuilder sb = null;
        try {
            if (is != null) {
                // Reads with the platform default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                sb = new StringBuilder();
                String line;

                // Lines are joined with '\n' only between them, so "a\nb\n" and "a\r\nb" both come
                // back as "a\nb". Null input returns null, while an empty stream returns "".
                line = reader.readLine();
                while (line != null) {
                    sb.append(line);
                    line = reader.readLine();
                    if (line != null) {
                        sb.append('\n');
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String str = null;
        if (sb != null) {
            str = sb.toString();
        }
        return str;
    }


    public static void mkDirs(String parent) {
        File file = new File(parent);
        if (!file.exists()) {
            // The mkdirs result is ignored, so a failure to create the directories is silent.
            file.mkdirs();
        }
    }

    public static boolean exists(String path) {
        File file = new File(path);
        return file.exists();
    }


    public static String getContentFromZip(String filePath, String entryName) {
        ZipFile file = null;
        try {
            file = new ZipFile(filePath);
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Compares against the full entry path, so "properties" matches only a top-level
                // entry, and the first match wins.
                if (entry.getName().equals(entryName)) {

                    InputStream is = file.getInputStream(entry);
                    // The entry stream is read fully and closed before the finally block closes
                    // the ZipFile.
                    return getStringFromInputStream(is);
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String getStringFromInputStream(InputStream is) {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream bos = null;
        String result = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[2 * 1024];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            // Unlike inputStream2String, this decodes as UTF-8 and keeps every byte, line breaks
            // included. Any read error returns null.
            result = bos.toString("utf-8");
        } catch (Exception e) {

        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    public static void saveToFile(byte[] content, String filePath, boolean append) {
        File file = new File(filePath);
        // filePath must include a parent directory, because getParentFile returns null for a bare
        // name.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }


        FileOutputStream fos = null;
        try {

            // With append set to true, bytes are added to an existing file; with false, the file's
            // contents are replaced. Write errors are printed and not reported to the caller.
            fos = new FileOutputStream(file, append);
            fos.write(content);
            fos.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
