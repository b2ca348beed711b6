/*
 * Base for bus events that carry one value, set in the constructor and read back through getData.
 */
package com.renlezo.bus;

public class ValuePassingEvent<T> {
    private T mData;

    public ValuePassingEvent(T data) {
        this.mData = data;
    }

    public T getData() {
        return this.mData;
    }
}
