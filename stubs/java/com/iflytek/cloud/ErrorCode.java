// Stand-in for the iFlytek MSC speech SDK, not the library: only the members that the app calls.
package com.iflytek.cloud;

public final class ErrorCode {

    public static final int SUCCESS = 0;
    /** The local speech component is not installed on the device. */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21002;

    private ErrorCode() {
    }
}
