/*
 * Robolectric tests for driver01's task list, TaskDetailActivity signing, and the
 * ImageListActivity photo picker. setUp resets StubServer, logs in and accepts order I001 straight
 * through GetDataThread, then keeps the single resulting task as the expected values. The UI
 * helpers open the detail and image screens, type a weight and save, add a photo by writing a file
 * and returning it as a camera result, delete with confirmation, and pass the image screen's
 * result back. fetch sends a request the way the app does and requires the success code. myTasks
 * and trains read server state so each test can check what signing changed.
 */
package com.brinevan.bgjxh.activity;

import static com.brinevan.testing.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brinevan.bgjxh.data.MyTaskData;
import com.brinevan.bgjxh.data.UserInfoData;
import com.brinevan.logistics.activity.AbsCameraOnlyActivity;
import com.brinevan.logistics.activity.DriverLoginActivity;
import com.brinevan.logistics.activity.MainActivity;
import com.brinevan.logistics.data.BaseData;
import com.brinevan.logistics.data.ThInfoData.ImageData;
import com.brinevan.logistics.net.GetDataThread;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.Tools;
import com.brinevan.stub.StubServer;
import com.brinevan.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/** My tasks, and signing a task with and without photos. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {
	/**
	 * Set anew in each setUp. It holds the values the list and detail views are compared against.
	 */
	private MyTaskData.taskList task;

	@Before
	public void setUp() {
		StubServer.reset();
		TestSupport.login("driver01", "123456");
		// Done through fetch rather than the order screen, so every test starts with exactly one
		// task.
		acceptOrder();
		ArrayList<MyTaskData.taskList> tasks = myTasks();
		assertEquals(1, tasks.size());
		task = tasks.get(0);
	}

	@Test
	public void myTasksListsTheTaskAndARowOpensIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switches MainActivity to its my-task page, which loads the list.
		main.findViewById(R.id.linear_my_task).performClick();
		final ListView list = (ListView) main.findViewById(R.id.lv_my_task);
		TestSupport.await(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(task.getWaybillId(), text(row, R.id.tv_waybill));
		assertEquals(task.getStatusName(), text(row, R.id.tv_status));
		assertEquals(task.getGoodsName(), text(row, R.id.tv_goods));
		assertEquals(task.getStartAddr(), text(row, R.id.tv_start_address));
		assertEquals(task.getEndAddr(), text(row, R.id.tv_end_address));

		// Clicking a row starts TaskDetailActivity, which is built from the captured intent.
		list.performItemClick(row, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Searching the decor view lets text() find views anywhere in the window.
		View detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get().getWindow().getDecorView();
		assertEquals(task.getVehicleNumber(), text(detail, R.id.tv_car_number));
		assertEquals(task.getWaybillId(), text(detail, R.id.tv_waybill));
		assertEquals(task.getGoodsName(), text(detail, R.id.tv_goods));
		assertEquals(task.getStartAddr(), text(detail, R.id.tv_start_address));
		assertEquals(task.getEndAddr(), text(detail, R.id.tv_end_address));
		assertEquals(task.getDispatchName(), text(detail, R.id.tv_person));
		assertEquals(task.getUnitBrief(), text(detail, R.id.tv_task_type));
		assertEquals(task.getPlannedUnit(), text(detail, R.id.tv_task_right));

		// Once the task is signed, the refresh broadcast reloads the list without it.
		fetch(Config.getInstance().getURL_Sign(task.getTaskId(), "30"), new BaseData());
		main.sendBroadcast(new Intent("com.brinevan.location.refresh.task.list"));
		TestSupport.await(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void signWithoutPhotosAfterConfirming() {
		// The user info's train count goes up by one for each signed task.
		int trainsBefore = trains();
		TaskDetailActivity detail = openDetail();
		sign(detail, "30");
		// Without photos, a confirm dialog asks whether to sign anyway, and its right button goes
		// ahead.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您还没有上传图片，是否确认签收?", text(ask.getWindow().getDecorView(), R.id.tv_dialog_content));
		ask.findViewById(R.id.tv_button_right).performClick();
		closeSuccess(detail);
		assertTrue(myTasks().isEmpty());
		assertEquals(trainsBefore + 1, trains());
	}

	@Test
	public void refusedSignShowsFailure() {
		TaskDetailActivity detail = openDetail();
		// The server refuses "abc" as a weight. The screen shows the "sign failed!" alert and a
		// "enter a correct weight" toast, and the task stays listed.
		sign(detail, "abc");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_right).performClick();
		TestSupport.await(() -> "签收失败！".equals(latestAlert()));
		assertEquals("请输入正确的重量", ShadowToast.getTextOfLatestToast());
		assertEquals(1, myTasks().size());
	}

	@Test
	public void expiredLoginTellsMainToCloseAndOpensLogin() {
		TaskDetailActivity detail = openDetail();
		// The token is changed after the screen opens, so only the sign request meets the stale
		// login.
		StubServer.data().getAsJsonArray("drivers").get(0).getAsJsonObject().addProperty("token", "newer");
		sign(detail, "30");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_right).performClick();
		TestSupport.await(() -> detail.isFinishing());
		assertEquals(DriverLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, TestSupport.broadcasts("com.brinevan.location.broadcast.finish.activity"));
	}

	@Test
	public void signWithTwoPhotosAfterDeletingOne() throws Exception {
		TaskDetailActivity detail = openDetail();
		ImageListActivity images = openImages(detail);
		// Grid position 0 is the add tile, so photos a, b and c fill positions 1 to 3.
		addPhoto(images, "a");
		addPhoto(images, "b");
		addPhoto(images, "c");
		// Position 2 holds b, leaving a and c, which are uploaded as _1 and _2 in that order.
		deletePhoto(images, 2);
		submit(detail, images);
		assertEquals("共2张图片", text(detail.getWindow().getDecorView(), R.id.tv_total_number));
		// The photo deleted is no longer among those added.
		assertEquals(2, ((ArrayList<?>) shadowOf(images).getResultIntent().getSerializableExtra("ImageListAdd")).size());

		sign(detail, "31.5");
		closeSuccess(detail);
		assertTrue(myTasks().isEmpty());
		// The server serves the two photos left under the task's name.
		for (String[] photo : new String[][] { { "_1.png", "photo a" }, { "_2.png", "photo c" } }) {
			// Each photo is fetched from PIC_DOMAIN as <taskId>_<n>.png, and its bytes must be
			// what addPhoto wrote.
			InputStream in = new URL(Config.PIC_DOMAIN + "/" + task.getTaskId() + photo[0]).openStream();
			assertEquals(photo[1], new String(Tools.readStream(in)));
		}
	}

	@Test
	public void previewFollowsAddedAndDeletedPhotos() {
		TaskDetailActivity detail = openDetail();
		View root = detail.getWindow().getDecorView();
		ImageListActivity images = openImages(detail);
		String first = addPhoto(images, "a");
		submit(detail, images);
		assertPreview(root, View.VISIBLE, View.GONE, "共1张图片");

		images = openImages(detail);
		GridView grid = (GridView) images.findViewById(R.id.gv_imagelist);
		// Reopening shows the photo submitted earlier at position 1, after the add tile.
		assertEquals(first, ((ImageData) grid.getAdapter().getItem(1)).getFilepath());
		addPhoto(images, "b");
		submit(detail, images);
		assertPreview(root, View.VISIBLE, View.VISIBLE, "共2张图片");

		images = openImages(detail);
		deletePhoto(images, 1);
		// Deleting position 1 twice removes both photos, because the second one moves up into
		// position 1.
		deletePhoto(images, 1);
		submit(detail, images);
		assertPreview(root, View.GONE, View.GONE, "共0张图片");
	}

	private TaskDetailActivity openDetail() {
		// The detail screen is opened with taskId and waybillId, the same extras these tests
		// always give it.
		Intent intent = new Intent().putExtra("taskId", task.getTaskId()).putExtra("waybillId", task.getWaybillId());
		return Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
	}

	private static void sign(TaskDetailActivity detail, String weight) {
		((EditText) detail.findViewById(R.id.et_weight)).setText(weight);
		// Save reads the weight field, so the text is set first.
		detail.findViewById(R.id.tv_save).performClick();
	}

	/** Waits for "签收成功！"; its button refreshes the task list and closes the screen. */
	private static void closeSuccess(TaskDetailActivity detail) {
		TestSupport.await(() -> "签收成功！".equals(latestAlert()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button posted, such as finishing the screen and
		// sending the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(detail.isFinishing());
		// The refresh broadcast must be the first broadcast the application recorded in this test.
		assertEquals("com.brinevan.location.refresh.task.list",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	private static ImageListActivity openImages(TaskDetailActivity detail) {
		detail.findViewById(R.id.liner_take_photo).performClick();
		// The image screen is built from the intent the detail started for a result. submit passes
		// images.getIntent() back so receiveResult can match that request.
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ImageListActivity.class, intent).setup().get();
	}

	/** Taps the add tile and answers the photo screen with a new photo file. */
	private static String addPhoto(ImageListActivity images, String name) {
		((GridView) images.findViewById(R.id.gv_imagelist)).performItemClick(null, 0, 0);
		IntentForResult camera = shadowOf(images).getNextStartedActivityForResult();
		// The file goes into the directory the camera screen uses for pictures, and holds the text
		// "photo <name>".
		File file = new File(AbsCameraOnlyActivity.getPicDir(images), name + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(("photo " + name).getBytes());
			out.close();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(images).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("type", 1).putExtra("filePath", file.getAbsolutePath()));
		return file.getAbsolutePath();
	}

	private static void deletePhoto(ImageListActivity images, int position) {
		GridView grid = (GridView) images.findViewById(R.id.gv_imagelist);
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_close).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Deleting asks first; this dialog is the "delete picture" prompt, and confirm removes the
		// photo.
		assertEquals("删除图片", text(ask.getWindow().getDecorView(), R.id.two_btn_desc));
		ask.findViewById(R.id.confirm_btn).performClick();
	}

	private static void submit(TaskDetailActivity detail, ImageListActivity images) {
		images.findViewById(R.id.tv_submit).performClick();
		shadowOf(detail).receiveResult(images.getIntent(), shadowOf(images).getResultCode(),
				shadowOf(images).getResultIntent());
	}

	private static void assertPreview(View root, int first, int second, String count) {
		assertEquals(first, root.findViewById(R.id.iv_first_img).getVisibility());
		assertEquals(second, root.findViewById(R.id.iv_second_img).getVisibility());
		assertEquals(count, text(root, R.id.tv_total_number));
	}

	private static String latestAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null until an alert exists, so await keeps polling, and the message is read as a
		// string.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static ArrayList<MyTaskData.taskList> myTasks() {
		ArrayList<MyTaskData.taskList> tasks = ((MyTaskData) fetch(Config.getInstance().getURL_tasklist(), new MyTaskData())).getTaskList();
		// A reply without a task list counts as no tasks.
		return tasks == null ? new ArrayList<MyTaskData.taskList>() : tasks;
	}

	private static int trains() {
		// The train count arrives as a string and is parsed. A non-numeric value throws
		// NumberFormatException and fails the test.
		return Integer.parseInt(((UserInfoData) fetch(Config.getInstance().getURL_userInfo(), new UserInfoData())).getTrain());
	}

	private static void acceptOrder() {
		// Seed instruction I001 on driver01's car V1001, as OrderDetailActivity sends it.
		fetch(Config.getInstance().getURL_ReceiveOrder("I001", Tools.EncodetoGBK("沪A12345"), "V1001"), new BaseData());
	}

	/** Sends a request as the app does and returns its successful reply. */
	private static BaseData fetch(String url, BaseData data) {
		// GetDataThread gets a null context and the handler from TestSupport.reply, and the test
		// waits for the Message it sends.
		Message reply = TestSupport.reply(h -> new GetDataThread(null, h, url, data));
		// 1001 is the success code. The reply object is shown as the failure message otherwise.
		assertEquals(String.valueOf(reply.obj), 1001, reply.what);
		return (BaseData) reply.obj;
	}
}
