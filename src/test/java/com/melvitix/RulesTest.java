/*
 * Checks the lower-level rules the screens depend on: how DataRequest turns an HTTP reply into
 * success or failure, logout on a session error, the shared cookie list, AdapterArticle paging,
 * and how the model classes parse JSON. Replies come either from the shared test server or from a
 * throwaway HttpServer that gives one fixed status and body, so each reply case can be checked on
 * its own.
 */
package com.melvitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.data.adapter.AdapterArticle;
import com.data.model.ModelCoupon;
import com.data.model.ModelLessonDetail;
import com.data.model.ModelTicket;
import com.data.model.ModelUser;
import com.data.service.DataRequest;
import com.melvitix.data.CommonDataManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules the jobs rest on: reply codes, list paging, the models' parsing. */
public class RulesTest extends JobTestBase {

	/** Asks url through DataRequest; answers "ok" or "httpCode/errorCode/msg" as the callback got them. */
	private String request(String url) throws Exception {
		// An array cell is used as the holder because the callback cannot assign a local.
		final String[] result = new String[1];
		new DataRequest().startLoadRequest(new DataRequest.onDataRequestCallBack() {
			public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
				result[0] = "ok";
			}

			public void onRequestFailed(boolean isRefresh, int httpCode, int errorCode, String msg) {
				result[0] = httpCode + "/" + errorCode + "/" + msg;
			}
		}, true, new HttpPost(url));
		waitFor(() -> result[0] != null);
		return result[0];
	}

	/** Asks a server that answers status and body to every request. */
	private String requestAnswered(int status, String body) throws Exception {
		// Port 0 lets the system pick a free port, which is read back when building the URL.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		http.start();
		try {
			return request("http://127.0.0.1:" + http.getAddress().getPort() + "/");
		} finally {
			// Stopping in finally means a failed request still frees the port and thread.
			http.stop(0);
		}
	}

	@Test
	public void replyCodes() throws Exception {
		// Per these asserts, a missing error field, "0", "1" and "100" all count as success. "2"
		// fails with the server's msg.
		assertEquals("ok", requestAnswered(200, "{}"));
		assertEquals("ok", requestAnswered(200, "{\"error\":\"0\"}"));
		assertEquals("ok", requestAnswered(200, "{\"error\":\"1\"}"));
		assertEquals("ok", requestAnswered(200, "{\"error\":\"100\"}"));
		assertEquals("200/2/密码错误", requestAnswered(200, "{\"error\":\"2\",\"msg\":\"密码错误\"}"));
		// A body that is not JSON becomes error 1 with the app's own message. HTTP 500 reports
		// status 500 with error 0.
		assertEquals("200/1/服务器数据异常", requestAnswered(200, "not json"));
		assertEquals("500/0/无法连接服务器", requestAnswered(500, "{}"));
	}

	@Test
	public void noSessionLogsOut() throws Exception {
		login("alice", "alice123");
		// An error of -100 from any server must log the user out and empty the shared cookies.
		assertEquals("200/-100/请先登录", requestAnswered(200, "{\"error\":\"-100\",\"msg\":\"请先登录\"}"));
		assertFalse(CommonDataManager.getInstance().isLogined());
		assertTrue(DataRequest.getSharedCookie().isEmpty());
	}

	@Test
	public void cookiesReadWhileAnotherRequestStoresItsOwn() throws Exception {
		login("alice", "alice123");
		// Replaces the shared cookies while iterating the list it got. The test passes only if
		// that does not break the loop and the list ends empty.
		for (Cookie cookie : DataRequest.getSharedCookie()) {
			DataRequest.setSharedCookie(new ArrayList<Cookie>());
		}
		assertTrue(DataRequest.getSharedCookie().isEmpty());
	}

	@Test
	public void noServer() throws Exception {
		String url = server.url();
		// With the server stopped, the failure reports HTTP code 0. The server is then restarted
		// and reassigned, so later code sees a live one.
		server.stop();
		assertEquals("0/0/无法连接服务器", request(url + "plugin.php"));
		server = stub.LearnhubServer.start();
	}

	@Test
	public void listRefreshNextPageAndEnd() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdapterArticle adapter = new AdapterArticle(activity, 1) {
			// Rows are never drawn here, so getView gives null and only the data and paging state
			// are checked.
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		};
		adapter.triggerRefresh();
		// The first page holds 10 articles and the next adds 3, making 13 with hasMore still true.
		// A third load adds nothing and clears hasMore, and a refresh goes back to the first 10.
		waitFor(() -> adapter.getCount() == 10);
		assertEquals("新生入学指南", adapter.dataList.get(0).title);
		assertTrue(adapter.hasMore);

		adapter.startLoadMore();
		waitFor(() -> adapter.getCount() == 13);
		assertTrue(adapter.hasMore);

		adapter.startLoadMore();
		waitFor(() -> !adapter.hasMore);
		assertEquals(13, adapter.getCount());

		adapter.triggerRefresh();
		waitFor(() -> adapter.getCount() == 10);
	}

	@Test
	public void lessonDetailParsing() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		long begin = now - 10 * 86400;
		// Times are in seconds. The end falls one minute short of thirty days, yet timeLeft must
		// read "30天", and prices come out with two decimals ("2980.5" becomes "2980.50").
		long end = now + 30 * 86400 - 60;
		JSONObject obj = new JSONObject().put("teamid", "7").put("market_price", "1980").put("team_price", "2980.5")
				.put("kc_begin_time", "" + begin).put("kc_end_time", "" + end)
				.put("partner", new JSONObject().put("title", "经管学院")).put("city", new JSONObject().put("title", "北京"))
				.put("teacher", new org.json.JSONArray().put(new JSONObject().put("title", "安然").put("info", "教授")));
		ModelLessonDetail detail = new ModelLessonDetail(obj);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年M月dd日");
		assertEquals("1980.00", detail.priceNow);
		assertEquals("2980.50", detail.priceOld);
		assertEquals(format.format(new Date(begin * 1000)) + " - " + format.format(new Date(end * 1000)), detail.time);
		assertEquals("30天", detail.timeLeft);
		assertEquals("经管学院", detail.partnerName);
		assertEquals("安然", detail.directorName);

		// With the end only an hour away, timeLeft is empty.
		obj.put("kc_end_time", "" + (now + 3600));
		assertEquals("", new ModelLessonDetail(obj).timeLeft);
	}

	@Test
	public void userSexCodes() {
		// Sex codes map both ways: "1" is 男, "2" is 女 and "0" is 保密.
		assertEquals("男", new ModelUser(new JSONObject(java.util.Collections.singletonMap("sex", "1"))).getSexString());
		assertEquals("女", new ModelUser(new JSONObject(java.util.Collections.singletonMap("sex", "2"))).getSexString());
		assertEquals("保密", new ModelUser(new JSONObject(java.util.Collections.singletonMap("sex", "0"))).getSexString());
		assertEquals("1", ModelUser.getSexCodeByString("男"));
		assertEquals("2", ModelUser.getSexCodeByString("女"));
		assertEquals("0", ModelUser.getSexCodeByString("保密"));
	}

	@Test
	public void couponAndTicketStates() throws Exception {
		// expire joins expire_time and consume_time with "-". par_value "50" parses to 50f and
		// willexpire "1" to 1.
		ModelCoupon coupon = new ModelCoupon(new JSONObject().put("par_value", "50").put("expire_time", "2026.12.13")
				.put("consume_time", "2026.12.13").put("willexpire", "1"));
		assertEquals("2026.12.13-2026.12.13", coupon.expire);
		assertEquals(50f, coupon.amount, 0);
		assertEquals(1, coupon.willExpire);

		// State "pay" marks a ticket paid, and "unpay" marks it unpaid.
		ModelTicket paid = new ModelTicket(new JSONObject().put("state", "pay"));
		ModelTicket unpaid = new ModelTicket(new JSONObject().put("state", "unpay"));
		assertTrue(paid.isPayed);
		assertEquals("已支付", paid.status);
		assertFalse(unpaid.isPayed);
		assertEquals("未支付", unpaid.status);
	}
}
