// Stand-in for RongCloud IMLib's MessageContent: base type of every message body (text, cards).
package io.rong.imlib.model;

public abstract class MessageContent {

    /** Serialised form of the body; the stand-in keeps messages in memory and never calls it. */
    public byte[] encode() {
        return null;
    }
}
