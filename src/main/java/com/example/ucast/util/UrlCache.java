/*
 * A lazily created, process-wide singleton that caches string ids to url strings in an LruCache.
 * The cache is capped at 10 MB, counted by the byte length of the values, and evicts the least
 * recently used entries first.
 */
package com.example.ucast.util;

import android.text.TextUtils;
import android.util.LruCache;

public class UrlCache {
    private static UrlCache instance;
    private LruCache<String, String> cache;
    private UrlCache() {
        // Used only for logging; the cache size below does not depend on it.
        int maxMemory = (int)Runtime.getRuntime().maxMemory();
        Logger. logFlagged(140733193388032L, "UcastUrlLoader maxMemory :%s ",maxMemory);// 多个tag
        //分配内存
        final int cacheSize = 1024 * 1024 * 10;
        Logger. logFlagged(140733193388032L, "UcastUrlLoader cacheSize :%s ",cacheSize);// 多个tag
        cache = new LruCache<String,String>(cacheSize){
            @Override
            protected int sizeOf(String key, String value) {
                return sizeOfValue(key,value);
            }
            //计算缓存大小
            protected int sizeOfValue(String key, String value){
                // Counts only the value's bytes in the default charset and ignores the key; for
                // example, the entry "111" costs 3.
                return value.getBytes().length;
            }
        };

    };
    public static  UrlCache getInstance(){

        if(instance ==null){
            instance = new UrlCache();
            // The first creation always seeds these four fixed entries.
            instance.put("xxx","sdfsdfsdf");
            instance.put("111","111");
            instance.put("222","222");
            instance.put("333","333");

            Logger. logFlagged(140733193388032L, " new UcastUrlLoader()");// 多个tag
        }
            return instance;
    }

    public void put(String id, String url){
        // An empty or null id or url is silently ignored.
        if(TextUtils.isEmpty(id)||TextUtils.isEmpty(url)) return;
        cache.put(id,url);

    }

    public String get(String id){
        // Returns null for an absent or evicted id; a hit marks the entry as most recently used.
        return cache.get(id);

    }

}
