/*
 * Tests the photo screen as it is opened from the image list. Its first button asks a camera app
 * for a photo written to a file, its second asks an album app for a picture, and its third
 * cancels. The tests play those apps by writing the requested file or registering a content
 * stream, then feed the app's result back. The photo screen must finish with type 1 and the file
 * path for a camera photo, or type 0 and the Uri for an album pick. That result goes on to the
 * image list, which adds a grid entry; an album picture arrives there as a copy in the picture
 * folder.
 */
package com.brinevan.logistics.plugin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import com.brinevan.bgjxh.activity.ImageListActivity;
import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.data.ThInfoData.ImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

/** The photo screen answered by the host's camera and album apps, and its result in the photo list. */
@RunWith(RobolectricTestRunner.class)
public class CameraOnlyActivityTest {
	/**
	 * Bytes written as the camera's photo and served as the album's picture, then compared with
	 * the copy the list makes.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	/**
	 * Plays the media provider: with targetSdk 22, starting the camera with a file Uri asks it to
	 * scan the file; it answers with the same Uri.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The answer holds a file Uri for the path given in arg, the same path the caller
			// sent.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void cameraPhotoIsReturnedAsFileAndListed() throws Exception {
		// Registering under the media store authority gives the camera launch a provider to answer
		// its scan call.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ImageListActivity list = openList();
		CameraOnlyActivity camera = openPhotoScreen(list);
		// btn1 is the camera button.
		camera.findViewById(R.id.btn1).performClick();
		IntentForResult take = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		// The camera app writes the photo where it was asked to.
		File photo = new File(((Uri) take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		out.write(PNG);
		out.close();
		// A camera given an output file returns no data intent, so null is passed.
		shadowOf(camera).receiveResult(take.intent, Activity.RESULT_OK, null);

		Intent result = finished(camera);
		assertEquals(1, result.getIntExtra("type", -1));
		assertEquals(photo.getAbsolutePath(), result.getStringExtra("filePath"));
		// The chosen file lies under the image list's picture folder.
		assertTrue(photo.getPath().contains(ImageListActivity.PIC_BD));

		// For a camera photo the list's new entry is the camera file itself.
		String path = returnTo(list, camera, result);
		assertEquals(photo.getAbsolutePath(), path);
	}

	@Test
	public void albumPictureIsCopiedIntoThePictureFolder() throws Exception {
		ImageListActivity list = openList();
		CameraOnlyActivity camera = openPhotoScreen(list);
		// btn2 opens the album picker.
		camera.findViewById(R.id.btn2).performClick();
		IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The album app answers with a content Uri of the picture.
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The shadow resolver serves these bytes when the Uri is opened, as the album's picture.
		shadowOf(camera.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(PNG));
		shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

		Intent result = finished(camera);
		assertEquals(0, result.getIntExtra("type", -1));
		assertEquals(picture.toString(), result.getStringExtra("filePath"));

		String path = returnTo(list, camera, result);
		// The list copies the picture into a new file under PIC_BD, byte for byte.
		assertTrue(path.contains(ImageListActivity.PIC_BD));
		assertArrayEquals(PNG, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void cancelClosesWithoutResult() {
		CameraOnlyActivity camera = Robolectric.buildActivity(CameraOnlyActivity.class).setup().get();
		// btn3 finishes at once with RESULT_CANCELED.
		camera.findViewById(R.id.btn3).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
	}

	private static ImageListActivity openList() {
		ArrayList<ImageData> images = new ArrayList<ImageData>();
		// The list starts with a single add tile; special and type are the extras it is opened
		// with.
		images.add(new ImageData("添加图片"));
		Intent intent = new Intent().putExtra("ImageList", images).putExtra("special", "1").putExtra("type", "新增图片");
		return Robolectric.buildActivity(ImageListActivity.class, intent).setup().get();
	}

	/** Taps the add tile and starts the photo screen it asks for. */
	private static CameraOnlyActivity openPhotoScreen(ImageListActivity list) {
		GridView grid = (GridView) list.findViewById(R.id.gv_imagelist);
		// Position 0 is the add tile.
		grid.performItemClick(null, 0, 0);
		IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(CameraOnlyActivity.class.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(CameraOnlyActivity.class, next.intent).setup().get();
	}

	private static Intent finished(Activity camera) {
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		return shadowOf(camera).getResultIntent();
	}

	/** Hands the photo screen's result to the list; returns the path of the new grid entry. */
	private static String returnTo(ImageListActivity list, Activity camera, Intent result) {
		// The result is keyed to the intent the list started the photo screen with, so it matches
		// the list's pending request.
		shadowOf(list).receiveResult(camera.getIntent(), Activity.RESULT_OK, result);
		GridView grid = (GridView) list.findViewById(R.id.gv_imagelist);
		// The add tile plus the new picture make two entries, with the new one at position 1.
		assertEquals(2, grid.getAdapter().getCount());
		return ((ImageData) grid.getAdapter().getItem(1)).getFilepath();
	}
}
