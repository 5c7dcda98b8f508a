package com.briravia.caigou.aboutlive.viewinface;

/**
 * Callback for a signed link request; sig, accid and bizid always arrive together in one call.
 */
public interface GetLinkSigView {

    /**
     * 获取互动房签名后的回包
     *
     * @param sig    签名
     * @param accid  用户ID
     * @param bizid  业务ID
     */
    void onGetSignRsp(String sig, String accid, String bizid);
}
