// Stand-in for the Easemob SDK's EMNoActiveCallException (answer/reject/end without a matching call).
package com.hyphenate.exceptions;

public class EMNoActiveCallException extends HyphenateException {
    public EMNoActiveCallException(String message) {
        super(message);
    }
}
