/*
 * Mutable wrapper around one JsonObject. SpecialOfferRest sets it and reads it straight back to
 * pass as a PATCH body.
 */
package com.galnelin.download.feed;

import com.google.gson.JsonObject;

public class RequestBodyHolder {

        private JsonObject body;

        public void setBody(JsonObject body) {
            this.body = body;
        }

        public JsonObject getBody() {
            return body;
        }
}
