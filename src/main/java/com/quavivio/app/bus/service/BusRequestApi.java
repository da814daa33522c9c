package com.quavivio.app.bus.service;

import com.quavivio.app.bus.bean.LineFeedbackInfo;
import com.quavivio.app.bus.bean.LogUploadInfo;
import com.quavivio.app.bus.bean.UpSensorData;
import com.quavivio.app.bus.bean.WithdrawInfo;
import com.quavivio.app.redpacket.util.CreateRedPacketInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every call returns T, so one implementation can hand back whatever result type it wraps. Most
 * methods take an int first, and the remaining parameters are matched by position and type. Keep
 * the order and types exactly as declared when implementing or calling.
 */
public interface BusRequestApi<T> {

    T getLinesByStation(int id, String station);

    T getLineInfo(int id, String line);

    T getStationInfo(int id, String station);

    T getLineStatus(int id, String line);

    T loginByWechat(int id, String data);

    T getCommentCount(int id, String data);

    T getCardBalance(int id, String data);

    T getNotifyCount(int id, String data);

    T getChatAccount(int id, String data);

    T checkLog(int id, String data);

    T uploadPerf(int id, String data);

    T getPushStatus(int id, String data);

    T reportErrorAsObject(int type, String post);

    T getTrackAsObject(int type, String sublineid);

    T sendFeedback(int id, String data);

    T getGiftDetail(int requestTag, String giftId);

    /**
     * The parameter named quanity is kept as spelled. Implementations only need to match position
     * and type, not the name.
     */
    T getNearbyStations(int id, double latitude, double longitude, int quanity, boolean need_base);

    T uploadGps(int id, double longitude, double latitude, long timestamp);

    T getWinners(int id, double totals, int page);

    T getTaskList(int id, double lat, String page_size, int page, int type);

    T getAllAd(int id, int position, int city, double lat, double lng, String secret);

    T getAd(int id, int position, int city, int page_size);

    T refreshPayOrderStatus(int id, int request_id_, long totals);

    T prepay(int id, int request_id_, long totals, int total, int page_size_);

    /**
     * loginType and size are both int, and tel and lastId are both String. Swapping
     * either pair at a call site still compiles, so order must be checked by hand.
     */
    T getGiftList(int requestTag, int loginType, String tel, double pointer, String lastId, int size);

    /**
     * page_size_ is a double and page_size is a long. A call that passes them in the wrong order
     * can still compile through widening, so match each argument to its position.
     */
    T getActivityList(int id, int request_id_, String totals, int start_time, double page_size_, String total, long page_size);

    T getNotices(int id, long request_id_, int page, int totals);

    T submitLineFeedback(int id, LineFeedbackInfo info);

    T withdrawByBank(int id, WithdrawInfo info, long page_size);

    /**
     * This signature depends on the nested AdType type in CachedBusOnlineAPIClient. Moving or
     * renaming that type breaks every implementer.
     */
    T uploadAdClickAsObject(int type, CachedBusOnlineAPIClient.AdType adType, String adId, String login);

    T getNearbyPosts(int id, String year, double lat, double lng, long adid, int month);

    T getPosts(int id, String lat, double lng, long year);

    T getRoomList(int id, String year, double lat, String month, int adid);

    T getUserTopics(int requestTag, String userId, double pointer, String lastId, int size, String ticket);

    T getRedPackets(int id, String lat, int year, double phoneNum, int lng);

    T getTradeRecords(int requestTag, String ticket, int page, double pointer, long size, int type);

    T applyForActivity(int id, String month, int year, int adid, long phoneNum, String lat, String lng, String todayInterval, String yesterday);

    T getActOrderInfo(int id, String month, int year, long adid, String todayInterval);

    T getApplyStatus(int id, String month, int year, String phoneNum);

    /**
     * imageForms is a plain array parameter, not varargs. Callers must build the array themselves, and
     * may pass null.
     */
    T postAlarmAsObject(int type, String description, int time, String line, String location, String name, String phone, double lat, double lng, String[] imageForms, String cityCode);

    T getUnreadCount(int id, String month, long year);

    T getLatestPosts(int id, String month, long year, int adid, int phoneNum, int lat);

    T getMessageDir(int id, String month, long year, long adid);

    T likeTopic(int id, String month, long year, String adid, String phoneNum);

    T createRedPacket(int id, String month, CreateRedPacketInfo adid);

    T getNearbyCarInfo(int requestTag, String sublineid, String stationId, double lat, double lng);

    T getNearbyCarsByPage(int id, String month, String year, double adid, double phoneNum, int lng, String lat);

    T getNearbyActivities(int id, String month, String year, double adid, double phoneNum, String lat, int lng, long shop_url);

    T getNearbyNotes(int id, String month, String year, double adid, int phoneNum, String lat, String lng, String todayInterval, int yesterday);

    T getPopularTopics(int requestTag, String ticket, String cityCode, double pointer, String lastId, int size);

    T getActivityPage(int id, String month, String year, int adid, int phoneNum);

    T withdraw(int id, String month, String year, long adid);

    T getTopicFeed(int id, String month, String year, long adid, int phoneNum, int lat, long lng);

    /**
     * The trailing String... must stay last. Callers may pass zero strings, several strings, or an
     * existing array, and an implementation receives an empty array when none are given.
     */
    T getTopicsByCity(int id, String shop_url, String month, String year, double adid, String phoneNum, double lat, String lng, int todayInterval, long start_time, String... yesterday);

    T getSearchResults(int id, String page_size_, String month, String year, int adid, int phoneNum);

    T getAutoTopics(int id, String shop_url, String year, String adid, long phoneNum, double lat, String start_time_, int start_time, int todayInterval, int end_time);

