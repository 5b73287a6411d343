/*
 * Builds Android Bundles of request parameters for login, class discussions and their comments,
 * articles, SMS sending and history, message templates, albums, a class file store, contact groups
 * and permission checks. Each static method makes a new Bundle, puts its keys and returns it, so
 * calls share no state and can come in any order. SendSmsBuilder is different: its setters all
 * write into one Bundle held by the builder until build returns it. List requests page in one of
 * two ways: a msgid cursor plus page_size, or a page or pages number plus a page size.
 */
package com.ralsarex.mobile72.sh.task.network;

import android.os.Bundle;

/**
 * Builds request parameter bundles; every value is stored as a String, so numbers go through
 * String.valueOf, e.g. a class id of 42 becomes "42".
 */
public class RequestUtils {
	
	/**
	 * The userid is stored as given; a null argument is kept as a null value under the key.
	 */
	public static Bundle createLoginClazzWorkParams(String userid){
		Bundle bundle = new Bundle();
		bundle.putString("userid", userid);
		return bundle;
	}
	
	/**
	 * For example, classId 7, minId 100 and pageSize 20 give clazz_id "7", msgid "100" and
	 * page_size "20".
	 */
	public static Bundle createGetDiscussListParams(long classId, long minId, int pageSize) {
		Bundle params = new Bundle();
		// The minId argument is sent under the key msgid.
		params.putString("msgid", String.valueOf(minId));
		params.putString("page_size", String.valueOf(pageSize));
		params.putString("clazz_id", String.valueOf(classId));
		return params;
	}
	
	/**
	 * Uses the key discuss_id, while deleteDiscussParams sends its id under the plain key id.
	 */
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
	
	/**
	 * Neither this nor createGetDiscussComments sends clazz_id; the discussion is named by id
	 * alone.
	 */
	public static Bundle createGetDiscussForwards(long id, long minId, int pageSize) {
		Bundle params = new Bundle();
		params.putString("id", String.valueOf(id));
		params.putString("msgid", String.valueOf(minId));
		params.putString("page_size", String.valueOf(pageSize));
		return params;
	}

	
	
	/**
	 * The comment text and sender go in unchanged; forwardFlag becomes decimal text, so 1 is sent
	 * as "1".
	 */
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

	/**
	 * Same keys as createAddDiscussComment, except that content is replaced by fileupload, type
	 * and filename.
	 */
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


	/**
	 * groupWorkId is sent as o_id; a long has no null case, so 0 simply becomes "0".
	 */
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

	/**
	 * The file form of createWriteDiscussParams: content and picpath are replaced by fileupload,
	 * filename and type. Unlike picpath there, a null filename is not replaced by an empty string.
	 */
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

	/**
	 * Puts the id under the key id.
	 */
	public static Bundle deleteDiscussParams(long id) {
		Bundle params = new Bundle();
		params.putString("id", String.valueOf(id));
		return params;
	}

	/**
	 * fileupload holds the path text itself; no file bytes are put into the Bundle.
	 */
	public static Bundle createUploadDiscussImageParams(String path,
			long classId) {
		Bundle params = new Bundle();
		params.putString("fileupload", path);
		params.putString("clazz_id", String.valueOf(classId));
		params.putString("sendorigin", "a01");
		return params;
	}
	
	/**
	 * Pages by page number rather than msgid. For example, topNo 3, cityNo 10, pages 2 and
	 * pageSize 15 give topicnum "3", pagesize "15", pages "2" and city_id "10".
	 */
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
	
	/**
	 * The id is already a String and is stored unchanged, unlike the builders that convert a long.
	 */
	public static Bundle createArticleParams(String id){
		Bundle params = new Bundle();
		params.putString("id", id);
		return params;
	}
	
	/**
	 * Uses the key page_size with an underscore, not the pagesize spelling of
	 * createArticleListParams.
	 */
	public static Bundle createTopListParams(int pages, int page_size){
		Bundle params = new Bundle();
		params.putString("pages", String.valueOf(pages));
		params.putString("page_size", String.valueOf(page_size));
		return params;
	}
	
