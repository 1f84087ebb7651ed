/*
 * Callback interface that delivers one untyped value to its implementer.
 */
package com.fendevel.css.utils;

public interface CallBackValue {

    public void SendMessageValue(Object object);
}
