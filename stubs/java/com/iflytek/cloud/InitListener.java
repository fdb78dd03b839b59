// Stand-in for the iFlytek MSC speech SDK, not the library: only the members that the app calls.
package com.iflytek.cloud;

public interface InitListener {
    /** code is ErrorCode.SUCCESS once the engine is ready. */
    void onInit(int code);
}