	/**
	 * usertype is stored as decimal text; userid is stored as given.
	 */
	public static Bundle createAddInviteParams(String userid, int usertype){
		Bundle params = new Bundle();
		params.putString("userid", userid);
		params.putString("usertype", String.valueOf(usertype));
		return params;
	}
	
	/**
	 * The id is stored as given and the int type as its decimal text.
	 */
	public static Bundle createPraiseParams(String id, int type){
		Bundle params = new Bundle();
		params.putString("id", id);
		params.putString("type", String.valueOf(type));
		return params;
	}

	/**
	 * Puts only fileupload; no clazz_id or sendorigin key is added.
	 */
	public static Bundle createUploadAvatarParams(String path) {
		Bundle params = new Bundle();
		params.putString("fileupload", path);
		return params;
	}

	/**
	 * All five arguments are Strings and stored unchanged, so clazz_id here is whatever text the
	 * caller passes rather than a converted long.
	 */
	public static Bundle createUploadPhotoParams(String path, String aid, String caption,
			String classId, String username) {
		Bundle params = new Bundle();
		params.putString("fileupload", path);
		params.putString("aid", aid);
		params.putString("caption", caption);
		params.putString("clazz_id", classId);
		params.putString("username", username);
		params.putString("sendorigin", "a01");
		return params;
	}

	/**
	 * Returns an empty Bundle, a new one on each call.
	 */
	public static Bundle createGetTeacherClassParams() {
		return new Bundle();
	}

	/**
	 * Only classId is converted; the other six strings, including the device fields, are stored as
	 * given, and nulls remain null values.
	 */
	public static Bundle createLoginParams(String name, String psw, long classId,
			String userAgent, String sysVer, String imei, String iccid) {
		Bundle params = new Bundle();
		params.putString("username", name);
		params.putString("password", psw);
		params.putString("clazz_id", String.valueOf(classId));
		params.putString("useragent", userAgent);
		params.putString("sysver", sysVer);
		params.putString("imei", imei);
		params.putString("iccid", iccid);
		return params;
	}

	/**
	 * Both createParams overloads send type and month. The five-argument one also adds page_size,
	 * msgid and query; for example, type 2, pageSize 10 and msgId 55 give "2", "10" and "55".
	 */
	public static Bundle createParams(int smsType, String month) {
		Bundle params = new Bundle();
		params.putString("type", String.valueOf(smsType));
		params.putString("month", month);
		return params;
	}

	public static Bundle createParams(int type, String time, int pageSize, long msgId,
			String query) {
		Bundle params = new Bundle();
		params.putString("type", String.valueOf(type));
		params.putString("month", time);
		params.putString("page_size", String.valueOf(pageSize));
		params.putString("msgid", String.valueOf(msgId));
		params.putString("query", query);
		return params;
	}

	/** Collects the fields of an SMS to send; build gives them as a Bundle. */
	public static class SendSmsBuilder {

		/**
		 * One Bundle per builder. Each setter puts one key and returns this, so calls chain, and
		 * setting the same field twice keeps the last value.
		 */
		private final Bundle params = new Bundle();

		public SendSmsBuilder setSmsType(int smsType) {
			params.putString("type", String.valueOf(smsType));
			return this;
		}

		public SendSmsBuilder setSenderId(long senderId) {
			params.putString("sender_id", String.valueOf(senderId));
			return this;
		}

		public SendSmsBuilder setSendMode(int sendMode) {
			params.putString("sendmode", String.valueOf(sendMode));
			return this;
		}

		public SendSmsBuilder setReceiverIds(String receiverIds) {
			params.putString("receiver_ids", receiverIds);
			return this;
		}

		public SendSmsBuilder setReceivedClassIds(String classIds) {
			params.putString("receiver_class_ids", classIds);
			return this;
		}

		/**
		 * The id of the message being answered is sent as reply_id.
		 */
		public SendSmsBuilder setReplyedSmsId(long smsId) {
			params.putString("reply_id", String.valueOf(smsId));
			return this;
		}

		public SendSmsBuilder setSendTime(String sendTime) {
			params.putString("sendtime", sendTime);
			return this;
		}

