// Stand-in for simple-facebook (com.sromku.simple.fb): the library is not served from Maven
// Central, so it cannot be had here.
package com.sromku.simple.fb.listeners;

public interface OnPublishListener {
    void onComplete(String postId);
    void onThinking();
    void onFail(String reason);
    void onException(Throwable throwable);
}
