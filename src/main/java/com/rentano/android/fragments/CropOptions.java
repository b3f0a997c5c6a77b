/*
 * Mutable holder of CropImageView settings, defaulting to a centre-inside rectangle with
 * guidelines on touch and a 1:1 aspect ratio.
 */
package com.rentano.android.fragments;

import android.util.Pair;

import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Holds the options for cropping an image.
 */
 final class CropOptions {

	public CropImageView.ScaleType scaleType = CropImageView.ScaleType.CENTER_INSIDE;

	public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;

	public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;

	/**
	 * Left at the Java default of false, like showProgressBar.
	 */
	public boolean autoZoomEnabled;

	public Pair<Integer, Integer> aspectRatio = new Pair<>(1, 1);

	public boolean showProgressBar;
}
