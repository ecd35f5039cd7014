/*
 * Result subtype that every driver call returns, built with a code only, data only, or both, and
 * tagged with the operation's source name.
 */
package ru.torteza.hdw.proto.atol;

import ru.torteza.hdw.Result;

public final class Response2<T> extends Result<T> {

    public Response2(String sourceName, int code) {
        super(Response2.class, sourceName, code);
    }

    public Response2(String sourceName, T data) {
        super(Response2.class, sourceName, data);
    }

    public Response2(String sourceName, int code, T data) {
        super(Response2.class, sourceName, code, data);
    }

}
