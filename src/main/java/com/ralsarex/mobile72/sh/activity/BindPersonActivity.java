/*
 * Collects a name, a number and three document photos, and sends them to the server in one
 * multipart POST. Tapping a photo slot sets the static state to "1", "2" or "3" and opens a camera
 * or gallery dialog. The result arrives in onActivityResult, which decodes a downscaled bitmap
 * with getThumbnail, writes it as a new JPEG in the temporary directory, stores that path in the
 * slot's static field and shows the image. The bind button checks both text fields and then the
 * three paths, in that order, before sumbitBindPerson uploads them. On a reply with ret 1 the
 * screen broadcasts an action and closes.
 */
package com.ralsarex.mobile72.sh.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.sh.Consts;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.app.BaseApplication;
import com.ralsarex.mobile72.sh.http.ParamItem;
import com.ralsarex.mobile72.sh.http.WDJsonObjectMultipartRequest;
import com.ralsarex.mobile72.sh.utils.FileSystemManager;
import com.ralsarex.mobile72.sh.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.sh.utils.StatusUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is the click listener for the back button, the three photo slots and the bind
 * button; the dialog's own buttons use anonymous listeners instead.
 */
public class BindPersonActivity  extends BaseActivity implements OnClickListener{

	
	/**
	 * Used as the Volley tag when the upload request is queued.
	 */
	private static final String TAG = BindPersonActivity.class.getSimpleName();
	private Button back;
	private EditText name;
	private EditText convert_number;
	private RelativeLayout sfz_back_r;
	private RelativeLayout sfz_front_r;
	private RelativeLayout jsz_r;
	private ImageView sfz_back;
	private ImageView sfz_front;
	private ImageView jsz;
	private Button bind_btn;
	/**
	 * These three File fields are built from the path strings only at submit time and become the
	 * file parts of the upload.
	 */
	private File sfz_back_file;
	private File sfz_front_file;
	private File jsz_file;
	private TextView sfz_back_text;
	private TextView sfz_front_text;
	private TextView jsz_text;
	
