/*
 * Covers the fuel registration screen end to end against the stub server. The screen is opened
 * with a scanned station code and a plate, looks the station up, and prices the volume as it is
 * typed. It then sends the registration, optionally with a photo returned by the photo screen. The
 * helpers open the screen and wait for the lookup, enter a volume and wait for the success dialog,
 * and read back what the stub stored. After a registration, the stub's records page and monthly
 * cost page are fetched to show the new entry appears on both.
 */
package com.brinevan.logistics.plugin.activity;

import static com.brinevan.testing.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.util.Config;
import com.brinevan.stub.StubServer;
import com.brinevan.testing.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

/** 加油登记: the scanned station looked up, the volume priced, the registration sent. */
@RunWith(RobolectricTestRunner.class)
public class AddOilActivityTest {

	@Before
	public void setUp() {
		StubServer.reset();
		TestSupport.login("driver01", "123456");
	}

	/** Opens the screen as the records page does after a scan; waits for the station lookup's answer. */
	private static AddOilActivity open(String station) {
		// The extras match what the records page sends after a scan: station holds the bare code
		// and operateCarNum holds the chosen plate.
		Intent intent = new Intent().putExtra("station", station).putExtra("operateCarNum", "沪A 12345");
		final AddOilActivity a = Robolectric.buildActivity(AddOilActivity.class, intent).setup().get();
		// The lookup answers asynchronously. A known station fills the supplier text and an
		// unknown one shows a toast, so waiting on either covers both cases.
		TestSupport.await(() -> !text(a, R.id.tv_gys).isEmpty() || ShadowToast.shownToastCount() > 0);
		return a;
	}

	/** Taps 确定 and waits for the 加油登记成功! dialog. */
	private static AlertDialog register(AddOilActivity a, String volume) {
		((EditText) a.findViewById(R.id.et_volume)).setText(volume);
		a.findViewById(R.id.tv_sure).performClick();
		// A progress dialog shows while the request is sent. ProgressDialog is itself an
		// AlertDialog, so the wait skips it and stops at the result dialog.
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("加油登记成功!", shadowOf(done).getMessage().toString());
		return done;
	}

	private static JsonArray registrations() {
		return StubServer.data().getAsJsonArray("registrations");
	}

	private static String page(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// With \A as the delimiter the scanner returns the whole body as a single token.
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return body;
	}

	@Test
	public void registersFuelThatThenShowsOnTheRecordPages() throws Exception {
		AddOilActivity a = open("GS001");
		assertEquals("华东钢材运输有限公司", text(a, R.id.tv_comp));
		assertEquals("沪A 12345", text(a, R.id.tv_ver));
		assertEquals("张师傅", text(a, R.id.tv_driver));
		assertEquals("中石化", text(a, R.id.tv_gys));
		assertEquals("中石化宝山加油站", text(a, R.id.tv_address));
		assertEquals("0#柴油", text(a, R.id.tv_oil));
		assertEquals("7.25元/升", text(a, R.id.tv_price));
		((EditText) a.findViewById(R.id.et_volume)).setText("40");
		// The amount follows the typed volume with two decimals: 40 litres at 7.25 per litre gives
		// 290.00.
		assertEquals("290.00元", text(a, R.id.tv_money));

		AlertDialog done = register(a, "40");
		JsonObject g = registrations().get(0).getAsJsonObject();
		assertEquals("沪A 12345", g.get("plate_number").getAsString());
		assertEquals("40", g.get("volume").getAsString());
		assertEquals("290.00", g.get("amount").getAsString());
		// With no photo attached, the stored photo name is empty.
		assertEquals("", g.get("photo").getAsString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the success dialog closes the screen.
		TestSupport.await(() -> a.isFinishing());

		String records = page(Config.OIL_LIST_URL + "&sysUserId=1001&carNumber=");
		// The records page shows the plate, station, oil and volume of the registration just made.
		assertTrue(records, records.contains("<td>沪A 12345</td><td>中石化宝山加油站</td><td>0#柴油</td><td>40</td>"));
		String cost = page(Config.DOMAIN + "/zbCostMonthRPT_list.htm?userId=1001");
		// The monthly cost row for the plate counts one registration, with its volume and amount.
		assertTrue(cost, cost.contains("<td>沪A 12345</td><td>1</td><td>40</td><td>290.00</td>"));
	}

	@Test
	public void volumeAndStationAreCheckedBeforeSending() {
		AddOilActivity a = open("GS001");
		a.findViewById(R.id.tv_sure).performClick();
		// Sending with no volume is refused with a toast.
		assertEquals("请输入加油量。。。", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_volume)).setText("四十");
		// A non-numeric volume prices as 0.00, and sending it is then refused with a different
		// toast.
		assertEquals("0.00元", text(a, R.id.tv_money));
		a.findViewById(R.id.tv_sure).performClick();
		assertEquals("加油量请输入数字。。。", ShadowToast.getTextOfLatestToast());

		// A code of no known station: the lookup fails and nothing can be registered.
		a = open("GS999");
		// GS999 matches no station, so the lookup toasts an invalid code and leaves the supplier
		// empty.
		assertEquals("无效的加油站二维码", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_volume)).setText("40");
		a.findViewById(R.id.tv_sure).performClick();
		// Without supplier data the send is refused even though a valid volume is entered.
		assertEquals("没有油料供应商信息，请重新扫描二维码...!", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts added anything to the stub's registrations.
		assertEquals(0, registrations().size());
	}

	/** Taps the photo slot; the photo screen returns a photo file it took (type 1) or an album Uri (type 0). */
	private static void attach(AddOilActivity a, int type, String path) {
		// The photo slot starts CameraOnlyActivity. Its result is then fed back directly, with the
		// given type and path.
		a.findViewById(R.id.iv_first_img).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(CameraOnlyActivity.class.getName(), camera.getComponent().getClassName());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("type", type).putExtra("filePath", path));
	}

	private static String photo() throws Exception {
		File photo = File.createTempFile("oil", ".jpg");
		// A blank 64x48 JPEG written to a temporary file gives the screen a real image to decode
		// for its preview.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		return photo.getAbsolutePath();
	}

	@Test
	public void registrationCarriesThePhotoTaken() throws Exception {
		AddOilActivity a = open("GS002");
		attach(a, 1, photo());
		// The decoded preview appears in the second image view.
		assertNotNull(((ImageView) a.findViewById(R.id.iv_second_img)).getDrawable());

		register(a, "20");
		JsonObject g = registrations().get(0).getAsJsonObject();
		// 20 litres at the GS002 price give 152.00, which is 7.60 per litre.
		assertEquals("152.00", g.get("amount").getAsString());
		String name = g.get("photo").getAsString();
		assertTrue(name, name.length() > 0);
		// The photo is uploaded: its stored name keys a non-empty entry in the stub's files.
		assertTrue(StubServer.data().getAsJsonObject("files").get(name).getAsString().length() > 0);
	}

	@Test
	public void aPhotoThatCannotBeReadReplacesTheEarlierOne() throws Exception {
		AddOilActivity a = open("GS002");
		attach(a, 1, photo());
		// No provider stands behind this content Uri, so the picture cannot be read. It still
		// replaces the earlier photo, clearing the preview.
		attach(a, 0, "content://com.brinevan.nowhere/photo/1");
		assertNull(((ImageView) a.findViewById(R.id.iv_second_img)).getDrawable());
		register(a, "20");
		// The registration then carries no photo at all.
		assertEquals("", registrations().get(0).getAsJsonObject().get("photo").getAsString());
	}
}