		/**
		 * setContent is the only setter that adds sendorigin, so a builder whose setContent is
		 * never called builds a Bundle without that key.
		 */
		public SendSmsBuilder setContent(String content) {
			params.putString("content", content);
			params.putString("sendorigin", "a01");
			return this;
		}

		/**
		 * Returns the builder's own Bundle, not a copy, so setters called after build still change
		 * the Bundle already returned.
		 */
		public Bundle build() {
			return params;
		}
	}

	/**
	 * sendClient goes under sendmode, the same key that SendSmsBuilder.setSendMode writes. The
	 * receiver lists are strings built by the caller, and recordTime becomes decimal text, so 12
	 * is sent as "12".
	 */
	public static Bundle createVoicePicParams(int sendMsgType, long senderId, int sendClient,
			String receiverStudents, String receiverClasses, String fileName, int type,
			String fileUpload, int recordTime, String sendTime) {
		Bundle params = new Bundle();
		params.putString("sendmsgtype", String.valueOf(sendMsgType));
		params.putString("sender_id", String.valueOf(senderId));
		params.putString("sendmode", String.valueOf(sendClient));
		params.putString("receiver_ids", receiverStudents);
		params.putString("receiver_class_ids", receiverClasses);
		params.putString("filename", fileName);
		params.putString("type", String.valueOf(type));
		params.putString("fileupload", fileUpload);
		params.putString("recordtime", String.valueOf(recordTime));
		params.putString("sendtime", sendTime);
		params.putString("sendorigin", "a01");
		return params;
	}

	/**
	 * Pages by page number together with a month filter; id is a String stored unchanged.
	 */
	public static Bundle createhistoryParams(int type, String month, int page, int pageSize,
			String id) {
		Bundle params = new Bundle();
		params.putString("type", String.valueOf(type));
		params.putString("month", month);
		params.putString("page", String.valueOf(page));
		params.putString("page_size", String.valueOf(pageSize));
		params.putString("id", id);
		return params;
	}

	/**
	 * All three ints and longs are sent as decimal text under type, group_type and group_id.
	 */
	public static Bundle createGetSmsContactParams(int type, int groupType, long groupId) {
		Bundle params = new Bundle();
		params.putString("type", String.valueOf(type));
		params.putString("group_type", String.valueOf(groupType));
		params.putString("group_id", String.valueOf(groupId));
		return params;
	}

	/**
	 * The phone number is stored as given, with no format check.
	 */
	public static Bundle createVCodeParams(String phoneNum) {
		Bundle params = new Bundle();
		params.putString("phone", phoneNum);
		return params;
	}

	/**
	 * Only type is converted; the phone, vcode and password are stored unchanged.
	 */
	public static Bundle createResetPwdParams(String phoneNum, int type, String vcode,
			String password) {
		Bundle params = new Bundle();
		params.putString("phone", phoneNum);
		params.putString("type", String.valueOf(type));
		params.putString("vcode", vcode);
		params.putString("password", password);
		return params;
	}

	/**
	 * Both passwords are stored as given; nothing here compares them or checks them.
	 */
	public static Bundle createUpdatePwdParams(String oldPwd, String newPwd) {
		Bundle params = new Bundle();
		params.putString("oldpassword", oldPwd);
		params.putString("newpassword", newPwd);
		return params;
	}

	public static Bundle createCheckUpdateParams(String clientInfo) {
		Bundle params = new Bundle();
		params.putString("clientinfo", clientInfo);
		return params;
	}

	/**
	 * Pages by page number, like getPublicTemp, which takes the same values but sends no userid.
	 */
	public static Bundle getPrivateTemp(String userId, int pageSize, int page) {
		Bundle params = new Bundle();
		params.putString("userid", userId);
		params.putString("page_size", String.valueOf(pageSize));
		params.putString("page", String.valueOf(page));
		return params;
	}

	public static Bundle getPublicTemp(int pageSize, int page) {
		Bundle params = new Bundle();
		params.putString("page_size", String.valueOf(pageSize));
		params.putString("page", String.valueOf(page));
		return params;
	}

