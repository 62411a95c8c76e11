/*
 * Generic result listener: onSuccess carries no value, while onFailure receives a T.
 */
package com.jieli.bootloader.cb;

public interface Callback<T> {
    void onFailure(T result);

    void onSuccess();
}
