/*
 * Offers a camera shot or an album pick and returns the choice to the caller, plus static helpers
 * for the app's picture folder, stream reading and bitmap decoding, scaling and rotation. A button
 * tap starts the camera or album; onActivityResult turns the answer into "type" and "filePath",
 * calls the subclass's submitData, then finishes. The camera branch reads photoFile, which the
 * earlier tap on this same instance set.
 */
package com.brinevan.logistics.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.brinevan.bgjxh.activity.ImageListActivity;
import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.util.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photo screen: take a photo with the camera app or choose one from the album. On a result it
 * calls submitData() and returns "type" (1: "filePath" is the photo file, 0: "filePath" is the
 * album's content Uri).
 */
public abstract class AbsCameraOnlyActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	/** File the camera app writes the photo to. */
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taking_pictures);
		findViewById(R.id.btn1).setOnClickListener(this);
		findViewById(R.id.btn2).setOnClickListener(this);
		findViewById(R.id.btn3).setOnClickListener(this);
	}

	protected abstract void submitData();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1: // 拍照
			// Each tap takes its name from the current milliseconds, so successive photos normally
			// get distinct files; the camera writes straight into it.
			photoFile = new File(getPicDir(this), System.currentTimeMillis() + ".jpg");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(camera, REQUEST_CAMERA);
			break;
		case R.id.btn2: // 从相册选择
			Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(album, REQUEST_ALBUM);
			break;
		case R.id.btn3: // 取消
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel leaves this screen open so the user can try again.
		if (resultCode != RESULT_OK) {
			return;
		}
		Intent result = new Intent();
		if (requestCode == REQUEST_CAMERA) {
			result.putExtra("type", 1);
			result.putExtra("filePath", photoFile.getAbsolutePath());
		} else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			// Reached only when the album answer carries a Uri; an answer without one falls to the
			// else below and is ignored.
			result.putExtra("type", 0);
			result.putExtra("filePath", data.getData().toString());
		} else {
			return;
		}
		// submitData runs only on a usable result, before setResult and finish.
		submitData();
		setResult(RESULT_OK, result);
		finish();
	}

	/** The app's picture folder (its path holds ImageListActivity.PIC_BD), created when missing. */
	public static File getPicDir(Context context) {
		File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), ImageListActivity.PIC_BD);
		// Creates the subfolder and any missing parents; an existing folder is left as is.
		dir.mkdirs();
		return dir;
	}

	public static byte[] readStream(InputStream inStream) throws Exception {
		return Tools.readStream(inStream);
	}

	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}

	/** Decodes the file scaled down to about 480x800. */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the sample size while one more halving still leaves at least 800 high or 480
		// wide. Example: a photo 3000 wide and 4000 high gives 2 (2000 ≥ 800), then 4 (1000 ≥
		// 800), then stops because 500 and 375 are both under their limits, so it decodes at about
		// 750x1000.
		while (options.outHeight / (inSampleSize * 2) >= 800 || options.outWidth / (inSampleSize * 2) >= 480) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Rotation in degrees that the photo's EXIF orientation asks for. */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing orientation tag counts as normal; normal, flipped and transposed values
			// all end up returning 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// For 90 or 270 the width and height swap; filter true smooths the result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