	/**
	 * onActivityResult reads this back with get() right after assigning it, both to compress and
	 * to fill the slot's ImageView.
	 */
	private SoftReference<Bitmap> photoReference;// 压缩后的图片
	/**
	 * These paths are static, so they outlive this activity instance; a fresh screen clears them.
	 * The submit check treats a path with no file as "no image yet". Each one is set to a bare
	 * timestamp name as soon as its picker dialog opens, before any image is taken or picked.
	 */
	private static String sfz_back_img = "";
	private static String sfz_front_img = "";
	private static String jsz_img = "";
	/**
	 * Which slot the open dialog and the next result belong to: "1" is the ID front, "2" the ID
	 * back, "3" the third document. Only these three values are acted on. It is static, so it
	 * outlives the activity instance while the camera or gallery is in front.
	 */
	private static String state = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bing_person);
		setTitle("绑定号码");
		// A fresh start clears paths left by an earlier screen. A recreation in the same process
		// keeps them, so photos taken before it still pass the submit check.
		if (savedInstanceState == null) {
			sfz_back_img = sfz_front_img = jsz_img = "";
		}
		initView();	
		back.setOnClickListener(this);
		sfz_front_r.setOnClickListener(this);
		sfz_back_r.setOnClickListener(this);
		jsz_r.setOnClickListener(this);
		bind_btn.setOnClickListener(this);
		// Both permissions are asked for here with request code 1. The dialog buttons check again
		// before launching, so a denial here only means the user is asked again later.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(BindPersonActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(BindPersonActivity.this, new String[] { Manifest.permission.CAMERA }, 1);
		}

	}


	/**
	 * Must run before onCreate attaches listeners, because those calls dereference these fields.
	 */
	private void initView() {
		back = (Button) findViewById(R.id.back);
		name = (EditText) findViewById(R.id.name);
		convert_number = (EditText) findViewById(R.id.convert_number);
		sfz_back_r = (RelativeLayout) findViewById(R.id.sfz_back_r);
		sfz_front_r = (RelativeLayout) findViewById(R.id.sfz_front_r);
		jsz_r = (RelativeLayout) findViewById(R.id.jsz_r);
		sfz_back = (ImageView) findViewById(R.id.sfz_back);
		sfz_front = (ImageView) findViewById(R.id.sfz_front);
		jsz = (ImageView) findViewById(R.id.jsz);
		bind_btn = (Button) findViewById(R.id.bind_btn);
		sfz_back_text = (TextView) findViewById(R.id.sfz_back_text);
		sfz_front_text = (TextView) findViewById(R.id.sfz_front_text);
		jsz_text = (TextView) findViewById(R.id.jsz_text);

	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		// Each slot records its number before opening the dialog, because the dialog listeners and
		// onActivityResult choose the target path and views from state alone.
		case R.id.sfz_front_r:
			state = "1";
			showPhotoDiaLog();
			break;
		case R.id.sfz_back_r:
			state = "2";
			showPhotoDiaLog();
			break;
		case R.id.jsz_r:
			state = "3";
			showPhotoDiaLog();
			break;
		case R.id.bind_btn:
			// Checks stop at the first failure and show one toast. A photo passes only if its path
			// names an existing file, so an empty path, or one whose file was never written, is
			// rejected.
			if (name.getText().toString().equals("")) {
				Toast.makeText(BindPersonActivity.this, "兑换姓名不能为空", Toast.LENGTH_SHORT).show();
			} else if (convert_number.getText().toString().equals("")) {
				Toast.makeText(BindPersonActivity.this, "兑换号码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!new File(sfz_front_img).isFile()) {
				Toast.makeText(BindPersonActivity.this, "身份证前面不能为空", Toast.LENGTH_SHORT).show();
			} else if (!new File(sfz_back_img).isFile()) {
				Toast.makeText(BindPersonActivity.this, "身份证背部不能为空", Toast.LENGTH_SHORT).show();
			} else if (!new File(jsz_img).isFile()) {
				Toast.makeText(BindPersonActivity.this, "教师证不能为空", Toast.LENGTH_SHORT).show();
			} else {
				sumbitBindPerson();
			}
			break;

		default:
			break;
		}

	}
	
	// 选择拍照或相册
	private void showPhotoDiaLog() {
		// 设置图片保存路径
		if(state.equals("1")){
			// A new name is made each time the dialog opens. The camera listener prefixes it with
			// the temporary directory to form its output path. Gallery results replace it with a
			// fresh path of their own.
			sfz_front_img = System.currentTimeMillis() + ".jpg";
		}else if(state.equals("2")){
			sfz_back_img = System.currentTimeMillis() + ".jpg";
		}else if(state.equals("3")){
			jsz_img = System.currentTimeMillis() + ".jpg";
		}
		// A full-width dialog anchored to the bottom of the screen, offering camera, gallery or
		// cancel.
		final Dialog imageSelectDialog = new Dialog(BindPersonActivity.this,
				R.style.image_select_dialog);
		imageSelectDialog.setContentView(R.layout.image_select_dialog);
		imageSelectDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		imageSelectDialog.getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
		imageSelectDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		imageSelectDialog.getWindow().setWindowAnimations(R.style.dialog_style);
		Button camera = (Button) imageSelectDialog.findViewById(R.id.camera);
		Button gallery = (Button) imageSelectDialog.findViewById(R.id.gallery);
		Button cancel = (Button) imageSelectDialog.findViewById(R.id.cancel);
		imageSelectDialog.show();
		gallery.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				imageSelectDialog.dismiss();
				// Without storage permission a tap only triggers the request, and the user must
				// tap the slot again after granting it.
				if (!selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// 不具有WRITE_EXTERNAL_STORAGE权限
					ActivityCompat.requestPermissions(BindPersonActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
				} else {
					// 具有WRITE_EXTERNAL_STORAGE权限，进行操作
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);// 选择图片
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					// Request code 2 routes the result to the gallery branch of onActivityResult.
					startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
				}
				
			}
		});
		camera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				imageSelectDialog.dismiss();
				// Storage is checked before camera, so a user lacking both is asked over two
				// separate taps.
				if (!selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// 不具有WRITE_EXTERNAL_STORAGE权限
					ActivityCompat.requestPermissions(BindPersonActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
				} else if (!selfPermissionGranted(Manifest.permission.CAMERA)) {
					// 不具有CAMERA权限
					ActivityCompat.requestPermissions(BindPersonActivity.this, new String[] { Manifest.permission.CAMERA }, 1);
				} else {
					// 具有CAMERA和WRITE_EXTERNAL_STORAGE权限，进行操作
					try {
						File picture = null;
						// Turns the bare name set when the dialog opened into a full path in the
						// temporary directory and stores it in the slot field, so the no-data
						// camera branch can find the file written there.
						if (state.equals("1")) {
							sfz_front_img = FileSystemManager
									.getTemporaryPath(BindPersonActivity.this) + sfz_front_img;
							picture = new File(sfz_front_img);
						}else if(state.equals("2")){
							sfz_back_img = FileSystemManager
									.getTemporaryPath(BindPersonActivity.this) + sfz_back_img;
							picture = new File(sfz_back_img);
						}else if(state.equals("3")){
							jsz_img = FileSystemManager
									.getTemporaryPath(BindPersonActivity.this) + jsz_img;
							picture = new File(jsz_img);
						}
						Intent intent = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						// EXTRA_OUTPUT asks the camera app to write the full image to this file.
						// When it returns no data intent, the else branch for request code 1 reads
						// that file.
						Uri imageFileUri = Uri.fromFile(picture);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
						// Request code 1 routes the result to the camera branch of
						// onActivityResult.
						startActivityForResult(intent, 1); // 跳到相机

					} catch (ActivityNotFoundException e) {
						Toast.makeText(BindPersonActivity.this, "没有找到储存目",
								Toast.LENGTH_SHORT).show();
					}
				}
				
				
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				imageSelectDialog.dismiss();
			}

		});

	}

	/**
	 * Unlike the ContextCompat calls in onCreate, this calls the framework method directly. The
	 * version guard keeps that call off releases before M.
	 */
	public boolean selfPermissionGranted(String permission) {
		// For Android < Android M, self permissions are always granted.
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or picker leaves the slot's path as it was, and the submit check
		// accepts it only if a file exists there.
		if (resultCode == RESULT_CANCELED) {
			return;
		} else if (requestCode == 1) {// 拍摄
			// A camera result that carries an intent is used only when it has a non-null "data"
			// extra. Otherwise the slot stays unchanged.
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras == null || extras.getParcelable("data") == null) {
					return;
				}
				Uri uri = data.getData();
				Bitmap bm = null;
				try {
					// A content URI is preferred and decoded downscaled. Without one, the bitmap
					// from the "data" extra is used at its own size.
					if (uri != null) {
						bm = getThumbnail(uri, 450, getContentResolver());
						if (bm == null) {
							return;
						}
						photoReference = new SoftReference<Bitmap>(bm);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						photoReference.get().compress(
								Bitmap.CompressFormat.JPEG, 80, baos);
					}	else {
						bm = (Bitmap) data.getExtras().getParcelable("data");
						photoReference = new SoftReference<Bitmap>(bm);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						photoReference.get().compress(
								Bitmap.CompressFormat.JPEG, 80, baos);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Content that could not be read leaves the slot without an image.
				if (bm == null) {
					return;
				}
				// The image is saved under a new timestamp name, and the slot field is repointed
				// to it, so the upload sends this re-encoded copy.
				File file = null;
				String fileName=null;
				fileName = System.currentTimeMillis() + ".jpg";
				fileName = FileSystemManager.getTemporaryPath(this) + fileName;
				if(state.equals("1")){
					sfz_front_img = fileName;
					file = new File(sfz_front_img);
				}else if(state.equals("2")){
					sfz_back_img = fileName;
					file = new File(sfz_back_img);
				}else if(state.equals("3")){
					jsz_img = fileName;
					file = new File(jsz_img);
				}
				
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// Written at JPEG quality 100. This file is what the submit check and the upload
				// read later.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Hides the slot's placeholder text and shows the bitmap that was just saved.
				if (state.equals("1")) {
					sfz_front_text.setVisibility(View.GONE);
					sfz_front.setImageBitmap(photoReference.get());
				} else if (state.equals("2")) {
					sfz_back_text.setVisibility(View.GONE);
					sfz_back.setImageBitmap(photoReference.get());
				} else if (state.equals("3")) {
					jsz_text.setVisibility(View.GONE);
					jsz.setImageBitmap(photoReference.get());
				}
			} else {
				// With no data intent, the image is the file at the path set in the camera
				// listener. It is reopened from the slot field and decoded through getThumbnail.
				File picture = null;
				if (state.equals("1")) {
					picture = new File(sfz_front_img);
				} else if (state.equals("2")) {
					picture = new File(sfz_back_img);
				} else if (state.equals("3")) {
					picture = new File(jsz_img);
				}
				Uri imageUri = Uri.fromFile(picture);
				Bitmap bm = null;
				try {
					bm = getThumbnail(imageUri, 450, getContentResolver());
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Content that cannot be decoded, or a missing file, makes getThumbnail give null
				// or throw. The slot's views stay as they were, and its path still points at the
				// camera target.
				if (bm == null) {
					return;
				}
				photoReference = new SoftReference<Bitmap>(bm);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photoReference.get().compress(Bitmap.CompressFormat.JPEG, 80,
						baos);
				// The decoded bitmap goes to a second, new file and the slot field switches to it.
				// The camera's own file stays where it was.
				final String fileName = System.currentTimeMillis() + ".jpg";
				File file = null;
				if (state.equals("1")) {
					sfz_front_img = FileSystemManager.getTemporaryPath(this)
							+ fileName;
					file = new File(sfz_front_img);
				} else if (state.equals("2")) {
					sfz_back_img = FileSystemManager.getTemporaryPath(this)
							+ fileName;
					file = new File(sfz_back_img);
				} else if (state.equals("3")) {
					jsz_img = FileSystemManager.getTemporaryPath(this)
							+ fileName;
					file = new File(jsz_img);
				}
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (state.equals("1")) {
					sfz_front_text.setVisibility(View.GONE);
					sfz_front.setImageBitmap(photoReference.get());
				} else if (state.equals("2")) {
					sfz_back_text.setVisibility(View.GONE);
					sfz_back.setImageBitmap(photoReference.get());
				} else if (state.equals("3")) {
					jsz_text.setVisibility(View.GONE);
					jsz.setImageBitmap(photoReference.get());
				}

			}
		} else if (requestCode == 2) {// 选择
			// Gallery results replace the slot's path outright, so the bare name set by
			// showPhotoDiaLog is never used on this route.
			if (data != null) {
				Uri uri = data.getData();
				Bitmap bm = null;
				try {
					if (uri != null) {
						bm = getThumbnail(uri, 450, getContentResolver());
						if (bm == null) {
							return;
						}
						photoReference = new SoftReference<Bitmap>(bm);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						photoReference.get().compress(Bitmap.CompressFormat.JPEG, 80, baos);
					}else {
						bm = (Bitmap) data.getExtras().getParcelable("data");
						photoReference = new SoftReference<Bitmap>(bm);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						photoReference.get().compress(Bitmap.CompressFormat.JPEG, 80, baos);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Content that could not be read leaves the slot without an image.
				if (bm == null) {
					return;
				}
				File file = null;
				String fileName=null;
				fileName = System.currentTimeMillis() + ".jpg";
				fileName = FileSystemManager.getTemporaryPath(this) + fileName;
				if(state.equals("1")){
					sfz_front_img = fileName;
					file = new File(sfz_front_img);
				}else if(state.equals("2")){
					sfz_back_img = fileName;
					file = new File(sfz_back_img);
				}else if(state.equals("3")){
					jsz_img = fileName;
					file = new File(jsz_img);
				}
				
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (state.equals("1")) {
					sfz_front_text.setVisibility(View.GONE);
					sfz_front.setImageBitmap(photoReference.get());
				} else if (state.equals("2")) {
					sfz_back_text.setVisibility(View.GONE);
					sfz_back.setImageBitmap(photoReference.get());
				} else if (state.equals("3")) {
					jsz_text.setVisibility(View.GONE);
					jsz.setImageBitmap(photoReference.get());
				}
			}
		}

	}

	/**
	 * Reads the stream twice. The first pass, with inJustDecodeBounds, only fills outWidth and
	 * outHeight; these are -1 when the content cannot be decoded, which gives null. The second
	 * pass decodes with a power-of-two inSampleSize based on the longer side. With size 450, a
	 * 3000 px side gives 3000/450 = 6 by integer division, rounded down to 4, so about 750 px. A
	 * 1000 px side gives 2 and about 500 px. Up to 899 px the ratio is 1 and the image is decoded
	 * at full size.
	 */
	public static Bitmap getThumbnail(Uri uri, int size, ContentResolver cr)
			throws FileNotFoundException, IOException {

		Bitmap bitmap = null;
		InputStream input = cr.openInputStream(uri);

		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		if ((onlyBoundsOptions.outWidth == -1)
				|| (onlyBoundsOptions.outHeight == -1)) {
			return null;
		}

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;
		double ratio = (originalSize > size) ? (originalSize / size) : 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		input = cr.openInputStream(uri);
		bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return bitmap;
	}

	/**
	 * Returns the largest power of two not above the floored ratio, with 1 as the minimum. For
	 * example, 6.0 gives 4, 1.0 gives 1, and 0.5 floors to 0 and returns 1.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Called only after onClick's checks pass, so all three paths name existing files. It shows a
	 * progress dialog that both callbacks dismiss, then builds the parameters: the third ParamItem
	 * argument is 1 for the text fields and 2 for the three files.
	 */
	private void sumbitBindPerson() {
		sfz_back_file = new File(sfz_back_img);
		sfz_front_file = new File(sfz_front_img);
		jsz_file = new File(jsz_img);
		ProgressDialogUtils.showProgressDialog("正在提交，请稍候", this, true);
		List<ParamItem> params = new ArrayList<ParamItem>();
		params.add(new ParamItem("commandtype", "bindPersonNumber", 1));
		params.add(new ParamItem("name", name.getText().toString(), 1));
		params.add(new ParamItem("convert_number", convert_number.getText().toString(), 1));
		if(sfz_front_file!=null){
			params.add(new ParamItem("sfz_front", sfz_front_file, 2));
			params.add(new ParamItem("sfz_back", sfz_back_file, 2));
			params.add(new ParamItem("jsz", jsz_file, 2));
			WDJsonObjectMultipartRequest mRequest = new WDJsonObjectMultipartRequest(Consts.SERVER_URL,
					Request.Method.POST, params, true, new Response.Listener<JSONObject>(){
				
				@Override
				public void onResponse(JSONObject response) {
					ProgressDialogUtils.dismissProgressBar();
					// Only ret 1 counts as success: it broadcasts the action and closes the
					// screen. Any other ret only removes the dialog, leaving the form filled and
					// showing no message.
					if (response.optInt("ret") == 1) {
						Intent intent = new Intent();
						intent.setAction("com.ralsarex.mobile72.res.jifen");
						sendBroadcast(intent);
						finish();
					}
				}
				
				}, new Response.ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError arg0) {
						ProgressDialogUtils.dismissProgressBar();
						// Request failures go to StatusUtils. The form keeps its inputs, so
						// tapping bind again resubmits them.
						StatusUtils.handleError(arg0, BindPersonActivity.this);
					}
				});
			// The request is queued on the application-wide queue under TAG.
			BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);

		}
	}

}
