/*
 * Keeps one city's saved bus-line favorites in memory, grouped into titled categories that each
 * hold settings and a list of lines. It persists them per city as a Java-serialized list in a
 * private file named from the city code. Every public operation first reloads when the requested
 * city differs from the cached one, then works on the shared static list. Edits stay in memory
 * until saveCurrent writes them. Loading makes sure two default categories exist and reports them
 * to FavoriteSyncManager, while toJson2 and restoreFromJson move all cities' data to and from JSON
 * for server sync.
 */
package com.quavivio.app.bus.bean;

import android.content.Context;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 收藏管理类
 * 
 * 
 */
public class FavoriteManager {

	private final static String logTag = FavoriteManager.class.getSimpleName();



	/**
	 * Holder idiom: INSTANCE is built on the first getInstance call, and the constructor resets
	 * the static list to empty.
	 */
	private static class SingletonHolder {
		public static final FavoriteManager INSTANCE = new FavoriteManager();
	}

	public static FavoriteManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Both fields are static and shared by the single instance. currentCity names the city that
	 * favorites belongs to, and each operation compares the requested city with it to decide
	 * whether to reload.
	 */
	private static String currentCity;
	private static ArrayList<Favorite> favorites;

	private FavoriteManager() {
		favorites = new ArrayList<Favorite>();
	}

	/**
	 * 加载指定城市的收藏
	 * 
	 * @param city
	 *            城市代码
	 */
	public void loadFavorites(String city) {
		// A null city leaves both the cache and currentCity unchanged.
		if (city == null) {
			return;
		}
		
		// 从文件读上次收藏数据，city为默认收藏文件的前缀
		Object obj = AppUtils.readObjectFromFile(BusOnlineApp.mApp, city + "busline_collect.dat");
		if (obj != null) {
			try {
				// Generic casts are unchecked, so the first element is read to detect
				// BusLineCollectTag elements. hasTitle accepts both kinds.
				favorites = (ArrayList<Favorite>) obj;
				if (favorites != null && favorites.size() > 0) {
					Favorite first = favorites.get(0);
				}
			} catch (Exception e) {
				// Falls back to converting a BusLineCollectTag list, then writes the converted
				// list straight back to the same file.
				favorites = FavoriteConverter.toFavorites((ArrayList<BusLineCollectTag>) obj);
				saveFavorites2(city, favorites);
			}
		}
		// currentCity must be set before the createFavorite calls below. Otherwise createFavorite
		// would see a city mismatch and call loadFavorites again.
		currentCity = city;

		if (obj != null && favorites != null) {
			// 补建缺失的默认分类
			boolean needSave = false;
			// Each missing default category is created at the top of the list and announced to the
			// sync manager. The list is saved once, after both checks.
			if (!hasTitle("\u56de\u5bb6")) {
				createFavorite(city, "\u56de\u5bb6");
				FavoriteSyncManager.getInstance().addTag("\u56de\u5bb6", city);
				needSave = true;
			}
			if (!hasTitle("\u4e0a\u73ed")) {
				createFavorite(city, "\u4e0a\u73ed");
				FavoriteSyncManager.getInstance().addTag("\u4e0a\u73ed", city);
				needSave = true;
			}

			if (needSave) {
				saveCurrent();
			}
		} else {
			// 没有收藏数据时创建默认分类
			favorites = new ArrayList<Favorite>();
			createFavorite(city, "\u56de\u5bb6");
			createFavorite(city, "\u4e0a\u73ed");
			FavoriteSyncManager.getInstance().addTag("\u56de\u5bb6", city);
			FavoriteSyncManager.getInstance().addTag("\u4e0a\u73ed", city);
			saveCurrent();
		}
	}
	
