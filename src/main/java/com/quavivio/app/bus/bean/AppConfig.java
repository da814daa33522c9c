/*
 * Holds flat switches, numbers, texts and URLs from the server configuration, each exposed by a
 * getter and none by a setter, so the rest of the app can only read a filled instance. Integer
 * flags are kept as raw ints, and nothing here turns them into booleans or checks their ranges, so
 * each caller decides what counts as on. String entries may be null, and the class offers no
 * fallback text. Being Serializable lets a filled instance be stored or passed between components
 * whole.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

/**
 * Switches and texts from the server configuration. Gson fills the fields by name, so they
 * keep the JSON keys; a key the server leaves out stays 0 or null.
 */
public class AppConfig implements Serializable {

	/**
	 * Pinned, so a stored instance still deserializes after fields are added or removed, instead
	 * of failing on a recomputed version number.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A raw level number; its meaning and range are left to the code that reads it.
	 */
	private int logLevel;
	/**
	 * This and the other *_onoff fields are int switches, not booleans; a missing key reads as 0,
	 * so a caller that treats nonzero as on sees the feature off by default.
	 */
	private int push_onoff;
	private int private_msg_using_im;
	private int im_private_disturb_onoff;
	private int log_autoupload;
	/**
	 * The log condition values are plain ints; how they combine with the log upload switches is
	 * not decided in this class.
	 */
	private int log_autoupload_condition;
	private int log_upload;
	private int log_condition;
	/**
	 * The location accuracy and interval are passed along as plain ints with no unit fixed here; a
	 * caller that uses the interval as a delay has to handle the 0 it gets when the key is absent.
	 */
	private int android_location_accuracy;
	private int android_location_interval;
	private int upload_location_onoff;
	/**
	 * Upload thresholds by distance and by time; either may be 0 when absent, and the class does
	 * not say which wins.
	 */
	private int community_upload_gps_interval_distance;
	private int community_upload_gps_interval_time;
	private int community_get_auto_nearby;
	private int community_show_nearby_redpacket_onoff;
	/**
	 * The titles and URLs from here on may be null when their key is missing, so callers that show
	 * or open them must check first.
	 */
	private String community_home_first_title;
	private String community_home_second_title;
	private String community_appeal_post_url;
	private String community_appeal_someone_url;
	private String community_complain_post_url;
	private String community_complain_someone_url;
	private String community_popular_people_statement_url;
	private String community_url_lottery;
	private String community_url_points_exchange;
	private String post_alpha_recommend;
	private int daily_redpacket_onoff;
	private int daily_redpacket_click_goto_community;
	/**
	 * The game timing values are raw ints with no checked order between begin, check-in begin and
	 * end; nothing here ensures begin comes before end.
	 */
	private int game_ontime_begin;
	private int game_ontime_end;
	private int game_ontime_checkin_begin;
	private int game_ontime_range;
	private String game_ontime_readme_url;
	private int happygame_onoff;
	/**
	 * The guide is three separate fields rather than a list, so adding a step means a new field,
	 * getter and server key.
	 */
	private String gift_guide_step_one;
	private String gift_guide_step_two;
	private String gift_guide_step_three;
	private String gift_navigation_title;
	private String gift_my_reward_url;
	private String gift_rule_description_url;
	private String gift_wx_login_tip;
	/**
	 * ci_order_id_after_goto_tb and m_tb_cn_host_open_outside are int switches; renaming either
	 * field leaves it silently at 0, because the field name is what gets matched.
	 */
	private int ci_order_id_after_goto_tb;
	private String how_to_copy_tb_order_url;
	private String tb_id_sample_pic;
	private int m_tb_cn_host_open_outside;
	private int login_page_new_style;
	private String login_duty_statement_url;
	private String activity_duty_statement_url;
	/**
	 * Statement and terms entries are URL strings, each independently null when absent.
	 */
	private String quavivio_service_terms_url;
	private String lottery_list_title;
	private int show_lottery_endtime;
	private int show_recharge_in_lottery;
	private String quavivio_wallet_name;
	private int recharge_show_onoff;
	private int pay_platform_support;
	/**
	 * An amount kept as int with no unit given here; a caller comparing a balance against it must
	 * decide what a missing 0 means.
	 */
	private int balance_min_withdraw_amount;
	/**
	 * A day count as int, 0 when absent.
	 */
	private int balance_withdraw_deal_with_days;
	/**
	 * The best and worst results each get an image URL and a tip text, kept as separate pairs that
	 * may be filled independently.
	 */
	private String redpacket_pack_help_url;
	private String redpacket_best_imgurl;
	private String redpacket_best_tip;
	private String redpacket_worst_imgurl;
	private String redpacket_worst_tip;
	/**
	 * Fields with an is_ prefix are also int flags, not booleans, read the same way as the *_onoff
	 * switches.
	 */
	private int is_allow_city_choose;
	private int is_enable_motion_feature;
	private int net_diagnose_onoff;
	private int user_uid_display_onoff;
	private int personal_exchange_onoff;
	/**
	 * The link, picture and title of one extra bar; any of the three can be null independently of
	 * the others.
	 */
	private String transportation_additional_bar_mall;
	private String transportation_additional_bar_mall_pic;
	private String transportation_additional_bar_mall_title;

	/**
	 * Each getter below returns its field as stored, with no default substituted for 0 or null.
	 */
	public int getLogLevel() {
		return logLevel;
	}

	public int getPush_onoff() {
		return push_onoff;
	}

	public int getPrivate_msg_using_im() {
		return private_msg_using_im;
	}

	public int getIm_private_disturb_onoff() {
		return im_private_disturb_onoff;
	}

