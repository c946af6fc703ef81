/*
 * Server calls for the app, meant to run on worker threads; most post a result code to a screen's
 * static handler. All go through request, which sends the stored JSESSIONID cookie and replaces
 * sessionId whenever the server sets a new one, so login must run before calls that need the user.
 * sys_user and sessionId are static state read by other screens, and Utils.synCookies copies the
 * session into WebView. Uploads are multipart forms built from alternating name and value
 * arguments.
 */
package com.seldevo.zshy.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.seldevo.zshy.act.WebActivity;
import com.seldevo.zshy.act.main.BBSReplyActivity;
import com.seldevo.zshy.act.main.LoginActivity;
import com.seldevo.zshy.act.main.MessageActivity;
import com.seldevo.zshy.act.main.TouGaoActivity;
import com.seldevo.zshy.act.main.UserActivity;
import com.seldevo.zshy.act.main.individualActivity;
import com.seldevo.zshy.frame.act.domain.MessageType;
import com.seldevo.zshy.frame.act.domain.Sys_user;
import com.seldevo.zshy.frame.act.domain.TianJianArea;
import com.seldevo.zshy.frame.act.domain.UpLoadImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 与服务器的交互，都在子线程中调用，结果发给调用界面的 handler
 */
public class NetUtil {
	/**
	 * Base for every action name below; UpdateUtil.VERSION_URL repeats this host, so a host change
	 * must update both.
	 */
	public static final String BASE_URL = "http://203.0.113.10:80/zshy/forAndroid/";
	/** 当前登录的用户，未登录为 null */
	public static Sys_user sys_user;
	/** 登录后服务器的 JSESSIONID */
	public static String sessionId;

	/**
	 * 登录。flag "0" 为本站账号，"1" 为第三方(QQ、微博)账号；type "normal" 把结果发给登录界面，"no_normal" 静默登录
	 */
	public static void login(Context context, String username, String pwd, String type, String flag, String nick,
			String iconUrl) {
		int what;
		try {
			// A null nick or iconUrl is dropped from the form by request. A non-200 reply gives
			// null, taken as a wrong name or password; an IOException means the server could not
			// be reached.
			String json = request(BASE_URL + "login.action", "username", username, "pwd", pwd, "flag", flag, "nick", nick,
					"iconUrl", iconUrl);
			if (json == null) {
				sys_user = null;
				what = LoginActivity.LOGIN_USER_PWD_ERR;
			} else {
				// parseUser also downloads the avatar, so this can be a second network read before
				// the message goes out.
				sys_user = parseUser(json);
				what = LoginActivity.LOGIN_SUCESS;
			}
		} catch (IOException e) {
			Log.i("test", "登录失败" + e.getMessage());
			sys_user = null;
			what = LoginActivity.SERVER_ERR;
		}
		// For "no_normal" sys_user and the session are updated but no screen is told.
		if ("normal".equals(type)) {
			LoginActivity.mhandler.sendEmptyMessage(what);
		}
	}

	/**
	 * 注销服务器上的 session
	 */
	public static void outLogin(Context context) {
		try {
			// The reply is ignored, and sys_user and sessionId are left as they are; the caller
			// must reset them.
			request(BASE_URL + "logout.action");
		} catch (IOException e) {
			Log.i("test", "注销失败" + e.getMessage());
		}
	}

	/**
	 * 所有地区，flag 0 发给资讯界面，1 发给投稿界面，2 发给网页界面
	 */
	public static void getAllArea(Context context, int flag) {
		try {
			// data throws on a refused request too, so refusal and network failure both end in the
			// catch.
			List<TianJianArea> areas = new Gson().fromJson(data(BASE_URL + "getAllArea.action"),
					new TypeToken<List<TianJianArea>>() {
					}.getType());
			// Any flag other than 0 or 1 goes to WebActivity; every target gets
			// TouGaoActivity.SELECT_AREA_SUCCESS with the list as obj.
			Handler handler = flag == 0 ? MessageActivity.mhandler : flag == 1 ? TouGaoActivity.mhandler : WebActivity.mhandler;
			handler.sendMessage(handler.obtainMessage(TouGaoActivity.SELECT_AREA_SUCCESS, areas));
		} catch (IOException e) {
			// Only the submission screen is told of failures; the other screens get no message.
			if (flag == 1) {
				TouGaoActivity.mhandler.sendEmptyMessage(TouGaoActivity.SERVER_ERR);
			}
		}
	}

