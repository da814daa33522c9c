/*
 * Serializable section record with id, name, description, counts, image, city code and a user
 * list. Its only logic is in getCitycode, which fills an empty city code from the CityManager
 * singleton's user-selected city and stores it. Once read, the section therefore stays tied to the
 * city that was selected at that moment. The remaining accessors read and write fields directly.
 */
package com.quavivio.app.bus.bean;

import android.text.TextUtils;

import com.quavivio.app.bus.util.CityManager;

import java.io.Serializable;
import java.util.ArrayList;

public class Section implements Serializable {
    private static final long serialVersionUID = 152249133L;

    private String id;
    private String name;
    private String desc;
    private int topic_count;
    private String img;
    private String citycode;
    private ArrayList<User> users;
    private int active_count;
    private int classic_topic_count;
    private int hot;


    public Section() {
    }

    /**
     * Used when only identity and city are known; counts stay 0, and desc, img and users stay
     * null.
     */
    public Section(String id, String name, String citycode) {
        this.id = id;
        this.name = name;
        this.citycode = citycode;
    }

    /**
     * Leaves citycode null, so the first getCitycode call takes the user's selected city.
     */
    public Section(String id, String name, String desc, int topic_count) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.topic_count = topic_count;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getTopic_count() {
        return topic_count;
    }

    public void setTopic_count(int topic_count) {
        this.topic_count = topic_count;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCitycode() {
        // TextUtils.isEmpty treats null and an empty string alike; the looked-up value is written
        // back, so a later change of selected city does not reach this section.
        if (TextUtils.isEmpty(citycode)) {
            citycode = CityManager.getInstance().getUserSelectedCityCode();
        }
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public void setClassic_topic_count(int classicTopicCount) {
        this.classic_topic_count = classicTopicCount;
    }

    public int getClassic_topic_count() {
        return classic_topic_count;
    }

    public void setActive_count(int activeCount) {
        this.active_count = activeCount;
    }

    public int getActive_count() {
        return active_count;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    /**
     * Prints the raw field, so a citycode not yet filled by getCitycode shows as null here.
     */
    @Override
    public String toString() {
        return "Section{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", topic_count=" + topic_count +
                ", img='" + img + '\'' +
                ", citycode='" + citycode + '\'' +
                ", users=" + users +
                ", active_count=" + active_count +
                ", classic_topic_count=" + classic_topic_count +
                ", hot=" + hot +
                '}';
    }
}
