/*
 * Holds one extra item with an id, a type and a value whose Java type follows the JSON shape.
 * parseObjectValue reads id and type, then tries value in order: as an object (becoming a
 * MyLocationInfo), as an array (a list of Integer or String), as a quoted string, and finally as
 * an int. It stops at the first shape that matches. Each attempt catches its own exceptions, so a
 * failure falls through to the next try.
 */
package com.quavivio.app.bus.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

public class CommitExtendItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private Object value;//已自行解析，可能是String,MyLocationInfo,int,ArrayList<Integer>,ArrayList<String>
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Null input returns with no change. Absent keys leave their fields as they were, so an
     * earlier value survives a value that cannot be parsed.
     */
    public void parseObjectValue(JsonObject jsonObj) {
        if (null == jsonObj) {
            return;
        }

        if (jsonObj.has("id")) {
            setId(jsonObj.get("id").getAsInt());
        }
        if (jsonObj.has("type")) {
            setType(jsonObj.get("type").getAsInt());
        }

        if (jsonObj.has("value")) {
            try {
                //json object
                String value = jsonObj.get("value").toString();
                if (value != null && value.startsWith("{") && value.endsWith("}")) {
                    JsonObject valueObj = jsonObj.get("value").getAsJsonObject();
                    // lng, lat and name are all required. If any is missing or of the wrong kind,
                    // the exception is caught before setValue, the later tries fail on object
                    // text, and value is left unchanged.
                    MyLocationInfo locationInfo = new MyLocationInfo();
                    locationInfo.setLng(valueObj.get("lng").getAsDouble());
                    locationInfo.setLat(valueObj.get("lat").getAsDouble());
                    locationInfo.setName(valueObj.get("name").getAsString());
                    setValue(locationInfo);
                    return;
                }
            } catch (Exception e) {
            }
            try {
                //json  array
                String value = jsonObj.get("value").toString();
                if (value != null && value.startsWith("[") && value.endsWith("]")) {
                    JsonArray jsonArray = jsonObj.get("value").getAsJsonArray();
                    ArrayList<String> jsonStrArray = new ArrayList<String>();
                    ArrayList<Integer> jsonIntArray = new ArrayList<Integer>();
                    // Each element is tried both as an int and as a string. E.g. [1, "a"] yields
                    // ints [1] and strings ["1", "a"].
                    for (int i = 0; i < jsonArray.size(); i++) {
                        try {
                            jsonIntArray.add(jsonArray.get(i).getAsInt());
                        } catch (Exception e) {
                        }
                        try {
                            jsonStrArray.add(jsonArray.get(i).getAsString());
                        } catch (Exception e) {
                        }
                    }
                    // Integers win when at least one element parsed as an int, so the example
                    // above stores [1]. An empty array sets nothing but still returns.
                    if (jsonIntArray.size() > 0) {
                        setValue(jsonIntArray);
                    } else if (jsonStrArray.size() > 0) {
                        setValue(jsonStrArray);
                    }
                    return;
                }
            } catch (Exception e) {
            }
            try {
                //string
                String value = jsonObj.get("value").toString();
                // Quoted text is a JSON string, and getAsString strips the quotes, so "12" is
                // stored as the String 12, not an int.
                if (value != null && value.startsWith("\"") && value.endsWith("\"")) {
                    setValue(jsonObj.get("value").getAsString());
                    return;
                }
            } catch (Exception e) {
            }
            // Reached for bare numbers and other primitives. Anything getAsInt rejects, such as
            // true or null, leaves value unchanged.
            try {
                //int
                setValue(jsonObj.get("value").getAsInt());
            } catch (Exception e) {
            }

            //无法解析
        }
    }
}
