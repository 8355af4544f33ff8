/*
 * Builds the HttpPost requests for the app's server calls, each ready to be run by
 * DataRequest.startLoadRequest. Each request goes to one of two endpoints. One is baseURL plus
 * plugin.php, where the "id" and "func" parameters pick the action; the other is baseURL2 plus the
 * app API path, where "func" and often "act" pick it. Most builders fill a parameter list and pass
 * it to basicPost, which adds the "d" platform field and form-encodes the body; updatePhoto builds
 * a multipart body itself instead.
 */
package com.data.service;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class DataService {

	/**
	 * Public and non-final, so other code can point either endpoint at another host; every builder
	 * reads these at call time.
	 */
	public static String baseURL = "https://www.learnhub.example/";
	public static String baseURL2 = "https://e.learnhub.example/";
	private static String path_plugin = "plugin.php";
	private static String path_app = "api/api_app.php";

	/**
	 * Adds "d"="android" to the caller's list, then joins every pair as name=value with & between,
	 * URL-encoding only the values in UTF-8. Returns null if encoding fails, so callers receive
	 * null in that case.
	 */
	private static HttpPost basicPost(String url, List<NameValuePair> params) {
		HttpPost request = null;
		StringEntity entity;
		
		try {
			// Added to the list passed in, so the caller's list grows; it also makes sure the list
			// is never empty before substring(1).
			params.add(new BasicNameValuePair("d", "android"));
			request = new HttpPost(url);
			String postbody = "";
			for (NameValuePair param : params) {
				// String.valueOf turns a null value into the text "null", so a null argument is
				// sent rather than dropped; names are written as given.
				postbody += "&" + param.getName() + '='
						+ URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8");
			}
			// Drops the leading & of the first pair; e.g. func=login, d=android builds
			// "&func=login&d=android", which becomes "func=login&d=android".
			postbody = postbody.substring(1);
			Log.d("url", url);

			entity = new StringEntity(postbody, "UTF-8");
			// Set explicitly so the body is sent as form fields rather than with StringEntity's
			// default plain-text type.
			request.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			Log.d("entity", entity.toString());
			request.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
			request = null;
		}

		return request;
	}

	
	public static HttpPost checkLoginStatus() {

		

		return null;
	}
	
	/**
	 * Credentials go as plain form fields; any session cookie the reply sets ends up in
	 * DataRequest's shared cookie list once the request runs there.
	 */
	public static HttpPost login(String username, String password) {

		String url = baseURL + path_plugin;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:user"));
		params.add(new BasicNameValuePair("func", "login"));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));

		return basicPost(url, params);
	}

	/**
	 * Takes only an email, with no username or password field.
	 */
	public static HttpPost forgetPassword(String email) {

		String url = baseURL + path_plugin;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:user"));
		params.add(new BasicNameValuePair("func", "user_lostpasswd"));
		params.add(new BasicNameValuePair("email", email));

		return basicPost(url, params);
	}

	/**
	 * Uses the same user module and field names as login, plus email, with func set to register.
	 */
	public static HttpPost regist(String name, String psd, String email) {
		String url = baseURL + path_plugin;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:user"));
		params.add(new BasicNameValuePair("func", "register"));
		params.add(new BasicNameValuePair("username", name));
		params.add(new BasicNameValuePair("password", psd));
		params.add(new BasicNameValuePair("email", email));
		return basicPost(url, params);
	}

	/**
	 * userid is passed through unchanged, so a null id is sent as "null" by basicPost.
	 */
	public static HttpPost userDetail(String userID) {
		String url = baseURL + path_plugin;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:user"));
		params.add(new BasicNameValuePair("func", "userdetail"));
		params.add(new BasicNameValuePair("userid", userID));
		return basicPost(url, params);
	}

	/**
	 * birdyday is sent under the key birthday; all five values are sent even when null.
	 */
	public static HttpPost userUpdateInfo(String userID, String name,
			String sex, String birdyday, String mobile) {

		String url = baseURL + path_plugin;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:user"));
		params.add(new BasicNameValuePair("func", "updateuserdetail"));
		params.add(new BasicNameValuePair("userid", userID));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("birthday", birdyday));
		params.add(new BasicNameValuePair("mobile", mobile));
		return basicPost(url, params);
	}

	/**
	 * Adds the "d", "id" and "func" fields here as text parts, because this body does not go
	 * through basicPost. The bitmap is compressed in memory as JPEG at quality 100 and sent as a
	 * part named "file" with the file name "file". Returns null if a text part cannot be encoded.
	 */
	public static HttpPost updatePhoto(Bitmap img) {
		HttpPost request = null;

		String url = baseURL + path_plugin;

		try {
			request = new HttpPost(url);

			MultipartEntity multiEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			multiEntity.addPart("d", new StringBody("android"));
			multiEntity.addPart("id", new StringBody("iphone:user"));
			multiEntity.addPart("func", new StringBody("updateuserphoto"));

			// 添加图片数据
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// img must be non-null; compression runs on the calling thread, so a large bitmap
			// takes time before the request exists.
			img.compress(Bitmap.CompressFormat.JPEG, 100, out);
			byte[] imgData = out.toByteArray();

			ByteArrayBody bab = new ByteArrayBody(imgData, "file");

			multiEntity.addPart("file", bab);
			request.setEntity(multiEntity);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			request = null;
		}
		return request;

	}

	/**
	 * Numbers become strings with + ""; e.g. page 2 and category 5 give catid=5 and page=2.
	 */
	public static HttpPost articleFeed(int page, int category) {

		String url = baseURL + path_plugin;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:news"));
		params.add(new BasicNameValuePair("func", "getnews"));
		params.add(new BasicNameValuePair("catid", category + ""));
		params.add(new BasicNameValuePair("page", page + ""));

		return basicPost(url, params);

	}

	/**
	 * email is sent under useremail and the article ID under aid.
	 */
	public static HttpPost articleDetail(String articleID, String email) {

		String url = baseURL + path_plugin;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:news"));
		params.add(new BasicNameValuePair("func", "article"));
		params.add(new BasicNameValuePair("aid", articleID));
		params.add(new BasicNameValuePair("useremail", email));

		return basicPost(url, params);
	}

	/**
	 * Unlike most builders, this one leaves out lastid and gid entirely when they are null, so the
	 * first page can be asked for with neither; page is always sent.
	 */
	public static HttpPost lessonFeed(int page, String lastid, String category) {

		String url = baseURL2 + path_app;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("func", "teamlist"));
		params.add(new BasicNameValuePair("act", "all"));
		params.add(new BasicNameValuePair("page", page + ""));
		if (lastid != null) {
			params.add(new BasicNameValuePair("lastid", lastid));
		}
		if (category != null) {
			params.add(new BasicNameValuePair("gid", category));
		}
		Log.d("params",params.toString());
		return basicPost(url, params);

	}

	/**
	 * Uses func team with no act, while followLesson and deFollowLesson add act values to the same
	 * func.
	 */
	public static HttpPost lessonDetail(String lessonID, String email) {

		String url = baseURL2 + path_app;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("func", "team"));
		params.add(new BasicNameValuePair("teamid", lessonID));
		params.add(new BasicNameValuePair("useremail", email));

		return basicPost(url, params);

	}

	/**
	 * Sends only func, plus the "d" field basicPost adds.
	 */
	public static HttpPost lessonCategory() {

		String url = baseURL2 + path_app;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("func", "category"));

		return basicPost(url, params);

	}

	/**
	 * Like lessonCategory, takes no arguments and sends only func.
	 */
	public static HttpPost allTeacher() {

		String url = baseURL2 + path_app;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("func", "teacherall"));

		return basicPost(url, params);

	}

	/**
	 * directorID is sent under the key teacherid.
	 */
	public static HttpPost directorDetail(String directorID) {

		String url = baseURL2 + path_app;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("func", "teacher"));
		params.add(new BasicNameValuePair("teacherid", directorID));

		return basicPost(url, params);

	}

	/**
	 * Pages by number only; unlike myLikedLesson it sends no email and goes to the plugin
	 * endpoint.
	 */
	public static HttpPost myLikedArticle(int page) {

		String url = baseURL + path_plugin;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:my"));
		params.add(new BasicNameValuePair("func", "likedticket"));
		params.add(new BasicNameValuePair("type", "article"));
		params.add(new BasicNameValuePair("page", page + ""));
		return basicPost(url, params);

	}

	/**
	 * Same func as lessonFeed with act mycollect; here lastid is sent even when null, as the text
	 * "null".
	 */
	public static HttpPost myLikedLesson(String email, String lastID, int page) {

		String url = baseURL2 + path_app;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("func", "teamlist"));
		params.add(new BasicNameValuePair("act", "mycollect"));
		params.add(new BasicNameValuePair("useremail", email));
		params.add(new BasicNameValuePair("page",page + ""));
		params.add(new BasicNameValuePair("lastid",lastID));
		return basicPost(url, params);

	}

	/**
	 * myLive sends this same func and these fields, plus act video.
	 */
	public static HttpPost myTicket(String email, String lastID) {

		String url = baseURL2 + path_app;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("func", "myorder"));
		params.add(new BasicNameValuePair("useremail", email));
		params.add(new BasicNameValuePair("lastid",lastID));
		return basicPost(url, params);

	}
	
	/**
	 * Pages by page number only, with no lastid.
	 */
	public static HttpPost myCoupon(String email, int page) {

		String url = baseURL2 + path_app;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("func", "mycoupon"));
		params.add(new BasicNameValuePair("useremail", email));
		params.add(new BasicNameValuePair("page",page + ""));
		return basicPost(url, params);

	}
	
	public static HttpPost myLive(String email, String lastID) {

		String url = baseURL2 + path_app;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("func", "myorder"));
		params.add(new BasicNameValuePair("act", "video"));
		params.add(new BasicNameValuePair("useremail", email));
		params.add(new BasicNameValuePair("lastid",lastID));
		return basicPost(url, params);

	}
	
	/**
	 * Both passwords go as plain form fields, under oldpassword and newpassword, through func
	 * user_edit.
	 */
	public static HttpPost myChangePassword(String email, String psdold, String psdnew) {

		String url = baseURL + path_plugin;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:user"));
		params.add(new BasicNameValuePair("func", "user_edit"));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("oldpassword", psdold));
		params.add(new BasicNameValuePair("newpassword", psdnew));
		return basicPost(url, params);

	}

	/**
	 * Sends the lesson ID under teamid, the same key the other lesson builders use.
	 */
	public static HttpPost createOrd(String email, String lessonID) {

		String url = baseURL2 + path_app;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("func", "createorder"));
		params.add(new BasicNameValuePair("useremail", email));
		params.add(new BasicNameValuePair("teamid", lessonID));
		return basicPost(url, params);

	}

	/**
	 * followLesson and deFollowLesson differ only in act: collect versus delcollect.
	 */
	public static HttpPost followLesson(String email, String lessonID) {

		String url = baseURL2 + path_app;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("func", "team"));
		params.add(new BasicNameValuePair("act", "collect"));
		params.add(new BasicNameValuePair("useremail", email));
		params.add(new BasicNameValuePair("teamid", lessonID));
		return basicPost(url, params);

	}

	public static HttpPost deFollowLesson(String email, String lessonID) {

		String url = baseURL2 + path_app;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("func", "team"));
		params.add(new BasicNameValuePair("act", "delcollect"));
		params.add(new BasicNameValuePair("useremail", email));
		params.add(new BasicNameValuePair("teamid", lessonID));
		return basicPost(url, params);

	}

	/**
	 * searchKey goes under srchtxt and lastID under searchid; basicPost URL-encodes both, so e.g.
	 * a space becomes +.
	 */
	public static HttpPost searchBestArticle(String searchKey,
			String lastID, int page) {

		String url = baseURL + path_plugin;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:search"));
		params.add(new BasicNameValuePair("func", "best"));
		params.add(new BasicNameValuePair("page", page + ""));
		params.add(new BasicNameValuePair("srchtxt", searchKey));
		params.add(new BasicNameValuePair("searchid", lastID));
		return basicPost(url, params);

	}

	/**
	 * Same func and act as lessonFeed, with searchName added and lastid always sent.
	 */
	public static HttpPost searchLesson(String searchKey, String lastID, int page) {

		String url = baseURL2 + path_app;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("func", "teamlist"));
		params.add(new BasicNameValuePair("act", "all"));
		params.add(new BasicNameValuePair("page", page + ""));
		params.add(new BasicNameValuePair("searchName", searchKey));
		params.add(new BasicNameValuePair("lastid", lastID));
		return basicPost(url, params);

	}

	/**
	 * Lists messages by page number on the plugin endpoint.
	 */
	public static HttpPost myMessage(int page) {

		String url = baseURL + path_plugin;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:message"));
		params.add(new BasicNameValuePair("func", "message"));
		params.add(new BasicNameValuePair("page", page + ""));
		return basicPost(url, params);

	}

	/**
	 * content goes under the key message; the whole list, comment text included, is logged before
	 * the request is built.
	 */
	public static HttpPost articleComment(String articleID, String content) {

		String url = baseURL + path_plugin;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:news"));
		params.add(new BasicNameValuePair("func", "commentarticle"));
		params.add(new BasicNameValuePair("aid", articleID));
		params.add(new BasicNameValuePair("message",content));
		Log.d("comment",params.toString());
		return basicPost(url, params);

	}

	/**
	 * articleID + "" leaves a String unchanged, except that null becomes "null".
	 */
	public static HttpPost articleCommentList(String articleID,int page) {
		
		String url = baseURL + path_plugin;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:news"));
		params.add(new BasicNameValuePair("func", "commentlist"));
		params.add(new BasicNameValuePair("aid", articleID + ""));
		params.add(new BasicNameValuePair("page", page + ""));
		return basicPost(url, params);

	}

	/**
	 * articleDeFollow removes by favid rather than aid, so it needs a different ID from the one
	 * this call takes.
	 */
	public static HttpPost articleFollow(String articleID, String email) {

		String url = baseURL + path_plugin;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:news"));
		params.add(new BasicNameValuePair("func", "favorite"));
		params.add(new BasicNameValuePair("type", "article"));
		params.add(new BasicNameValuePair("aid", articleID));
		params.add(new BasicNameValuePair("useremail", email));
		return basicPost(url, params);

	}

	public static HttpPost articleDeFollow(String followID, String email) {

		String url = baseURL + path_plugin;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:news"));
		params.add(new BasicNameValuePair("func", "dlfavorite"));
		params.add(new BasicNameValuePair("type", "article"));
		params.add(new BasicNameValuePair("favid", followID));
		params.add(new BasicNameValuePair("useremail", email));
		return basicPost(url, params);

	}

	/**
	 * userID is sent under the key touid.
	 */
	public static HttpPost messageDetail(String userID) {

		String url = baseURL + path_plugin;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:message"));
		params.add(new BasicNameValuePair("func", "view"));
		params.add(new BasicNameValuePair("touid", userID));
		return basicPost(url, params);

	}

	/**
	 * msg goes under messageappend; pmid and topmuid are passed through as given.
	 */
	public static HttpPost messageSend(String msg, String pmid, String topmuid) {
		String url = baseURL + path_plugin;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "iphone:message"));
		params.add(new BasicNameValuePair("func", "send"));
		params.add(new BasicNameValuePair("messageappend", msg));
		params.add(new BasicNameValuePair("pmid", pmid));
		params.add(new BasicNameValuePair("topmuid", topmuid));
		Log.d("send",params.toString());
		return basicPost(url, params);

	}

}
