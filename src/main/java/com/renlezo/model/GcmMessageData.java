/*
 * Parses a JSON message body with Gson and exposes its context.conversations number as a
 * conversation id.
 */
package com.renlezo.model;

import com.google.gson.Gson;

public class GcmMessageData {

    public Context context = new Context();

    public GcmMessageData(GcmMessageData n) {
        this.context.conversations = n.context.conversations;
    }

    /**
     * Gson parses into a temporary instance, and the copy constructor takes its conversations
     * value.
     */
    public GcmMessageData(String in) {
        this(new Gson().fromJson(in, GcmMessageData.class));
    }

    public Long getConversationId() {
        return this.context.conversations;
    }

    private class Context {

        public Long conversations;

    }

}
