// Stand-in for the React Native bridge (not rebuilt here): only what this app calls.
package com.facebook.react.bridge;

import javax.annotation.Nullable;

/** The answer a native method gives to a JS call: one resolve or one reject. */
public interface Promise {

    void resolve(@Nullable Object value);

    void reject(String code, String message);

    void reject(String code, Throwable e);

    void reject(String code, String message, Throwable e);

    void reject(String message);

    void reject(Throwable reason);
}
