/*
 * Tests two utilities under Robolectric: the statistics request, through the GET line that
 * StubServer records after a real login, and the offline map folder, with storage mounted and then
 * unmounted.
 */
package com.brinevan.logistics.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.brinevan.stub.StubServer;
import com.brinevan.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Helpers that no screen calls yet: the statistics request and the offline map folder. */
@RunWith(RobolectricTestRunner.class)
public class SpareUtilsTest {

	@Test
	public void statisticsRequestReachesTheServerWithTheDriver() {
		StubServer.reset();
		TestSupport.login("driver01", "123456");
		// The count is taken after login, so the entry read below is the statistics call and not
		// the login.
		int before = StubServer.requests().size();
		DataStatisticsConfig.request("oil", "加油 记录", RuntimeEnvironment.getApplication());
		// The request goes out on another thread, so the test waits until the server has recorded
		// it.
		TestSupport.await(() -> StubServer.requests().size() > before);
		String request = StubServer.requests().get(before);
		assertTrue(request, request.startsWith("GET /lpapi/appDataStatistics.htm?"));
		assertTrue(request, request.contains("&operationType=oil&"));
		// The name and id here are the ones login stored from the server's reply; they are not
		// arguments of request.
		assertTrue(request, request.contains("&userName=%E5%BC%A0%E5%B8%88%E5%82%85&userId=1001&"));
		// The space in the parameter arrives as '+', and the recorded line ends in a newline.
		assertTrue(request, request.endsWith("&parameter=%E5%8A%A0%E6%B2%B9+%E8%AE%B0%E5%BD%95\n"));
	}

	@Test
	public void offlineMapFolderOnlyOnMountedStorage() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String dir = OffLineMapUtils.getSdCacheDir(context);
		// The trailing slash is part of the expected value, and the call has created the folder.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "amapsdk/offlineMap") + "/", dir);
		assertTrue(new File(dir).isDirectory());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("", OffLineMapUtils.getSdCacheDir(context));
	}
}
