package com.briravia.caigou.aboutlive.model;

/**
 * The live room being watched. The room list fills it before opening the room's goods screen,
 * which reads it back; it is static, so one room at a time.
 */
public class CurLiveInfo {
    private static String hostID;
    private static String hostName;
    private static String hostAvator;
    private static String roomNum;
    private static String title;

    private CurLiveInfo() {
    }

    public static String getHostID() {
        return hostID;
    }

    public static void setHostID(String hostID) {
        CurLiveInfo.hostID = hostID;
    }

    public static String getHostName() {
        return hostName;
    }

    public static void setHostName(String hostName) {
        CurLiveInfo.hostName = hostName;
    }

    public static String getHostAvator() {
        return hostAvator;
    }

    public static void setHostAvator(String hostAvator) {
        CurLiveInfo.hostAvator = hostAvator;
    }

    public static String getRoomNum() {
        return roomNum;
    }

    public static void setRoomNum(String roomNum) {
        CurLiveInfo.roomNum = roomNum;
    }

    public static String getTitle() {
        return title;
    }

    public static void setTitle(String title) {
        CurLiveInfo.title = title;
    }
}
