/*
 * Holds one partner app's name, package name, file url, image and intro image urls, description,
 * activity to start and an exist flag. Each value is set and read through plain accessors that
 * neither check nor derive anything.
 */
package com.ralsarex.mobile72.sh.data;

/** A partner app of the find tab, from the app_* string arrays. */
public class AppInfo extends BaseData {

	/**
	 * A fixed serial id keeps stored or passed copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String package_name;
	private String fileurl;
	private String img;
	private String introImage;
	private String description;
	private String startActivity;
	/**
	 * Starts false and changes only through setExist; nothing in this class works it out.
	 */
	private boolean exist;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIntroImage() {
		return introImage;
	}

	public void setIntroImage(String introImage) {
		this.introImage = introImage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStartActivity() {
		return startActivity;
	}

	public void setStartActivity(String startActivity) {
		this.startActivity = startActivity;
	}

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}
}
