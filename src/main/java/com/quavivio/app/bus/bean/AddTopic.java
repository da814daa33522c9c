/*
 * Serializable pending topic post that holds the text, ids, author, section, state and a shared
 * list of ImageInfo pictures. Upload progress lives in that list: setNetImage marks pictures as
 * uploaded, and isAllImageUploaded and isImageUploaded read those marks back. getPitrues and
 * getPicsStr turn the same list into display Pictures or a pipe-separated string. Both write a 540
 * by 540 default size back into any picture that lacks one. getTopic combines these results into a
 * Topic, and getUser swaps in the app's current user object when the uids match.
 */
package com.quavivio.app.bus.bean;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class AddTopic implements Serializable {
	private static final long serialVersionUID = -6484970627980022062L;
	private String id;
	private String pid;
	private String sid;
	private String toid;
	private String citycode;
	private String content;
	private ArrayList<ImageInfo> pics;
	private long time;// time to add topic
	private User user;
	private Section section;
	private TopicState state;

	private int uploadTimes;

	public int getUploadTimes() {
		return uploadTimes;
	}

	public void setUploadTimes(int uploadTimes) {
		this.uploadTimes = uploadTimes;
	}

	private String redpacket_id;

	public AddTopic(String id, String pid, String sid, String toid, String redpacket_id, String citycode, String content,
			ArrayList<ImageInfo> pics, long time, User user, Section section, TopicState state) {
		super();
		setId(id);
		this.pid = pid;
		this.sid = sid;
		this.toid = toid;
		this.redpacket_id = redpacket_id;
		this.citycode = citycode;
		this.content = content;
		this.pics = pics;
		this.time = time;
		this.user = user;
		this.section = section;
		this.state = state;
	}

	/**
	 * @return true if all pictures are uploaded to net.
	 */
	public boolean isAllImageUploaded() {
		// all pictures are uploaded if pictures is null or empty.
		if (pics == null || pics.isEmpty()) {
			return true;
		}

		for (ImageInfo imageInfo : pics) {
			// A single picture that is still local is enough to make the whole post count as not
			// uploaded.
			if (!imageInfo.isNet()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * @param index
	 *            the picture's index.
	 * @return true if specified picture is uploaded to net with valid index.
	 *         pictures is null or empty or index is invalid, it will return
	 *         true.
	 */
	public boolean isImageUploaded(int index) {
		if (pics == null || index < 0 || index >= pics.size()) {
			return true;
		}
		return pics.get(index).isNet();
	}

	/**
	 * Marks every picture whose source image matches as uploaded.
	 * 
	 * @param path
	 *            the uploaded image path.
	 * @param domain
	 *            the domain of the uploaded image.
	 * @param sourceImage
	 *            the local source image to match.
	 * @return true if at least one picture was updated.
	 */
	public boolean setNetImage(String path, String domain, String sourceImage) {
		boolean set = false;

		// A null path or source image, or an empty picture list, returns false and leaves every
		// picture untouched.
		if (path == null || sourceImage == null) {
			return set;
		}
		if (pics == null || pics.isEmpty()) {
			return set;
		}

		for (int i = 0; i < pics.size(); i++) {
			ImageInfo imageInfo = pics.get(i);
			// The loop does not stop at the first match, so every picture sharing the same local
			// source path is marked with the same domain and path.
			if (sourceImage.equals(imageInfo.getSource_image())) {
				imageInfo.setNet(true);
				imageInfo.setDomain(domain);
				imageInfo.setImg_path(path);
				set = true;
			}
		}
		return set;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getToid() {
		return toid;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<ImageInfo> getPics() {
		return pics;
	}

	public ArrayList<Picture> getPitrues() {
		// Add-button entries are skipped, so the result can be shorter than pics. A network
		// picture shows domain plus path only when both are non-blank; otherwise it falls back to
		// the local source image.
		ArrayList<Picture> picture = new ArrayList<Picture>();
		if (pics == null) {
			return picture;
		}
		int size = pics.size();
		for (int i = 0; i < size; i++) {
			if (!pics.get(i).isAddButton()) {
				Picture pic = new Picture();
				if (pics.get(i).isNet()) {
					String domain = "";
					if (pics.get(i).getDomain() != null) {
						domain = pics.get(i).getDomain();
					}
					String path = "";
					if (pics.get(i).getImg_path() != null) {
						path = pics.get(i).getImg_path();
					}
					// For example, domain "d/" and path "p.jpg" give "d/p.jpg", while a blank
					// domain with the same path gives the source image instead.
					if (AppUtils.isBlankString(domain) || AppUtils.isBlankString(path)) {
						pic.setPicture(pics.get(i).getSource_image());
					} else {
						pic.setPicture(domain + path);
					}
				} else {
					pic.setPicture(pics.get(i).getSource_image());
				}
				// The default size is written into the ImageInfo itself, not only into the
				// Picture, so later calls and getPicsStr see 540 by 540 too.
				if (pics.get(i).getWidth() <= 0 || pics.get(i).getHeight() <= 0) {
					pics.get(i).setWidth(540);
					pics.get(i).setHeight(540);
				}
				pic.setWidth(pics.get(i).getWidth());
				pic.setHeight(pics.get(i).getHeight());
				picture.add(pic);
			}
		}
		return picture;
	}

	/**
	 * @return pictures as "path,width,height" entries separated by '|'.
	 */
	public String getPicsStr() {
		// Unlike getPitrues, add-button entries are not skipped, and img_path is appended as it
		// is, whether or not the picture is uploaded. For example, two pictures give
		// "a,100,200|b,540,540".
		StringBuilder sb = new StringBuilder();
		if (pics != null && !pics.isEmpty()) {
			for (ImageInfo imageInfo : pics) {
				if (imageInfo.getWidth() <= 0 || imageInfo.getHeight() <= 0) {
					imageInfo.setWidth(540);
					imageInfo.setHeight(540);
				}
				sb.append(imageInfo.getImg_path()).append(',').append(imageInfo.getWidth()).append(',')
						.append(imageInfo.getHeight()).append('|');
			}
			// The trailing separator is removed; with no pictures the builder stays empty and
			// nothing is deleted.
			int lastIndex = sb.lastIndexOf("|");
			if (lastIndex > 0) {
				sb.deleteCharAt(lastIndex);
			}
		}
		return sb.toString();
	}

	public void setPics(ArrayList<ImageInfo> pics) {
		this.pics = pics;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		// When the stored author's uid equals the current app user's uid, the live current-user
		// object is returned instead of the stored copy; otherwise the stored user is returned.
		if (BusOnlineApp.getUser() != null && BusOnlineApp.getUser().getUid() != null && user != null) {
			if (BusOnlineApp.getUser().getUid().equals(this.user.getUid())) {
				return BusOnlineApp.getUser();
			}
		}
		return user;
	}

	public void setSection(Section section) {
		this.section = section;
	}

	public Section getSection() {
		return section;
	}

	/**
	 * @return a Topic built from this pending post.
	 */
	public Topic getTopic() {
		Topic newTopic = new Topic();
		// Concatenating with "" turns id and time into strings. Create time and display time both
		// use the same stored time.
		newTopic.setId("" + id);
		newTopic.setContent(content);
		newTopic.setUser(getUser());
		newTopic.setSection(section);
		newTopic.setCreate_time("" + time);
		newTopic.setDisplay_time("" + time);
		// getPitrues also fills default sizes into pics as a side effect.
		newTopic.setPictures(getPitrues());
		newTopic.setAddTopic(true);
		newTopic.setTopicState(state);
		return newTopic;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setState(TopicState state) {
		this.state = state;
	}

	public TopicState getState() {
		return state;
	}

	public String getRedpacket_id() {
		return redpacket_id;
	}

	public void setRedpacket_id(String redpacket_id) {
		this.redpacket_id = redpacket_id;
	}
}