	public int getLog_autoupload() {
		return log_autoupload;
	}

	public int getLog_autoupload_condition() {
		return log_autoupload_condition;
	}

	public int getLog_upload() {
		return log_upload;
	}

	public int getLog_condition() {
		return log_condition;
	}

	public int getAndroid_location_accuracy() {
		return android_location_accuracy;
	}

	public int getAndroid_location_interval() {
		return android_location_interval;
	}

	public int getUpload_location_onoff() {
		return upload_location_onoff;
	}

	public int getCommunity_upload_gps_interval_distance() {
		return community_upload_gps_interval_distance;
	}

	public int getCommunity_upload_gps_interval_time() {
		return community_upload_gps_interval_time;
	}

	public int getCommunity_get_auto_nearby() {
		return community_get_auto_nearby;
	}

	public int getCommunity_show_nearby_redpacket_onoff() {
		return community_show_nearby_redpacket_onoff;
	}

	public String getCommunity_home_first_title() {
		return community_home_first_title;
	}

	public String getCommunity_home_second_title() {
		return community_home_second_title;
	}

	public String getCommunity_appeal_post_url() {
		return community_appeal_post_url;
	}

	public String getCommunity_appeal_someone_url() {
		return community_appeal_someone_url;
	}

	public String getCommunity_complain_post_url() {
		return community_complain_post_url;
	}

	public String getCommunity_complain_someone_url() {
		return community_complain_someone_url;
	}

	public String getCommunity_popular_people_statement_url() {
		return community_popular_people_statement_url;
	}

	public String getCommunity_url_lottery() {
		return community_url_lottery;
	}

	public String getCommunity_url_points_exchange() {
		return community_url_points_exchange;
	}

	public String getPost_alpha_recommend() {
		return post_alpha_recommend;
	}

	public int getDaily_redpacket_onoff() {
		return daily_redpacket_onoff;
	}

	public int getDaily_redpacket_click_goto_community() {
		return daily_redpacket_click_goto_community;
	}

	public int getGame_ontime_begin() {
		return game_ontime_begin;
	}

	public int getGame_ontime_end() {
		return game_ontime_end;
	}

	public int getGame_ontime_checkin_begin() {
		return game_ontime_checkin_begin;
	}

	public int getGame_ontime_range() {
		return game_ontime_range;
	}

	public String getGame_ontime_readme_url() {
		return game_ontime_readme_url;
	}

	public int getHappygame_onoff() {
		return happygame_onoff;
	}

	public String getGift_guide_step_one() {
		return gift_guide_step_one;
	}

	public String getGift_guide_step_two() {
		return gift_guide_step_two;
	}

	public String getGift_guide_step_three() {
		return gift_guide_step_three;
	}

	public String getGift_navigation_title() {
		return gift_navigation_title;
	}

	public String getGift_my_reward_url() {
		return gift_my_reward_url;
	}

	public String getGift_rule_description_url() {
		return gift_rule_description_url;
	}

	public String getGift_wx_login_tip() {
		return gift_wx_login_tip;
	}

	public int getCi_order_id_after_goto_tb() {
		return ci_order_id_after_goto_tb;
	}

	public String getHow_to_copy_tb_order_url() {
		return how_to_copy_tb_order_url;
	}

	public String getTb_id_sample_pic() {
		return tb_id_sample_pic;
	}

	public int getM_tb_cn_host_open_outside() {
		return m_tb_cn_host_open_outside;
	}

	public int getLogin_page_new_style() {
		return login_page_new_style;
	}

	public String getLogin_duty_statement_url() {
		return login_duty_statement_url;
	}

	public String getActivity_duty_statement_url() {
		return activity_duty_statement_url;
	}

	public String getQuavivio_service_terms_url() {
		return quavivio_service_terms_url;
	}

	public String getLottery_list_title() {
		return lottery_list_title;
	}

	public int getShow_lottery_endtime() {
		return show_lottery_endtime;
	}

	public int getShow_recharge_in_lottery() {
		return show_recharge_in_lottery;
	}

	public String getQuavivio_wallet_name() {
		return quavivio_wallet_name;
	}

	public int getRecharge_show_onoff() {
		return recharge_show_onoff;
	}

	public int getPay_platform_support() {
		return pay_platform_support;
	}

	public int getBalance_min_withdraw_amount() {
		return balance_min_withdraw_amount;
	}

	public int getBalance_withdraw_deal_with_days() {
		return balance_withdraw_deal_with_days;
	}

	public String getRedpacket_pack_help_url() {
		return redpacket_pack_help_url;
	}

	public String getRedpacket_best_imgurl() {
		return redpacket_best_imgurl;
	}

	public String getRedpacket_best_tip() {
		return redpacket_best_tip;
	}

	public String getRedpacket_worst_imgurl() {
		return redpacket_worst_imgurl;
	}

	public String getRedpacket_worst_tip() {
		return redpacket_worst_tip;
	}

	public int getIs_allow_city_choose() {
		return is_allow_city_choose;
	}

	public int getIs_enable_motion_feature() {
		return is_enable_motion_feature;
	}

	public int getNet_diagnose_onoff() {
		return net_diagnose_onoff;
	}

	public int getUser_uid_display_onoff() {
		return user_uid_display_onoff;
	}

	public int getPersonal_exchange_onoff() {
		return personal_exchange_onoff;
	}

	public String getTransportation_additional_bar_mall() {
		return transportation_additional_bar_mall;
	}

	public String getTransportation_additional_bar_mall_pic() {
		return transportation_additional_bar_mall_pic;
	}

	public String getTransportation_additional_bar_mall_title() {
		return transportation_additional_bar_mall_title;
	}
}
