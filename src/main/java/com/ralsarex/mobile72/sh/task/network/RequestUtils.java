package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

/**
 * Builds request parameter bundles; every value is stored as a String, so numbers go through
 * String.valueOf, e.g. a class id of 42 becomes "42".
 */
public class RequestUtils {
	
	public static Bundle createLoginClazzWorkParams(String userid){
		Bundle bundle = new Bundle();
		bundle.putString("userid", userid);
		return bundle;
	}
	
	public static Bundle createGetDiscussListParams(long classId, long minId, int pageSize) {
		Bundle params = new Bundle();
		// The minId argument is sent under the key msgid.
		params.putString("msgid", String.valueOf(minId));
		params.putString("page_size", String.valueOf(pageSize));
		params.putString("clazz_id", String.valueOf(classId));
		return params;
	}
	
	public static Bundle createGetDiscussDetailParams(long id) {
		Bundle params = new Bundle();
		params.putString("discuss_id", String.valueOf(id));
		return params;
	}
	
	/**
	 * Builds exactly the same keys and values as createGetDiscussForwards.
	 */
	public static Bundle createGetDiscussComments(long id, long minId, int pageSize) {
		Bundle params = new Bundle();
		params.putString("id", String.valueOf(id));
		params.putString("msgid", String.valueOf(minId));
		params.putString("page_size", String.valueOf(pageSize));
		return params;
	}
	
	public static Bundle createGetDiscussForwards(long id, long minId, int pageSize) {
		Bundle params = new Bundle();
		params.putString("id", String.valueOf(id));
		params.putString("msgid", String.valueOf(minId));
		params.putString("page_size", String.valueOf(pageSize));
		return params;
	}

	
	
	public static Bundle createAddDiscussComment(long discussId,
			String comment, String sender, long classId, int forwardFlag) {
		Bundle params = new Bundle();
		params.putString("content", comment);
		params.putString("forwardflag", String.valueOf(forwardFlag));
		// The discuss id goes under the plain key id here, not discuss_id as in
		// createGetDiscussDetailParams.
		params.putString("id", String.valueOf(discussId));
		params.putString("username", sender);
		params.putString("clazz_id", String.valueOf(classId));
		// Every builder that sends content or files adds this same fixed sendorigin value.
		params.putString("sendorigin", "a01");
		return params;
	}

	public static Bundle createAddDiscussCommentFile(long discussId,
			String fileUpload, String sender, long classId, int forwardFlag, int type, String filename) {
		Bundle params = new Bundle();
		params.putString("fileupload", fileUpload);
		params.putString("forwardflag", String.valueOf(forwardFlag));
		params.putString("id", String.valueOf(discussId));
		params.putString("username", sender);
		params.putString("clazz_id", String.valueOf(classId));
		params.putString("type", String.valueOf(type));
		params.putString("filename", filename);
		params.putString("sendorigin", "a01");
		return params;
	}


	public static Bundle createWriteDiscussParams(String content,
			long classId, String imgPath, long groupWorkId, String sender) {
		Bundle params = new Bundle();
		params.putString("content", content);
		params.putString("clazz_id", String.valueOf(classId));
		// A null image path is sent as an empty string, so this key always carries text; the other
		// string arguments are stored as given, null included.
		params.putString("picpath", imgPath == null ? "" : imgPath);
		params.putString("o_id", String.valueOf(groupWorkId));
		params.putString("username", sender);
		params.putString("sendorigin", "a01");
		return params;
	}

	public static Bundle createWriteDiscussFileParams(String fileUpload,
			long classId, String filename, long groupWorkId, int type,
			String sender) {
		Bundle params = new Bundle();
		params.putString("fileupload", fileUpload);
		params.putString("clazz_id", String.valueOf(classId));
		params.putString("filename", filename);
		params.putString("o_id", String.valueOf(groupWorkId));
		params.putString("type", String.valueOf(type));
		params.putString("username", sender);
		params.putString("sendorigin", "a01");
		return params;
	}

	public static Bundle deleteDiscussParams(long id) {
		Bundle params = new Bundle();
		params.putString("id", String.valueOf(id));
		return params;
	}

	public static Bundle createUploadDiscussImageParams(String path,
			long classId) {
		Bundle params = new Bundle();
		params.putString("fileupload", path);
		params.putString("clazz_id", String.valueOf(classId));
		params.putString("sendorigin", "a01");
		return params;
	}
	
	public static Bundle createArticleListParams(int topNo, int cityNo, int pages, int pageSize){
		Bundle params = new Bundle();
		params.putString("topicnum", String.valueOf(topNo));
		// This key is spelled pagesize, while other builders use page_size; each spelling must
		// match what its own request reads.
		params.putString("pagesize", String.valueOf(pageSize));
		params.putString("pages", String.valueOf(pages));
		params.putString("city_id", String.valueOf(cityNo));
		return params;
	}
	
	public static Bundle createArticleParams(String id){
		Bundle params = new Bundle();
		params.putString("id", id);
		return params;
	}
	
	public static Bundle createTopListParams(int pages, int page_size){
		Bundle params = new Bundle();
		params.putString("pages", String.valueOf(pages));
		params.putString("page_size", String.valueOf(page_size));
		return params;
	}
	
	public static Bundle createAddInviteParams(String userid, int usertype){
		Bundle params = new Bundle();
		params.putString("userid", userid);
		params.putString("usertype", String.valueOf(usertype));
		return params;
	}
	
	public static Bundle createPraiseParams(String id, int type){
		Bundle params = new Bundle();
		params.putString("id", id);
		params.putString("type", String.valueOf(type));
		return params;
	}

}
