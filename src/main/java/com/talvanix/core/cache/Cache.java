/*
 * A string-keyed store of Entry objects with lookup, insert, removal, invalidation and clearing.
 * It has an explicit initialize step and reports its total size. Only the contract is given here,
 * so behaviour on a missing key beyond a null get is left to implementations.
 */
package com.talvanix.core.cache;

/**
 * An interface for a cache keyed by a String.
 */
public interface Cache {
    /**
     * 通过指定的KEY检索一个资源
     * @param key 缓存KEY，（一般是URL）
     * @return 返回找到的缓存入口，没找到为null
     */
    public Entry get(String key);

    /**
     * 增加一个入口到缓存中。
     * @param key 缓存键
     * @param entry 缓存入口
     */
    public void put(String key, Entry entry);

    /**
     * 初始化缓存
     */
    public void initialize();

    /**
     * Removes an entry from the cache.
     * @param key 缓存键
     */
    public void remove(String key);

    /**
     * 清空缓存.
     */
    public void clear();

    /**
     * 标记指定的KEY的缓存入口过期
     *
     * @param key 缓存键
     */
    public void invalidate(String key);

    public void releaseCache();
    
    long getCacheSize();
}
