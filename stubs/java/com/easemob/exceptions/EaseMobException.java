// Stand-in for EaseMob 2 EaseMobException (not served by any registry): error thrown by chat calls.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
