/*
 * Keeps the list of topics awaiting upload as a process-wide singleton backed by the cache file
 * topic_upload_list.dat. The list is read once when the singleton is first reached, and every
 * method that changes an entry writes the whole list back. Each method reloads first if the list
 * is null, and a failed read falls back to an empty list. Read and write errors are swallowed, so
 * callers never see an exception from the file.
 */
package com.quavivio.app.bus.bean;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.util.AppUtils;

import java.util.ArrayList;

public class TopicUploadList {
    private ArrayList<AddTopic> topics;
    
    /**
     * The holder class defers construction, and with it the file read, until getInstance is first
     * called; JVM class initialization makes that creation happen once.
     */
    private static class SingletonHolder{
        public static final TopicUploadList INSTANCE = new TopicUploadList();
    }
    
    public static TopicUploadList getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    private TopicUploadList() {
        loadTopics();
    }
    
    private void loadTopics() {
        try {
            Object object = AppUtils.readObjectFromFile(BusOnlineApp.mApp, "topic_upload_list.dat");
            if (object != null) {
                // Casts whatever saveTopics last wrote; an object that is not an ArrayList throws
                // ClassCastException, which the catch turns into an empty list.
                topics = (ArrayList<AddTopic>) object;
            }
        } catch (Exception e) {
            // 读取失败时使用空列表
        }
        if (topics == null) {
            topics = new ArrayList<AddTopic>();
        }
    }
    
    /**
     * 内部会保证topics不为空
     * @return topics
     */
    public ArrayList<AddTopic> getTopics() {
        if (topics == null) {
            loadTopics();
        }
        return topics;
    }
    
    public void addTopic(AddTopic topic) {
        if (topics == null) {
            loadTopics();
        }
        topics.add(topic);
        saveTopics();
    }
    
    public void removeTopic(AddTopic topic) {
        if (topics == null) {
            loadTopics();
        }
        // remove(Object) relies on AddTopic equality and drops only the first match; the file is
        // saved even when nothing was removed.
        topics.remove(topic);
        saveTopics();
    }
    
    public void removeTopicAt(int position) {
        if (topics == null) {
            loadTopics();
        }
        if (position >= 0 && position < topics.size()) {
            topics.remove(position);
            saveTopics();
        }
    }
    
    public void removeTopicById(String id) {
        if (topics == null) {
            loadTopics();
        }
        for (int i = 0; i < topics.size(); i++) {
            // id.equals is called on the argument, so a null id throws NullPointerException once
            // the list is non-empty; only the first matching topic is removed.
            if (topics.get(i) != null && id.equals(topics.get(i).getId())) {
                topics.remove(i);
                saveTopics();
                break;
            }
        }
    }
    
    public AddTopic getTopicById(String id) {
        if(id != null){
            if (topics == null) {
                loadTopics();
            }
            for (int i = 0; i < topics.size(); i++) {
                if (topics.get(i) != null && id.equals(topics.get(i).getId())) {
                    return topics.get(i);
                }
            }
        }        
        return null;
    }
    
    public void setTopicStateById(String id, TopicState state) {
        if(id != null){
            if (topics == null) {
                loadTopics();
            }
            for (int i = 0; i < topics.size(); i++) {
                if (topics.get(i) != null && id.equals(topics.get(i).getId())) {
                    topics.get(i).setState(state);
                    saveTopics();
                    break;
                }
            }
        }        
    }
    
    public void changeTopicState(TopicState oldState, TopicState state) {
        if (topics == null) {
            loadTopics();
        }
        boolean modified = false;
        for (int i = 0; i < topics.size(); i++) {
            // The == comparison matches enum constants; every topic in oldState moves, and the
            // file is written once at the end, only if at least one changed.
            if (topics.get(i) != null && oldState == topics.get(i).getState()) {
                topics.get(i).setState(state);
                modified = true;
            }
        }
        if (modified) {
            saveTopics();
        }
    }
    
    /**
     * 将卡在"正在发送"或"正在重发"状态的topic标记为发送失败
     */
    public void markFailedTopicsAsFailed() {
        if (topics == null) {
            loadTopics();
        }
        boolean modified = false;
        for (int i = 0; i < topics.size(); i++) {
            // Both in-progress states become FAILED; for example SENDING, FAILED, RESENDING ends
            // as three FAILED entries with a single save.
            if (topics.get(i) != null && (TopicState.SENDING == topics.get(i).getState() 
                    || TopicState.RESENDING == topics.get(i).getState())) { 
                topics.get(i).setState(TopicState.FAILED);
                modified = true;
            }
        }
        if (modified) {
            saveTopics();
        }
    }
    
    public void updateTopic(AddTopic topic) {
        if (topic != null && topic.getId() != null) {
            if (topics == null) {
                loadTopics();
            }
            for (int i = 0; i < topics.size(); i++) {
                if (topics.get(i) != null && topic.getId().equals(topics.get(i).getId())) {
                    // The incoming object replaces the stored one at the same index, keeping list
                    // order; an id that matches nothing is ignored.
                    topics.set(i, topic);
                    saveTopics();
                    break;
                }
            }
        }
    }
    
    /**
     * Only this method is synchronized, so concurrent saves are serialized, but changes to the
     * list from other threads are not.
     */
    public synchronized void saveTopics() {
        if (topics == null) {
            loadTopics();
        }
        try {
            AppUtils.saveCacheFile(BusOnlineApp.mApp, "topic_upload_list.dat", topics);
        } catch (Exception e) {
            // 保存失败时忽略
        }
    }

    public void clearTopics() {
    	try {
			// Memory is reset before the file is deleted, so if deletion fails the next save
			// overwrites the file with the new list.
			topics=new ArrayList<AddTopic>();
	    	AppUtils.deleteCacheFile(BusOnlineApp.mApp, "topic_upload_list.dat");			
		} catch (Exception e) {
			// 删除失败时忽略
		}
    }
}
