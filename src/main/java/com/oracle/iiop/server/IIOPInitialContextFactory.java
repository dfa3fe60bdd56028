/*
 * Makes the inherited factory available in this package without adding behavior.
 */
package com.oracle.iiop.server;

public class IIOPInitialContextFactory extends oracle.j2ee.iiop.IIOPInitialContextFactory {
}
