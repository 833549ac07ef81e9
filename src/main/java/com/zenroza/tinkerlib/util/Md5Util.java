/*
 * Streams a file through an MD5 digest in 8 KB chunks, so a large file is never held in memory
 * whole. validateMD5 compares the result with an expected value, ignoring case, and turns every
 * failure into false.
 */
package com.zenroza.tinkerlib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of files, as lower-case hex.
 */
public class Md5Util {

    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is reported as an IOException, so callers handle one exception
            // type.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int size;
            while ((size = in.read(buffer)) != -1) {
                digest.update(buffer, 0, size);
            }
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // "%02x" on b & 0xff keeps two digits per byte: -1 becomes 255, "ff", and 5 becomes
            // "05".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * True when the file at path exists and its MD5 equals md5 (case ignored).
     */
    public static boolean validateMD5(String path, String md5) {
        File file = new File(path);
        // A null md5, or a path that is missing or is a directory, returns false without reading
        // anything.
        if (md5 == null || !file.isFile()) {
            return false;
        }
        try {
            return md5.equalsIgnoreCase(getFileMD5String(file));
        } catch (IOException e) {
            // A read error counts as a mismatch.
            return false;
        }
    }
}
