/*
 * Holds one name and one value of any two types, both fixed at construction with no setters.
 */
package com.lanrofen.gateway.common;

/**
 * A value under a name.
 */
public class NameValuePair<K, V> {

	private final K name;
	private final V value;

	public NameValuePair(K name, V value) {
		this.name = name;
		this.value = value;
	}

	public K getName() {
		return name;
	}

	public V getValue() {
		return value;
	}
}
