package com.sydetro.app.presentation.common.account_goods_detail;

/**
 * 展示到页面时用的 data model
 */
interface DetailItem {
    // income / use 的 createTime
    long getTime();
}
