// Stand-in for the AMap 3D map SDK's OfflineMapManager (offline maps come from AMap's servers, not reachable here): knows no city and downloads nothing.
package com.amap.api.maps.offlinemap;

import android.content.Context;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;

public class OfflineMapManager {

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String name);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
    }

    public ArrayList<OfflineMapCity> getOfflineMapCityList() {
        return new ArrayList<OfflineMapCity>();
    }

    public void downloadByCityName(String cityName) throws AMapException {
    }

    public void updateOfflineCityByName(String cityName) throws AMapException {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void destroy() {
    }

    public void remove(String cityName) {
    }
}
