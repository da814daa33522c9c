/*
 * Lets the user pick a transit start and end and opens TransitPlanActivity for the pair. Picks
 * made on TransitSearchPoiActivity are read from BusOnlineApp's transit start and end locations on
 * each resume. A pair is launched once both ends are set and differ; it is then added to history,
 * and the app-level and local selections are cleared. History is kept per city in a cache file
 * named after the city code; it is loaded on resume and written on stop. On view creation, a
 * reverse geocode of the device position replaces the app's current location with the first nearby
 * POI.
 */
package com.quavivio.app.bus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.activity.TransitPlanActivity;
import com.quavivio.app.bus.activity.TransitSearchPoiActivity;
import com.quavivio.app.bus.adapter.TransitLineHistoryAdapter;
import com.quavivio.app.bus.bean.LocationInfo;
import com.quavivio.app.bus.bean.TransistLineInfo;
import com.quavivio.app.bus.bean.TransistLineInputHistory;
import com.quavivio.app.bus.service.BusOnlineService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.PrefUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TransferQueryFragment extends Fragment implements View.OnClickListener,
        View.OnKeyListener, GeocodeSearch.OnGeocodeSearchListener {
    private View                  backButton;
    private ImageView             switchLocButton;
    private TextView              startText;
    private TextView              endText;

    private ListView              historyList;

    /**
     * Resolved in planRouteIfReady from the app-level selection or, when a label reads "我的位置",
     * from the app's current location.
     */
    private LocationInfo          startLocation;
    private LocationInfo          endLocation;
    private TransitLineHistoryAdapter adapter;
    private TransistLineInputHistory history;

    private GeocodeSearch geocoderSearch;
    private TextView historyHint;
    private TextView emptyHint;
    /**
     * Starts empty so the first loadHistory always differs from the selected city and reads that
     * city's cache.
     */
    private String cityCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefUtils.init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_query_transist, null);
        bindViews(view);
        initStartText();
        initListeners(view);
        
        // The result arrives asynchronously in onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
        requestCurrentAddress();
        
        BusOnlineService.useGeocodeAsync = true;
        
        return view;
    }

    public void requestCurrentAddress() {
        try {
        	//gd location
            LatLonPoint latLonPoint = new LatLonPoint(BusOnlineApp.mBusOnlineApp.getCurrentLocationInfo().getLatitude(), BusOnlineApp.mBusOnlineApp.getCurrentLocationInfo().getLongitude());
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示经纬度点，第二参数表示范围多少米，GeocodeSearch.AMAP表示高德坐标系
            if(geocoderSearch != null) {
                geocoderSearch.getFromLocationAsyn(query);
            }
        } catch (Exception e) {
        	e.printStackTrace();
		}
    }

    private void bindViews(View layout) {
        backButton = layout.findViewById(R.id.back);
        switchLocButton = (ImageView) layout.findViewById(R.id.btn_switch_loc);
        startText = (TextView) layout.findViewById(R.id.busRouteStartEt);
        endText = (TextView) layout.findViewById(R.id.busRouteEndEt);
        historyList = (ListView) layout.findViewById(R.id.historyListView2);
        historyHint = (TextView) layout.findViewById(R.id.history);
        emptyHint = (TextView) layout.findViewById(R.id.history_emptyhint);
    }

    private void initStartText() {
        // The start defaults to the device-position label. The clear-history footer is added
        // before any adapter is set, as older ListView versions require, and it sits at position
        // list.size().
        startText.setText("我的位置");
        LayoutInflater inflater = getActivity().getLayoutInflater(); 
        View v = inflater.inflate(R.layout.apt_transist_clear_footer, historyList, false);
        historyList.addFooterView(v);
    }

    private void initListeners(View layout) {
        // The back button only shows when this screen is hosted outside MainActivity.
        if(getActivity()!=null && !(getActivity() instanceof MainActivity)) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
        } else {
            backButton.setVisibility(View.GONE);
        }

        startText.setOnClickListener(this);
        switchLocButton.setOnClickListener(this);
        endText.setOnClickListener(this);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                if (history != null) {
                    List<TransistLineInfo> as = history.getTransistLineInfos();
                    if (as != null) {
                        // The row at index size is the clear footer; with three entries, positions
                        // 0 to 2 reopen a plan and position 3 clears all history.
                        if(position == as.size()) {
                            history.getTransistLineInfos().clear();
                            adapter.notifyDataSetChanged();
                            historyList.setVisibility(View.GONE);
                            historyHint.setVisibility(View.GONE);
                            showEmptyHint("没有搜索历史", R.drawable.hint_nohistory);
                        } else {
                            // Reopens the stored pair directly without adding it to history again,
                            // and records the same two analytics events as a new search.
                            LocationInfo start = ((TransistLineInfo) adapter.getItem(position)).getStart();
                            LocationInfo end = ((TransistLineInfo) adapter.getItem(position)).getEnd();
                            Intent intent = new Intent();
                            intent.putExtra("quavivio.transit.poi.start", start);
                            intent.putExtra("quavivio.transit.poi.end", end);
                            intent.setClass(getActivity(), TransitPlanActivity.class);
                            startActivity(intent);
                            MobclickAgent.onEvent(getActivity(), "v3_2_1_transfer");
                            MobclickAgent.onEvent(getActivity(), "ev_search_transfer");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // History is loaded first, so the pair launched by planRouteIfReady is recorded in the
        // current city's history.
        loadHistory();
        planRouteIfReady();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saved under the city code active at that time, which matches the file loadHistory read
        // it from.
        AppUtils.saveCacheFile(getActivity(), cityCode + "_transit_line.dat", history);
    }

    private void loadHistory() {
        // 读取本地缓存
        if(history == null) {
            history = new TransistLineInputHistory();
        }
        
        String cityCodeNow = CityManager.getInstance().getUserSelectedCityCode();
        // After a city change, the in-memory history is replaced by the new city's cache.
        // Otherwise the existing object, including unsaved additions, is kept. A new adapter is
        // built on every resume either way.
        if (!cityCode.equals(cityCodeNow)) {
            // 切换城市后先清空缓存
            history = new TransistLineInputHistory();
            // 读取新城市的历史rec
            Object obj = AppUtils.loadCacheFile(getActivity(), cityCodeNow + "_transit_line.dat");
            if (obj != null && obj instanceof TransistLineInputHistory) {
                history.getTransistLineInfos().addAll(((TransistLineInputHistory) obj).getTransistLineInfos());
            }
        }
        cityCode = cityCodeNow;
        
        adapter = new TransitLineHistoryAdapter(getActivity(), history.getTransistLineInfos());
        adapter.setOnDeleteListener(new TransitLineHistoryAdapter.OnHistoryDeleteListener() {
            @Override
            public void onDelete(int positon) {
                try {
                    // An out-of-range position or other failure shows a toast instead of crashing.
                    history.getTransistLineInfos().remove(positon);
                    adapter.notifyDataSetChanged();
                    if (history.getTransistLineInfos().size() <= 0) {
                        historyList.setVisibility(View.GONE);
                        historyHint.setVisibility(View.GONE);
                        showEmptyHint("没有搜索历史", R.drawable.hint_nohistory);
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        historyList.setAdapter(adapter);
        List<TransistLineInfo> list = history.getTransistLineInfos();
        if(list != null) {
            if(list.size() == 0) {
                historyList.setVisibility(View.GONE);
                historyHint.setVisibility(View.GONE);
                showEmptyHint("没有搜索历史", R.drawable.hint_nohistory);
            } else {
                historyList.setVisibility(View.VISIBLE);
                historyHint.setVisibility(View.VISIBLE);
                hideEmptyHint();
            }
        }
    }

    private void planRouteIfReady() {
        // A pending app-level pick overrides the local field. A location flagged current shows the
        // device-position label instead of its name.
        if(BusOnlineApp.mBusOnlineApp.getTransitStartLocationInfo() != null) {
            startLocation = BusOnlineApp.mBusOnlineApp.getTransitStartLocationInfo();
        }
        if (startLocation != null) {
            if(startLocation.getCurrent()) {
                startText.setText("我的位置");
            } else {
                startText.setText(startLocation.getName());
            }
        }
        if(BusOnlineApp.mBusOnlineApp.getTransitEndLocationInfo() != null) {
            endLocation = BusOnlineApp.mBusOnlineApp.getTransitEndLocationInfo();  
        }
        if (endLocation != null) {
            if(endLocation.getCurrent()) {
                endText.setText("我的位置");
            } else {
                endText.setText(endLocation.getName());
            }
        }
        
        String start_name = startText.getText().toString().trim();
        final String end_name = endText.getText().toString().trim();
        // Labels are re-read so that a "我的位置" label, including one moved by a swap, resolves to
        // the latest current location.
        if(start_name != null) {
            if(start_name.equals("我的位置")) {
                startLocation = BusOnlineApp.mBusOnlineApp.getCurrentLocationInfo();
            }
        }
        if(end_name != null) {
            if(end_name.equals("我的位置")) {
                endLocation = BusOnlineApp.mBusOnlineApp.getCurrentLocationInfo();
            }
        }

        // Launches only when both ends are set and start is not equal to end. For example, if both
        // labels read "我的位置", both resolve to the same current location object and nothing
        // happens.
        if ((startLocation == null || !startLocation.equals(endLocation))
                && startLocation != null && endLocation != null) {
            TransistLineInfo info = new TransistLineInfo();
            info.setStart(startLocation);
            info.setEnd(endLocation);
            if (history != null) {
                history.addTransistLineInfo(info);
            }
            Intent intent = new Intent();
            intent.putExtra("quavivio.transit.poi.start", startLocation);
            intent.putExtra("quavivio.transit.poi.end", endLocation);
            intent.setClass(getActivity(), TransitPlanActivity.class);
            startActivity(intent);
            MobclickAgent.onEvent(getActivity(), "v3_2_1_transfer");
            MobclickAgent.onEvent(getActivity(), "ev_search_transfer");
            // Clearing the app-level and local selections keeps the next resume from launching the
            // same plan again.
            BusOnlineApp.mBusOnlineApp.setTransitStartLocationInfo(null);
            BusOnlineApp.mBusOnlineApp.setTransitEndLocationInfo(null);
            startLocation = null;
            endLocation = null;
            startText.setText("我的位置");
            endText.setText("");
        }
    }
    
    /**
     * Swaps both labels and locations and writes them to the app-level slots, so the next
     * planRouteIfReady uses the swapped order.
     */
    private void swapLocations() {
        String startc = startText.getText().toString();
        String endc = endText.getText().toString();
        startText.setText(endc);
        endText.setText(startc);
        
        LocationInfo startl = startLocation;
        startLocation = endLocation;
        endLocation = startl;
        BusOnlineApp.mBusOnlineApp.setTransitStartLocationInfo(startLocation);
        BusOnlineApp.mBusOnlineApp.setTransitEndLocationInfo(endLocation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            getActivity().onBackPressed();
            break;
        // The selection screen receives category 0 for the start and 1 for the end.
        case R.id.busRouteStartEt:
            Intent intent = new Intent();
            intent.setClass(getActivity(), TransitSearchPoiActivity.class);
            intent.putExtra("quavivio.transit.select.cat", 0);
            startActivity(intent);
            break;
        case R.id.busRouteEndEt:
            intent = new Intent();
            intent.putExtra("quavivio.transit.select.cat", 1);
            intent.setClass(getActivity(), TransitSearchPoiActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_switch_loc:
            swapLocations();
            break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		 // Only result code 1000 with a formatted address and at least one POI updates the current
		 // location; other results are ignored.
		 if (rCode == 1000) {
	           if (result != null && result.getRegeocodeAddress() != null
	                   && result.getRegeocodeAddress().getFormatAddress() != null) {
	        	   List<PoiItem> items = result.getRegeocodeAddress().getPois();
	        	   if(items != null && items.size() > 0) {
	        		   PoiItem poi = items.get(0);
	        		   
	        		   // The first POI becomes the new current location, flagged current so labels
	        		   // show the device-position text.
	        		   LocationInfo place = new LocationInfo();
		               place.setCurrent(true);
		               place.setCity(poi.getCityName());
		               place.setName(poi.getTitle());
		               place.setAddress(poi.getAdName());
		               place.setLatitude(poi.getLatLonPoint().getLatitude());
		               place.setLongitude(poi.getLatLonPoint().getLongitude());
		               
		               BusOnlineApp
		               .mBusOnlineApp
		               .setCurrentLocationInfo(place);
	        	   }
	        	   
	            }
	        } 
	}
	
	private void showEmptyHint(String hint, int drawable) {
        if(emptyHint != null) {
            emptyHint.setVisibility(View.VISIBLE);
            // A positive drawable id is shown above the text; otherwise any drawables are cleared.
            if(drawable > 0) {
                emptyHint.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
            } else {
                emptyHint.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            emptyHint.setText(hint);
        }
    }

    private void hideEmptyHint() {
        if(emptyHint != null) {
            emptyHint.setVisibility(View.GONE);
        }
    }
}
