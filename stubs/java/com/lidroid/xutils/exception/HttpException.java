// Stand-in for xUtils 2 HttpException (not served by any registry): a failed request (HTTP status >= 300
// or an I/O error), handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
