package com.brilavan.core.common.net;

/**
 * Timeouts of the shared client, in seconds.
 */
public class HttpOptions {
    public long connectTimeout = 15;
    public long readTimeout = 15;
    public long writeTimeout = 15;
}
