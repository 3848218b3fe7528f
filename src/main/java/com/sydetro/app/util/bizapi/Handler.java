package com.sydetro.app.util.bizapi;

/**
 * 业务API返回结果处理
 */
public interface Handler {
    /**
     * 处理响应数据
     */
    void data(Object data);
}
