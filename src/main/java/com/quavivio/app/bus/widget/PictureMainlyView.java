/*
 * Compound view that inflates picture_mainly_layout and shows a Topic's pictures with its praise
 * and reply counts. setData pushes a non-null topic into the PictureView and the two count labels
 * and ignores null. reset passes on to the PictureView's own reset.
 */
package com.quavivio.app.bus.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Topic;

public class PictureMainlyView extends LinearLayout implements View.OnClickListener{
	
	public TextView titleView;
	private PictureView pictureView;
	private TextView praiseView;
	private TextView commentView;
	
	public PictureMainlyView(Context context) {
		super(context);
		init(context);
	}

	public PictureMainlyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@SuppressLint("NewApi") public PictureMainlyView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		init(context);
	}
	
	/**
	 * 初始化界面
	 */
	private void init(Context context){
		// Inflating with this view as root lets the findViewById lookups below search the inflated
		// children.
		LayoutInflater inflater=LayoutInflater.from(context);
		inflater.inflate(R.layout.picture_mainly_layout, this);
		pictureView=(PictureView)findViewById(R.id.pictureView);
		praiseView=(TextView)findViewById(R.id.praise);
		commentView=(TextView) findViewById(R.id.comment);
	}
	
	/**
	 * 动态的添加topic给PictureMainlyView
	 * @param topic
	 */
	public void setData(Topic topic){
		if(topic!=null){
			pictureView.setData(topic.getPictures());
			// Appending "" sends the count as text, so setText never takes it as a string resource
			// id.
			praiseView.setText(topic.getPraisecount()+"");
			commentView.setText(topic.getReplycount()+"");
		}
	}
	
	public void reset(){
		// Guards against a layout without the pictureView id, where findViewById would have left
		// the field null.
		if(pictureView!=null){
			pictureView.reset();
		}
	}

	@Override
	public void onClick(View v) {
		
	}
}
