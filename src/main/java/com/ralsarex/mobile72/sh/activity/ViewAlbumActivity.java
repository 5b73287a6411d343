/*
 * Shows one class album as a three-column pull-to-refresh grid of thumbnails. Callers build the
 * launch Intent with getIntent, and handleIntent reads the class id, album id and name from it.
 * doGet requests the first page and doGetMore requests the next one after the last image's id.
 * onUpdate takes code 36 as a first-page reply, which replaces the list, and code 37 as a
 * next-page reply, which appends to it. Tapping a thumbnail opens the pager, and a reported change
 * reloads the album. The upload button opens the photo screen for this album.
 */
package com.ralsarex.mobile72.sh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.activity.base.SchoolGridActivity;
import com.ralsarex.mobile72.sh.data.BaseData;
import com.ralsarex.mobile72.sh.data.Image;
import com.ralsarex.mobile72.sh.data.ListImageResult;
import com.ralsarex.mobile72.sh.utils.ImageUtils;
import com.ralsarex.mobile72.sh.utils.L;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshBase.Mode;
import com.ralsarex.ui.widget.PullToRefreshBase.OnRefreshListener2;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看班级照片列表
 *
 */
public class ViewAlbumActivity extends SchoolGridActivity{
	/**
	 * Reset to 1 by syncFromNetwork and increased after each successful page.
	 */
	int page=1;
    /** 班级id extra */
    private static final String EXTRAS_CLASS_ID = "extras_class_id";
    /** 相簿id extra */
    private static final String EXTRAS_ALBUM_ID = "extras_album_id";
    /** 相簿名称 extra */
    private static final String EXTRAS_ALBUM_NAME = "extras_album_name";
    
    private long mClassId;
    /** 相簿id */
    private long mAlbumId;
    /** 相簿名称 */
    private String mAlbumName;
    
    private List<Image> mImages;
    
    private GridImageAdapter mAdapter;
    
    /**
     * Packs the three extras that handleIntent expects.
     */
    public static Intent getIntent(Context from, long classId, long albumId, String albumName) {
        Intent intent = new Intent(from, ViewAlbumActivity.class);
        intent.putExtra(EXTRAS_CLASS_ID, classId);
        intent.putExtra(EXTRAS_ALBUM_ID, albumId);
        intent.putExtra(EXTRAS_ALBUM_NAME, albumName);
        return intent;
    }
    
