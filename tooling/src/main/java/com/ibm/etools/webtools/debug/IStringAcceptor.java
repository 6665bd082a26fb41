/*
 * Sink that takes command strings through put and is reset through clear.
 */
package com.ibm.etools.webtools.debug;

public interface IStringAcceptor {
    public void put(String text);
    public void clear();
}
