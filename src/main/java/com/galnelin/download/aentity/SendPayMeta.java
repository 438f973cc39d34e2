/*
 * Mutable outgoing payment record with amount, currency, event name and user id, all kept as
 * strings. It has no annotations, so any reflective serializer uses the field names, including
 * event_name and user_id, as the keys.
 */
package com.galnelin.download.aentity;

public class SendPayMeta {

    private String amount;
    private String currency;

    private String event_name;

    /**
     * Held as a String, unlike the long ids in the message and user entities, so callers must
     * convert it.
     */
    private String user_id;


    public SendPayMeta(String amount, String currency, String event_name, String user_id) {
        this.amount = amount;
        this.currency = currency;
        this.event_name = event_name;
        this.user_id = user_id;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getEvent_name() {
        return event_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

}