    /**
     * Pulling down reloads from the first page; pulling up appends the next page.
     */
    private OnRefreshListener2<GridView> mRefreshListener = new OnRefreshListener2<GridView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            doGet();
        }
        
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            doGetMore();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_album);
        handleIntent();
        doGet();
    }
    
    private void handleIntent() {
        Bundle extras = getIntent().getExtras();
        // Without extras the activity finishes at once and skips all of the setup below.
        if (extras == null) {
            L.e(this, "no extras");
            finish();
            return;
        }
        
        mClassId = extras.getLong(EXTRAS_CLASS_ID);
        mAlbumId = extras.getLong(EXTRAS_ALBUM_ID);
        mAlbumName = extras.getString(EXTRAS_ALBUM_NAME);
        
        setTitleInfo(mAlbumName);
        setEmpty(R.string.no_photo);
        mList.setOnRefreshListener(mRefreshListener);
        mList.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageItemClick(position);
            }
        });
        // The grid is the view wrapped by the refresh widget: three columns stretched to the
        // width, spaced by the album gap dimensions.
        GridView gridView = mList.getRefreshableView();
        gridView.setNumColumns(3);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setGravity(Gravity.CENTER);
        int hGap = (int) getResources().getDimension(R.dimen.album_image_h_gap);
        int vGap = (int) getResources().getDimension(R.dimen.album_image_v_gap);
        gridView.setHorizontalSpacing(hGap);
        gridView.setVerticalSpacing(vGap);
        // mImages is the one list behind the adapter; onSucced and onMoreSucced change it and then
        // notify the adapter.
        mImages = new ArrayList<Image>();
        mAdapter = new GridImageAdapter();
        mList.setAdapter(mAdapter);
        showRightButton(R.string.upload, 0, mRightButtonClickListener);
    }
    
 // 访问选中的图片
    private void onImageItemClick(int position) {
        // The cast holds because handleIntent always creates mImages as an ArrayList. Request code
        // 300 is the one onActivityResult checks.
        Intent intent = ImagePagerActivity.getIntent(this, (ArrayList<Image>) mImages,
                mAlbumName, position);
        startActivityForResult(intent,300);
    }
    /**
     * The spinner appears only on an empty grid, so a pull-down refresh over images just hides the
     * list until the reply arrives.
     */
    private void doGet() {
        if (mAdapter.isEmpty()) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mList.setVisibility(View.GONE);
        mEmpty.setVisibility(View.GONE);
        syncFromNetwork();
    }
    
    private void syncFromNetwork() {
    	page=1;
        getTaskManager().getAlbumImages(mClassId, mAlbumId);
    }

    /**
     * Loading more needs at least one image, since the last image's pid is the cursor for the next
     * page.
     */
    private void doGetMore() {
        if (!(mImages.size() > 0)) {
            return;
        }
        long id=mImages.get(mImages.size()-1).getPid();
        getTaskManager().getAlbumImagesMore(mClassId, mAlbumId,id);
    }
    
    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        // Code 36 is the first-page reply: it ends the refresh, hides the spinner and shows the
        // list again, even on failure.
        if (what == 36) {
            mList.onRefreshComplete();
            mProgressBar.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
            if (!successed) {
                L.e(this, "onRequestMoreFail");
                onRequestFail(data);
            } else {
                onSucced(data);
            }
            
        } else if (what == 37) {
            // Code 37 is the next-page reply, so the progress bar and visibility are left alone.
            mList.onRefreshComplete();
            if (!successed) {
                L.e(this, "onRequestMoreFail");
                onRequestFail(data);
            } else {
                onMoreSucced(data);
            }
        }
    }
    
    private void onSucced(BaseData data) {
        L.d(this, "onSucced");
        page++;
        ListImageResult result = (ListImageResult) data;
        mImages.clear();
        mImages.addAll(result.getImages());
        mAdapter.notifyDataSetChanged();
        showEmpty(mAdapter.isEmpty());
        // Pull-up loading is switched on only when the first page holds exactly 10 images. With 7
        // images the grid stays in its current mode.
        if (mAdapter.getCount()==10) {
        	mList.setMode(Mode.BOTH);	
		}
    }
    
    private void onMoreSucced(BaseData data) {
        L.d(this, "onMoreSucced");
        page++;
        ListImageResult result = (ListImageResult) data;
        mImages.addAll(result.getImages());
        mAdapter.notifyDataSetChanged();
        // Fewer than 10 new images is taken as the end of the album, so only pull-down stays
        // enabled. With 10 new images pull-up stays on.
        if (result.getCount()<10) {
        	mList.setMode(Mode.PULL_FROM_START);
		}
    }
    
    /**
     * Draws each image's url_head thumbnail from mImages; item ids are simply positions.
     */
    private class GridImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Image getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused; only its image is replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(ViewAlbumActivity.this).inflate(
                        R.layout.album_grid_image_item, parent, false);
            }
            Image image = getItem(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image);
            ImageUtils.displayWebImage(image.getUrl_head(), imageView);
            return convertView;
        }

    }
    
    private OnClickListener mRightButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            showChoseImageDialog();
        }
    };
    
    private void showChoseImageDialog() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.takePhoto_method));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.takePhoto).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Hands the album id, name and chosen method to the photo screen. As in the avatar
				// dialog, only choices 0 and 1 launch it, with request code 2.
				Intent intent = new Intent("com.ralsarex.mobile72.sh.photo.album");
				intent.putExtra("albumid", mAlbumId);
				intent.putExtra("albumname", mAlbumName);
				intent.putExtra("type", which);
				switch (which) {
				case 0:
				case 1:
					startActivityForResult(intent, 2);
					break;
				default:
					break;
				}
			}
		}).create().show();
	}
    
    //处理图片浏览页返回的结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the pager returns RESULT_OK for request 300 with "isChanged" set.
		if (resultCode==Activity.RESULT_OK) {
			if (requestCode ==300) {
				boolean isChanged = data.getExtras().getBoolean("isChanged");
                if (isChanged) {
                    doGet();
                }
			}
		}
	}
}
