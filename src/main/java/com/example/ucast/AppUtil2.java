/*
 * Builds the path of an "http" folder inside the cache directory of the context that
 * LocalApplication stores.
 */
package com.example.ucast;

import java.io.File;

/**
 * Application paths.
 */
public class AppUtil2 {

    /** The OkHttp disk cache folder under the app's cache directory. */
    public static File getHttpCacheDir() {
        return new File(LocalApplication.getContext().getCacheDir(), "http");
    }
}
