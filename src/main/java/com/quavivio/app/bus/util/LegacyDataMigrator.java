/*
 * Rewrites serialized data files in the app's internal files directory, converting stored
 * coordinates from Baidu's coordinate system with the AMap CoordinateConverter. migrateLegacyFiles
 * lists the directory and dispatches each file by name suffix to a converter. Each converter
 * deserializes the object, replaces the coordinates, deletes the file and writes the converted
 * object back to the same path. An exception from one file is skipped, so the remaining files are
 * still processed.
 */
package com.quavivio.app.bus.util;

import android.content.Context;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.quavivio.app.bus.bean.BusLineOffStationAlarm;
import com.quavivio.app.bus.bean.LocationInfo;
import com.quavivio.app.bus.bean.TransistLineInfo;
import com.quavivio.app.bus.bean.TransistLineInputHistory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class LegacyDataMigrator {
    /**
     * Returns false when the files directory is missing and true when it is empty. Otherwise it
     * returns true only if at least one matching file was handled without throwing, so a directory
     * with no matching files gives false.
     */
    public static boolean migrateLegacyFiles(Context context) {
        File dir = context.getFilesDir();
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }

        String[] legacyFiles = dir.list();
        if (legacyFiles == null || legacyFiles.length == 0) {
            return true;
        }

        CoordinateConverter converter = new CoordinateConverter(context);
        boolean success = false;
        for (int i=0; i<legacyFiles.length; i++) {
            try {
                // Matching is by suffix, so any name ending with these strings, such as
                // "a_transit_line.dat", is treated as that format.
                if (legacyFiles[i].endsWith("transit_line.dat")) {
                    convertTransitLineFile(converter, new File(dir, legacyFiles[i]));
                    success = true;
                } else if (legacyFiles[i].endsWith("off_station_alarm.dat")) {
                    convertOffStationAlarmFile(converter, new File(dir, legacyFiles[i]));
                    success = true;
                }
            } catch (Exception e) {
                continue;
            }
        }

        return success;
    }

    /**
     * Deserializes a TransistLineInputHistory, converts the start and end of every line info, and
     * writes the history back. A missing file returns without change, and the caller still counts
     * that as success.
     */
    private static void convertTransitLineFile(CoordinateConverter converter, File file) throws Exception {
        if (!file.exists()) {
            return;
        }
        FileInputStream fis = new FileInputStream(file);
        Object obj;
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            obj = ois.readObject();
        } finally {
            try{
                fis.close();
            }catch(Exception e){
            }
        }

        // The cast throws ClassCastException when the file holds another type, and the caller's
        // loop catches it.
        TransistLineInputHistory history = (TransistLineInputHistory)obj;
        ArrayList<TransistLineInfo> newInfos = new ArrayList<>();
        for (TransistLineInfo info : history.getTransistLineInfos()) {
            newInfos.add(convertTransitLineInfo(converter, info));
        }
        history.setTransistLineInfos(newInfos);
        // The old file is removed before a new stream recreates it, so the written object fully
        // replaces the previous content.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(history);
            oos.flush();
            oos.close();
        } finally {
            try {
                fos.close();
            } catch(Exception e){
            }
        }
    }

    /**
     * Converts start and end in place on the same LocationInfo objects and returns the same info.
     * Any exception is swallowed, so if start converts and end then throws, start stays converted
     * and end keeps its old values.
     */
    private static TransistLineInfo convertTransitLineInfo(CoordinateConverter converter, TransistLineInfo info) {
        try {
            LocationInfo start = info.getStart();
            DPoint db_start = new DPoint(start.getLatitude(), start.getLongitude());
            DPoint gd_start = converter.coord(db_start).from(CoordinateConverter.CoordType.BAIDU).convert();
            start.setLatitude(gd_start.getLatitude());
            start.setLongitude(gd_start.getLongitude());
            info.setStart(start);

            LocationInfo a_end = info.getEnd();
            DPoint db_end = new DPoint(a_end.getLatitude(), a_end.getLongitude());
            DPoint gd_end = converter.coord(db_end).from(CoordinateConverter.CoordType.BAIDU).convert();
            a_end.setLatitude(gd_end.getLatitude());
            a_end.setLongitude(gd_end.getLongitude());
            info.setEnd(a_end);
        } catch (Exception e) {
            // swallow
        }
        return info;
    }

    /**
     * Converts only latOffAlarm and lngOffAlarm of each alarm in place. There is no per-item
     * catch, so one failing alarm aborts the whole file before the rewrite.
     */
    private static void convertOffStationAlarmFile(CoordinateConverter converter, File file) throws Exception {
        if (!file.exists()) {
            return;
        }
        FileInputStream fis = new FileInputStream(file);
        Object obj;
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            obj = ois.readObject();
        } finally {
            try {
                fis.close();
            } catch(Exception e){
            }
        }

        // The cast is unchecked, so a wrong element type only fails when the loop reads that
        // element.
        ArrayList<BusLineOffStationAlarm> alarms = (ArrayList<BusLineOffStationAlarm>)obj;
        ArrayList<BusLineOffStationAlarm> ret = new ArrayList<>();
        for (BusLineOffStationAlarm alarm : alarms) {
            DPoint db_old = new DPoint(alarm.latOffAlarm, alarm.lngOffAlarm);
            DPoint gd_new = converter.coord(db_old).from(CoordinateConverter.CoordType.BAIDU).convert();
            alarm.latOffAlarm = gd_new.getLatitude();
            alarm.lngOffAlarm = gd_new.getLongitude();
            ret.add(alarm);
        }

        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(ret);
            oos.flush();
            oos.close();
        } finally {
            try {
                fos.close();
            } catch(Exception e){
            }
        }
    }
}
