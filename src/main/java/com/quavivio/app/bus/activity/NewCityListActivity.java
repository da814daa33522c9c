/*
 * Shows a city picker: a sticky-header list with three fixed rows (hot-city grid, located city,
 * current city) followed by the cities sorted by pinyin and grouped by first letter, plus a letter
 * side bar and a name search. onCreate builds the views, loads and sorts the cached list from
 * CityManager, then asks RequestService for the city at the device's coordinates. The callback
 * stores the located city and may replace the list. Picking a city updates the CityManager
 * selection, reloads favorites and off-station alarms, sets RESULT_CODE_CITY and finishes. The
 * inner adapters read the activity's cityList and pinyinHelper fields directly, so every change to
 * those fields shows up in the list.
 */
package com.quavivio.app.bus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.bean.FavoriteManager;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.PinyinUtil;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 *  新的城市选择列表，支持A-Z、热门城市、搜索
 */
public class NewCityListActivity extends ExActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        RequestService.ResponseCallback {
	/**
	 * Result code passed to setResult whenever the picker closes after a pick; the result Intent
	 * carries no extras.
	 */
	public static final int RESULT_CODE_CITY = 1002;
	private TextView backButton;
	private TextView titleText;
	
    /**
     * Sorted and filtered copy shown by CityListAdapter and scanned by searchCities; loadCityList
     * and handleCityResponse both reassign or refill it.
     */
    private ArrayList<City> cityList;//城市列表
    
    public InputMethodManager inputMethodManager;
    /**
     * Set only in loadCityList when the cached list is non-empty; sortCities and the adapter's
     * header and section methods use it.
     */
    private PinyinUtil pinyinHelper;
	private SideBar sideBar;
	private TextView tipText;
	private StickyListHeadersListView cityListView;//城市列表
	private CityListAdapter cityListAdapter;//城市列表adapter
	private HotCityAdapter hotCityAdapter;
	private ImageView clearImage;
	private EditText searchEditText;//搜索框
	private ListView searchResultList;//搜索结果列表
	private SearchResultAdapter searchResultAdapter;//搜索结果列表adapter
	private RequestService locationService;
	/**
	 * Id returned by requestCities; callback handles only responses whose messageid equals it.
	 */
	private int requestId;// current requestId
	
	private int selectedPosition = -1;//选中城市的位置
	/**
	 * 城市点击监听器
	 */
	private AdapterView.OnItemClickListener cityItemClickListener = new AdapterView.OnItemClickListener() {

		// Positions follow CityListAdapter's layout: row 0 holds the hot-city grid, whose own
		// listener handles taps, so this returns without closing. Row 1 applies the located
		// (pending) city only if it has a name, and row 2 just closes. Rows 3 and up map to
		// cityList[position-3].
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
			selectedPosition = position;
			switch (position){
			case 0: //0为“热门城市”
				return;
			case 1://1为定位城市
				City pendingCity=CityManager.getInstance().getPendingCity();
				if(pendingCity!=null&&!AppUtils.isEmptyString(pendingCity.name)){
					// Only a real change of city clears the comment count and drops
					// BusOnlineApp.advers; re-picking the current city keeps both.
					if(!CityManager.getInstance().getUserSelectedCity().name.equals(pendingCity.name)){
						MainActivity.clearCommentCount();
						BusOnlineApp.advers=null;
					}
					CityManager.getInstance().setUserSelectedCity(pendingCity);
					onCityChanged();
				}
				break;
			case 2://2当前城市
				break;
			default: 
				City city = cityListAdapter.getCity(position);
				if (city != null) {
					if(!CityManager.getInstance().getUserSelectedCity().name.equals(city.name)){
						MainActivity.clearCommentCount();
						BusOnlineApp.advers=null;
					}
					CityManager.getInstance().setUserSelectedCity(city);
					onCityChanged();
				}
				break;
			}
			// Rows 1, 2 and any row whose getCity is null still reach here, so they close the
			// picker with RESULT_CODE_CITY even when nothing changed.
			cityListAdapter.notifyDataSetChanged();
			Intent data = new Intent();
			setResult(RESULT_CODE_CITY, data);
            finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city_list_new);
		locationService = RequestService.getInstance(this);
		// Registered for the activity's lifetime; onDestroy unregisters it.
		locationService.registerCallback(this);
		