	/**
	 * 所有资讯栏目
	 */
	public static void getAllMessageType(Context context) {
		try {
			// The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds a
			// List of MessageType from the JSON array.
			List<MessageType> types = new Gson().fromJson(data(BASE_URL + "getAllMessageType.action"),
					new TypeToken<List<MessageType>>() {
					}.getType());
			TouGaoActivity.mhandler.sendMessage(TouGaoActivity.mhandler.obtainMessage(
					TouGaoActivity.SELECT_MESSAGE_TYPE_SUCCESS, types));
		} catch (IOException e) {
			TouGaoActivity.mhandler.sendEmptyMessage(TouGaoActivity.SERVER_ERR);
		}
	}

	/**
	 * 提交会员信息采集
	 */
	public static void collectUserInfo(String url) {
		// The caller passes the full URL and it is sent as a GET with the session; COLLECT_ERR is
		// the default, so refusal and an exception both report it.
		int what = WebActivity.COLLECT_ERR;
		try {
			if (request(url) != null) {
				what = WebActivity.COLLECT_SUCCESS;
			}
		} catch (IOException e) {
			Log.i("test", "信息采集失败" + e.getMessage());
		}
		WebActivity.mhandler.sendEmptyMessage(what);
	}

	/**
	 * title 为 null 时回复 json 中的帖子，否则发新帖；添加图片的按钮没有文件，不上传
	 */
	public static void bbsReply(Context context, String json, String content, List<UpLoadImage> images, String title) {
		// A null title is dropped by request, so a reply sends only info, content and the images.
		List<Object> fields = withImages(images, "info", json, "content", content, "title", title);
		int what;
		try {
			// A null title picks the reply action; any other value posts a new thread.
			String action = title == null ? "bbsReply.action" : "newBBS.action";
			// A non-200 reply maps to BBS_REPLY_ERR, a network error to SERVER_ERR.
			what = request(BASE_URL + action, fields.toArray()) == null ? BBSReplyActivity.BBS_REPLY_ERR
					: BBSReplyActivity.BBS_REPLY_SUCCESS;
		} catch (IOException e) {
			what = BBSReplyActivity.SERVER_ERR;
		}
		BBSReplyActivity.mhandler.sendEmptyMessage(what);
	}

	/**
	 * 投稿，连同图片、logo 和轮播图
	 */
	public static void touGao(Context context, String title, String content, int typeid, int areaid,
			List<UpLoadImage> images, String jianjie, File logo, File lunbo, String shangpu_name, double longitude,
			double latitude) {
		// Numbers go as their string form and Files as file parts; a null logo or lunbo is left
		// out. Example: typeid 3 becomes the text part typeId with value 3.
		List<Object> fields = withImages(images, "title", title, "content", content, "typeId", typeid, "areaId",
				areaid, "jianjie", jianjie, "logo", logo, "lunbo", lunbo, "shangpu_name", shangpu_name, "longitude",
				longitude, "latitude", latitude);
		// Unlike bbsReply, a refused upload and a network error both report SERVER_ERR.
		int what = TouGaoActivity.SERVER_ERR;
		try {
			if (request(BASE_URL + "touGao.action", fields.toArray()) != null) {
				what = TouGaoActivity.TOUGAO_SUCCESS;
			}
		} catch (IOException e) {
			Log.i("test", "投稿失败" + e.getMessage());
		}
		TouGaoActivity.mhandler.sendEmptyMessage(what);
	}

	/**
	 * 当前用户的收藏数
	 */
	public static void getMyCollectNumber() {
		try {
			// The reply must be a JSON object with an integer number field; catching Exception
			// also covers a JSONException from a malformed body.
			int number = new JSONObject(data(BASE_URL + "getMyCollectNumber.action")).getInt("number");
			UserActivity.mhandler.sendMessage(UserActivity.mhandler.obtainMessage(
					UserActivity.GET_MYCOLLECT_NUMBER_SUCCESS, number));
		} catch (Exception e) {
			UserActivity.mhandler.sendEmptyMessage(UserActivity.SERVER_ERR);
		}
	}

