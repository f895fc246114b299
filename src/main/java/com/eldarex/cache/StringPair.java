/*
 * Mutable holder for two strings, first and second, both null until set.
 */
package com.eldarex.cache;

public class StringPair {

	String first, second;
	
	public String getFirst() {
		return first;
	}
	public void setFirst(String first) {
		this.first = first;
	}
	public String getSecond() {
		return second;
	}
	public void setSecond(String second) {
		this.second = second;
	}
	
}
