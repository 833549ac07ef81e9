/*
 * Answers HTTP/1.1 on a raw socket. One daemon thread accepts connections and hands each socket to
 * a cached thread pool. There, handle reads the request line, the headers and Content-Length bytes
 * of body, then routes on the path. Command replies go to the waiting Subject, cached texts and
 * media files are written back, and everything else gets a 404. Every reply carries Connection:
 * close and the socket is closed after one request, so no state is kept between requests. create
 * returns a running server or null; stop ends accepting and shuts the worker pool down.
 */
package com.example.ucast.httpserver;

import android.util.Base64;

import com.example.ucast.api.DvbBoxApi;
import com.example.ucast.util.Logger;
import com.example.ucast.util.UrlCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.subjects.Subject;

/**
 * The phone's own HTTP server (plain ServerSocket, port of its own choice). It takes the box's
 * replies to DVB and app-store commands at /dvb/&lt;key&gt;, serves local media files at
 * /image|video|music/&lt;url-safe Base64 of the path without extension&gt;.&lt;ext&gt;, and long
 * play urls kept in UrlCache at /down/&lt;md5&gt;.
 */
public class HttpServer {

    public interface Listener {
        /**
         * The server stopped accepting connections because of this error.
         */
        void onError(Throwable e);
    }

    /**
     * Bound to port 0, so the system picks a free port; getPort reports it.
     */
    private final ServerSocket serverSocket;
    /**
     * Grows a thread for each concurrent connection and reuses idle ones, so a slow client does
     * not hold up the others.
     */
    private final ExecutorService workers = Executors.newCachedThreadPool();
    /**
     * Volatile, because it is set on the caller's thread and read on the accept thread.
     */
    private volatile Listener listener;
    /**
     * Volatile, because stop can run on any thread while the accept loop reads it.
     */
    private volatile boolean stopped;

