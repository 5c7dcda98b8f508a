package com.briravia.caigou.aboutlive.presenters;

import com.tencent.livesdk.ILVLiveConfig;

import java.util.Observable;

/**
 * Receiver of live-room messages, handed to the live SDK config at start. Screens that show room
 * messages observe it.
 */
public class MessageEvent extends Observable implements ILVLiveConfig.ILVLiveMsgListener {

    private static MessageEvent instance;

    private MessageEvent() {
    }

    public static synchronized MessageEvent getInstance() {
        if (instance == null) {
            instance = new MessageEvent();
        }
        return instance;
    }
}
