package com.sydetro.app.util.bizapi;

import java.io.IOException;

/**
 * 错误处理（IO, HTTP, Biz）
 */
public interface ErrorHandler {
    /**
     * IO错误处理
     */
    void io(IOException e);

    /**
     * HTTP错误处理
     */
    void http(int code, String message);

    /**
     * 业务错误处理
     */
    void biz(int code, String message);
}
