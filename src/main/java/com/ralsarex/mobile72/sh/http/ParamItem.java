/*
 * Holds one multipart part: a name with either a text value or a file, and the other field left
 * null. The type passed in, not the constructor chosen, decides how the multipart request writes
 * the part.
 */
package com.ralsarex.mobile72.sh.http;

import java.io.File;

/** One part of a multipart request: a text value (type 1) or a file (type 2). */
public class ParamItem {

	public static final int TYPE_TEXT = 1;
	public static final int TYPE_FILE = 2;

	private final String name;
	private final String value;
	private final File file;
	private final int type;

	public ParamItem(String name, String value, int type) {
		this.name = name;
		this.value = value;
		this.file = null;
		this.type = type;
	}

	public ParamItem(String name, File file, int type) {
		this.name = name;
		this.value = null;
		this.file = file;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public File getFile() {
		return file;
	}

	public int getType() {
		return type;
	}
}
