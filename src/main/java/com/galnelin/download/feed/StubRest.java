/*
 * Placeholder SimpleRest whose every method, start included, throws AbstractMethodError, so
 * execute() or start() on it fails at once.
 */
package com.galnelin.download.feed;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class StubRest extends com.galnelin.download.feed.SimpleRest {

    @Override
    public void start() {
        throw new AbstractMethodError();
    }

    @Override
    protected String endpoint() {
        // endpoint is the first step execute() calls, so execute() fails before any URL is built.
        throw new AbstractMethodError();
    }

    @Override
    protected void addUrlParts(HttpUrl.Builder urlBuilder) {
        throw new AbstractMethodError();
    }

    @Override
    protected void addHeaders(Request.Builder builder) {
        throw new AbstractMethodError();
    }

    @Override
    protected void dispatch(Request request) {
        throw new AbstractMethodError();
    }

    @Override
    protected void handleBody(String body) {
        throw new AbstractMethodError();
    }
}
