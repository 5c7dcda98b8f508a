package com.briravia.caigou.bean;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Goods card sent to the other side of a chat (RongCloud custom message). content is the JSON of
 * a ChatCardBean.
 */
@MessageTag(value = "app:CustomizeMessage", flag = MessageTag.ISCOUNTED)
public class CustomizeMessage extends MessageContent {

    private String content;

    public static CustomizeMessage obtain(String content) {
        CustomizeMessage message = new CustomizeMessage();
        message.content = content;
        return message;
    }

    public String getContent() {
        return content;
    }
}
