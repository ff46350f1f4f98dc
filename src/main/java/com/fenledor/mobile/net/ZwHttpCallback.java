package com.fenledor.mobile.net;

/**
 * Result of one request. ZwHttpUtil reads T from the implementing class's first generic
 * interface, so callers pass an anonymous class with a concrete type argument.
 */
public interface ZwHttpCallback<T> {

    void onSuccess(T data);

    /**
     * Only a message reaches the caller on failure, with no code.
     */
    void onFailed(String msg);
}
