/*
 * Holds life-map data: category and location lists, a radius and an upload_url. Three getters
 * replace missing values with defaults and store them, so the object changes on first read.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LifeMapResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<LifeCategory> categories;
    private ArrayList<LifeMapLocation> locations;
    private int radius;
    private String upload_url;

    /**
     * A null list becomes a new empty list kept in the field, so callers never get null and items
     * they add persist. getLocations works the same way.
     */
    public ArrayList<LifeCategory> getCategories() {
        if (categories == null) {
            categories = new ArrayList<LifeCategory>();
        }
        return categories;
    }

    public void setCategories(ArrayList<LifeCategory> categories) {
        this.categories = categories;
    }

    public ArrayList<LifeMapLocation> getLocations() {
        if (locations == null) {
            locations = new ArrayList<LifeMapLocation>();
        }
        return locations;
    }

    public void setLocations(ArrayList<LifeMapLocation> locations) {
        this.locations = locations;
    }

    /**
     * A zero or negative radius is replaced with 100 and saved. For example, a missing key (0)
     * reads back as 100, while 250 stays 250.
     */
    public int getRadius() {
    	if(radius<=0){
    		radius = 100;
    	}
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getUpload_url() {
        return upload_url;
    }

    public void setUpload_url(String upload_url) {
        this.upload_url = upload_url;
    }

}
