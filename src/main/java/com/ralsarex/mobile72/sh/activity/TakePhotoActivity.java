/*
 * Gets one picture from the camera or a gallery, writes it to a temporary JPEG file and hands that
 * path to the task manager for upload before closing. onCreate picks a fresh file name and starts
 * the camera or a chooser. onActivityResult fills the file, then upload picks the avatar or album
 * call from the launching intent's action.
 */
package com.ralsarex.mobile72.sh.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.data.Account;
import com.ralsarex.mobile72.sh.utils.FileSystemManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选择一张图片并上传: the action ACTION_AVATAR uploads it as the user's avatar,
 * ACTION_ALBUM into the album of the extras "albumid"/"albumname". The extra "type" is 0 for the
 * camera and 1 for the gallery. The upload's result reaches the listeners of TaskManager (58 for
 * the avatar, 59 for the album) after this screen has closed.
 */
public class TakePhotoActivity extends BaseActivity {

	public static final String ACTION_AVATAR = "com.ralsarex.mobile72.sh.photo.avatar";
	public static final String ACTION_ALBUM = "com.ralsarex.mobile72.sh.photo.album";

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	/** 拍照时相机写入的文件 */
	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a re-creation the picker is already open, so only the saved path is restored;
		// starting it again would open a second picker.
		if (savedInstanceState != null) {
			mPath = savedInstanceState.getString("path");
			return;
		}
		// The millisecond timestamp gives each picture its own file name in the temporary
		// directory.
		mPath = FileSystemManager.getTemporaryPath(this) + System.currentTimeMillis() + ".jpg";
		if (getIntent().getIntExtra("type", 0) == 0) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera is asked to write the full-size picture straight to mPath.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPath)));
			startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_GALLERY);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The path must survive if the activity is recreated while the camera or gallery is in
		// front.
		outState.putString("path", mPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick closes the screen without uploading.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		try {
			if (requestCode == REQUEST_GALLERY) {
				// The picked content is copied into mPath, so both sources upload from the same
				// local file.
				copy(getContentResolver().openInputStream(data.getData()), mPath);
			} else if (!new File(mPath).isFile() && data != null && data.getExtras() != null) {
				// 相机只返回了缩略图
				Bitmap bm = (Bitmap) data.getExtras().getParcelable("data");
				// The thumbnail is saved as JPEG at quality 90 of 100.
				OutputStream out = new FileOutputStream(mPath);
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			}
		} catch (IOException e) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The upload starts only after the file is written, and the screen closes at once; the
		// result comes later to the TaskManager listeners.
		upload();
		finish();
	}

	private void upload() {
		Account account = getCurAccount();
		Intent intent = getIntent();
		// Any action other than ACTION_AVATAR uploads into the album; a missing albumid becomes
		// "0".
		if (ACTION_AVATAR.equals(intent.getAction())) {
			mApp.getTaskManager().uploadAvatarImage(mPath);
			Toast.makeText(this, "正在上传头像…", Toast.LENGTH_SHORT).show();
		} else {
			// 照片上传到当前班级的相簿
			mApp.getTaskManager().uploadPhotoImage(mPath,
					String.valueOf(intent.getLongExtra("albumid", 0)), "",
					String.valueOf(account.getClassId()), account.getUserName());
			Toast.makeText(this, "正在上传到" + intent.getStringExtra("albumname") + "…",
					Toast.LENGTH_SHORT).show();
		}
	}

	private static void copy(InputStream in, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop; the finally block
			// closes both streams even when a read or write fails.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