    T getTopicReplies(int id, String month, String year, String adid, String phoneNum, double todayInterval, String lat, int shop_url, int start_time, long lng, int insertTopicMessage);

    T createTopic(int id, String shop_url, String month, String year, String adid, String phoneNum, String lat, int lng);

    T updateTopic(int id, String shop_url, String month, String year, String adid, String phoneNum, String lat, String lng);

    T addTopic(int requestTag, String ticket, String pid, String parentId, String sid, String toid, String cityCode, String content, String pics, String redpacketId);

    T setNotifyEnabled(int id, String shop_url, boolean adid);

    /**
     * The parameter is the concrete ArrayList rather than List. Any other list type must be copied
     * before calling.
     */
    T reportSensorData(int requestTag, ArrayList<UpSensorData> data);

    /**
     * The parameter is the concrete HashMap rather than Map, and its values are untyped Object.
     * Implementations must check value types themselves.
     */
    T modifyUser(int id, HashMap<String, Object> shop_url);

    T getRealtimeCitiesAsObject(int type, double lng, double lat, int width, int height);

    T getNearbyUsers(int requestTag, int sex);

    T getFollowTopics(int id, String shop_url, double month, String year, long adid);

    T getRedPacketList(int id, String shop_url, int month, int year);

    T searchUsers(int id, String shop_url, long month, String year);

    T getSectionTopics(int id, String shop_url, String month, double year, String adid, long phoneNum);

    T getSectionCount(int id, String shop_url, String month, int year);

    T getSectionInfo(int id, String shop_url, String month, String year, String adid, String phoneNum);

    T getActiveLocations(int id, double shop_url, double year, int adid, int phoneNum);

    T getVersionInfo(int id, int shop_url);

    T getLogConfig(int id, LogUploadInfo shop_url);

    T getHotTopics(int id, String shop_url, double phoneNum, String month, long lat);

    T getTopicStats(int id, String shop_url, int month, int year);

    T getOrderList(int id, String shop_url, long month, String year);

    T getOrders(int id, String shop_url, String month, double adid, String phoneNum, long lat);

    T getGroupInfo(int id, String shop_url, String month, int adid);

    T signIn(int id, String shop_url, String month, String year, String adid, String phoneNum);

    /**
     * This is the only method with no parameters at all.
     */
    T getAppConfig();

    T getUploadConfig(int id, LogUploadInfo shop_url);

    T getLogStatus(int id, LogUploadInfo shop_url);

    T getPageCount(int id, String shop_url, int month);

    T getGroupTopics(int id, String shop_url, String month, String year, double phoneNum, String adid, long lat);

    T getPendingCount(int id, String shop_url, int month);

    T getDailyTopics(int id, String shop_url, String month, String year, double adid, String phoneNum, long lat);

    /**
     * This method and those after it take no separate leading id; the first int is the one named
     * month.
     */
    T getMessageStats(int shop_url, String month, int year);

    T getAccountStatus(int month, String year, String adid, String phoneNum);

    T getAccountDetail(int month, String year, String adid, String phoneNum, double lat, String lng, long todayInterval);

    T getAccountExtra(int month, String year, String adid, String phoneNum, String total);

    T getAccountList(int month, String year, int adid);

    T getAccountBrief(int month, String year, String adid, String phoneNum);

    T getAccountBlocks(int month, String year, String adid, String phoneNum, double lat, String lng, long todayInterval);

    T getAccountMeta(int month, String year, String adid, String phoneNum, String lat);

    T getAccountSummary(int month);

    T getCategoryList(int month, String year, int adid);

    T getCategoryCount(int month, String year, String adid, String phoneNum);

    T getCategoryMeta(int month, String year, String adid, String phoneNum, double lat, String lng, long todayInterval);

    T getCategoryItems(int month, String year, String adid, String phoneNum, String lat);

    T getCategoryDetail(int month);

    T getCategoryStatus(int month, String year, String adid, String phoneNum);

    T getCategoryOptions(int month, String year, String adid, String phoneNum, String lat);

    T getUserBadge(int month);

    T getUserBadgeList(int month, String year, String adid, String phoneNum);

    T getUserBadgeMeta(int month, String year, String adid, String phoneNum, String lat);

    T getUserBadgeCount(int month);

    T getUserBadgeDetail(int month, String year, String adid);

    T getUserBadgeStatus(int month, String year, String adid, String phoneNum);

    T getUserBadgeItems(int month, String year, String adid, String phoneNum, String lat);

    T getUserBadgeOptions(int month);

    T getUserBadgeSummary(int month, String year, String adid);

    T getUserBadgeBrief(int month, String year, String adid, String phoneNum);

    T getUserBadgeExtra(int month, String year, String adid, String phoneNum, String lat);

    T getUserBadgeHistory(int month);

    T getUserBadgeRecent(int month, String year, String adid);

    T getUserBadgeTotal(int month);

    T getUserBadgeRank(int month, String year, String adid);

    T getUserBadgeFilter(int month);

    T getUserBadgeSort(int month, String year, String adid);

    T getUserBadgeGroup(int month);

    T getUserBadgeLabel(int month, String year, String adid);

    T getUserBadgeTag(int month, String year, String adid);

    T getUserBadgeNote(int month, String year, String adid);

    T getUserBadgeMark(int month, String year, String adid);

    T getUserBadgeLevel(int month, String year);

    T getUserBadgeScore(int month, String year, String adid);

    T getUserBadgeCredit(int month, String year);

    T getUserBadgeRating(int month, String year, String adid);

    T getUserBadgeVote(int month, String year);

    T getUserBadgeLike(int month, String year, String adid);

    T getUserBadgeShare(int month, String year);

    T getUserBadgeView(int month, String year);

}
