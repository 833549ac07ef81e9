/*
 * A Timber tree that formats each log call into a logcat-style line, keeps the newest bytes in an
 * 8 KB in-memory ring buffer, and queues the line for a background thread that writes it to files
 * in a Log folder on external storage. The constructor starts that thread. The thread sets up
 * optional encryption, creates the folder, deletes day-old files, and then loops forever taking
 * lines from the queue. When encryption is on, each file starts with a header holding an
 * RSA-wrapped AES key, and every line is AES-encrypted and Base64-encoded. The queue and the list
 * of opened file names are shared between logging threads and the writer under this object's lock.
 */
package com.example.ucast.util;

import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

public class FileLogTree extends Timber.Tree {

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    /**
     * The array is indexed directly by the Android priority, for example 3 (DEBUG) gives 'D' and 6
     * (ERROR) gives 'E'. It covers indexes 0 to 8.
     */
    private final static char levelChars[] = {'V', 'V', 'V', 'D', 'I', 'W', 'E', 'E', 'E'};

    /**
     * The field is read by the writer thread and is cleared each time a new file is opened.
     */
    private volatile boolean fileRollRequested;

    private String logDirectory;

    private boolean autoFlush;

    private boolean encryptEnabled;

    private Cipher cipher;

    /**
     * This counts recovery attempts over the whole life of the tree and is never reset.
     */
    private int retryCount;
    private String aesKeyText;
    /**
     * These names are excluded from cleanup in recoverFromWriteError, so files opened by this
     * instance are never deleted there.
     */
    private List<String> openedFileNames;
    private RingBuffer buffer = new RingBuffer(8192);
    /**
     * The queue is unbounded. It is set to null when the writer gives up, after which log() only
     * fills the ring buffer.
     */
    private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();

    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("MM-dd HH-mm-ss");

    private static FileLogTree instance;
    /**
     * Every call replaces the singleton and starts another writer thread.
     */
    public static FileLogTree create(boolean isRelease) {
       instance = new FileLogTree(isRelease);
       return instance;
    }
    public static FileLogTree getInstance() {
        return instance;
    }

    private FileLogTree(final boolean isRelease) {
        this.openedFileNames = new ArrayList<>();
        // The steps must run in this order: init sets the cipher before the first file header is
        // written, and prepare sets logDirectory, which both the cleanup and the writer use. Lines
        // logged before this finishes simply wait in the queue.
        new Thread(new Runnable() {
            @Override
            public void run() {
                init(isRelease);
                prepare();
                deleteExpiredFiles();
                writeLogFiles();
            }
        }).start();
    }

    /**
     * The method is synchronized because SimpleDateFormat is not thread-safe, and because the
     * queue reference is nulled under the same lock.
     */
    @Override
    protected synchronized void log(int priority, String tag, String message, Throwable t) {

        // Each line looks like "time pid-tid D/tag: message".
        String line = String.format("%s %d-%d %c/%s: %s",
                timeFormat.format(Calendar.getInstance().getTime()),
                Process.myPid(), Process.myTid(),
                levelChars[priority], tag, message);
        buffer.write(line);

        if (queue != null) {
            if (!queue.offer(line)) {
                Log.e("FileLoggingTree", "File LogQueue is Full.!!!!");
            }
        }
    }

