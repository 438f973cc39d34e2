package com.galnelin.download.aentity;

import com.google.gson.JsonElement;

/**
 * One action button: its label, its type and the type's data as JSON (an object with the url for the link types).
 */
public class SpecialOfferActionsEntity {

    private String type;
    private String text;
    private JsonElement data;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public JsonElement getData() {
        return data;
    }
}
