/*
 * Holds the descriptive, pricing and launch fields of one app entry as strings, and builds such
 * entries from org.json data. parseFromJsons walks a JSONArray and hands each object element to
 * parseFromJson, which copies one JSON key into each string field through its setter and returns
 * the filled instance. The selection flag is the one field the parser leaves untouched, so callers
 * must set it themselves. Being Serializable with only String and Boolean fields, an instance can
 * be passed whole wherever Java serialization is used.
 */
package com.ralsarex.mobile72.sh.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDetail implements Serializable {

	/**
	 * 应用对象的的定义
	 */
	private static final long serialVersionUID = 1L;
	private String id; // ID
	private String name; // 应用名称
	private String logo;
	private String url;
	/**
	 * Filled from the JSON key spelled exactly "ersion", so the field, its accessors and that key
	 * have to be renamed together.
	 */
	private String ersion;
	private String type;
	private String typeId;
	private String order_num;
	private String inapp_mode;
	private String inapp_notice;
	private String order_mode;
	private String launcher_path;// 对应的快应用详细
	private String launcher_url;// 跳转的快应用
	private String launcher_act;// 替代包名
	/**
	 * Prices and down_num are kept as the raw JSON text; string order differs from numeric order
	 * ("9" sorts after "10"), so parse them before comparing or computing.
	 */
	private String price_type; // 计费方式
	private String price_me; // 折扣价格
	private String price;// 原价
	private String source_id;
	private String openid;
	private String auth_type;
	private String author;

	private String provision_url;

	private String authority;
	private String down_num;// 下载量
	private String intro_imgs;
	private String introduction;
	private String help_url;
	private String desc;
	private String non_responsibility;
	private String callbackurl;
	/**
	 * Filled from the key "serviceId", the only field here whose JSON key differs from its own
	 * name.
	 */
	private String service_id;
	/**
	 * A boxed Boolean that the parser never sets, so it is null until setSeletedStatus is called,
	 * and unboxing it before then throws NullPointerException.
	 */
	private Boolean SeletedStatus;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public Boolean getSeletedStatus() {
		return SeletedStatus;
	}

	public void setSeletedStatus(Boolean seletedStatus) {
		SeletedStatus = seletedStatus;
	}

	public String getOrder_mode() {
		return order_mode;
	}

	public void setOrder_mode(String order_mode) {
		this.order_mode = order_mode;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getErsion() {
		return ersion;
	}

	public void setErsion(String ersion) {
		this.ersion = ersion;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getInapp_mode() {
		return inapp_mode;
	}

	public void setInapp_mode(String inapp_mode) {
		this.inapp_mode = inapp_mode;
	}

	public String getInapp_notice() {
		return inapp_notice;
	}

	public void setInapp_notice(String inapp_notice) {
		this.inapp_notice = inapp_notice;
	}

	public String getLauncher_path() {
		return launcher_path;
	}

	public void setLauncher_path(String launcher_path) {
		this.launcher_path = launcher_path;
	}

	public String getLauncher_url() {
		return launcher_url;
	}

	public void setLauncher_url(String launcher_url) {
		this.launcher_url = launcher_url;
	}

	public String getLauncher_act() {
		return launcher_act;
	}

	public void setLauncher_act(String launcher_act) {
		this.launcher_act = launcher_act;
	}

	public String getPrice_type() {
		return price_type;
	}

	public void setPrice_type(String price_type) {
		this.price_type = price_type;
	}

	public String getPrice_me() {
		return price_me;
	}

	public void setPrice_me(String price_me) {
		this.price_me = price_me;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSource_id() {
		return source_id;
	}

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getAuth_type() {
		return auth_type;
	}

	public void setAuth_type(String auth_type) {
		this.auth_type = auth_type;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getProvision_url() {
		return provision_url;
	}

	public void setProvision_url(String provision_url) {
		this.provision_url = provision_url;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getDown_num() {
		return down_num;
	}

	public void setDown_num(String down_num) {
		this.down_num = down_num;
	}

	public String getIntro_imgs() {
		return intro_imgs;
	}

	public void setIntro_imgs(String intro_imgs) {
		this.intro_imgs = intro_imgs;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getHelp_url() {
		return help_url;
	}

	public void setHelp_url(String help_url) {
		this.help_url = help_url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getNon_responsibility() {
		return non_responsibility;
	}

	public void setNon_responsibility(String non_responsibility) {
		this.non_responsibility = non_responsibility;
	}

	public String getCallbackurl() {
		return callbackurl;
	}

	public void setCallbackurl(String callbackurl) {
		this.callbackurl = callbackurl;
	}

	public String getService_id() {
		return service_id;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	/**
	 * Turns an array of app objects into a list in array order; the result is always a new
	 * ArrayList and is never null.
	 */
	public static List<AppDetail> parseFromJsons(JSONArray jsonArray) {
		List<AppDetail> appDetails = new ArrayList<AppDetail>();
		// A null or empty array yields the empty list rather than an exception.
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// optJSONObject gives null for elements that are not objects, so [{"id":"1"}, "x",
				// 3] produces one entry and a malformed element is skipped instead of aborting the
				// whole list.
				JSONObject item = jsonArray.optJSONObject(i);
				if (item == null) {
					continue;
				}
				// Each element becomes an independent AppDetail; duplicate entries in the array
				// are kept, with no de-duplication by id.
				AppDetail appdetail = parseFromJson(item);
				if (appdetail != null) {
					appDetails.add(appdetail);
				}
			}
		}
		return appDetails;
	}

	/**
	 * Requires a non-null object, since every read dereferences jsonObj. optString returns the
	 * empty string for an absent key and converts non-string values to text, so {"id":7} gives id
	 * "7" and an empty name.
	 */
	public static AppDetail parseFromJson(JSONObject jsonObj) {
		AppDetail app = new AppDetail();

		// Keys are read by name, so the order of these calls does not matter; adding a field needs
		// both a setter call here and a matching key in the incoming JSON.
		app.setId(jsonObj.optString("id"));
		app.setName(jsonObj.optString("name"));
		app.setLogo(jsonObj.optString("logo"));
		app.setUrl(jsonObj.optString("url"));
		app.setErsion(jsonObj.optString("ersion"));
		app.setType(jsonObj.optString("type"));
		app.setTypeId(jsonObj.optString("typeId"));
		app.setOrder_num(jsonObj.optString("order_num"));
		app.setInapp_mode(jsonObj.optString("inapp_mode"));
		app.setInapp_notice(jsonObj.optString("inapp_notice"));
		app.setOrder_mode(jsonObj.optString("order_mode"));
		app.setLauncher_path(jsonObj.optString("launcher_path"));
		app.setLauncher_url(jsonObj.optString("launcher_url"));
		app.setLauncher_act(jsonObj.optString("launcher_act"));
		app.setOpenid(jsonObj.optString("openid"));
		app.setPrice_type(jsonObj.optString("price_type"));
		app.setPrice_me(jsonObj.optString("price_me"));
		app.setPrice(jsonObj.optString("price"));
		app.setSource_id(jsonObj.optString("source_id"));
		app.setAuth_type(jsonObj.optString("auth_type"));
		app.setAuthor(jsonObj.optString("author"));

		app.setProvision_url(jsonObj.optString("provision_url"));
		app.setAuthority(jsonObj.optString("authority"));
		app.setDown_num(jsonObj.optString("down_num"));
		app.setIntro_imgs(jsonObj.optString("intro_imgs"));
		app.setIntroduction(jsonObj.optString("introduction"));
		app.setHelp_url(jsonObj.optString("help_url"));
		app.setDesc(jsonObj.optString("desc"));
		app.setNon_responsibility(jsonObj.optString("non_responsibility"));
		app.setCallbackurl(jsonObj.optString("callbackurl"));
		app.setService_id(jsonObj.optString("serviceId"));

		return app;
	}

}
