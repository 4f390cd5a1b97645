/*
 * Runs PostThread against the stub server and checks the one message its handler receives. A reply
 * whose result is "true" gives 1001 with the parsed BaseData. Any other reply gives 1002 with its
 * error text. An HTTP error status or an unreachable server gives 2 with a message.
 */
package com.brinevan.logistics.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.brinevan.logistics.data.BaseData;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.Constants;
import com.brinevan.stub.StubServer;
import com.brinevan.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PostThread posts the transportList form and reports through its handler. */
@RunWith(RobolectricTestRunner.class)
public class PostThreadTest {

	@Before
	public void setUp() {
		StubServer.reset();
	}

	/** Runs a PostThread against url and returns the one message it sends, once it no longer runs. */
	private static Message post(String content, String url) {
		// A one-slot array lets the lambda hand back the thread it creates, because a lambda
		// cannot assign to a local variable.
		final PostThread[] thread = new PostThread[1];
		Message reply = TestSupport.reply(h -> thread[0] = new PostThread(content, url, h, new BaseData()));
		try {
			// Joining after the reply makes sure the thread has finished all its work before
			// isRunning is checked.
			thread[0].join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		assertFalse(thread[0].isRunning());
		return reply;
	}

	@Test
	public void gpsPostIsRecordedAndAnswered1001() {
		// The request log may already hold entries, so the new request is read at the index
		// counted before the post.
		int before = StubServer.requests().size();
		Message msg = post("[{\"lng\":\"121.5\",\"lat\":\"31.2\"}]", Config.DOMAIN + "/steel56GPS");
		assertEquals(1001, msg.what);
		assertEquals("true", ((BaseData) msg.obj).getResult());
		String request = StubServer.requests().get(before);
		assertTrue(request, request.startsWith("POST /logisoft-bgjxhv2/steel56GPS"));
		// The JSON content travels URL-encoded as the transportList form field.
		assertTrue(request, request.contains("transportList=%5B%7B%22lng%22"));
	}

	@Test
	public void failureReplyNon200AndNoServerAreReported() {
		// A reply whose result is not "true": 1002 with its errorstr.
		Message msg = post("[]", Config.get_oil_pathUrl("app?requestid=ScanCode"));
		assertEquals(1002, msg.what);
		assertEquals("请求参数不正确", msg.obj);
		msg = post("[]", Config.DOMAIN + "/no-such-page");
		assertEquals(2, msg.what);
		assertEquals("服务器错误:404", msg.obj);
		// Nothing answers at this loopback port, so the connection fails. The thread then reports
		// what 2 with CONN_TIMEOUT instead of a status code.
		msg = post("[]", "http://127.0.0.1:9/steel56GPS");
		assertEquals(2, msg.what);
		assertEquals(Constants.CONN_TIMEOUT, msg.obj);
	}
}
