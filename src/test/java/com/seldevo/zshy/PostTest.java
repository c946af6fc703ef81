/*
 * Exercises the screens that send content: BBSReplyActivity for replies and new posts,
 * TouGaoActivity for articles, and individualActivity with PersonalActivity for the profile.
 * Pickers, camera and crop screens are not run. answer() takes the screen's last request for a
 * result and feeds a reply back, gallery() serves a picked file's path, and cropped() builds a
 * crop-style result holding a bitmap. The server records each request's fields in server.received,
 * keyed by action, and the tests read them to check what was sent. KnownAddress replaces the
 * geocoder's name lookup in the test that needs an address to resolve.
 */
package com.seldevo.zshy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldevo.zshy.act.main.BBSReplyActivity;
import com.seldevo.zshy.act.main.PersonalActivity;
import com.seldevo.zshy.act.main.TouGaoActivity;
import com.seldevo.zshy.act.main.individualActivity;
import com.seldevo.zshy.frame.util.NetUtil;
import com.seldevo.zshy.service.LocationService;
import com.baidu.mapapi.SDKInitializer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import contentserver.ContentServer;

public class PostTest extends AppTestBase {

	/** The host's geocoder knowing every address at one point. */
	@Implements(Geocoder.class)
	public static class KnownAddress {
		/**
		 * Answers every name, whatever max is, with one address at latitude 26.9 and longitude
		 * 112.6. The article test expects exactly these numbers in its location text and its sent
		 * fields.
		 */
		@Implementation
		protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
			Address address = new Address(Locale.CHINA);
			address.setLatitude(26.9);
			address.setLongitude(112.6);
			listener.onGeocode(Collections.singletonList(address));
		}
	}

	/** Answers the picker or camera that the screen started last with the given result. */
	private static Intent answer(Activity activity, Intent result) {
		// Takes the next request for a result off the queue, answers it with RESULT_OK and the
		// given data, then runs the looper once. It returns the request so a test can read its
		// extras, such as the crop's aspectX.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result);
		waitFor(() -> true);
		return asked.intent;
	}

	private static Intent cropped() {
		// A 16×9 bitmap under "data", the extra a crop result carries.
		return new Intent().putExtra("data", Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
	}

	/**
	 * Presses a button of the newest alert dialog, then runs the looper so that whatever the
	 * button starts is queued.
	 */
	private static void choose(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		waitFor(() -> true);
	}

	/**
	 * The click must give exactly this refusal toast; each press stops at the first missing field.
	 */
	private static void save(Activity activity, int id, String refusal) {
		activity.findViewById(id).performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void replySendsItsContentWithThePickedImages() throws Exception {
		login("zhangsan", "123456");
		// Type 1 makes this a reply, so the heading reads "回复:" followed by the user_nick from the
		// info JSON.
		Intent intent = new Intent(app, BBSReplyActivity.class).putExtra("info", "{\"user_nick\":\"李四\",\"id\":5}")
				.putExtra("type", 1);
		BBSReplyActivity reply = Robolectric.buildActivity(BBSReplyActivity.class, intent).setup().get();
		assertEquals("回复:李四", ((TextView) reply.findViewById(R.id.tv_miaoshu)).getText());
		save(reply, R.id.iv_save, "请输入帖子内容！");
		GridView grid = (GridView) reply.findViewById(R.id.gv_upLoad_image);
		ListAdapter images = grid.getAdapter();
		// Position 0 of the empty grid is the add cell. A picked .txt path is refused with a
		// dialog, and the grid does not grow.
		grid.performItemClick(null, 0, 0);
		answer(reply, new Intent().setData(gallery(new File(app.getCacheDir(), "a.txt").getPath())));
		assertEquals("您选择的不是有效的图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		for (String name : new String[] { "a.png", "b.png" }) {
			// The last position is the add cell, so each click there starts the picker again.
			grid.performItemClick(null, images.getCount() - 1, 0);
			answer(reply, new Intent().setData(gallery(picture(name).getPath())));
		}
		// Two pictures plus the add cell.
		assertEquals(3, images.getCount());
		// The later checks expect only a.png to be sent, so the item removed at position 0 is
		// b.png.
		images.getView(0, null, grid).findViewById(R.id.iv_delete).performClick();
		// Here the negative button confirms the removal.
		choose(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, images.getCount());
		type(reply, R.id.et_replyContent, "说得好");
		reply.findViewById(R.id.iv_save).performClick();
		waitFor(reply::isFinishing);
		assertEquals("回帖成功", ShadowToast.getTextOfLatestToast());
		// The first bbsReply request the server recorded; each field maps to its list of values.
		Map<String, List<String>> sent = server.received.get("bbsReply.action").get(0);
		assertEquals("说得好", sent.get("content").get(0));
		assertTrue(sent.get("image").get(0).endsWith("a.png"));
		assertEquals(1, sent.get("image").size());
	}

	@Test
	public void newPostNeedsATitle() {
		login("zhangsan", "123456");
		// Type 0 is a new post: the heading shows the creator's nick from the logged-in user, and
		// a title is needed besides the content.
		Intent intent = new Intent(app, BBSReplyActivity.class).putExtra("info", "{\"forum\":1}").putExtra("type", 0);
		BBSReplyActivity post = Robolectric.buildActivity(BBSReplyActivity.class, intent).setup().get();
		assertEquals("创建人:张三", ((TextView) post.findViewById(R.id.tv_miaoshu)).getText());
		type(post, R.id.et_replyContent, "周末去爬山");
		save(post, R.id.iv_save, "请输入发帖子标题！");
		type(post, R.id.et_replyTilte, "爬山");
		post.findViewById(R.id.iv_save).performClick();
		waitFor(post::isFinishing);
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
		assertEquals("爬山", server.received.get("newBBS.action").get(0).get("title").get(0));
	}

	@Test
	public void refusedOrUnreachableReplyIsReported() {
		// No login and no type extra: the server refuses, so the screen shows its failure toast
		// and stays open. The button can then be pressed again with the server down, which gives
		// the network toast.
		Intent intent = new Intent(app, BBSReplyActivity.class).putExtra("info", "{\"user_nick\":\"李四\"}");
		BBSReplyActivity reply = Robolectric.buildActivity(BBSReplyActivity.class, intent).setup().get();
		type(reply, R.id.et_replyContent, "说得好");
		reply.findViewById(R.id.iv_save).performClick();
		waitFor(() -> "回帖失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		server.stop();
		reply.findViewById(R.id.iv_save).performClick();
		waitFor(() -> "网络异常，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	@Config(shadows = KnownAddress.class)
	public void articleRefusesEachMissingFieldInOrderThenIsSentWithItsFiles() throws Exception {
		login("lisi", "654321");
		// The map SDK is set up before the screen is built.
		SDKInitializer.initialize(app);
		TouGaoActivity article = Robolectric.buildActivity(TouGaoActivity.class).setup().get();
		// The channel and area spinners fill from the server after setup, and saving is refused
		// until they arrive, so the test waits for three entries in each.
		waitFor(() -> ((Spinner) article.findViewById(R.id.sp_type)).getCount() == 3
				&& ((Spinner) article.findViewById(R.id.sp_type_area)).getCount() == 3);
		// Fields are refused in this order: title, content, logo, carousel picture, summary, shop
		// name, coordinates.
		save(article, R.id.iv_save, "请输入投稿标题");
		type(article, R.id.et_title, "老街小吃开业");
		save(article, R.id.iv_save, "请输入投稿内容");
		type(article, R.id.et_shang_content, "欢迎光临");
		save(article, R.id.iv_save, "请上传logo图片");
		article.findViewById(R.id.bt_logo).performClick();
		// The negative button picks from the gallery. The crop request that follows asks for
		// aspectX 1 for the logo, against 16 for the carousel picture below.
		choose(DialogInterface.BUTTON_NEGATIVE);
		answer(article, new Intent().setData(gallery(picture("logo.png").getPath())));
		assertEquals(1, answer(article, cropped()).getIntExtra("aspectX", 0));
		save(article, R.id.iv_save, "请上传轮播图片");
		article.findViewById(R.id.bt_lunbo).performClick();
		// The positive button opens the camera. Its EXTRA_OUTPUT names the file the shot must be
		// in, so a picture is moved there before the answer with no data.
		choose(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult camera = shadowOf(article).peekNextStartedActivityForResult();
		File shot = new File(((android.net.Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		picture("shot.png").renameTo(shot);
		answer(article, null);
		assertEquals(16, answer(article, cropped()).getIntExtra("aspectX", 0));
		assertNotNull(((BitmapDrawable) ((ImageView) article.findViewById(R.id.iv_lunbo)).getDrawable()).getBitmap());
		save(article, R.id.iv_save, "请输入投稿内容简介");
		type(article, R.id.et_shang_jianJie, "老字号");
		save(article, R.id.iv_save, "请输入商铺名称");
		type(article, R.id.et_shangpu_name, "老街小吃");
		save(article, R.id.iv_save, "请获取商铺的经纬度坐标");
		// Locating by address with the address empty gives its own refusal.
		save(article, R.id.bt_getAddressLocation, "请输入商铺的详细地址");
		type(article, R.id.et_shangpu_address, "中山路1号");
		article.findViewById(R.id.bt_getAddressLocation).performClick();
		waitFor(() -> ((EditText) article.findViewById(R.id.et_location)).length() > 0);
		// Longitude comes first in the text, so KnownAddress's 26.9/112.6 reads as 112.6 then
		// 26.9.
		assertEquals("经度112.6,纬度26.9", ((EditText) article.findViewById(R.id.et_location)).getText().toString());
		GridView grid = (GridView) article.findViewById(R.id.gv_upLoad_image);
		grid.performItemClick(null, 0, 0);
		choose(DialogInterface.BUTTON_NEGATIVE);
		answer(article, new Intent().setData(gallery(picture("shop.png").getPath())));
		// With the server stopped, the send fails with the server toast and the progress dialog is
		// dismissed. A new server is then started and the user logs in again before the retry.
		server.stop();
		article.findViewById(R.id.iv_save).performClick();
		waitFor(() -> "服务器异常，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		server = ContentServer.start();
		login("lisi", "654321");
		article.findViewById(R.id.iv_save).performClick();
		waitFor(article::isFinishing);
		assertEquals("投稿成功！", ShadowToast.getTextOfLatestToast());
		Map<String, List<String>> sent = server.received.get("touGao.action").get(0);
		// Coordinates are sent as strings, and the only grid image sent is shop.png; logo and
		// carousel files must be present too.
		assertEquals("112.6", sent.get("longitude").get(0));
		assertEquals("26.9", sent.get("latitude").get(0));
		assertEquals("1", sent.get("typeId").get(0));
		assertTrue(sent.get("image").get(0).endsWith("shop.png"));
		assertNotNull(sent.get("logo"));
		assertNotNull(sent.get("lunbo"));
	}

	/** Takes a picture for the article's grid with the camera, which answers with the given result. */
	private File shoot(TouGaoActivity article, int result) throws Exception {
		// The last cell is the add cell; the positive button chooses the camera.
		GridView grid = (GridView) article.findViewById(R.id.gv_upLoad_image);
		grid.performItemClick(null, grid.getCount() - 1, 0);
		choose(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult camera = shadowOf(article).getNextStartedActivityForResult();
		File shot = new File(((android.net.Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Only a successful shot gets a file written; a cancelled one leaves nothing behind.
		if (result == Activity.RESULT_OK) {
			picture("shot.png").renameTo(shot);
		}
		// The camera request is answered with the given result code and no data; the taken file
		// comes from EXTRA_OUTPUT, not from the result.
		shadowOf(article).receiveResult(camera.intent, result, null);
		return shot;
	}

	@Test
	public void articleKeepsEachCameraShotAndWaitsForTheChannelsAndAreas() throws Exception {
		// With the server down from the start, loading channels fails and saving is refused for
		// lack of them, but the camera still works.
		server.stop();
		TouGaoActivity article = Robolectric.buildActivity(TouGaoActivity.class).setup().get();
		waitFor(() -> "服务器异常，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		save(article, R.id.iv_save, "未获取到栏目和地区，请稍后再试！");
		File first = shoot(article, Activity.RESULT_OK);
		File second = shoot(article, Activity.RESULT_OK);
		// Each shot gets its own file. Two kept shots plus the add cell make 3, so the cancelled
		// shot adds nothing.
		assertNotEquals(first, second);
		assertTrue(first.exists() && second.exists());
		shoot(article, Activity.RESULT_CANCELED);
		assertEquals(3, ((GridView) article.findViewById(R.id.gv_upLoad_image)).getCount());
	}

	@Test
	public void positionComesFromTheDeviceOrIsNotFoundForAnUnknownAddress() {
		SDKInitializer.initialize(app);
		LocationService.latitude = 26.5;
		LocationService.lontitude = 112.1;
		TouGaoActivity article = Robolectric.buildActivity(TouGaoActivity.class).setup().get();
		// The device position is read straight from LocationService without waiting, again with
		// longitude first.
		article.findViewById(R.id.bt_getMyLocation).performClick();
		assertEquals("经度112.1,纬度26.5", ((EditText) article.findViewById(R.id.et_location)).getText().toString());
		type(article, R.id.et_shangpu_address, "无此地址");
		// With no geocoder shadow in this test, the unknown address ends in the toast asking to
		// check the address.
		article.findViewById(R.id.bt_getAddressLocation).performClick();
		waitFor(() -> "请检查商铺的详细地址".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void profileRemarkAndIconAreEditedAndSaved() throws Exception {
		login("zhangsan", "123456");
		individualActivity profile = Robolectric.buildActivity(individualActivity.class).setup().get();
		// The nickname comes from the logged-in user.
		assertEquals("张三", ((TextView) profile.findViewById(R.id.nick)).getText());
		profile.findViewById(R.id.jianjie).performClick();
		// peek leaves the request queued, so the later answer() can take it and return the remark
		// screen's result.
		Intent asked = shadowOf(profile).peekNextStartedActivityForResult().intent;
		PersonalActivity remark = Robolectric.buildActivity(PersonalActivity.class, asked).setup().get();
		// The counter reads 58 when empty and 54 after this text.
		assertEquals("58", ((TextView) remark.findViewById(R.id.tv)).getText());
		type(remark, R.id.et, "热爱生活的人");
		assertEquals("54", ((TextView) remark.findViewById(R.id.tv)).getText());
		remark.findViewById(R.id.duihao).performClick();
		// The result the remark screen set when duihao was clicked is fed back to the profile,
		// which shows the new remark.
		answer(profile, shadowOf(remark).getResultIntent());
		assertEquals("热爱生活的人", ((TextView) profile.findViewById(R.id.jianjie)).getText());
		// The photo click starts a gallery pick and then a crop, so it takes two answers.
		profile.findViewById(R.id.photo).performClick();
		answer(profile, new Intent().setData(gallery(picture("me.png").getPath())));
		answer(profile, cropped());
		profile.findViewById(R.id.baocun).performClick();
		waitFor(profile::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("热爱生活的人", NetUtil.sys_user.getRemark());
		// Saving uploads the icon: the server's user must have an image_url under /zshy/upload/,
		// and the local user gets the new remark and icon.
		assertTrue(server.user("zhangsan").get("image_url").getAsString().contains("/zshy/upload/"));
		assertNotNull(NetUtil.sys_user.user_icon);
	}
}
