/*
 * Converts saved bus-line collection tags into Favorite objects. Each tag becomes one Favorite
 * holding a settings block of "1"/"0" flags, a start and end time string and a per-weekday map,
 * plus one FavLine for each collected line. Times are kept in the tag as minutes after midnight
 * and formatted in UTC as HH:mm.
 */
package com.quavivio.app.bus.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class FavoriteConverter {

    static String[] weekDays = { "1", "2", "3", "4", "5", "6", "7" };
    
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    static {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    /**
     * Stops at the first tag that throws, printing the stack trace and returning the favorites
     * built so far; a null list throws at once and so yields an empty result.
     */
    public static ArrayList<Favorite> toFavorites(ArrayList<BusLineCollectTag> tags) {
        ArrayList<Favorite> result = new ArrayList<Favorite>();
        try {
            for (BusLineCollectTag tag : tags)
                result.add(toFavorite(tag));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    public static Favorite toFavorite(BusLineCollectTag tag) {
        Favorite favorite = new Favorite();
        favorite.title = tag.busLineTag;
        
        // Minutes are turned into milliseconds and formatted in UTC so that no local offset shifts
        // them: a start of 450 and an end of 1080 give "07:30,18:00".
        FavSettings settings = new FavSettings();
        settings.unfold = tag.aboardExpand ? "1" : "0";
        settings.remindStatus = tag.aboardBusAlarm ? "1" : "0";
        //00点为0
        settings.hourData = timeFormat.format(new Date(tag.aboardStartTime * 60 * 1000)) + "," + timeFormat.format(new Date(tag.aboardEndTime * 60 * 1000));
        settings.timeState = tag.aboardPeriod ? "1" : "0";
        HashMap<String, String> weekData = new HashMap<String, String>();
        // Each weekday key "1" to "7" is set to "1" when aboardDay is null or contains that key,
        // and to "0" otherwise.
        for (String day : weekDays) {
            weekData.put(day, (tag.aboardDay == null || tag.aboardDay.contains(day)) ? "1" : "0");
        }
        settings.weekData = weekData;
        favorite.settings = settings;

        ArrayList<FavLine> lines = new ArrayList<FavLine>();
        if (tag.busLineCollectList != null && tag.busLineCollectList.size() > 0) {
            for (BusLineCollect collect : tag.busLineCollectList) {
                FavLine line = new FavLine();
                // isOpen is the inverse of isNotIbus.
                line.isOpen = collect.isNotIbus ? "0" : "1";
                line.referStationId = collect.aboardStationId;
                line.sublineID = collect.lineId;
                line.name = collect.busLineName;
                line.referStationName = collect.aboardStation;
                line.endStation = collect.direction;
                lines.add(line);
            }
        }
        favorite.lines = lines;
        return favorite;
    }
}
