/*
 * Holds the outcome of one exchange request as four String values, each with a getter and setter
 * that store input unchanged.
 */
package me.jalvator.thanks.entity;

public class ExchangeResult {

    private String exchange_id;
    /**
     * The result is a String, not a number or enum, so callers compare it as text.
     */
    private String exchange_result;
    private String exchange_result_detail;
    /**
     * Kept as unparsed text; no date format is enforced here.
     */
    private String request_datetime;

    public String getExchange_id() {
        return exchange_id;
    }

    public void setExchange_id(String exchange_id) {
        this.exchange_id = exchange_id;
    }

    public String getExchange_result() {
        return exchange_result;
    }

    public void setExchange_result(String exchange_result) {
        this.exchange_result = exchange_result;
    }

    public String getExchange_result_detail() {
        return exchange_result_detail;
    }

    public void setExchange_result_detail(String exchange_result_detail) {
        this.exchange_result_detail = exchange_result_detail;
    }

    public String getRequest_datetime() {
        return request_datetime;
    }

    public void setRequest_datetime(String request_datetime) {
        this.request_datetime = request_datetime;
    }
}
