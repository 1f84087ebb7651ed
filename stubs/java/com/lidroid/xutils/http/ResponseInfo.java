// Stand-in for xUtils 2 ResponseInfo (not served by any registry): carries the result of a request
// (the body text for send, the File for download).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
