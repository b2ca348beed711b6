package com.renlezo.generic;

/**
 * Once constructed, the reference cannot be reassigned. The object it points to can still change.
 */
public class FinalWrapper<T> {
    public final T value;

    public FinalWrapper(T value) {
        this.value = value;
    }
}
