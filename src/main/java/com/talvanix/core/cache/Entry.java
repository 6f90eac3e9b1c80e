/*
 * Pairs a cached byte payload with an absolute expiry time in milliseconds.
 */
package com.talvanix.core.cache;

/**
 * 缓存入口：数据和过期时间
 */
public class Entry {
	/** 缓存的数据 */
	public byte[] data;

	/** 过期时间（毫秒时间戳），0 表示不过期 */
	public long ttl;

	public Entry() {
	}

	public Entry(byte[] data, long ttl) {
		this.data = data;
		this.ttl = ttl;
	}

	public boolean isExpired() {
		// A ttl of zero or below never expires; a positive ttl expires once the clock passes it.
		return ttl > 0 && ttl < System.currentTimeMillis();
	}
}
