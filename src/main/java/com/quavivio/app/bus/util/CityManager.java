/*
 * Holds the app-wide city state as an eagerly created singleton: the selected city, a pending
 * city, the city list, a hot-cities string and a code-to-name map. The selected city and the list
 * are loaded from cache files when the instance is built, and again whenever a getter finds them
 * null. Setters write the selected city and the list back to the same files, and the hot cities to
 * preferences. Name and code lookups go through the map, which is rebuilt from the list. The API
 * host is chosen from a test domain, then the selected city's domain, then a fixed default.
 */
package com.quavivio.app.bus.util;

import android.text.TextUtils;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.log.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class CityManager {

	/**
	 * Preference keys for a one-time rewrite of the cached records. Each reads true until a load
	 * has run, and is set back to true when that load throws, so the rewrite is tried again.
	 */
	private static final String resetCityCacheFlag = "reset_cached_data_3_5_1_city";
	private static final String resetCityListCacheFlag = "reset_cache_data_3_5_1_city_list";
	
	private static final String logTag = CityManager.class.getName();
	/**
	 * Shared sentinel that callers compare with equals to detect that no city is selected.
	 */
	private static final City emptyCity = new City();

	/**
	 * Built when the class loads, so the constructor's cache read happens on first use of
	 * CityManager.
	 */
	private static CityManager instance = new CityManager();
	/**
	 * Only compared, by code, with the selected city in isPendingCityUnchanged.
	 */
	private City pendingCity;
	private City userSelectedCity;
	private String hotCities;
	private ArrayList<City> cityList;
	
	/**
	 * Set to true by setUserSelectedCity; otherwise changed only through its setter.
	 */
	private boolean userCitySelected;
	
	/** 测试域名，不为空时优先使用 */
	private String testDomain;

	private HashMap<String, String> cityNames;
	/**
	 * True only when the last loadCachedUserCity call read a non-null object from the file.
	 */
	private boolean userCityFromCache = false;

	public static CityManager getInstance() {
		return instance;
	}

	
	private CityManager() {
		initCityState();
	}

	public boolean isUserSelectedCity(City city) {
		return getUserSelectedCity().equals(city);
	}
	
	public boolean hasNoUserSelectedCity() {
		return emptyCity.equals(getUserSelectedCity());
	}

	public boolean isEmptyCity(City city) {
		return emptyCity.equals(city);
	}

	public static City getEmptyCity() {
		return emptyCity;
	}

	public City getPendingCity() {
		return pendingCity;
	}

	public void setPendingCity(City pendingCity) {
		this.pendingCity = pendingCity;
	}

	/**
	 * A null selection, for example after setUserSelectedCity(null), makes this reload both the
	 * selection and the list from the cache files.
	 */
	public City getUserSelectedCity() {
		if (userSelectedCity == null) {
			initCityState();
		}
		AppLogger.getInstance().debug(logTag, "getUserSelectedCity City :" + (userSelectedCity == null ? null : userSelectedCity.toString()));
		return userSelectedCity;
	}

		
	public String getHotCities() {
		return hotCities;
	}
	
	public ArrayList<City> getCityList() {
		if (cityList == null) {
			initCityState();
		}
		return cityList;
	}

	public boolean isUserCitySelected() {
		return userCitySelected;
	}

	public void setUserCitySelected(boolean userCitySelected) {
		this.userCitySelected = userCitySelected;
	}

	/**
	 * After loading, the cached city is swapped for the list element with the same code, so the
	 * selection and the list share one object.
	 */
	private void initCityState() {
		userSelectedCity = loadCachedUserCity();
		cityList = loadCachedCityList();
		for(City item : cityList) {
			if (userSelectedCity.code.equals(item.code)) {
				userSelectedCity = item;
				break;
			}
		}
	}
	
	public void setUserSelectedCity(City userSelectedCity) {
		AppLogger.getInstance().debug(logTag, "setUserSelectedCity City :" + (userSelectedCity == null ? null : userSelectedCity.toString()));
		this.userSelectedCity = userSelectedCity;
		setUserCitySelected(true);
		// Written under the file name that loadCachedUserCity reads, so the choice survives a
		// restart.
		FileStorage.saveCacheFile(BusOnlineApp.mApp, "prefered_city.dat", userSelectedCity);
	}

	public boolean isUserCityFromCache() {
		return userCityFromCache;
	}

	/**
	 * 获取缓存的用户选定的城市
	 * 
	 * @return 缓存的城市对象，如果不存在，返回新的空城市对象
	 */
	public City loadCachedUserCity() {
		// The flag is cleared before the read, so the rewrite below runs at most once unless the
		// read throws.
		boolean needResetCache = PrefUtils.getBoolean(resetCityCacheFlag, true);
		if (needResetCache) {
			PrefUtils.putBoolean(resetCityCacheFlag, false);
		}
		City cachedCity = null;
		try {
			cachedCity = (City) FileStorage.readObjectFromFile(BusOnlineApp.mApp, "prefered_city.dat");
			if (cachedCity != null) {
				userCityFromCache = true;
				if (needResetCache) {
					// 清除seq字段
					cachedCity.seq = null;
					cachedCity.traffic = 1;
					// The rewritten record is saved back, so later loads see the reset values even
					// though the flag is now false.
					FileStorage.saveCacheFile(BusOnlineApp.mApp, "prefered_city.dat", cachedCity);
				}
				return cachedCity;
			}
		} catch (Exception e) {
			if (needResetCache) {
				PrefUtils.putBoolean(resetCityCacheFlag, true);
			}
			AppLogger.getInstance().error(logTag, "getCacheUserSelectedCity Exception " + FileStorage.stackTraceToString(e), 10500);
		}
		// A missing file or a failed read yields a new City rather than null.
		userCityFromCache = false;
		cachedCity = new City();
		return cachedCity;
	}

	public void setCityList(ArrayList<City> cities) {
		this.cityList = cities;
		// Saves first, then rebuilds the name map; an empty list leaves the old map entries in
		// place.
		FileStorage.saveCacheFile(BusOnlineApp.mApp, "city_list.dat", cities);
		buildCityNameMap(cities);
	}
	
	/**
	 * 获取缓存的城市列表
	 * 
	 * @return 缓存的城市列表， 如果不存在，返回空列表
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<City> loadCachedCityList() {
		// Uses the same one-time reset scheme as loadCachedUserCity, applied to every element of
		// the list.
		boolean needResetCache = PrefUtils.getBoolean(resetCityListCacheFlag, true);
		if (needResetCache) {
			PrefUtils.putBoolean(resetCityListCacheFlag, false);
		}
		ArrayList<City> arrayList = null;
		try {
			arrayList = (ArrayList<City>) FileStorage.readObjectFromFile(BusOnlineApp.mApp, "city_list.dat");
			if (arrayList != null) {
				if (needResetCache) {
					int count = arrayList.size();
					for (int i=0; i<count; i++) {
						arrayList.get(i).seq = null;
						arrayList.get(i).traffic = 1;
					}
					FileStorage.saveCacheFile(BusOnlineApp.mApp, "city_list.dat", arrayList);
				}
				buildCityNameMap(arrayList);
				return arrayList;
			}
		} catch (Exception e) {
			if (needResetCache) {
				PrefUtils.putBoolean(resetCityListCacheFlag, true);
			}
			AppLogger.getInstance().error(logTag, "getCacheCityArrayList Exception " + FileStorage.stackTraceToString(e), 10500);
		}
		// On failure the name map is left untouched.
		arrayList = new ArrayList<City>();
		return arrayList;
	}

	public void setHotCities(String hotcities) {
		this.hotCities = hotcities;
		PrefUtils.putString("preference_hotcities", hotcities);
	}
	
	/**
	 * Reads only the stored value and does not fill hotCities, so getHotCities stays null after a
	 * restart until setHotCities runs.
	 */
	public String getStoredHotCities() {
		return PrefUtils.getString("preference_hotcities", "");
	}
	
	public String getUserSelectedCityCode() {
		if (userSelectedCity == null) {
			initCityState();
		}
		return userSelectedCity.code;
	}
	
	public void setTestDomain(String testDomain) {
		this.testDomain = testDomain;
	}

	/**
	 * Priority order is: a non-blank test domain, then the selected city's non-blank domain, then
	 * the fixed default. For example, with no test domain and a city whose domain is blank, the
	 * result is the default host.
	 */
	public String getApiDomain() {
		String domain = "";
		if (!FileStorage.isBlankOrNullString(testDomain)) {
			AppLogger.getInstance().debug(logTag, "use testDomain " + testDomain + ", citycode is " + getUserSelectedCityCode());
			domain = testDomain;
		} else {
			if (userSelectedCity == null) {
				initCityState();
			}
			if(FileStorage.isBlankOrNullString(userSelectedCity.domain)) {
				AppLogger.getInstance().warn(logTag, "domain is null, use default, citycode is " + getUserSelectedCityCode());
				domain = "api.transit.example";
			} else {
				domain = userSelectedCity.domain;
			}
		}
		return domain;
	}
	
	/**
	 * A missing pending city, or one without a code, counts as unchanged. Otherwise the two codes
	 * are compared.
	 */
	public boolean isPendingCityUnchanged() {
		if (pendingCity == null || pendingCity.code == null) {
			return true;
		}
		return pendingCity.code.equals(userSelectedCity.code);
	}

	/**
	 * 根据城市列表，构建城市名称表
	 */
	private void buildCityNameMap(ArrayList<City> cities) {
		// The map is reused across calls. A null or empty list keeps the existing entries. With
		// duplicate codes, the later city's name wins.
		if (cityNames == null) {
			cityNames = new HashMap<String, String>();
		}
		if (cities != null && cities.size() > 0) {
			cityNames.clear();
			for(City city : cities) {
				if (city != null) {
					cityNames.put(city.code, city.name);
				}
			}
		}
	}
	
	/**
	 * If the map is empty, it is built from cityList first. The result is null when there is no
	 * data or the code is unknown.
	 */
	public String getCityNameByCode(String code) {
		String name = null;
		if (cityNames != null && cityNames.size() > 0) {
			name = cityNames.get(code);
		} else if (cityList != null && cityList.size() > 0) {
			buildCityNameMap(cityList);
			name = cityNames.get(code);
		}
		return name;
	}
	
	/**
	 * 根据code，在城市名称表中查询选定城市的名称；未选定城市或无城市数据时，返回空字符串
	 * @return
	 */
	public String getUserSelectedCityName() {
		String cityName = "";
		if (userSelectedCity == null) {
			return cityName;
		}
		if (cityNames != null && cityNames.size() > 0) {
			cityName = cityNames.get(userSelectedCity.code);
		} else if (cityList != null && cityList.size() > 0) {
			buildCityNameMap(cityList);
			cityName = cityNames.get(userSelectedCity.code);
		}
		return cityName;
	}

	/**
	 * 根据城市名称，在城市列表中查询城市代码。
	 * @param cityName 需要搜索的城市名称。
	 * @return 找到后返回对应的代码，否则，返回null
	 */
	public String getCityCodeByName(String cityName) {
		// The input is trimmed, and the first city in list order whose name is a prefix of it
		// wins. For example, with the list [A, AB], the input "AB" returns A's code.
		if (!TextUtils.isEmpty(cityName)) {
			cityName = cityName.trim();
			for(City city : cityList) {
				if (city != null && city.name != null) {
					if (cityName.startsWith(city.name)) {
						return city.code;
					}
				}
			}
		}
		return null;
	}
}
