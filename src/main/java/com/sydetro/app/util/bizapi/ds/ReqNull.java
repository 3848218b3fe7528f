package com.sydetro.app.util.bizapi.ds;

/**
 * 空参数
 */

public class ReqNull {
}
