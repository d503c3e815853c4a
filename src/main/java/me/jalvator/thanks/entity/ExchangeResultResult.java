package me.jalvator.thanks.entity;

/**
 * The result type ExchangeResultResponse names; nothing requests that response, so nothing is read.
 */
public class ExchangeResultResult {
}
