/*
 * Checked exception that carries a numeric error code and a public message.
 */
package com.lorrono.operator.client.error;

public class ApiException extends Exception {

    public int code;
    public String message;

    public ApiException(Throwable throwable , int code ) {
        super(throwable);
        this.code = code;
    }

}
