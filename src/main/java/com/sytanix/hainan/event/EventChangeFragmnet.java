/*
 * Carries the channel ID, set in the constructor, to event subscribers.
 */
package com.sytanix.hainan.event;

/*
 * 打开新的碎片的EventBus
 */
public class EventChangeFragmnet {

    public  int mCurrentChannelID;
    public EventChangeFragmnet(int channelId){
        this.mCurrentChannelID=channelId;
    }
}
