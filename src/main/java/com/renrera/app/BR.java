/*
 * Holds the data-binding id constants, with _all as id 0.
 */
package com.renrera.app;

public class BR {
    public static final int _all = 0;
}
