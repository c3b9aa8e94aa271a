package com.rentavik.lib.component;

/**
 * How an adaptor transaction ended.
 */
public enum IRentavikAdaptor$TransactionCode {
    CODE_SUCCESS, CODE_FAILED, CODE_CANCELLED
}
