package com.galnelin.download.aentity.sub;

/**
 * The JsonData of a card payment: who pays and for which event.
 */
public class CloudPaymentsData {

    private String user_id;
    private String event_name;

    public CloudPaymentsData(String user_id, String event_name) {
        this.user_id = user_id;
        this.event_name = event_name;
    }
}
