package com.sydetro.app.util.bizapi.ds;

/**
 * 空结果
 */

public class ResNull {
}
