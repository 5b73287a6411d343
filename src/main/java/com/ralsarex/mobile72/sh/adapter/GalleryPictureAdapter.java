/*
 * Base adapter for Gallery pages, each a full-size ImageView that the subclass's show fills from
 * one item.
 */
package com.ralsarex.mobile72.sh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/** A Gallery's pages, one full-size picture each; show() loads an item's picture. */
@SuppressWarnings("deprecation")
public abstract class GalleryPictureAdapter<T> extends ArrayAdapter<T> {

	public GalleryPictureAdapter(Context context, List<T> pictures) {
		super(context, pictures);
	}

	protected abstract void show(T picture, ImageView view);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast back to the ImageView built here. New views fill the gallery
		// cell, and FIT_CENTER keeps the whole picture visible.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(parent.getContext());
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// show runs on every bind, recycled views included, so it must replace any picture already
		// shown.
		show(getItem(position), imageView);
		return imageView;
	}
}
