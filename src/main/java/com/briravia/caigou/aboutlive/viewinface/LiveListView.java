/*
 * Declares the MVP view callback that receives the request result together with the list of room
 * entries to display.
 */
package com.briravia.caigou.aboutlive.viewinface;

import com.briravia.caigou.aboutlive.model.RoomInfoJson;
import com.briravia.caigou.aboutlive.presenters.UserServerHelper;

import java.util.ArrayList;

public interface LiveListView extends MvpView{

    /**
     * 显示主播列表房间信息
     *
     * @param requestInfo
     * @param liveRooms
     */
    void showRoomList(UserServerHelper.RequestBackInfo requestInfo, ArrayList<RoomInfoJson> liveRooms);
}