	/**
	 * 修改昵称、简介和头像(file 可为 null)
	 */
	public static void updatePerson(File file, String nick, String remark) {
		try {
			// A null file is skipped by request, so the avatar part is optional.
			String json = request(BASE_URL + "updatePerson.action", "nick", nick, "remark", remark, "icon", file);
			// On success the returned user replaces sys_user and individualActivity gets message
			// 1; on refusal or error no message is sent.
			if (json != null) {
				sys_user = parseUser(json);
				individualActivity.handler.sendEmptyMessage(1);
			}
		} catch (IOException e) {
			Log.i("test", "修改失败" + e.getMessage());
		}
	}

	/**
	 * Needs the ACCESS_NETWORK_STATE permission; false when there is no active network.
	 */
	public static boolean checkNetConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static Sys_user parseUser(String json) {
		// Gson fills the fields by name and leaves transient user_icon alone; the avatar is then
		// fetched in this thread, so callers must be off the main thread.
		Sys_user user = new Gson().fromJson(json, Sys_user.class);
		if (!TextUtils.isEmpty(user.getImage_url())) {
			try {
				InputStream in = new URL(user.getImage_url()).openStream();
				user.user_icon = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				Log.i("test", "头像加载失败" + e.getMessage());
			}
		}
		return user;
	}

	/**
	 * Copies the fixed pairs, then adds one "image" pair per entry that has a file. Example: three
	 * entries, the last being the add button, add two pairs, both named image.
	 */
	private static List<Object> withImages(List<UpLoadImage> images, Object... fields) {
		List<Object> list = new ArrayList<Object>();
		for (Object field : fields) {
			list.add(field);
		}
		for (UpLoadImage image : images) {
			if (image.getUploadImage() != null) {
				list.add("image");
				list.add(image.getUploadImage());
			}
		}
		return list;
	}

	/**
	 * 如 request，服务器拒绝时也抛出异常
	 */
	private static String data(String url) throws IOException {
		String body = request(url);
		if (body == null) {
			throw new IOException(url + " 被拒绝");
		}
		return body;
	}

	/**
	 * 带 session 请求 url：没有字段时 GET，否则以 multipart 表单 POST(File 作为文件上传，null 不发)。
	 * 返回 200 的响应内容，服务器拒绝时返回 null，连不上服务器时抛出异常
	 */
	private static String request(String url, Object... fields) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Waits up to 10 s to connect and 20 s per read; a timeout surfaces as an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (sessionId != null) {
			conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
		}
		// Any field makes this a POST, since setDoOutput switches HttpURLConnection away from GET.
		if (fields.length > 0) {
			// The time stamp makes the boundary differ per request.
			String boundary = "----zshy" + System.currentTimeMillis();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Read in pairs, name at i and value at i + 1, so callers must pass an even count.
			for (int i = 0; i < fields.length; i += 2) {
				Object value = fields[i + 1];
				// Null values are skipped entirely, part header included.
				if (value == null) {
					continue;
				}
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"";
				// File parts are streamed in 4 KB chunks, so a large image is never held whole in
				// memory.
				if (value instanceof File) {
					out.write((head + "; filename=\"" + ((File) value).getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("utf-8"));
					InputStream in = new FileInputStream((File) value);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
				} else {
					// Other values are sent as their toString, encoded as UTF-8.
					out.write((head + "\r\n\r\n" + value).getBytes("utf-8"));
				}
				out.writeBytes("\r\n");
			}
			// The closing boundary has two trailing dashes, which marks the end of the form.
			out.writeBytes("--" + boundary + "--\r\n");
			out.close();
		}
		// Reading a header sends the request and waits for the reply, so it must follow the body.
		// Example: "JSESSIONID=ABC123; Path=/zshy" stores ABC123.
		String cookie = conn.getHeaderField("Set-Cookie");
		if (cookie != null && cookie.startsWith("JSESSIONID=")) {
			sessionId = cookie.split(";")[0].substring("JSESSIONID=".length());
		}
		// Non-200 replies return null rather than throw; data and each caller decide what null
		// means.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		// Reads the whole body as UTF-8; NetWorkUtil.read closes the stream.
		return NetWorkUtil.read(conn.getInputStream(), "utf-8");
	}
}
