/*
 * Groups a titled set of favourite lines with their settings. clone gives the copy its own
 * settings object and its own list.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Favorite implements Serializable, Cloneable {
    private static final long serialVersionUID = -6410635049610627000L;

    public String title;
    public FavSettings settings;
    public ArrayList<FavLine> lines;

    @Override
    public Favorite clone() throws CloneNotSupportedException {
        Favorite f = (Favorite) super.clone();
        f.title = this.title;
        // settings must be non-null here, because clone is called on it.
        f.settings = this.settings.clone();
        if (this.lines != null) {
            // The list is copied but its FavLine entries are shared, so changing a line object
            // shows in both, while adding or removing lines does not. A null list becomes an empty
            // one in the copy.
            f.lines = (ArrayList<FavLine>) this.lines.clone();
        } else {
            f.lines = new ArrayList<FavLine>();
        }
        return f;
    }

    @Override
    public String toString() {
        return "Favorite{" +
                "title='" + title + '\'' +
                ", settings=" + settings +
                ", lines=" + lines +
                '}';
    }
}