		// initViews must run first so loadCityList can notify the adapter and fill the side bar;
		// the location request comes last, once the list is in place.
		initViews();
		loadCityList();
		requestCityLocation();
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initViews(){
		titleText=(TextView) findViewById(R.id.actionbar_title);
		titleText.setText("城市选择");
		backButton=(TextView) findViewById(R.id.actionbar_left);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		
		sideBar = (SideBar)findViewById(R.id.sidrbar);
		//设置触摸监听器，监听触摸事件
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			// The touched letter's first char is used as the section; getPositionForSection
			// returns the row of the first city with that letter, or -1 if none.
			@Override
			public void onTouchingLetterChanged(String s) {
				//下拉滚动到对应A~Z的item
				cityListView.setSelection(cityListAdapter.getPositionForSection(s.charAt(0)));
			}
		});

		cityListView=(StickyListHeadersListView)findViewById(R.id.lv_city_list);
		// The adapter ignores this argument and reads the cityList field, which is still null here
		// and is filled by loadCityList.
		cityListAdapter=new CityListAdapter(this, cityList);
		cityListView.setAdapter(cityListAdapter);
		cityListView.setOnItemClickListener(cityItemClickListener);
		
		clearImage=(ImageView) findViewById(R.id.clear_image);
		searchResultList=(ListView) findViewById(R.id.search_result_list);
		searchEditText=(EditText) findViewById(R.id.search_editText);
		setupSearch();
	}
	
	/**
	 * 初始化城市列表
	 */
	private void loadCityList(){
        // Side-bar letters are gathered from the already sorted list without duplicates, so they
        // appear in list order; e.g. names whose first letters run B, B, C give ["B","C"].
        cityList = CityManager.getInstance().getCityList();
        if(cityList!=null&&cityList.size()>0){
        	pinyinHelper = PinyinUtil.getInstance();
        	// sortCities sorts the list in place and returns the same list after filtering.
        	cityList=sortCities(cityList);
        	
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < cityList.size(); i++) {
                String s = pinyinHelper.getFirstLetter(cityList.get(i).name);
                if (!list.contains(s)) {
                    list.add(s);
                }
            }
            String[] sections = list.toArray(new String[list.size()]);
            if(cityListAdapter!=null) cityListAdapter.notifyDataSetChanged();
            if(sideBar!=null) sideBar.setSideBarText(sections,getSideBarTextSize());
        }else{
			// An empty or missing city list leaves nothing to pick, so the screen closes.
			Toast.makeText(this, "未获取到城市列表", Toast.LENGTH_SHORT).show();
			finish();
        }
	}
	
	/**
	 * 城市列表排序按A-Z排序
	 * @param cityList
	 * @return
	 */
	private ArrayList<City> sortCities(ArrayList<City> cityList){
		ArrayList<City> result=null;
        if (cityList != null && cityList.size()>0) {
            // Compares full pinyin spellings ignoring case and reduces the result to -1, 0 or 1;
            // pinyin is recomputed for each comparison.
            Collections.sort(cityList, new Comparator() {
            	@Override
                 public int compare(Object lhs, Object rhs) {
            		return compareCities((City) lhs,(City) rhs);
            	}
                 
                 public int compareCities(City lhs, City rhs) {
                     String a =pinyinHelper.getPinyin(lhs.name);
                     String b =pinyinHelper.getPinyin(rhs.name);
                     int flag = a.compareToIgnoreCase(b);
                     if(flag>0){
                    	 return 1;
                     }else if(flag<0){
                    	 return -1;
                     }else{
                    	 return 0;
                     }
                 }
             });
            // Filtering runs after sorting and removes items from the same list in place.
            result=filterCities(cityList);
        }
        return result;
	}
	
	//过滤掉一些不需显示的城市
	private ArrayList<City> filterCities(ArrayList<City> cityList){
		Iterator<City> it=cityList.iterator();
		while(it.hasNext()){
			City city=it.next();
			// A city is dropped only when both its city_choose and the app config's
			// is_allow_city_choose are 0.
			if(city.city_choose==0 && BusOnlineApp.getAppConfig().getIs_allow_city_choose()==0){
				 it.remove();
			}
		}
		return cityList;
	}
	
	/**
	 * 按屏幕比例计算字母栏文字大小
	 */
	private int getSideBarTextSize() {
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Scales from a 540x960 baseline by the smaller axis ratio; e.g. 1080x1920 gives min(2.0,
		// 2.0) = 2 and size 46, and 720x1280 gives 1.333 and round(30.67) = 31.
		final float proportionAdj = Math.min((dm.widthPixels / 540.0f), (dm.heightPixels / 960.0f));
		return Math.round(23 * proportionAdj);
	}
	
	/**
	 * 搜索设置
	 */
	private void setupSearch(){
		clearImage.setOnClickListener(this);
		// Only ACTION_DOWN of SEARCH or ENTER runs a search and consumes the key; the text is
		// passed untrimmed.
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean startQuery = false;
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_SEARCH:
					case KeyEvent.KEYCODE_ENTER:
						startQuery = true;
						break;
					}
				}
				if (startQuery) {
					String key = searchEditText.getText().toString();
					searchCities(key);
				}
				return startQuery;
			}
		});
		
		// Search, Done and "no action" IME actions all run a search on the untrimmed text and are
		// reported as handled.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			      boolean handled = false;
			      if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE)
			          || (actionId == EditorInfo.IME_ACTION_NONE)) {
			    	  String key = searchEditText.getText().toString();
			    	  searchCities(key);
			    	  handled=true;
			      }
			      return handled;
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit searches the trimmed text; empty or whitespace-only text hides the
				// results and shows the full list again.
				if(s!=null && s.toString().trim().length()>0){
					clearImage.setVisibility(View.VISIBLE);
					searchCities(s.toString().trim());
				}else{
					clearImage.setVisibility(View.GONE);
					searchResultList.setVisibility(View.GONE);
					cityListView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		searchResultList.setOnItemClickListener(this);
		searchResultAdapter=new SearchResultAdapter(this);
		searchResultList.setAdapter(searchResultAdapter);
	}

	/**
	 * 根据关键字搜索
	 * @param key
	 */
	private void searchCities(String key){
		// Matching is a case-sensitive substring test on the name, in cityList order. An empty key
		// matches every name. With no match the full list stays visible and the search adapter
		// keeps its previous results.
		if(cityList!=null){
			ArrayList<String> result=new ArrayList<String>();
			for(int i=0;i<cityList.size();i++){
				if(cityList.get(i).name.contains(key)){
					result.add(cityList.get(i).name);
				}
			}
			if(!result.isEmpty()&&result.size()>0){
				cityListView.setVisibility(View.GONE);
				searchResultList.setVisibility(View.VISIBLE);
				searchResultAdapter.setSearchResults(result);
			}else{
				cityListView.setVisibility(View.VISIBLE);
				searchResultList.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 搜索列表按照搜索结果进行选择
	 */
	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
		// Only the search result list is wired to this listener; the city list uses
		// cityItemClickListener.
		if(parent==searchResultList){
			selectCityByName(searchResultAdapter.getResult(position));
		}
	}
	
    /**
     * 用当前位置请求所在城市
     */
    private void requestCityLocation() {
        // Asks only when a pending city exists but its name is blank. If either coordinate is 0, a
        // toast is shown and the request is still sent, with both coordinates 0.
        City currentCity=CityManager.getInstance().getPendingCity();
        if(currentCity!=null&&AppUtils.isBlankString(currentCity.name)){
        	double lng = 0;
        	double lat = 0;
        	//用当前手机定位的坐标去请求当前城市
        	if(BusOnlineApp.getCurrentLocation().getLatitude()==0||BusOnlineApp.getCurrentLocation().getLongitude()==0){
            	Toast.makeText(this, "未定位到当前位置"+BusOnlineApp.getCurrentLocation().getLocationType(), Toast.LENGTH_SHORT).show();
            }else{
            	lng=BusOnlineApp.getCurrentLocation().getLongitude();
            	lat=BusOnlineApp.getCurrentLocation().getLatitude();
            }
            // Screen size is sent with the request; the returned id filters the callback.
            this.requestId = locationService.requestCities(this.hashCode(), lng, lat,BusOnlineApp.sWidth,
                    BusOnlineApp.sHeight);
        }
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationService != null) {
            locationService.unregisterCallback(this);
        }
    }
    
    private void onCityChanged(){
    	// Both reloads are keyed by the newly selected city's code, so they must run after
    	// setUserSelectedCity.
    	FavoriteManager.getInstance().loadFavorites(CityManager.getInstance().getUserSelectedCityCode());
        loadOffStationAlarms();
    }
    
    /**
     * 读取顾客的下车提醒
     */
    protected void loadOffStationAlarms() {
        // The file name is the city code followed by "off_station_alarm.dat".
        ArrayList list = (ArrayList) AppUtils.readObjectFromFile(this,
                CityManager.getInstance().getUserSelectedCityCode() + "off_station_alarm.dat");
        // Cleared first so a missing file leaves no alarms from the previous city.
        BusOnlineApp.offStationAlarmList.clear();
        if (list != null) {
            BusOnlineApp.offStationAlarmList.addAll(list);
        }
    }
    
    /**
     * 根据选择的城市进行相应的操作
     */
    private void selectCityByName(String name) {
        // Searches CityManager's full list, not the filtered cityList, by exact name. Each match
        // is applied, so with duplicate names the last one wins. With no match the picker still
        // closes with RESULT_CODE_CITY.
        ArrayList<City> cities = CityManager.getInstance().getCityList();
        int size = cities.size();
        for (int i = 0; i < size; i++) {
            if (cities.get(i).name.equals(name)) {
                if(!CityManager.getInstance().getUserSelectedCity().name.equals(name)){
                    MainActivity.clearCommentCount();
                    BusOnlineApp.advers=null;
                }
                CityManager.getInstance().setUserSelectedCity(cities.get(i));
                onCityChanged();
            }
        }
        Intent data = new Intent();
        setResult(RESULT_CODE_CITY, data);
        finish();
    }
	
    /**
     * 请求接口返回数据
     */
	@Override
	public void callback(Response response){
	    try{
	        // An errcode of -551 shows the network-error toast; processing continues.
	        if (response.errcode==-551) {
	            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
	        }
	        // Only responses of requestType 1012 carrying this screen's requestId are handled; any
	        // exception while handling is printed and swallowed.
	        if (response.requestType == 1012
	                && this.requestId == response.messageid) {
	            handleCityResponse(response);
	        }
	    }catch(Exception e){
	    	e.printStackTrace();
    	}
	}
	
	private void handleCityResponse(Response response) {
        if (response != null && response.success) {
            // The pending city is stored as given, even if null. Hot cities are replaced only when
            // non-empty and different from the cached string.
            CityManager.getInstance().setPendingCity(response.currCity);
            if (!AppUtils.isEmptyString(response.hotCities)
                    && !response.hotCities.equals(CityManager.getInstance().getHotCities())) {
            	CityManager.getInstance().setHotCities(response.hotCities);
            }

            if (response.currCity != null && !AppUtils.isBlankString(response.currCity.name)) {
                if (response.data != null) {
                    ArrayList<City> cityList = (ArrayList<City>) response.data;
                    // The list is replaced only when the located city has a name and data is
                    // non-empty. CityManager caches the list as received, while this screen's copy
                    // is sorted and filtered.
                    if (cityList.size() > 0) {
                    	CityManager.getInstance().setCityList(cityList);
                        
                    	if(this.cityList!=null){
                    		this.cityList.clear();
                    	}else{
                    		this.cityList=new ArrayList<City>();
            			}
                    	
                        this.cityList.addAll(cityList);
                        this.cityList=sortCities(this.cityList);
                        if(cityListAdapter!=null) cityListAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            Toast.makeText(this, "当前城市获取失败"+response.msg, Toast.LENGTH_SHORT).show();
        }
    }
	
    /**
     * 页面item点击
     */
	@Override
	public void onClick(View v) {
		// Handles the back arrow in the action bar and the clear icon in the search box.
		switch(v.getId()){
		case R.id.actionbar_left:
			finish();
			break;
		case R.id.clear_image:
			// setText("") also fires afterTextChanged, which shows the list again; the explicit
			// calls repeat that.
			searchEditText.setText("");
			cityListView.setVisibility(View.VISIBLE);
			searchResultList.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open search and returns to the list; only a second press closes the
		// screen.
		if(searchResultList!=null && searchResultList.getVisibility()==View.VISIBLE){
			if(searchEditText!=null) searchEditText.setText("");
			cityListView.setVisibility(View.VISIBLE);
			searchResultList.setVisibility(View.GONE);
		}else{
			finish();
		}
	}
	
	//////////////////////////////////////城市列表适配器/////////////////////////////////////////
	class CityListAdapter extends BaseAdapter implements SectionIndexer,StickyListHeadersAdapter {
		/**
		 * Rows 0 to 2 are fixed (hot cities, located city, current city) and row n >= 3 shows
		 * cityList[n-3]. The context is kept to build HotCityAdapter.
		 */
		Context context;
		LayoutInflater inflater = null;
		
		@Override
		public Object getItem(int position) {
			return getCity(position);
		}

		CityListAdapter(Context context, ArrayList<City> clistData) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Three fixed rows plus the cities, e.g. 100 cities give 103 rows; a null list gives 0
			// rows.
			return cityList == null ? 0 :cityList.size()+3;
		}
		
		public City getCity(int position) {
			// Shifts past the three fixed rows: position 3 gives index 0, and positions below 3 or
			// past the end give null.
			return (position >=3 && position<cityList.size()+3) ? cityList.get(position-3) : null;//适配器head有3个情况
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		private class HeaderHolder{
			TextView headerTextView;
		}
		
		

		@Override
		public View getHeaderView(int position, View headerView, ViewGroup parent) {
			HeaderHolder headerHolder;
			if(headerView==null){
				headerHolder=new HeaderHolder();
				headerView=inflater.inflate(R.layout.item_city_list_header, parent,false);
				headerHolder.headerTextView=(TextView) headerView.findViewById(R.id.item_tv_city_header);
				headerView.setTag(headerHolder);
			}else
				headerHolder=(HeaderHolder) headerView.getTag();
			// Visibility is reset each time because a recycled header may have been hidden for row
			// 0.
			headerHolder.headerTextView.setVisibility(View.VISIBLE);
			
			//设置分类：热门城市、定位城市、当前城市，其余为城市首字母
			if(cityList!=null&&cityList.size()>0){
				// Row 0's header is hidden when there are no hot cities; rows 1 and 2 always get
				// their labels.
				if(position==0){
					if(!AppUtils.isBlankString(CityManager.getInstance().getHotCities())){
						headerHolder.headerTextView.setText("热门城市");
					}else{
						headerHolder.headerTextView.setVisibility(View.GONE);
					}
				}else if(position==1){
					headerHolder.headerTextView.setText("定位城市");
				}else if(position==2){
					headerHolder.headerTextView.setText("当前城市");
				}else
					headerHolder.headerTextView.setText(pinyinHelper.getFirstLetter(cityList.get(position-3).name));
			}
			return headerView;
		}

		private class CityItemHolder{
			GridView hotCitiesGrid;
			ImageView checkedIcon;
			LinearLayout cityItemLayout;
			TextView cityNameView;
			TextView cityDetailView;
			
		}
		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			CityItemHolder  cityItemHolder;
			if(v==null){
				// Inflated without a parent.
				v = inflater.inflate(R.layout.item_city_list, null);
				cityItemHolder=new CityItemHolder();
				cityItemHolder.hotCitiesGrid=(GridView) v.findViewById(R.id.item_ll_hotcities_gridview);
				cityItemHolder.checkedIcon = (ImageView) v.findViewById(R.id.item_iv_checked);
				cityItemHolder.cityItemLayout = (LinearLayout) v.findViewById(R.id.item_ll_citylist);
				cityItemHolder.cityNameView = (TextView) v.findViewById(R.id.item_tv_city_name);
				cityItemHolder.cityDetailView = (TextView) v.findViewById(R.id.item_tv_city_detail);
				v.setTag(cityItemHolder);//将item的布局进行保存
			}else
				cityItemHolder=(CityItemHolder) v.getTag();
			
			City userSelectedCity=CityManager.getInstance().getUserSelectedCity();

			// Nothing is bound when no city is selected or the list is empty, so a recycled view
			// keeps its old content.
			if (userSelectedCity != null && cityList!=null&&cityList.size()>0) {
				if(position==0){
					cityItemHolder.hotCitiesGrid.setVisibility(View.VISIBLE);
					cityItemHolder.cityItemLayout.setVisibility(View.GONE);
					cityItemHolder.checkedIcon.setVisibility(View.GONE);
					if(!AppUtils.isBlankString(CityManager.getInstance().getHotCities())){
						// Hot cities are a comma-separated string, e.g. "A,B,C" gives three grid
						// cells. Each bind of row 0 builds a new HotCityAdapter, and the click
						// listener reads the field when tapped, so it uses the latest adapter.
						String[] hotCities = CityManager.getInstance().getHotCities().split(",");
						hotCityAdapter=new HotCityAdapter(context,hotCities);
						cityItemHolder.hotCitiesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
								selectCityByName(hotCityAdapter.getCityName(position));
							}
						});
						cityItemHolder.hotCitiesGrid.setAdapter(hotCityAdapter);
					}else{
						cityItemHolder.hotCitiesGrid.setVisibility(View.GONE);
					}
				}else if(position==1){
					cityItemHolder.hotCitiesGrid.setVisibility(View.GONE);
					cityItemHolder.cityItemLayout.setVisibility(View.VISIBLE);
					cityItemHolder.cityDetailView.setVisibility(View.GONE);
					if(CityManager.getInstance().getPendingCity()!=null){
						cityItemHolder.cityNameView.setText(CityManager.getInstance().getPendingCity().name);
					}else{
						cityItemHolder.cityNameView.setText("");
					}
					cityItemHolder.checkedIcon.setVisibility(View.GONE);
				}else if(position==2){
					cityItemHolder.hotCitiesGrid.setVisibility(View.GONE);
					cityItemHolder.cityItemLayout.setVisibility(View.VISIBLE);
					cityItemHolder.cityDetailView.setVisibility(View.GONE);
					cityItemHolder.cityNameView.setText(userSelectedCity.name);
					cityItemHolder.checkedIcon.setVisibility(View.GONE);
				}else{
					cityItemHolder.hotCitiesGrid.setVisibility(View.GONE);
					cityItemHolder.cityItemLayout.setVisibility(View.VISIBLE);
					cityItemHolder.cityDetailView.setVisibility(View.VISIBLE);
					String cityName=cityList.get(position-3).name;
					cityItemHolder.cityNameView.setText(cityName);
					// The check mark is decided by name equality with the selected city.
					boolean isSelected = userSelectedCity.name.equals(cityName);//判断是否是被选中的城市
					cityItemHolder.checkedIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
					if(!AppUtils.isEmptyString(cityList.get(position-3).desc)){
						cityItemHolder.cityDetailView.setVisibility(View.VISIBLE);
						cityItemHolder.cityDetailView.setText(cityList.get(position-3).desc);
					}else
						cityItemHolder.cityDetailView.setVisibility(View.GONE);
				}
				
			}
			return v;
		}

		@Override
		public Object[] getSections() {
			// No section array is returned; the side bar keeps its own letter list.
			return null;
		}

		//根据section返回对应的item位置
		@Override
		public int getPositionForSection(int section) {
			// Linear scan for the first city whose first-letter char equals the section, shifted
			// past the fixed rows; e.g. the first 'C' city at index 5 gives row 8.
			for (int i = 0; cityList != null && i < cityList.size(); i++) {
                if (pinyinHelper.getFirstLetter(cityList.get(i).name).charAt(0) == section) {
                    return i+3;//其中的3个为分组的头
                }
            }
			return -1;
		}

		@Override
		public int getSectionForPosition(int pos) {
            // Expects pos >= 3, since the fixed rows have no city behind them.
            return pinyinHelper.getFirstLetter(cityList.get(pos-3).name).charAt(0);
		}

		@Override
		public long getHeaderId(int position) {
			// Fixed rows get ids 0, 1 and 2, each with its own header. Cities use the char of
			// their first letter, e.g. 'A' = 65, so neighbouring cities with the same letter share
			// one sticky header.
			if(position==0)//热门城市
				return 0;
			else if(position==1)//定位城市
				return 1;
			else if(position==2)//当前城市
				return 2;
			return pinyinHelper.getFirstLetter(cityList.get(position-3).name).charAt(0);
		}
		
	}
	
	//////////////////////////////////////热门城市适配器/////////////////////////////////////////
	class HotCityAdapter extends BaseAdapter{
		/**
		 * The hot-city names split from the comma-separated string.
		 */
		String[] cities;
		LayoutInflater inflater = null;
		
		@Override
		public Object getItem(int position) {
			return getCityName(position);
		}

		public HotCityAdapter(Context context, String[] cities) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.cities=cities;
		}
		
		public void setCities(String[] cities){
			this.cities=cities;
			notifyDataSetChanged();
		}
		

		@Override
		public int getCount() {
			return (cities==null)?0:cities.length;
		}
		
		public String getCityName(int position) {
			// No bounds check on position; only a null array gives null.
			return (cities==null)?null:cities[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class CityGridHolder{
			TextView cityNameView;
			ImageView separatorView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityGridHolder  cityGridHolder;
			if(convertView!=null){
				cityGridHolder=(CityGridHolder) convertView.getTag();
			}else{
				cityGridHolder=new CityGridHolder();
				convertView=inflater.inflate(R.layout.item_gridview_hotcities, null);
				cityGridHolder.cityNameView=(TextView) convertView.findViewById(R.id.tv_city);
				cityGridHolder.separatorView=(ImageView) convertView.findViewById(R.id.iv_seperator);
				convertView.setTag(cityGridHolder);
			}
			cityGridHolder.cityNameView.setText(cities[position]);
			// The separator is hidden after every fourth cell and on the last cell; e.g. with 6
			// cities, cells 3 and 5 have none.
			if((position+1)%4 == 0 || position == getCount()-1){
				cityGridHolder.separatorView.setVisibility(View.GONE);
			}else{
				cityGridHolder.separatorView.setVisibility(View.VISIBLE);
	        }
			return convertView;
		}
		
	}
	
	//////////////////////////////////////搜索结果列表/////////////////////////////////////////
	class SearchResultAdapter extends BaseAdapter{
		/**
		 * Copy of the latest matches; setSearchResults replaces it in place.
		 */
		ArrayList<String> results=new ArrayList<String>();
		LayoutInflater inflater = null;
		
		@Override
		public Object getItem(int arg0) {
			return getResult(arg0);
		}

		SearchResultAdapter(Activity a){
			// The inflater comes from the enclosing activity.
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setSearchResults(ArrayList<String> result){
			results.clear();
			results.addAll(result);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return results.size();
		}
		
		public String getResult(int position) {
			// Positions past the end give null.
			return (position < results.size()) ? results.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		private class SearchResultHolder{
			public TextView nameView;
			public ImageView checkedView;
		}
		
		
		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			SearchResultHolder holder;
			if(v==null){
				holder=new SearchResultHolder();
				v = inflater.inflate(R.layout.item_city_search_result, null);
				holder.nameView=(TextView) v.findViewById(R.id.tv_city_search);
				holder.checkedView=(ImageView) v.findViewById(R.id.tv_city_checked);
				v.setTag(holder);
			}else
				holder=(SearchResultHolder)v.getTag();
			holder.nameView.setText(results.get(position));
			// The check mark is shown on the entry whose name equals the selected city's name.
			boolean isSelected = CityManager.getInstance().getUserSelectedCity().name.equals(results.get(position));//判断是否是被选中的城市
			holder.checkedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
			return v;
		}
		
		
	}
	
	/**
     * 手动点击外部隐藏输入法
     */
    private void hideKeyboard() {
        try {
            // The manager is fetched once and reused. Any exception, such as having no focused
            // view, is swallowed.
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            }
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press outside the focused view the soft keyboard is hidden. The event is still
        // dispatched to the window, and it falls through to onTouchEvent only if the window does
        // not consume it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (UiHelper.isTouchOutside(getCurrentFocus(), ev)) {
                hideKeyboard();
            }
        }
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }
}
