/*
 * Holds two permission-name strings under the app's package, grouped in a nested permission class.
 */
package com.telvefen.lawyerclient;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.telvefen.lawyerclient.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.telvefen.lawyerclient.permission.MIPUSH_RECEIVE";
    }
}
