/*
 * Fetches YouTube pages itself, using the WebView's request headers, and returns each one as a
 * WebResourceResponse built from the same bytes. The page therefore still reaches the WebView
 * while its text is also parsed. parseBaseJs extracts the signature steps from a player script and
 * stores them in a volatile field that later calls share. parsePlayer reads the page's muxed
 * formats, wraps them in MyYoutubeBean and pairs them with the response. Ciphered formats can be
 * resolved only after a player script with steps has passed through parseBaseJs; if parsePlayer
 * runs first, it drops all of them.
 */
package com.example.ucast.module.website;

import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.ucast.api.bean.MyYoutubeBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads YouTube's watch page and player script for the WebView (the caller returns the response
 * instead of the WebView's own load) and reads from them what the caller needs: the player
 * response's muxed formats, with a playable "url" each. A format that carries only a signature
 * cipher gets its url from the signature steps of the last player script (base.js) seen; without
 * them it is left out.
 */
public class YoutubeParser {

    /**
     * Operation codes stored as the first element of each step; the second element is the step's
     * numeric argument.
     */
    private static final int REVERSE = 0, SPLICE = 1, SWAP = 2;

    /** Signature steps as {operation, argument} pairs; null until a player script had them. */
    private volatile List<int[]> mSignatureSteps;

    /**
     * Steps are replaced only when this script yields some, so a script without a recognizable
     * signature function keeps the earlier steps; the response is returned either way.
     */
    public WebResourceResponse parseBaseJs(String url, Map<String, String> headers) throws IOException {
        Page page = fetch(url, headers);
        List<int[]> steps = readSignatureSteps(page.text());
        if (steps != null) {
            mSignatureSteps = steps;
        }
        return page.toResponse();
    }

    /**
     * The formats, which may be null, and the response come from one fetch, so the WebView gets
     * exactly the bytes that were parsed.
     */
    public Map.Entry<MyYoutubeBean, WebResourceResponse> parsePlayer(String url, Map<String, String> headers) throws IOException {
        Page page = fetch(url, headers);
        return new AbstractMap.SimpleEntry<>(new MyYoutubeBean(readFormats(page.text())), page.toResponse());
    }

