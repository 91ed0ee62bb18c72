package com.lzy.okgo.cache;

/**
 * Part of the stand-in for the OkGo HTTP library (see com.lzy.okgo.OkGo): how a request uses a
 * cache. The app asks only for NO_CACHE, so this replacement keeps no cache and every request goes
 * to the network.
 */
public enum CacheMode {
    NO_CACHE
}