	/**
	 * Adding uses the key temp_id, while deletePrivateTemp names its entry under id.
	 */
	public static Bundle addPrivateTemp(String userId, String tempId) {
		Bundle params = new Bundle();
		params.putString("userid", userId);
		params.putString("temp_id", tempId);
		return params;
	}

	public static Bundle deletePrivateTemp(String userId, String id) {
		Bundle params = new Bundle();
		params.putString("userid", userId);
		params.putString("id", id);
		return params;
	}

	/**
	 * Same msgid cursor and page_size paging as the discussion list, keyed by clazz_id.
	 */
	public static Bundle createGetAlbumsParams(long classId, long minId, int pageSize) {
		Bundle params = new Bundle();
		params.putString("clazz_id", String.valueOf(classId));
		params.putString("msgid", String.valueOf(minId));
		params.putString("page_size", String.valueOf(pageSize));
		return params;
	}

	/**
	 * The album is named by aid, which is albumId as decimal text.
	 */
	public static Bundle createGetAlbumImagesParams(long classId, long albumId, long minId,
			int pageSize) {
		Bundle params = new Bundle();
		params.putString("clazz_id", String.valueOf(classId));
		params.putString("aid", String.valueOf(albumId));
		params.putString("msgid", String.valueOf(minId));
		params.putString("page_size", String.valueOf(pageSize));
		return params;
	}

	/**
	 * The image id is sent as pid, with aid and clazz_id giving its album and class.
	 */
	public static Bundle createDeleteAlbumImageParams(long albumId, long imageId, long classId) {
		Bundle params = new Bundle();
		params.putString("aid", String.valueOf(albumId));
		params.putString("pid", String.valueOf(imageId));
		params.putString("clazz_id", String.valueOf(classId));
		return params;
	}

	public static Bundle createAddAlbumParams(String albumName, long classId, String time) {
		Bundle params = new Bundle();
		params.putString("name", albumName);
		params.putString("clazz_id", String.valueOf(classId));
		params.putString("time", time);
		return params;
	}

	/**
	 * Takes the album and class ids as Strings, while createDeleteAlbumImageParams fills the same
	 * aid and clazz_id keys from longs.
	 */
	public static Bundle createDelAlbumParams(String albumId, String classId) {
		Bundle params = new Bundle();
		params.putString("aid", albumId);
		params.putString("clazz_id", classId);
		return params;
	}

	/**
	 * clazzId is a String stored as given, while the long id becomes the msgid cursor.
	 */
	public static Bundle createNetDiskParams(String clazzId, long id, int pageSize) {
		Bundle params = new Bundle();
		params.putString("clazz_id", clazzId);
		params.putString("msgid", String.valueOf(id));
		params.putString("page_size", String.valueOf(pageSize));
		return params;
	}

	/**
	 * The uri text goes under fileupload and the display name under filename.
	 */
	public static Bundle createUploadFileNetDiskParams(String uri, String clazzId, String name) {
		Bundle params = new Bundle();
		params.putString("fileupload", uri);
		params.putString("clazz_id", clazzId);
		params.putString("filename", name);
		params.putString("sendorigin", "a01");
		return params;
	}

	/**
	 * All three strings are stored as given; a null keyword is kept as a null value.
	 */
	public static Bundle createGetGroupParams(String groupId, String groupType, String keyword) {
		Bundle params = new Bundle();
		params.putString("group_id", groupId);
		params.putString("group_type", groupType);
		params.putString("keyword", keyword);
		return params;
	}

	public static Bundle creatModifyGroupNameParams(String groupId, String groupName) {
		Bundle params = new Bundle();
		params.putString("group_id", groupId);
		params.putString("group_name", groupName);
		return params;
	}

	public static Bundle creatDissolveGroupParams(String groupId) {
		Bundle params = new Bundle();
		params.putString("group_id", groupId);
		return params;
	}

	/**
	 * The app type is sent as its decimal text.
	 */
	public static Bundle createCheckPermissionParams(int appType) {
		Bundle params = new Bundle();
		params.putString("app_type", String.valueOf(appType));
		return params;
	}

}