    /**
     * Encryption is set up only when isRelease is false. A random 32-character key is
     * RSA-encrypted for the file header, and the AES cipher is built from the plain key. If any
     * step throws, encryption stays off and lines are written as plain text.
     */
    private void init(final boolean isRelease) {
        if(!isRelease){
            try {
                String randomString = randomString(32);
                byte[] bytes = rsaEncrypt(randomString.getBytes("UTF-8"),
                        Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvXe+pNk/oqMRL5wdjG5CWPxAK0lNoHqanS2NsGyej2SgO6yD6MtUFmrhdNnhe0rlGE9U5zrEEHwjiLPVE+SQ9atmMo0GTZwsI9drBkm0vSYjYIv5c7Uy5c0HZCcjCxGvQDPU6MmhtA4f4GUOD0XWYhqWO+U0spkh8uZGVq7CIXQIDAQAB",
                                Base64.NO_WRAP));
                aesKeyText = new String(Base64.encode(bytes, Base64.NO_WRAP),"UTF-8");
                Log.d("FileLoggingTree","DecodeAESKey:"+aesKeyText);
                cipher = createAesCipher(randomString);
                encryptEnabled = true;
            }catch (Exception e){
                Timber.tag("FileLoggingTree").i(e, "init encode error");
            }

        }
    }


    private void prepare() {
        String saveDirectory = Environment.getExternalStorageDirectory() + "/Ucast/Log";
        Logger.logFlagged(2147418112L, "saveDirectory =>" + saveDirectory);
        File logDir = new File(saveDirectory);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        // The trailing slash lets file names be appended directly to this path.
        logDirectory = saveDirectory + "/";
    }


    private void writeLogFiles() {
        while (true) {
            BufferedOutputStream writer = null;
            try {
                synchronized ( this) {
                    // The name combines a timestamp at one-second resolution with the process id.
                    // It is recorded under the lock that recoverFromWriteError's filter also
                    // relies on.
                    String fileName = "Log-" + fileNameFormat.format(Calendar.getInstance().getTime()) + "(" + Process.myPid() + ")" + ".log";
                    writer = new BufferedOutputStream(new FileOutputStream(logDirectory + fileName));
                    openedFileNames.add(fileName);
                }

                if (encryptEnabled) {
                    writer.write(("DecodeAESKey:" + aesKeyText + "\n").getBytes("UTF-8"));
                }

                fileRollRequested = false;
                int count = 0;
                while (true) {
                    // take() blocks this thread until a line arrives.
                    String line = queue.take();
                    if (line != null) {
                        // Trimming removes the trailing newline, so each entry ends with exactly
                        // the one newline added at the write below.
                        line = line.trim();
                        if (!TextUtils.isEmpty(line)) {
                            //多行日志的后续行缩进
                            line = line.replace("\n", "\n    ");

                            if (encryptEnabled) {
                                // Encryption runs after indentation, so a multi-line entry becomes
                                // a single Base64 line in the file.
                                line = encryptLine(line);
                            }

                            writer.write((line + "\n").getBytes("UTF-8"));
                            count++;
                            if (autoFlush) {
                                writer.flush();
                            }
                        }
                    }

                    // The file is closed and the outer loop opens a new one once more than 20000
                    // lines have been written, or when a roll is requested.
                    if (fileRollRequested || count > 20000) {
                        writer.flush();
                        writer.close();
                        break;
                    }
                }
            } catch (Exception e) {
                if (writer != null) {
                    try {
                        writer.flush();
                        writer.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                // If recovery succeeds, the outer loop opens a fresh file. Otherwise the queue is
                // dropped and the thread ends for good.
                if (!recoverFromWriteError(e)) {
                    synchronized (this) {
                        queue = null;
                    }
                    Timber.tag("FileLoggingTree").i(e, "writeFile Exception.!!!");
                    break;
                }
            }
        }
    }

    private boolean recoverFromWriteError(Exception e) {
        // The count is tested before it is incremented, so calls 1 to 11 may recover and the 12th
        // returns false.
        if (retryCount++ > 10) {
            return false;
        }
        // For a missing-file error, the folder is recreated, and recovery succeeds only if it now
        // exists.
        if (e instanceof FileNotFoundException) {
            prepare();
            return new File(logDirectory).exists();
        }

        File[] logFiles = new File(logDirectory).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !openedFileNames.contains(name);
            }
        });

        if (logFiles != null) {
            // Otherwise a third of the older files is deleted, rounded down, for example 2 of 7.
            // With fewer than 3 files nothing is deleted and recovery fails. File.listFiles gives
            // no ordering guarantee, so which files go is not fixed.
            int deleteCount = logFiles.length / 3;
            if (deleteCount > 0) {
                for (int j = 0; j < deleteCount; j++) {
                    logFiles[j].delete();
                }
                return true;
            }
        }
        return false;
    }


    private void deleteExpiredFiles() {
        File dir = new File(logDirectory);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Files last modified more than 24 hours (86400000 ms) ago are deleted. This runs once,
        // before this instance opens any file.
        long expireTime = 1000 * 60 * 60 * 24;
        long currentTime = System.currentTimeMillis();
        for (File file : files) {
            long fileAge = currentTime - file.lastModified();
            if (fileAge > expireTime) {
                file.delete();
            }
        }

    }

    /**
     * Returns the newest logged bytes, oldest first. See RingBuffer.toByteArray for when the
     * buffer is emptied.
     */
    public byte[] getLogBytes() {
        return buffer.toByteArray();
    }

    /**
     * The same cipher is reused, since doFinal resets it for the next line. On failure, encryption
     * is switched off for all later lines and this line is returned unencrypted.
     */
    private String encryptLine(String line) {
        try {
            byte[] encryptedBytes = cipher.doFinal(line.getBytes("UTF-8"));
            return new String(Base64.encode(encryptedBytes, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            encryptEnabled = false;
            Timber.tag("FileLoggingTree").i(e, "encodeAES error");
            return line;
        }


    }

    /**
     * Each of the len characters is drawn by SecureRandom from 62 letters and digits.
     */
    private static String randomString(int len) {
        Random random = new SecureRandom();
        String allchar = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            sb.append(allchar.charAt(random.nextInt(allchar.length())));
        }
        return sb.toString();
    }

    /**
     * The MD5 digest is 16 bytes, so the key is AES-128. The mode and padding behind the plain
     * "AES" transformation are chosen by the security provider.
     */
    private static Cipher createAesCipher(String aesKey) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digestOfPassword = md.digest(aesKey.getBytes("UTF-8"));
        SecretKeySpec key = new SecretKeySpec(digestOfPassword, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher;

    }

    /**
     * The key bytes must be a DER X.509 SubjectPublicKeyInfo. The data is encrypted with PKCS#1
     * v1.5 padding.
     */
    private static byte[] rsaEncrypt(byte[] data, byte[] rsaKey) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(rsaKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }


    /**
     * A fixed-size byte ring in which new bytes overwrite the oldest ones once the end is passed.
     * Its methods lock on the buffer object, not on the tree.
     */
    private static final class RingBuffer {
        private byte buffer[];
        private int writePos = 0;
        private boolean wrapped;

        public RingBuffer(int size) {
            buffer = new byte[size];
        }

        /**
         * A newline is appended when the line lacks one. Bytes use the platform default charset,
         * so an overwrite can split a line or a multibyte character at the oldest end.
         */
        public void write(String line) {
            synchronized (this) {
                byte[] bytes;
                if (line.endsWith("\n")) {
                    bytes = line.getBytes();
                } else {
                    bytes = (line + "\n").getBytes();
                }

                for (int i = 0; i < bytes.length; i++) {
                    buffer[writePos++] = bytes[i];
                    // For example, with size 8 and 10 bytes written, writePos ends at 2 and
                    // wrapped is true.
                    if (writePos == buffer.length) {
                        wrapped = true;
                        writePos = 0;
                    }
                }
            }
        }

        /**
         * Before any wrap, bytes 0 to writePos are returned and nothing is cleared. After a wrap,
         * the bytes are returned in age order and the buffer is then emptied.
         */
        public byte[] toByteArray() {
            synchronized (this) {
                if ((writePos == 0) && !wrapped)
                    return "".getBytes();
                if (!wrapped) {
                    return Arrays.copyOfRange(buffer, 0, writePos);
                } else {
                    byte result[];
                    if (writePos == 0) {
                        result = Arrays.copyOfRange(buffer, 0, buffer.length);
                    } else {
                        // In the size-8 example, this joins buffer[2..8], the oldest bytes, with
                        // buffer[0..2], the newest.
                        byte[] olderPart = Arrays.copyOfRange(buffer, writePos, buffer.length);
                        byte[] newerPart = Arrays.copyOfRange(buffer, 0, writePos);
                        result = new byte[olderPart.length + newerPart.length];
                        System.arraycopy(olderPart, 0, result, 0, olderPart.length);
                        System.arraycopy(newerPart, 0, result, olderPart.length, newerPart.length);
                    }
                    wrapped = false;
                    writePos = 0;
                    return result;
                }
            }
        }
    }


}
