/*
 * Unchecked error whose code and message HttpError copies into ApiException.
 */
package com.lorrono.operator.client.error;

public class ServerException extends RuntimeException {

    public int code;
    public String message;
}
