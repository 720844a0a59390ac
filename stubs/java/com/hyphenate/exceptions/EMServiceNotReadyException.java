// Stand-in for the Easemob SDK's EMServiceNotReadyException (not logged in, or a call already in progress).
package com.hyphenate.exceptions;

public class EMServiceNotReadyException extends HyphenateException {
    public EMServiceNotReadyException(String message) {
        super(message);
    }
}
