/*
 * Outgoing message payload whose text, image and type fields Gson serializes under the annotated
 * keys. The Text and Image subclasses fix the type string and put an empty string, not null, into
 * the content field they do not use.
 */
package com.galnelin.download.aentity;

import com.google.gson.annotations.SerializedName;

public class MessageCreateEntity {

    @SerializedName("text")
    private final String text;

    @SerializedName("image")
    private final String image;

    @SerializedName("type")
    private final String type;

    public MessageCreateEntity(String text, String image, String type) {
        this.text = text;
        this.image = image;
        this.type = type;
    }


    public String getImage() {
        return image;
    }


    public String getText() {
        return text;
    }


    public String getType() {
        return type;
    }


    /**
     * Produces text set, image "" and type "text", so all three keys carry a non-null value.
     */
    public static class Text extends MessageCreateEntity {

        public Text(String text) {
            super(text, "", "text");
        }
    }

    public static class Image extends MessageCreateEntity {

        /**
         * Mirror of Text: the text is "", the image holds the given value and the type is "image".
         */
        public Image(String image) {
            super("", image, "image");
        }
    }
}
