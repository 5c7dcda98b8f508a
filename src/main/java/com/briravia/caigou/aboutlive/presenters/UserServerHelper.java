package com.briravia.caigou.aboutlive.presenters;

/**
 * Live app-server helper. Only its reply type RequestBackInfo is named by the app (the live list
 * view callback).
 */
public class UserServerHelper {

    /**
     * Reply of a live app-server request; no caller reads its fields.
     */
    public static class RequestBackInfo {
    }
}
