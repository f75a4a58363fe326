package com.teldevio.home.spriteData;

/**
 * EventBus payload; subscribers compare the message with the key strings.
 */
public class MessageEvent {

    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
