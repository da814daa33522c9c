/*
 * Serializable model of a community post, mapped to JSON through Gson field names, holding text,
 * pictures, author, board section, likes, replies, red-packet details and display hints. Reply and
 * praise counts live in the nested Static object under the JSON key "static". The count setters
 * create that object on demand, and the count getters fall back to 0 without it. Two other getters
 * also fall back: getCitycode takes the section's city code when its own is empty, and
 * getPraise_user returns the active list when praise_user is null.
 */
package com.quavivio.app.bus.bean;

import android.text.TextUtils;

import com.quavivio.app.redpacket.util.RedPacketInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Topic implements Serializable {

	/**
	 * Fixed serialization version; changing it makes previously serialized topics unreadable by
	 * this class.
	 */
	private static final long serialVersionUID = 121612884l;
	
	/**
	 * Topic type values: 0 is a normal post, 1 a red-packet main post and 2 a reply to a
	 * red-packet post.
	 */
	public static final int TOPIC_TYPE_NORMAL = 0;
	// 红包主贴
	public static final int TOPIC_TYPE_RP_TOPIC = 1;
	// 红包帖的回贴
	public static final int TOPIC_TYPE_RP_REPLY = 2;
	
	public static final String NEW_TOPIC_TYPE = "new_topic_type";

    /**
     * 
     * @Title: setAttrib
     * @Description: 设置参数
     * @param @param attrib
     * @return void
     * @throws
     */
    public void setAttrib(Attrib attrib) {
        this.attrib = attrib;
    }

    /**
     * 
     * @Title: getAttrib
     * @Description: 获取参数
     * @param @return
     * @return Attrib
     * @throws
     */
    public Attrib getAttrib() {
        return attrib;
    }
    public int getHot_topic_count() {
		return hot_topic_count;
	}
	public void setHot_topic_count(int hot_topic_count) {
		this.hot_topic_count = hot_topic_count;
	}
	public Mark getMark() {
		return mark;
	}
	public void setMark(Mark mark) {
		this.mark = mark;
	}
	private Attrib attrib;
	/**
	 * 
	 * @Fields id :话题id
	 */
     private String id;
    /**
     * 
     * @Fields content ：话题内容
     */
    private String content;
    /**
     * 
     * @Fields pictures :话题图片
     */
    private ArrayList<Picture> pictures;
    /**
     * 
     * @Fields create_time ：话题创建时间(unix时间戳)
     */
    private String create_time;
    /**
     * 
     * @Fields display_time ：话题展示时间(unix时间戳)
     */
    private String display_time;
    /**
     * 
     * @Fields mark ：用来标识某一类的社区贴
     */
    private Mark mark;
    /**
     * 
     * @Fields status :话题的状态
     */
    private int status;
    /**
     * 
     * @Fields user ：用户信息
     */
    private User user;
    /**
     * 
     * @Fields section ：板块信息
     */
    private Section section;
    /**
     * 
     * @Fields praise_user :点赞的用户
     */
    private ArrayList<User> praise_user;
    /**
     * 
     * @Fields praise_flag :1表示当前用户赞过该话题，0表示没有赞过
     */
    private int praise_flag;
    /**
     *
     * @Fields active :praise_user为空时作为点赞用户返回
     */
    private ArrayList<User> active;
    /**
     *
     * @Fields hot_topic_count :热门话题数
     */
    private int hot_topic_count;
    /**
     *
     * @Fields citycode :话题发布所在城市，为空时取板块的城市
     */
    private String citycode;
    /**
     * 
     * @Fields reply :话题回复
     */
    private ArrayList<Reply> reply;
    /**
     * The JSON key is "static", a Java keyword that cannot be a field name, so Gson maps it onto
     * statics here.
     */
    @SerializedName("static")
    private Static statics;
    /**
     * 
     * @Fields isAddTopic ：只是增加topic卡片标识，其余无任何含义，默认不是，谨慎使用
     */
    private boolean isAddTopic;
    /**
     * 
     * @Fields topicState :发送topic到服务器的状态
     */
    private TopicState topicState;
    
    private Share share;
    
    private RedPacketInfo redpacket_detail;
    
	//俩用户之间的距离
	private long distance;
	//是否可以举报
	private int complain_flag;
	//时间描述，如“2小时前”
	private String display_time_string;
    
    /**
     * Builds an empty topic whose fields are filled in afterwards through setters or by Gson.
     */
    public Topic() {
        super();
    }
    
    /**
     * @param id
     *            话题id
     * @param content
     *            话题内容
     * @param pictures
     *            话题图片
     * @param create_time
     *            话题创建时间,unix时间戳
     * @param display_time
     *            话题展示时间,unix时间戳
     * @param user
     *            用户信息
     * @param section
     *            板块
     * @param praise_user
     *            点赞的用户
     * @param reply
     *            回复
     */
    public Topic(String id, String content, ArrayList<Picture> pictures,
            String create_time, String display_time, User user,
            Section section, ArrayList<User> praise_user, ArrayList<Reply> reply) {
        // Fields not passed in, such as mark, status, statics and topicState, keep their defaults
        // of null, 0 or false.
        super();
        this.id = id;
        this.content = content;
        this.pictures = pictures;
        this.create_time = create_time;
        this.display_time = display_time;
        this.user = user;
        this.section = section;
        this.praise_user = praise_user;
        this.reply = reply;
    }
    
    public Topic(String id, String content, ArrayList<Picture> pictures,
            String create_time, String display_time, Mark mark, User user,
            Section section, ArrayList<User> praise_user, ArrayList<Reply> reply) {
        // Same as the constructor above, but it also sets mark.
        super();
        this.id = id;
        this.content = content;
        this.pictures = pictures;
        this.create_time = create_time;
        this.display_time = display_time;
        this.mark = mark;
        this.user = user;
        this.section = section;
        this.praise_user = praise_user;
        this.reply = reply;
    }

	public int getPraise_flag() {
		return praise_flag;
	}

	public void setPraise_flag(int praise_flag) {
		this.praise_flag = praise_flag;
	}

	public String getCitycode() {
		// When citycode is null or empty, the section's city code is used and stored, so later
		// calls return it even if the section changes. With no section, the empty value is
		// returned as it is.
		if(TextUtils.isEmpty(citycode)){
			citycode = section!=null?section.getCitycode():citycode;
		}
		return citycode;
		}
	public void setCitycode(String citycode) {
		this.citycode = citycode;
		}
	public Static getStatics() {
		return statics;
	}

	public void setStatics(Static statics) {
		this.statics = statics;
	}

	/** 获取话题id */
    public String getId() {
        return id;
    }
    
    /** 设置话题id */
    public void setId(String id) {
        this.id = id;
    }

    /** 获取话题内容 */
    public String getContent() {
        return content;
    }

    /** 话题内容 */
    public void setContent(String content) {
        this.content = content;
    }

    /** 获取话题图片 */
    public ArrayList<Picture> getPictures() {
        return pictures;
    }

    /** 设置话题图片 */
    public void setPictures(ArrayList<Picture> pictures) {
        this.pictures = pictures;
    }

    /** 获取话题创建时间 */
    public String getCreate_time() {
        return create_time;
    }

    /** 设置话题创建时间unix时间戳 */
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /** 获取话题展示时间 */
    public String getDisplay_time() {
        return display_time;
    }

    /** 设置话题展示时间unix时间戳 */
    public void setDisplay_time(String display_time) {
        this.display_time = display_time;
    }
    
    /** 获取话题状态 */
    public int getStatus() {
        return status;
    }

    /** 设置话题状态 */
    public void setStatus(int status) {
        this.status = status;
    }

    /** 设置点赞数*/
    public void setPraiseCount(int PraiseCount) {
    	
    	// Creates the Static holder on first use so that a count can be set before any statistics
    	// exist; the other count in a new holder starts at 0.
    	if (statics == null) {
    		statics = new Static();
    	}
        statics.setPraisecount(PraiseCount);
    }
    /** 获取点赞说数 */
    public int getPraisecount() {
        // Returns 0 when no statistics have been set or deserialized.
        return (statics!=null)?statics.getPraisecount():0;
    }
    /** 设置回复数 */
    public void setReplycount(int replycount) {
    	// Uses the same lazy creation as setPraiseCount, so once the holder exists, setting one
    	// count never clears the other.
    	if (statics == null) {
    		statics = new Static();
    	}
        statics.setReplycount(replycount);
    }
    /** 获取回复数*/
    public int getReplycount() {
        return (statics!=null)?statics.getReplycount():0;
    }
    /** 获取用户 */
    public User getUser() {

        return user;
    }

    /** 设置用户 */
    public void setUser(User user) {
        this.user = user;

    }

    /** 获取点赞用户 */
    public ArrayList<User> getPraise_user() {
        // When praise_user is null, the active list is returned instead, and that list may itself
        // be null.
        return praise_user==null ? active : praise_user;
    }
    /** 设置点赞用户 */
    public void setPraise_user(ArrayList<User> praise_user) {
        // Setting null makes getPraise_user fall back to active again.
        this.praise_user = praise_user;
    }

    /** 获取板块 */
    public Section getSection() {
        return section;
    }

    /** 设置板块 */
    public void setSection(Section section) {
        this.section = section;
    }

    /** 获取回复列表 */
    public ArrayList<Reply> getReplyList() {
        return reply;
    }
    /** 设置回复列表 */
    public void setReplyList(ArrayList<Reply> reply) {
        this.reply = reply;
    }

	/**
	 * 
	 * @Title: setAddTopic
	 * @Description: 只是增加topic卡片标识，其余无任何含义，默认不是，谨慎使用
	 * @param @param isAddTopic
	 * @return void
	 * @throws
	 */
	public void setAddTopic(boolean isAddTopic) {
		this.isAddTopic = isAddTopic;
	}
	
	/**
	 * 
	 * @Title: isAddTopic
	 * @Description: 只是增加topic卡片标识，其余无任何含义，默认不是，谨慎使用
	 * @param @return
	 * @return boolean
	 * @throws
	 */
	public boolean isAddTopic() {
		return isAddTopic;
	}

	/**
	 * 
	 * @Title: setTopicState
	 * @Description: 设置topic状态
	 * @param @param topicState
	 * @return void
	 * @throws
	 */
	public void setTopicState(TopicState topicState) {
		// Tracks local send progress; it stays null until set, since neither constructor assigns
		// it.
		this.topicState = topicState;
	}

	/**
	 * 
	 * @Title: getTopicState
	 * @Description: 获取topic状态
	 * @param @return
	 * @return TopicState
	 * @throws
	 */
	public TopicState getTopicState() {
		return topicState;
	}
	
    public void setShare(Share share) {
        this.share = share;
    }
    
    public Share getShare() {
        return share;
    }

	public RedPacketInfo getRedpacket_detail() {
		return redpacket_detail;
	}

	public void setRedpacket_detail(RedPacketInfo redpacket_detail) {
		this.redpacket_detail = redpacket_detail;
	}

	public long getDistance() {
		return distance;
	}

	/**
	 * Stores the distance between two users as given; no unit conversion happens here.
	 */
	public void setDistance(long l) {
		this.distance = l;
	}

	public int getComplain_flag() {
		return complain_flag;
	}

	public void setComplain_flag(int complain_flag) {
		this.complain_flag = complain_flag;
	}

	public String getDisplay_time_string() {
		return display_time_string;
	}

	public void setDisplay_time_string(String display_time_string) {
		this.display_time_string = display_time_string;
	}

	@Override
	public String toString() {
		// Includes every field, with nested objects printed through their own toString, for
		// logging.
		return "Topic{" +
				"id='" + id + '\'' +
				", content='" + content + '\'' +
				", pictures=" + pictures +
				", create_time='" + create_time + '\'' +
				", display_time='" + display_time + '\'' +
				", mark=" + mark +
				", status=" + status +
				", user=" + user +
				", section=" + section +
				", praise_user=" + praise_user +
				", praise_flag=" + praise_flag +
				", active=" + active +
				", hot_topic_count=" + hot_topic_count +
				", citycode='" + citycode + '\'' +
				", reply=" + reply +
				", statics=" + statics +
				", isAddTopic=" + isAddTopic +
				", topicState=" + topicState +
				", attrib=" + attrib +
				", share=" + share +
				", redpacket_detail=" + redpacket_detail +
				", distance=" + distance +
				", complain_flag=" + complain_flag +
				", display_time_string=" + display_time_string +
				'}';
	}



	/**
	 * Holder for the reply and praise counters, serialized under the JSON key "static"; both
	 * counters start at 0.
	 */
	public static class Static implements Serializable{

		/**
		 * Fixed serialization version for the nested holder, kept separate from the topic's own.
		 */
		private static final long serialVersionUID = 757046510591380861l;
		private int replycount;
		private int praisecount;
		public void setPraisecount(int praisecount) {
			this.praisecount = praisecount;
		}
		public int getPraisecount() {
			return praisecount;
		}
		public void setReplycount(int replycount) {
			this.replycount = replycount;
		}
		public int getReplycount() {
			return replycount;
		}
	}

}
