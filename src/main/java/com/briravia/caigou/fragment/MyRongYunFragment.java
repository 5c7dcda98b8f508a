/*
 * Subclasses the RongIM ConversationFragment and adds a getHistoryMessage method with an empty
 * body.
 */
package com.briravia.caigou.fragment;

import io.rong.imkit.fragment.ConversationFragment;

public class MyRongYunFragment extends ConversationFragment{

    public void getHistoryMessage(){
    }
}
