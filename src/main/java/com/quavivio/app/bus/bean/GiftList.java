/*
 * Gathers gift data: the gift items, group information, a Readpos, an introduction, an
 * announcement and a video, all reached through getters and setters. Only the gift list gets a
 * non-null default, and every other field returns null when absent.
 */
package com.quavivio.app.bus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftList implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<GiftItem> gifts;
    private Group group;//分组信息
    private Readpos readpos;
    private GiftIntroduction gift_introduction;//礼物说明

    @SerializedName("gift_announcement")
    private GiftAnnouncement giftAnnouncement;//礼物公告
    private GiftVideo video;

    /**
     * Replaces a null list with a new empty one and stores it. Callers can then iterate or add
     * without a null check, and their additions stay in this object.
     */
    public ArrayList<GiftItem> getGifts() {
        if (gifts == null) {
            gifts = new ArrayList<GiftItem>();
        }
        return gifts;
    }

    public void setGifts(ArrayList<GiftItem> gifts) {
        this.gifts = gifts;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Readpos getReadpos() {
        return readpos;
    }

    public void setReadpos(Readpos readpos) {
        this.readpos = readpos;
    }

    public GiftIntroduction getGift_introduction() {
        return gift_introduction;
    }

    public void setGift_introduction(GiftIntroduction gift_introduction) {
        this.gift_introduction = gift_introduction;
    }

    public GiftAnnouncement getGiftAnnouncement() {
        return giftAnnouncement;
    }

    public void setGiftAnnouncement(GiftAnnouncement giftAnnouncement) {
        this.giftAnnouncement = giftAnnouncement;
    }

    public GiftVideo getVideo() {
        return video;
    }

    public void setVideo(GiftVideo video) {
        this.video = video;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so gifts prints as null if getGifts has never run on an
        // instance that arrived without a list.
        return "GiftList{" +
                "gifts=" + gifts +
                ", group=" + group +
                ", readpos=" + readpos +
                ", gift_introduction=" + gift_introduction +
                ", giftAnnouncement=" + giftAnnouncement +
                ", video=" + video +
                '}';
    }
}
