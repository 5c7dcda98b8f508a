package com.briravia.caigou.aboutlive.viewinface;

import com.tencent.TIMUserProfile;

import java.util.List;

/**
 * Profile callbacks; unlike the other views in this package, it does not extend MvpView.
 */
public interface ProfileView {

    /**
     * 通知UI自己的头像和昵称的更新
     *
     * @param user
     */
    void updateProfileInfo(TIMUserProfile user);

    /**
     * 拉取用户信息回包
     * @param code
     * @param imProfileList
     */
    void updateUserInfo(int code, List<TIMUserProfile> imProfileList);
}
