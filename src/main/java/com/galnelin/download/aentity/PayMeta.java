/*
 * Mutable holder for payment metadata, with type, methods, amount, currency and event name all
 * stored as strings, so amount is never parsed as a number here. Only eventName has a
 * SerializedName annotation, so under Gson the other four use their field names as JSON keys.
 * toString prints all five fields with string values in quotes, for logging.
 */
package com.galnelin.download.aentity;

import com.google.gson.annotations.SerializedName;

public class PayMeta {

    private String type;

    private String methods;

    private String amount;

    private String currency;

    /**
     * Maps the JSON key event_name onto the camelCase field; dropping the annotation would change
     * the key to eventName.
     */
    @SerializedName("event_name")
    private String eventName;


    public PayMeta(String type, String methods, String amount, String currency, String eventName) {
        this.type = type;
        this.methods = methods;
        this.amount = amount;
        this.currency = currency;
        this.eventName = eventName;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getEventName() {
        return eventName;
    }

    public String getMethods() {
        return methods;
    }

    public String getType() {
        return type;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setMethods(String methods) {
        this.methods = methods;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PayMeta{" +
                "type='" + type + '\'' +
                ", methods='" + methods + '\'' +
                ", amount='" + amount + '\'' +
                ", currency='" + currency + '\'' +
                ", eventName='" + eventName + '\'' +
                '}';
    }
}
