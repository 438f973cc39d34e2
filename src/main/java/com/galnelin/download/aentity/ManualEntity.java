package com.galnelin.download.aentity;

import com.google.gson.JsonElement;

/**
 * One step of the manual: a video with a title and text. actions is a JSON array, parsed by the
 * caller into ManualActionsEntity[].
 */
public class ManualEntity {

    private int id;
    private String title;
    private String text;
    private String video;
    private JsonElement actions;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getVideo() {
        return video;
    }

    public JsonElement getActions() {
        return actions;
    }
}
