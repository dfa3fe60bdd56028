/*
 * Holds a value together with its name and a flag marking it as an array.
 */
package com.dorbevel.server.jms.filter;

final class Elem {
    Object value;
    String name;
    boolean isArray;

    public Elem(Object value, String name, boolean isArray) {
	this.value = value;
	this.name = name;
	this.isArray = isArray;
    }
}