    /**
     * The muxed formats of the player response: ytInitialPlayerResponse of a full watch page, or
     * "playerResponse" of the watch data the mobile site fetches (pbj=1); null if there is none.
     */
    List<JSONObject> readFormats(String html) throws IOException {
        // The full-page marker is tried first, and the object taken is the first '{' after the
        // first occurrence of the marker.
        String json = readObjectAfter(html, "ytInitialPlayerResponse");
        if (json == null) {
            json = readObjectAfter(html, "\"playerResponse\"");
        }
        if (json == null) {
            return null;
        }
        JSONObject streamingData = JSON.parseObject(json).getJSONObject("streamingData");
        JSONArray formats = streamingData == null ? null : streamingData.getJSONArray("formats");
        if (formats == null) {
            return null;
        }
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < formats.size(); i++) {
            JSONObject format = formats.getJSONObject(i);
            // signatureCipher is preferred whenever its key is present, even if its value is null;
            // the older "cipher" key is read only otherwise.
            String cipher = format.containsKey("signatureCipher") ? format.getString("signatureCipher") : format.getString("cipher");
            // A format that already has a url is kept as it is; a ciphered one gets a url only
            // once steps are known.
            if (format.getString("url") == null && cipher != null && mSignatureSteps != null) {
                Map<String, String> query = parseQuery(cipher);
                // For a cipher like "s=abcd&sp=sig&url=U", the url becomes "U&sig=" plus the
                // URL-encoded deciphered "abcd"; without "sp", the parameter is named "signature".
                String sp = query.containsKey("sp") ? query.get("sp") : "signature";
                format.put("url", query.get("url") + "&" + sp + "=" + URLEncoder.encode(decipher(query.get("s")), "UTF-8"));
            }
            // Formats still lacking a url are left out, so the list can be empty but is not null
            // once the formats array exists.
            if (format.getString("url") != null) {
                result.add(format);
            }
        }
        return result;
    }

    /**
     * Applies the steps in order to a copy of the signature. For example, "abcde" with reverse,
     * splice 1 and swap 2 becomes "edcba", then "dcba", then "bcda": swapping index 0 with 2 % 4 =
     * 2 trades d and b.
     */
    String decipher(String signature) {
        StringBuilder sb = new StringBuilder(signature);
        for (int[] step : mSignatureSteps) {
            if (step[0] == REVERSE) {
                sb.reverse();
            } else if (step[0] == SPLICE) {
                // delete clamps an end past the length, so a splice longer than the text empties
                // it.
                sb.delete(0, step[1]);
            } else {
                // The modulo keeps the swap index inside the current length, whatever the
                // argument.
                int j = step[1] % sb.length();
                char c = sb.charAt(0);
                sb.setCharAt(0, sb.charAt(j));
                sb.setCharAt(j, c);
            }
        }
        return sb.toString();
    }

    /**
     * The steps of the script's signature function, a=a.split("");Xy.ab(a,3);...return a.join(""),
     * each named after the helper object's method body (reverse, splice or a swap).
     */
    static List<int[]> readSignatureSteps(String js) {
        // Without DOTALL, the function body must be on one line; the non-greedy group stops at the
        // first return a.join("").
        Matcher fn = Pattern.compile("=function\\(a\\)\\{a=a\\.split\\(\"\"\\);(.*?)return a\\.join\\(\"\"\\)").matcher(js);
        if (!fn.find()) {
            return null;
        }
        // Each call has the form Helper.method(a,N): the helper object's name, the method name and
        // the numeric argument.
        Matcher call = Pattern.compile("([\\w$]+)\\.([\\w$]+)\\(a,(\\d+)\\)").matcher(fn.group(1));
        List<int[]> steps = new ArrayList<>();
        Map<String, Integer> operations = null;
        while (call.find()) {
            // The helper object is read once, from the first call's object name, and its method
            // map is reused for every later call.
            if (operations == null) {
                operations = readHelper(js, call.group(1));
            }
            Integer operation = operations.get(call.group(2));
            // One unknown method name makes the whole read return null, so the caller keeps its
            // previous steps.
            if (operation == null) {
                return null;
            }
            steps.add(new int[]{operation, Integer.parseInt(call.group(3))});
        }
        return steps.isEmpty() ? null : steps;
    }

    private static Map<String, Integer> readHelper(String js, String name) {
        Map<String, Integer> operations = new HashMap<>();
        // Finds "var Name={...};" across lines and stops at the first "};" after it.
        Matcher helper = Pattern.compile("var " + Pattern.quote(name) + "=\\{(.*?)\\};", Pattern.DOTALL).matcher(js);
        if (helper.find()) {
            // Method bodies are matched only up to their first '}'. The body decides the code: for
            // example, "Ab:function(a,b){a.splice(0,b)}" maps Ab to SPLICE, and a body with
            // neither reverse nor splice counts as SWAP.
            Matcher method = Pattern.compile("([\\w$]+):function\\([^)]*\\)\\{([^}]*)\\}").matcher(helper.group(1));
            while (method.find()) {
                String body = method.group(2);
                operations.put(method.group(1), body.contains("reverse") ? REVERSE : body.contains("splice") ? SPLICE : SWAP);
            }
        }
        return operations;
    }

    /** The JSON object that follows the marker, found by matching braces outside strings. */
    private static String readObjectAfter(String text, String marker) {
        int at = text.indexOf(marker);
        // The search for '{' starts at the marker, so text such as " = " between the marker and
        // the object is skipped.
        int start = at == -1 ? -1 : text.indexOf('{', at);
        if (start == -1) {
            return null;
        }
        // Counts brace depth outside strings. For example, for {"a":"}","b":{}} the quoted } is
        // ignored, the inner pair goes to depth 2 and back, and the last } returns the whole
        // object; unbalanced text returns null.
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    // Skipping the character after a backslash keeps an escaped quote from ending
                    // the string.
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return text.substring(start, i + 1);
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        // A pair with no '=' or with an empty name is skipped; only values are URL-decoded, and a
        // repeated name keeps its last value.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** Loads the url with the WebView's request headers. */
    private static Page fetch(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading each give up after 8 seconds with an IOException.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Headers with null values are skipped rather than sent.
                    if (header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            Page page = new Page();
            page.status = conn.getResponseCode();
            page.reason = conn.getResponseMessage();
            String type = conn.getContentType();
            // The parameters are stripped from the type, so "text/html; charset=utf-8" gives
            // "text/html"; with no Content-Type, the type defaults to text/html.
            page.mimeType = type == null ? "text/html" : type.split(";")[0].trim();
            Matcher charset = Pattern.compile("charset=([^;\\s]+)").matcher(type == null ? "" : type);
            // The same charset is used both to decode text() and as the response's encoding, with
            // UTF-8 when none is declared.
            page.encoding = charset.find() ? charset.group(1) : "UTF-8";
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                // The status line comes under a null key and is skipped; only the first value of
                // each header is kept.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    page.headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // For status 400 and above, the body comes from the error stream so the WebView still
            // gets the error page; when that stream is null, the body is empty.
            InputStream in = page.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            page.body = out.toByteArray();
            return page;
        } finally {
            // The connection is released even when reading throws.
            conn.disconnect();
        }
    }

    private static class Page {
        int status;
        String reason;
        String mimeType;
        String encoding;
        Map<String, String> headers = new HashMap<>();
        byte[] body;

        /**
         * A charset name the platform does not support makes this throw
         * UnsupportedEncodingException.
         */
        String text() throws IOException {
            return new String(body, encoding);
        }

        WebResourceResponse toResponse() {
            // WebResourceResponse rejects an empty reason phrase, so "OK" is used when the server
            // sent none.
            return new WebResourceResponse(mimeType, encoding, status, reason == null || reason.isEmpty() ? "OK" : reason, headers,
                    new ByteArrayInputStream(body));
        }
    }
}
