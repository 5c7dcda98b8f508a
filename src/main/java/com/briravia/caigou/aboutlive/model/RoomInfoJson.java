package com.briravia.caigou.aboutlive.model;

/**
 * Live room of the live list view; no caller reads its fields.
 */
public class RoomInfoJson {
}