	/**
	 * A null or blank title counts as present, so callers never create a category with such a
	 * name. Elements are tested with instanceof because a list read from an older file may hold
	 * BusLineCollectTag objects; those are converted only for the comparison.
	 */
	public boolean hasTitle(String title){
		if(title == null || "".equals(title.trim())){
			return true;
		}
		
		for(int i = 0;i < favorites.size();i ++){
			Object obj = (Object) favorites.get(i);
			if(obj == null){
				continue;
			}
			Favorite favorite = null;
			if(obj instanceof BusLineCollectTag){
				favorite = FavoriteConverter.toFavorite((BusLineCollectTag)obj);
			}else if(obj instanceof Favorite){
				favorite = (Favorite)obj;
			}
			
			if(favorite != null && title.equals(favorite.title)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns the cached list itself, so changes the caller makes go straight into the cache and
	 * are written by the next saveCurrent.
	 */
	public ArrayList<Favorite> getFavorites(String city) {
		if (currentCity == null || !currentCity.equals(city) || favorites == null) {
			loadFavorites(city);
		}
		return favorites;
	}

	/**
	 * 保存当前城市收藏
	 * 
	 * @return 存储是否成功
	 */
	public boolean saveCurrent() {
		return saveFavorites2(currentCity, favorites);
	}

	/**
	 * A null or empty list writes nothing and returns false, leaving any earlier file as it was.
	 * Otherwise the whole list replaces the file, and a failure is logged and gives false.
	 */
	private boolean saveFavorites2(String cityCode, ArrayList<Favorite> favorites) {
		boolean result = false;

		if (favorites != null && !favorites.isEmpty()) {

			FileOutputStream fos = null;
			ObjectOutputStream os = null;
			try {
				fos = BusOnlineApp.mApp.openFileOutput(cityCode + "busline_collect.dat", Context.MODE_PRIVATE);
				os = new ObjectOutputStream(fos);
				os.writeObject(favorites);
				os.flush();
				result = true;
			} catch (Exception e) {
				AppLogger.getInstance().log(logTag, "saveFavorites(cityCode, favorites) cityCode:" + cityCode + "favorites:" + favorites + "exception: " + AppUtils.stackTraceToString(e), 0);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return result;
	}

	/**
	 * 创建新的空收藏
	 * 
	 * @param city
	 *            城市代码
	 * @param title
	 *            收藏名称
	 * @return 收藏内容
	 */
	public Favorite createFavorite(String city, String title) {
		// The new category is inserted at index 0 so it comes first, and it is not saved here. Its
		// week map sets each of keys "1" to "7" to "1", and its hours span 00:00 to 23:59. An
		// exception yields null.
		if (currentCity == null || !currentCity.equals(city) || favorites == null) {
			loadFavorites(city);
		}
		Favorite f = null;
		try {
			f = new Favorite();
			f.title = title;
			f.settings = new FavSettings();
			f.settings.unfold = "1";
			f.settings.remindStatus = "0";
			f.settings.hourData = "00:00,23:59";
			f.settings.timeState = "0";
			f.settings.weekData = new HashMap<String, String>();
			f.settings.weekData.put("1", "1");
			f.settings.weekData.put("2", "1");
			f.settings.weekData.put("3", "1");
			f.settings.weekData.put("4", "1");
			f.settings.weekData.put("5", "1");
			f.settings.weekData.put("6", "1");
			f.settings.weekData.put("7", "1");
			f.lines = new ArrayList<>();
			favorites.add(0, f);
		} catch (Exception e) {
			f = null;
		}
		return f;
	}

	/**
	 * 收藏重命名
	 * 
	 * @param city
	 *            城市代码
	 * @param oldTitle
	 *            原收藏名
	 * @param newTitle
	 *            新收藏名
	 * @return 操作是否成功
	 */
	public boolean renameTag(String city, String oldTitle, String newTitle) {
		// Only the first category whose title equals oldTitle is renamed. A category with a null
		// title throws, and the exception ends in false.
		if (currentCity == null || !currentCity.equals(city) || favorites == null) {
			loadFavorites(city);
		}
		try {
			final int size = favorites.size();
			for (int i = 0; i < size; i++) {
				if (favorites.get(i).title.equals(oldTitle)) {
					favorites.get(i).title = newTitle;
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 更新分类设置
	 * 
	 * @param city
	 *            城市代码
	 * @param title
	 *            收藏名
	 * @param settings
	 *            分类设置
	 * @return 0:未保存,未更改；1:保存更新过的；-1表不存在或执行失败；-2表异常
	 */
	public int updateSettings(String city, String title, FavSettings settings) {
		if (currentCity == null || !currentCity.equals(city) || favorites == null) {
			loadFavorites(city);
		}
		try {
			final int size = favorites.size();
			for (int i = 0; i < size; i++) {
				if (favorites.get(i).title.equals(title)) {
					// The comparison relies on FavSettings.equals. On a change, the category keeps
					// the caller's object itself.
					if (favorites.get(i).settings.equals(settings)) {
						return 0;
					} else {
						favorites.get(i).settings = settings;
						return 1;
					}
				}
			}
			return -1;
		} catch (Exception e) {
			return -2;
		}
	}

	/**
	 * 置顶分类
	 * 
	 * @param city
	 *            城市代码
	 * @param title
	 *            收藏名
	 * @return 操作是否执行并成功
	 */
	public boolean moveToTop(String city, String title) {
		if (currentCity == null || !currentCity.equals(city) || favorites == null) {
			loadFavorites(city);
		}
		try {
			// Adding the match at index 0 shifts its old copy to i + 1, and removing that index
			// drops it. For [A, B, C] and title C, add gives [C, A, B, C] and remove(3) gives [C,
			// A, B]. Returning at once keeps the for-each iterator from stepping over the changed
			// list.
			int i = 0;
			for (Favorite f : favorites) {
				if (f.title.equals(title)) {
					favorites.add(0, f);
					favorites.remove(i + 1);
					return true;
				}
				i++;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 删除分类
	 * 
	 * @param city
	 *            城市代码
	 * @param title
	 *            收藏名
	 * @return 操作是否成功
	 */
	public boolean removeFavorite(String city, String title) {
		if (currentCity == null || !currentCity.equals(city) || favorites == null) {
			loadFavorites(city);
		}
		try {
			// The immediate return after removal means the for-each iterator is never advanced
			// past the change.
			for (Favorite f : favorites) {
				if (f.title.equals(title)) {
					favorites.remove(f);
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 添加收藏线路
	 * 
	 * @param city
	 *            城市代码
	 * @param title
	 *            收藏名
	 * @param line
	 *            线路内容
	 * @return 线路收藏成功与否
	 */
	public boolean addLine(String city, String title, FavLine line) {
		if (currentCity == null || !currentCity.equals(city) || favorites == null) {
			loadFavorites(city);
		}
		boolean result = false;
		try {
			// Null categories are skipped. The line goes to index 0 of the first category with
			// that title, and a missing lines list is created first.
			final int size = favorites.size();
			for (int i = 0; i < size; i++) {
				if (favorites.get(i) == null) {
					continue;
				}

				if (favorites.get(i).title.equals(title)) {
					if (favorites.get(i).lines == null) {
						favorites.get(i).lines = new ArrayList<FavLine>();
					}
					favorites.get(i).lines.add(0, line);
					result = true;
					return result;
				}
			}

			// 分类为空时或类型不存在，也收藏
			Favorite fav = createFavorite(city, title);
			if (fav.lines == null) {
				fav.lines = new ArrayList<FavLine>();
			}
			fav.lines.add(0, line);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 删除收藏线路
	 * 
	 * @param city
	 *            城市代码
	 * @param sublineId
	 *            线路ID
	 * @param stationId
	 *            站点ID
	 * @return 删除的线路内容，若未删除成功则返回null
	 */
	public FavLine removeLine(String city, String sublineId, String stationId) {
		if (currentCity == null || !currentCity.equals(city) || favorites == null) {
			loadFavorites(city);
		}
		try {
			// The search runs category by category, then line by line. The first line matching
			// both sublineID and referStationId is removed and returned; later lines with the same
			// ids stay.
			final int size = favorites.size();
			for (int i = 0; i < size; i++) {
				if (favorites.get(i).lines != null) {
					final int sizelines = favorites.get(i).lines.size();
					for (int j = 0; j < sizelines; j++) {
						if (favorites.get(i).lines.get(j).sublineID.equals(sublineId) && favorites.get(i).lines.get(j).referStationId.equals(stationId)) {
							return favorites.get(i).lines.remove(j);
						}
					}
				}
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 查找线路所属分类
	 * 
	 * @param city
	 *            城市代码
	 * @param sublineId
	 *            线路ID
	 * @param stationId
	 *            站点ID
	 * @return 线路所在的收藏名，若未查找到则返回null
	 */
	public String findTitleByLine(String city, String sublineId, String stationId) {
		// Uses the same search as removeLine but only reads, returning the title of the category
		// that holds the first match.
		if (currentCity == null || !currentCity.equals(city) || favorites == null) {
			loadFavorites(city);
		}
		try {
			final int size = favorites.size();
			for (int i = 0; i < size; i++) {
				if (favorites.get(i).lines != null) {
					final int sizelines = favorites.get(i).lines.size();
					for (int j = 0; j < sizelines; j++) {
						if (favorites.get(i).lines.get(j).sublineID.equals(sublineId) && favorites.get(i).lines.get(j).referStationId.equals(stationId)) {
							return favorites.get(i).title;
						}
					}
				}
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Returns the stored FavLine object, so edits to it change the cache.
	 */
	public FavLine getLine(String city, String sublineId, String stationId) {
		if (currentCity == null || !currentCity.equals(city) || favorites == null) {
			loadFavorites(city);
		}
		try {
			final int size = favorites.size();
			for (int i = 0; i < size; i++) {
				if (favorites.get(i).lines != null) {
					final int sizelines = favorites.get(i).lines.size();
					for (int j = 0; j < sizelines; j++) {
						if (favorites.get(i).lines.get(j).sublineID.equals(sublineId) && favorites.get(i).lines.get(j).referStationId.equals(stationId)) {
							return favorites.get(i).lines.get(j);
						}
					}
				}
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 将所有城市的收藏序列化成JSON
	 * 
	 * @param cityList
	 *            城市列表
	 * @return JSON对象
	 */
	public JSONObject toJson2(ArrayList<City> cityList) {
		// Produces one object keyed by city code, each value the Gson array of that city's
		// categories; cities with nothing loaded are left out. An exception stops the loop and
		// returns what was built so far. For example, with two cities where the second fails, only
		// the first is included.
		JSONObject json = new JSONObject();

		try {
			for (City item : cityList) {
				String key = item.code;
				ArrayList<Favorite> lines = loadCityFavorites(key);
				if (lines != null) {
					Gson gson = new Gson();
					JSONArray array = new JSONArray(gson.toJson(lines));
					json.put(key, array);
				}
			}
		} catch (Exception e) {
		}

		return json;
	}

	/**
	 * 读取指定城市的收藏，当前城市直接返回缓存
	 */
	private ArrayList<Favorite> loadCityFavorites(String cityCode) {

		// The current city is answered from the cache, so unsaved edits are included. Other cities
		// are read from their files, giving null when there is no file.
		ArrayList<Favorite> lineCollectTags = null;
		if (null == cityCode) {
			return lineCollectTags;
		} else if (cityCode.equals(currentCity)) {
			return favorites;
		}
		Object obj = AppUtils.readObjectFromFile(BusOnlineApp.mApp, cityCode + "busline_collect.dat");
		if (obj != null) {
			lineCollectTags = new ArrayList<Favorite>();
			try {
				lineCollectTags = (ArrayList<Favorite>) obj;
				if (null != lineCollectTags && lineCollectTags.size() > 0) {
					Favorite favorite = lineCollectTags.get(0);
				}
			} catch (Exception e) {
				lineCollectTags = FavoriteConverter.toFavorites((ArrayList<BusLineCollectTag>) obj);
				// 立即转换即时保存
				saveFavorites2(cityCode, lineCollectTags);
			}
		}
		return lineCollectTags;
	}

	/**
	 * 反序列化收藏JSON，使之恢复收藏数据
	 * 
	 * @param json
	 *            JSON对象
	 * @return 反序列化成功与否
	 */
	public boolean restoreFromJson(JSONObject json) {
		// Each key is taken as a city code whose array replaces that city's file, and the current
		// city's cache is swapped too. result becomes true only when every key was processed. A
		// failure midway leaves the cities already handled written.
		boolean result = false;
		if (json == null) {
			return result;
		}

		try {
			Iterator<String> iter = json.keys();

			Type type = new TypeToken<ArrayList<Favorite>>() {
			}.getType();
			Gson gson = new Gson();
			while (iter.hasNext()) {
				String key = iter.next();
				if (key == null)
					continue;

				JSONArray jsonValue = json.optJSONArray(key);
				if (jsonValue != null) {
					ArrayList<Favorite> list = gson.fromJson(jsonValue.toString(), type);
					saveFavorites2(key, list);
					if (key.equals(currentCity)) {
						// 更新当前缓存
						favorites = list;
					}
				}

			}

			// 全部解析完成
			result = true;
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 取站点收藏
	 */
	public ArrayList<String> getStationIds(String city, String sublineId) {
		// Collects the referStationId of every line, in any category, whose sublineID equals the
		// given id. Results follow category order and keep duplicates.
		if (currentCity == null || !currentCity.equals(city) || favorites == null) {
			loadFavorites(city);
		}

		ArrayList<String> result = new ArrayList<String>();
		try {
			final int size = favorites.size();
			for (int i = 0; i < size; i++) {
				if (favorites.get(i).lines == null) {
					continue;
				}
				final int sizelines = favorites.get(i).lines.size();
				for (int j = 0; j < sizelines; j++) {
					if (sublineId.equals(favorites.get(i).lines.get(j).sublineID)) {
						result.add(favorites.get(i).lines.get(j).referStationId);
					}
				}
			}
		} catch (Exception e) {

		}

		return result;
	}
}
