/*
 * Retrofit service interface from which ApiClient.init creates its proxy.
 */
package com.example.ucast.api;

public interface ApiService {
}
