package com.briravia.caigou.bean;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Goods card put into a chat (RongCloud custom message). content is the JSON of a ChatCardBean;
 * the card's send button forwards the same JSON as a CustomizeMessage.
 */
@MessageTag(value = "app:CustomCardMessage", flag = MessageTag.ISCOUNTED)
public class CustomCardMessage extends MessageContent {

    private String content;

    public static CustomCardMessage obtain(String content) {
        CustomCardMessage message = new CustomCardMessage();
        message.content = content;
        return message;
    }

    public String getContent() {
        return content;
    }
}
