/*
 * Gson-bound holder for one special offer: Gson fills the private fields by reflection from the
 * JSON keys of the same name, and the getters expose them read-only, with discountedPrice taken
 * from discounted_price and actions kept as raw JSON.
 */
package com.galnelin.download.aentity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * One special offer as the offers list sends it. actions is a JSON array, parsed by the caller into
 * SpecialOfferActionsEntity[].
 */
public class SpecialOfferEntity {

    private int id;
    private String title;
    private String subtitle;
    private String text;
    private int price;
    /**
     * Without this mapping Gson would look for a "discountedPrice" key and leave the field at 0.
     */
    @SerializedName("discounted_price")
    private int discountedPrice;
    private int duration;
    private String video;
    private String image;
    private JsonElement actions;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getText() {
        return text;
    }

    public int getPrice() {
        return price;
    }

    public int getDiscountedPrice() {
        return discountedPrice;
    }

    public int getDuration() {
        return duration;
    }

    public String getVideo() {
        return video;
    }

    public String getImage() {
        return image;
    }

    public JsonElement getActions() {
        return actions;
    }
}
