/*
 * Holds one city's settings (identity, links, display flags and coordinates), built either as a
 * fixed default or from a server JSON object. The JSON constructor reads each key with a fallback.
 * It converts the raw longitude/latitude pair into the second coordinate pair through
 * CoordinateConverter2, and it fills the tab-name holder only when that object is present.
 * Equality covers the string fields, the raw coordinates, the seq list and most int flags.
 * hashCode uses only name and code, which equals also compares, so equal cities hash alike.
 */
package com.quavivio.app.bus.bean;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.quavivio.app.bus.util.CoordinateConverter2;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class City implements Serializable {
    public static final long serialVersionUID = 6706509239463461943L;

    public String name;
    public String code;
    public String domain;
    public String desc;
    public String MetroMap;// 地铁图
    public String ad_url;// 广告
    public String ad_click;// 点击上传参数
    public String ad_id;// 批次id
    @SerializedName("QQqun")
    public String qq;// qq群
    @SerializedName("support")
    public String support;// 公交投诉
    /**
     * Raw coordinates as read from JSON. longitude and latitude below hold the converted pair, or
     * the same raw values when conversion is skipped or returns null.
     */
    public double lng;
    public double lat;
    public double longitude;
    public double latitude;
    public int community;

    // 企业号判断
    public int enterprise;
    // 首页显示那个tab下的界面：0、交通界面 1、社区界面
    public int defaultpage = 0;
    /*
     * 城市域名是否以折叠的方式展示,
     * 0:不折叠,所有城市都默认为不折叠
     * 1:折叠
     */
    public int newfold = 0;

    /**
     * 是否使用路况功能   0表示不使用，1表示使用
     */
    public int traffic = 1;

    /* 城市顺序列表 */
    public ArrayList<String> seq;

    // 是否显示分类标签  0表示不显示，1表示显示
    public int community_title_type = 0;

    // 是否显示站牌/评价
    public int pingzhi;

    // 是否使用定位城市和周边城市的功能，1：打开，0：关闭
    public int city_choose = 1;

    // 礼包角标是否显示，0表示不显示，1表示显示
    private int gift_new;

    /**
     * 底部标签栏的名称
     */
    public TabBarName tab_bar_names;

    /**
     * Default city used when no server data is given. It fixes name and code and switches on the
     * community tab and titles, with page 1 as the home tab.
     */
    public City() {
        name = "深圳";
        code = "860515";
        domain = "transit.example";
        community_title_type = 1;
        community = 1;
        defaultpage = 1;
        newfold = 0;
        traffic = 1;
        pingzhi = 0;
    }

    /**
     * opt* reads never throw for a missing key: they yield an empty string, 0, or the given
     * fallback. So code is non-null in the comparisons below.
     */
    public City(JSONObject jsonObj) {
        name = jsonObj.optString("name");
        code = jsonObj.optString("code");
        domain = jsonObj.optString("domain");
        desc = jsonObj.optString("desc");
        MetroMap = jsonObj.optString("MetroMap");
        ad_url = jsonObj.optString("ad_url");
        ad_click = jsonObj.optString("ad_click");
        ad_id = jsonObj.optString("ad_id");
        qq = jsonObj.optString("QQqun");
        support = jsonObj.optString("support");
        lng = jsonObj.optDouble("longitude");
        lat = jsonObj.optDouble("latitude");
        // Conversion runs only when both raw values are non-zero. Otherwise the raw pair is copied
        // unchanged, e.g. lng 114.0 and lat 0.0 give longitude 114.0 and latitude 0.0.
        if (lng != 0.0 && lat != 0.0) {
            LatLng tempLat = CoordinateConverter2.convert(lat,
                    lng, new CoordinateConverter.CoordType[0]);
            // A null result from the converter falls back to the raw pair, so longitude and
            // latitude are always assigned.
            if (tempLat != null) {
                latitude = tempLat.latitude;
                longitude = tempLat.longitude;
            } else {
                latitude = lat;
                longitude = lng;
            }
        } else {
            latitude = lat;
            longitude = lng;
        }

        community = jsonObj.optInt("community");
        enterprise = jsonObj.optInt("enterprise", 0);
        pingzhi = jsonObj.optInt("pingzhi", 0);//默认0
        //默认首页是0，深圳首页是1
        if (code.equals("860515")) {
            defaultpage = jsonObj.optInt("defaultpage", 1);
            community_title_type = jsonObj.optInt("community_title_type", 1);
        } else {
            defaultpage = jsonObj.optInt("defaultpage", 0);
            if (code.equals("860201")) {
                community_title_type = jsonObj.optInt("community_title_type", 1);
            } else {
                community_title_type = jsonObj.optInt("community_title_type", 0);
            }
        }
        gift_new = jsonObj.optInt("gift_new", 0);
        // newfold 城市域名是否以折叠的方式展示, 0:不折叠, 1:折叠
        // 默认不折叠
        newfold = jsonObj.optInt("newfold", 0);
        traffic = jsonObj.optInt("traffic", 1);
        city_choose = jsonObj.optInt("city_choose", 1);
        // seq is always non-null after parsing. A missing or non-array key leaves it empty, and
        // each element is stored in its string form.
        JSONArray json_array = jsonObj.optJSONArray("seq");
        seq = new ArrayList<>();
        if (json_array != null) {
            for (int i = 0; i < json_array.length(); i++) {
                seq.add(json_array.optString(i));
            }
        }
        // tab_bar_names stays null unless the key holds a JSON object. Each label missing from
        // that object becomes an empty string.
        if (jsonObj.has("tab_bar_names")) {
            JSONObject jsonTabBar = jsonObj.optJSONObject("tab_bar_names");
            if (jsonTabBar != null) {
                tab_bar_names = new TabBarName();
                tab_bar_names.setCommunity(jsonTabBar.optString("community", ""));
                tab_bar_names.setTraffic(jsonTabBar.optString("traffic", ""));
                tab_bar_names.setGift(jsonTabBar.optString("gift", ""));
                tab_bar_names.setTransfer(jsonTabBar.optString("transfer", ""));
                tab_bar_names.setMine(jsonTabBar.optString("mine", ""));
            }
        }
    }

    /**
     * These flags are on only for exactly 1. Any other value, including 0 from a missing key,
     * reads as off.
     */
    public boolean hasCommunity() {
        return community == 1;
    }

    public boolean hasTraffic() {
        return traffic == 1;
    }

    public boolean hasGift() {
        return gift_new == 1;
    }

    /**
     * longitude, latitude, city_choose, gift_new and tab_bar_names are not compared, so two cities
     * that differ only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        City city = (City) o;

        if (equalsStr(name, city.name)
                && equalsStr(code, city.code)
                && equalsStr(domain, city.domain)
                && equalsStr(desc, city.desc)
                && equalsStr(MetroMap, city.MetroMap)
                && equalsStr(ad_url, city.ad_url)
                && equalsStr(ad_click, city.ad_click)
                && equalsStr(ad_id, city.ad_id)
                && equalsStr(qq, city.qq)
                && equalsStr(support, city.support)
                && equalsDouble(lng, city.lng)
                && equalsDouble(lat, city.lat)
                && equalsInt(community, city.community)
                && equalsInt(enterprise, city.enterprise)
                && equalsInt(defaultpage, city.defaultpage)
                && equalsInt(newfold, city.newfold)
                && equalsInt(traffic, city.traffic)
                && equalsList(seq, city.seq)
                && equalsInt(community_title_type, city.community_title_type)
                && equalsInt(pingzhi, city.pingzhi)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Null counts as 0. E.g. name hash h1 and code hash h2 give 31*h1+h2.
        return 31 * (name == null ? 0 : name.hashCode()) + (code == null ? 0 : code.hashCode());
    }

    boolean equalsStr(String str, String value) {// 有一个为null，返回false
        // XOR is true when exactly one side is null, which makes the pair unequal.
        if ((str == null) ^ (value == null)) {
            return false;
        }
        if (str == null || str.equals(value)) {
            return true;//都为null或者相等
        } else {
            return false;//都不为null且不相等
        }
    }

    boolean equalsInt(int x, int y) {
        if (x == y) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Plain == means two NaN values compare unequal and 0.0 equals -0.0.
     */
    boolean equalsDouble(double x, double y) {
        if (x == y) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both null are equal. Otherwise sizes must match and elements are compared in order, so [a,b]
     * and [b,a] differ.
     */
    boolean equalsList(ArrayList<String> list1, ArrayList<String> list2) {
        if ((list1 == null) ^ (list2 == null)) {
            return false;
        }

        if (list1 != null && list2 != null) {
            int size1 = list1.size();
            int size2 = list2.size();
            if (size1 != size2) {
                return false;
            }
            for (int i = 0; i < size1; i++) {
                if (!equalsStr(list1.get(i), list2.get(i))) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public String toString() {
        // Prints every field, including those equals skips. defaultpage appears under the label
        // mainpage.
        return "City{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", domain='" + domain + '\'' +
                ", desc='" + desc + '\'' +
                ", MetroMap='" + MetroMap + '\'' +
                ", ad_url='" + ad_url + '\'' +
                ", ad_click='" + ad_click + '\'' +
                ", ad_id='" + ad_id + '\'' +
                ", qq='" + qq + '\'' +
                ", support='" + support + '\'' +
                ", lng=" + lng +
                ", lat=" + lat +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", community=" + community +
                ", enterprise=" + enterprise +
                ", mainpage=" + defaultpage +
                ", newfold=" + newfold +
                ", traffic=" + traffic +
                ", seq=" + seq +
                ", community_title_type=" + community_title_type +
                ", pingzhi=" + pingzhi +
                ", city_choose=" + city_choose +
                ", gift_new=" + gift_new +
                ", tab_bar_names=" + tab_bar_names +
                '}';
    }
}
