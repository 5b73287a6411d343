package com.ralsarex.mobile72.sh.data;

/** One article of the news list, named as the news server sends it. */
public class Article extends BaseData {

	private static final long serialVersionUID = 1L;

	private String topic_id;
	private String topic_title;
	private String topic_img;
	private String time;

	public String getTopic_id() {
		return topic_id;
	}

	public String getTopic_title() {
		return topic_title;
	}

	public String getTopic_img() {
		return topic_img;
	}

	public String getTime() {
		return time;
	}
}
