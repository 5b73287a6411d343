/*
 * Builds a multipart/form-data body from a copied list of ParamItems and reuses the parent's URL,
 * token and JSON reply handling. The body holds the token part first when a token exists, then
 * each item in list order, then the closing boundary line.
 */
package com.ralsarex.mobile72.sh.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

/** Sends its items as multipart/form-data: text parts and file parts. */
public class WDJsonObjectMultipartRequest extends WDJsonObjectRequest {

	private final List<ParamItem> mItems;
	/**
	 * Each request gets a fresh random boundary, and the content type and every part separator
	 * must use this same value.
	 */
	private final String mBoundary = "----" + UUID.randomUUID().toString();

	public WDJsonObjectMultipartRequest(String url, int method, List<ParamItem> items,
			boolean needToken, Listener<JSONObject> listener, ErrorListener errorListener) {
		super(url, method, null, needToken, listener, errorListener);
		// The list is copied, so later changes to the caller's list do not alter the body.
		mItems = new ArrayList<ParamItem>(items);
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			String token = getToken();
			if (token != null) {
				writeText(out, "token", token);
			}
			for (ParamItem item : mItems) {
				if (item.getType() == ParamItem.TYPE_FILE) {
					write(out, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\""
							+ item.getName() + "\"; filename=\"" + item.getFile().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					// The whole file is read into memory, and any read error leaves getBody as an
					// AuthFailureError.
					out.write(Files.readAllBytes(item.getFile().toPath()));
					write(out, "\r\n");
				} else {
					writeText(out, item.getName(), item.getValue());
				}
			}
			write(out, "--" + mBoundary + "--\r\n");
		} catch (IOException e) {
			throw new AuthFailureError("cannot read a file part", e);
		}
		return out.toByteArray();
	}

	private void writeText(ByteArrayOutputStream out, String name, String value) throws IOException {
		// For the name commandtype and the value getGroup, this writes --boundary, the
		// Content-Disposition line, a blank line, getGroup and CRLF. A null value becomes an empty
		// part.
		write(out, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"\r\n\r\n" + (value == null ? "" : value) + "\r\n");
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}
}