    private HttpServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /**
     * Binds a free port and starts accepting; null when the port cannot be bound.
     */
    public static HttpServer create() {
        try {
            HttpServer server = new HttpServer(new ServerSocket(0));
            server.startAccepting();
            return server;
        } catch (Throwable e) {
            Logger.error(e, "HttpServer create failed");
            return null;
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void stop() {
        // Set before the close: the accept thread's catch then sees stopped and does not report
        // the closing as an error. Calling stop twice is harmless, because both close and
        // shutdownNow do nothing the second time.
        stopped = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
    }

    private void startAccepting() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!stopped) {
                        // Blocks until a client connects. Closing serverSocket makes it throw,
                        // which ends the loop.
                        final Socket socket = serverSocket.accept();
                        workers.execute(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        });
                    }
                } catch (Throwable e) {
                    if (!stopped) {
                        Logger.error(e, "HttpServer accept failed");
                        stop();
                        Listener l = listener;
                        if (l != null) {
                            l.onError(e);
                        }
                    }
                }
            }
        }, "HttpServer-" + getPort());
        // Daemon, so this thread never keeps the process alive by itself.
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(Socket socket) {
        try {
            // A client that stalls longer than 30 seconds makes the next read throw. The catch
            // below logs it and the finally closes the socket.
            socket.setSoTimeout(30000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            // A connection closed or empty before the request line gets no reply; it is only
            // closed.
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            // For example, "GET /dvb/k HTTP/1.1" gives method GET and target /dvb/k. A line with
            // no target is treated as "/".
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            int contentLength = 0;
            String range = null;
            String line;
            // Reads headers until the blank line or the end of the stream. Names are lower-cased,
            // so any spelling of Content-Length or Range matches, and lines whose colon is missing
            // or first are skipped.
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon <= 0) continue;
                String name = line.substring(0, colon).trim().toLowerCase(Locale.US);
                String value = line.substring(colon + 1).trim();
                if (name.equals("content-length")) {
                    // A value that is not a number throws here, and the request ends in the catch
                    // below with no reply.
                    contentLength = Integer.parseInt(value);
                } else if (name.equals("range")) {
                    range = value;
                }
            }
            // With no Content-Length, as in a plain GET, this is an empty array.
            byte[] body = readFully(in, contentLength);
            // The query is dropped before routing: "/down/abc?x=1" routes as "/down/abc".
            int query = target.indexOf('?');
            String path = query == -1 ? target : target.substring(0, query);
            Logger.logFlagged(2147418112L, "HttpServer %s %s", method, path);

            if (path.startsWith("/dvb/")) {
                String key = path.substring("/dvb/".length());
                // Only a holder returned for this key gets the body; otherwise the box is answered
                // with 404 "unknown key".
                Subject<String> holder = DvbBoxApi.removePendingRequest(key);
                if (holder == null) {
                    send(out, 404, "text/plain", "unknown key".getBytes("UTF-8"));
                } else {
                    // onNext comes before onComplete so that subscribers receive the body before
                    // the stream ends; the box then gets "ok".
                    holder.onNext(new String(body, "UTF-8"));
                    holder.onComplete();
                    send(out, 200, "text/plain", "ok".getBytes("UTF-8"));
                }
            } else if (path.startsWith("/down/")) {
                // The rest of the path is the cache key. A key with nothing stored gets a 404, and
                // a hit is sent as UTF-8 JSON.
                String text = UrlCache.getInstance().get(path.substring("/down/".length()));
                if (text == null) {
                    send(out, 404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    send(out, 200, "application/json; charset=utf-8", text.getBytes("UTF-8"));
                }
            } else if (path.startsWith("/image/") || path.startsWith("/video/") || path.startsWith("/music/")) {
                // "/image/", "/video/" and "/music/" are all seven characters long, so one offset
                // fits all three. URL decoding comes first, so percent-escaped padding arrives as
                // '='.
                File file = mediaFile(URLDecoder.decode(path.substring(7), "UTF-8"));
                // Covers an undecodable name, a missing file and a directory alike.
                if (file == null || !file.isFile()) {
                    send(out, 404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    // HEAD gets the same headers with no body.
                    sendFile(out, file, range, !"HEAD".equals(method));
                }
            } else {
                send(out, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (Throwable e) {
            // Whatever was already written stays as it is; nothing more is sent, and the finally
            // still closes the socket.
            Logger.error(e, "HttpServer request failed");
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * "L2E=.mp3" is the URL-safe Base64 of "/a" followed by the extension: /a.mp3.
     */
    static File mediaFile(String name) {
        try {
            // The Base64 alphabet has no '.', so the last dot always starts the extension. A name
            // with no dot is decoded whole, with no extension added.
            int dot = name.lastIndexOf('.');
            String encoded = dot == -1 ? name : name.substring(0, dot);
            String ext = dot == -1 ? "" : name.substring(dot);
            String path = new String(Base64.decode(encoded, Base64.URL_SAFE), "UTF-8");
            return new File(path + ext);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the whole file with 200 or one byte range with 206, always with Content-Length and
     * Connection: close. withBody false writes only the headers.
     */
    private static void sendFile(OutputStream out, File file, String range, boolean withBody) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        boolean partial = false;
        // Only a "bytes=" range on a non-empty file is looked at. For a 0-byte file end is -1, so
        // Content-Length comes out as 0.
        if (range != null && range.startsWith("bytes=") && length > 0) {
            // The limit of 2 keeps everything after the first '-' together: "100-199" gives
            // ["100", "199"].
            String[] se = range.substring(6).split("-", 2);
            try {
                if (!se[0].isEmpty()) start = Long.parseLong(se[0].trim());
                // A given end is clamped to the last byte. For example, "bytes=100-" on a
                // 1000-byte file gives 100 to 999: Content-Range "bytes 100-999/1000" and
                // Content-Length 900.
                if (se.length > 1 && !se[1].trim().isEmpty()) end = Math.min(end, Long.parseLong(se[1].trim()));
                partial = start <= end;
            } catch (NumberFormatException ignored) {
            }
            // An unparsable range, or one starting past the end, such as "bytes=2000-" on 1000
            // bytes, falls back to the whole file with 200.
            if (!partial) {
                start = 0;
                end = length - 1;
            }
        }
        // The type is guessed from the extension of the file name; an unknown extension is sent as
        // application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        StringBuilder head = new StringBuilder();
        head.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        if (partial) {
            head.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
        }
        head.append("Content-Length: ").append(end - start + 1).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes("UTF-8"));
        if (withBody) {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                // Reads from start in 64 KiB chunks. left caps the last read so that nothing past
                // end is sent, and the loop also stops at end of file.
                raf.seek(start);
                byte[] buffer = new byte[64 * 1024];
                long left = end - start + 1;
                int n;
                while (left > 0 && (n = raf.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                    out.write(buffer, 0, n);
                    left -= n;
                }
            } finally {
                raf.close();
            }
        }
        out.flush();
    }

    private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
        // The reason text is "OK" for 200 and "Not Found" for any other code; handle passes only
        // 200 or 404.
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }

    /**
     * Reading one byte at a time takes nothing past the header's end from the stream, so readFully
     * still finds the whole body. Every '\r' is dropped, and null comes only when the stream ends
     * before any byte.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }

    /**
     * Loops because one read may return fewer bytes than asked for. It stops early at end of
     * stream, and the array keeps its full length either way.
     */
    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(data, read, length - read);
            if (n == -1) break;
            read += n;
        }
        return data;
    }
}
