/*
 * Builds form parameters for sharing, friend requests, feedback and the question list, and sends
 * them through the request helpers inherited from BaseAPI. Each public method hands off to a
 * private post or fetch method. Share methods first require an image or content, read the app
 * scheme from AuthManager for a callback URL, upload any image to get a hosted URL, and then post
 * the map. Local image files wider or taller than 640 pixels are redrawn into a temporary JPEG in
 * the external cache, posted as a multipart part and deleted; bitmaps take the same temporary-file
 * route.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.MDKQuestion;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.ImageUtil;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperateHttpManager extends BaseAPI {

	/**
	 * 获取问题列表
	 * 
	 * @return 问题列表
	 */

	public List<MDKQuestion> getQustion(final Context context) throws MDKException{
		// Request failures propagate as MDKException, while JSON parse problems only shorten the
		// returned list.
		return fetchQuestions(context);
	}

	/**
	 * [ 分享给群组 ]
	 * 
	 * @param remoteID
	 *            要发送的群ID
	 * @param content
	 *            要发送的内容
	 * @param callBackID
	 *            回调的一个标识
	 * @param sumary
	 *            摘要
	 */
	public void shareToGroup(final String remoteID, final String content,
			final String callBackID, final String sumary) throws MDKException{
		// No image is passed, so a null or empty content makes postGroupShare throw
		// CLIENT_PARAMETERS.
		postGroupShare(remoteID, content, (File) null, callBackID, sumary);
	}

	/**
	 * 将要发送的内容发送到群组，image与content都为空时抛出异常
	 * 
	 * @param remoteID
	 *            要发送的群ID
	 * @param content
	 *            要发送的内容
	 * @param image
	 *            图片资源
	 * @param callBackID
	 *            回调的一个标识
	 * @param sumary
	 *            摘要
	 */
	private void postGroupShare(String remoteID, final String content,
			File image, String callBackID, String sumary) throws MDKException{

		// At least one of image or content must be present; each optional field below is added
		// only when set.
		if (image == null && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS,"客户端参数设置错误(content)");
		}

		String schemeName = AuthManager.getInstance().getScheme();
		logCheck(schemeName);

		Map<String, String> map = new HashMap<String, String>();
		map.put("remoteID", remoteID);
		if (image != null) {
			Uri path = Uri.fromFile(image);
			String scheme = path.getScheme();

			// The file is uploaded first with type 2, and only its hosted URL, not the file, goes
			// into the share request.
			if ("file".equals(scheme)) {
				String file_url = uploadImage(path.getPath(), 2, true);
				map.put("image", file_url);
			} else {
				throw new MDKException(MDKError.CLIENT_PARAMETERS,
						"客户端参数设置错误(" + scheme + ")");

			}
		}

		if (!StringUtils.isEmpty(content)) {
			map.put("content", content);
		}

		if (!StringUtils.isEmpty(schemeName)) {
			// The callback URL is the app scheme plus a fixed host and query; with scheme "game1"
			// and a null callBackID it ends in "backIdentifier=" with nothing after it. No
			// callbackUrl is sent when the scheme is empty.
			String callbackUrl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s",
					schemeName, callBackID == null ? "" : callBackID);
			map.put("callbackUrl", callbackUrl);
		}

		if (!StringUtils.isEmpty(sumary)) {
			map.put("summ", sumary);
		}
		// An MDKException from the upload or from this request reaches the caller.
		requestWithToken(baseUrl + "/sdk/share/group", map);
	}

	public void shareToGroupWithUrl(String remoteID, final String content,
			String callBackID, String sumary) throws MDKException{
		// The image URL is null, so content must be non-empty or postGroupShareUrl throws.
		postGroupShareUrl(remoteID, content, null, callBackID, sumary);
	}

	private void postGroupShareUrl(String remoteID, final String content,
			String image_url, String callBackID, String sumary) throws MDKException{

		if (StringUtils.isEmpty(image_url) && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS,"客户端参数设置错误(content)");
		}

		String schemeName = AuthManager.getInstance().getScheme();
		logCheck(schemeName);

		Map<String, String> map = new HashMap<String, String>();
		map.put("remoteID", remoteID);
		if (image_url != null) {
			// With isFile false, uploadImage sends the string as file_url and does not use the
			// type argument.
			String file_url = uploadImage(image_url, 2, false);
			map.put("image", file_url);
		}

		if (!StringUtils.isEmpty(content)) {
			map.put("content", content);
		}

		if (!StringUtils.isEmpty(schemeName)) {
			String callbackUrl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s",
					schemeName, callBackID == null ? "" : callBackID);
			map.put("callbackUrl", callbackUrl);
		}

		if (!StringUtils.isEmpty(sumary)) {
			map.put("summ", sumary);
		}
		requestWithToken(baseUrl + "/sdk/share/group", map);
	}

	/**
	 * [ 分享到动态 ]
	 * 
	 * @param content
	 *            要发送的内容
	 * @param image
	 *            要发送的图片
	 * @param callBackID
	 *            回调的一个标识
	 * @param sumary
	 *            摘要
	 */
	public void shareToFeed(final String content, final Bitmap image,
			final String callBackID, final String sumary) throws MDKException{
		// uploadBitmap recycles the bitmap, so the caller must not draw it after this call.
		postFeedShare(content, image, callBackID, sumary);
	}

	private void postFeedShare(final String content, final Bitmap image,
			final String callBackID, final String sumary) throws MDKException{

		if (image == null && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS,"客户端参数设置错误(content)");
		}

		String schemeName = AuthManager.getInstance().getScheme();
		logCheck(schemeName);

		Map<String, String> map = new HashMap<String, String>();

		if (image != null) {
			// Feed images upload with type 0.
			String file_url = uploadBitmap(image, 0);
			MoMoLog.d("url========" + file_url);
			map.put("image", file_url);
		}

		if (!StringUtils.isEmpty(content)) {
			map.put("content", content);
		}

		if (!StringUtils.isEmpty(schemeName)) {
			String callbackUrl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s",
					schemeName, callBackID == null ? "" : callBackID);
			map.put("callbackUrl", callbackUrl);
		}

		if (!StringUtils.isEmpty(sumary)) {
			map.put("summ", sumary);
		}
		requestWithToken(baseUrl + "/sdk/share/feed", map);
	}

	public void shareToFeedWithUrl(final String content, final String image_url,
			final String callBackID, final String sumary) throws MDKException{

		// The only URL share here whose image URL comes from the caller; the other public URL
		// shares pass null.
		postFeedShareUrl(content, image_url, callBackID, sumary);

	}

	private void postFeedShareUrl(final String content, final String image_url,
			final String callBackID, final String sumary) throws MDKException{

		if (StringUtils.isEmpty(image_url) && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS,"客户端参数设置错误(content)");
		}

		String schemeName = AuthManager.getInstance().getScheme();
		logCheck(schemeName);

		Map<String, String> map = new HashMap<String, String>();

		if (image_url != null) {
			String file_url = uploadImage(image_url, 0, false);
			map.put("image", file_url);
		}

		if (!StringUtils.isEmpty(content)) {
			map.put("content", content);
		}

		if (!StringUtils.isEmpty(schemeName)) {
			String callbackUrl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s",
					schemeName, callBackID == null ? "" : callBackID);
			map.put("callbackUrl", callbackUrl);
		}

		if (!StringUtils.isEmpty(sumary)) {
			map.put("summ", sumary);
		}
		// Posts to the /2/share/feed path, not the /sdk path used by postFeedShare.
		requestWithToken(baseUrl + "/2/share/feed", map);
	}

	/**
	 * [ 分享给好友 ]
	 * 
	 * @param remoteID
	 *            要发送的用户ID
	 * @param content
	 *            要发送的内容
	 * @param callBackID
	 *            回调的一个标识
	 * @param sumary
	 *            摘要
	 */
	public void shareToFriend(final String remoteID, final String content,
			final String callBackID, final String sumary) throws MDKException{
		// As with shareToGroup, no image is passed, so content must be non-empty.
		postFriendShare(remoteID, content, (File) null, callBackID, sumary);
	}

	private void postFriendShare(String remoteID, final String content,
			File image, String callBackID, String sumary) throws MDKException{

		if (image == null && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS,"客户端参数设置错误(content)");
		}

		String schemeName = AuthManager.getInstance().getScheme();
		logCheck(schemeName);

		Map<String, String> map = new HashMap<String, String>();
		map.put("remoteID", remoteID);
		if (image != null) {
			Uri path = Uri.fromFile(image);
			String scheme = path.getScheme();

			if ("file".equals(scheme)) {
				// Friend and player shares upload files with type 1.
				String file_url = uploadImage(path.getPath(), 1, true);
				map.put("image", file_url);
			} else {
				throw new MDKException(MDKError.CLIENT_PARAMETERS,
						"客户端参数设置错误(" + scheme + ")");

			}
		}

		if (!StringUtils.isEmpty(content)) {
			map.put("content", content);
		}

		if (!StringUtils.isEmpty(schemeName)) {
			String callbackUrl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s",
					schemeName, callBackID == null ? "" : callBackID);
			map.put("callbackUrl", callbackUrl);
		}

		if (!StringUtils.isEmpty(sumary)) {
			map.put("summ", sumary);
		}
		// Friend and player shares post to the same user share path.
		requestWithToken(baseUrl + "/sdk/share/user", map);
	}

	public void shareToFriendWithUrl(String remoteID, final String content,
			String callBackID, String sumary) throws MDKException{
		// Passes a null image URL, so content must be non-empty.
		postFriendShareUrl(remoteID, content, null, callBackID, sumary);
	}

	private void postFriendShareUrl(String remoteID, final String content,
			String image_url, String callBackID, String sumary) throws MDKException{

		if (StringUtils.isEmpty(image_url) && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS,"客户端参数设置错误(content)");
		}

		String schemeName = AuthManager.getInstance().getScheme();
		logCheck(schemeName);

		Map<String, String> map = new HashMap<String, String>();
		map.put("remoteID", remoteID);
		if (image_url != null) {
			String file_url = uploadImage(image_url, 1, false);
			map.put("image", file_url);
		}

		if (!StringUtils.isEmpty(content)) {
			map.put("content", content);
		}

		if (!StringUtils.isEmpty(schemeName)) {
			String callbackUrl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s",
					schemeName, callBackID == null ? "" : callBackID);
			map.put("callbackUrl", callbackUrl);
		}

		if (!StringUtils.isEmpty(sumary)) {
			map.put("summ", sumary);
		}
		requestWithToken(baseUrl + "/sdk/share/user", map);
	}

	/**
	 * [ 分享给玩家 ]
	 * 
	 * @param remoteID
	 *            要发送的用户ID
	 * @param content
	 *            要发送的内容
	 * @param callBackID
	 *            回调的一个标识
	 * @param sumary
	 *            摘要
	 */
	public void shareToPlayer(final String remoteID, final String content,
			final String callBackID, final String sumary) throws MDKException{
		// Passes no file, so the image branch in postPlayerShare is skipped and content is
		// required.
		postPlayerShare(remoteID, content, (File) null, callBackID, sumary);
	}

	private void postPlayerShare(String remoteID, final String content,
			File image, String callBackID, String sumary) throws MDKException{

		if (image == null && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS,"客户端参数设置错误(content)");
		}

		String schemeName = AuthManager.getInstance().getScheme();
		logCheck(schemeName);

		Map<String, String> map = new HashMap<String, String>();
		map.put("remoteID", remoteID);
		if (image != null) {
			Uri path = Uri.fromFile(image);
			String scheme = path.getScheme();

			if ("file".equals(scheme)) {
				String file_url = uploadImage(path.getPath(), 1, true);
				map.put("image", file_url);
			} else {
				throw new MDKException(MDKError.CLIENT_PARAMETERS,
						"客户端参数设置错误(" + scheme + ")");

			}
		}

		if (!StringUtils.isEmpty(content)) {
			map.put("content", content);
		}

		if (!StringUtils.isEmpty(schemeName)) {
			String callbackUrl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s",
					schemeName, callBackID == null ? "" : callBackID);
			map.put("callbackUrl", callbackUrl);
		}

		if (!StringUtils.isEmpty(sumary)) {
			map.put("summ", sumary);
		}
		requestWithToken(baseUrl + "/sdk/share/user", map);
	}

	public void shareToPlayerWithUrl(String remoteID, final String content,
			String callBackID, String sumary) throws MDKException{
		// Passes a null image URL, so content must be non-empty.
		postPlayerShareUrl(remoteID, content, null, callBackID, sumary);
	}

	private void postPlayerShareUrl(String remoteID, final String content,
			String image_url, String callBackID, String sumary) throws MDKException{

		if (StringUtils.isEmpty(image_url) && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS,"客户端参数设置错误(content)");
		}

		String schemeName = AuthManager.getInstance().getScheme();
		logCheck(schemeName);

		Map<String, String> map = new HashMap<String, String>();
		map.put("remoteID", remoteID);
		if (!StringUtils.isEmpty(image_url)) {
			map.put("image", content);
		}
		if (image_url != null) {
			// Uploaded with isFile false, so the URL goes up as file_url.
			String file_url = uploadImage(image_url, 1, false);
			map.put("image", file_url);
		}

		if (!StringUtils.isEmpty(content)) {
			map.put("content", content);
		}

		if (!StringUtils.isEmpty(schemeName)) {
			String callbackUrl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s",
					schemeName, callBackID == null ? "" : callBackID);
			map.put("callbackUrl", callbackUrl);
		}

		if (!StringUtils.isEmpty(sumary)) {
			map.put("summ", sumary);
		}
		requestWithToken(baseUrl + "/sdk/share/user", map);
	}

	/**
	 * [ 将要申请添加好友的人信息发送到服务器 ]
	 * 
	 * @param reMoteID
	 *            申请好友用户的reMoteID
	 */
	public void applyBeFriends(final String reMoteID) throws MDKException {
		postBeFriendApply(reMoteID);
	}

	private void postBeFriendApply(final String reMoteID) throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		// The form carries only remoteID.
		map.put("remoteID", reMoteID);
		requestWithToken(baseUrl + "/sdk/user-friend/apply", map);
	}

	/**
	 * [ 提交反馈 ]
	 * 
	 * @param desc
	 *            反馈内容
	 * @param type
	 *            反馈类型
	 */
	public void feedback(final String desc, final int type) throws MDKException {
		postFeedback(desc, type);
	}

	private void postFeedback(final String desc, int type) throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("desc", desc);
		map.put("type", "" + type);
		// Role id, name and level are read from the MDKMomo singleton at send time.
		map.put("roleId", MDKMomo.defaultMDKMomo().roleId);
		map.put("roleName", MDKMomo.defaultMDKMomo().roleName);
		map.put("level", "" + MDKMomo.defaultMDKMomo().roleLevel);
		String token = AuthManager.getInstance().getToken();
		// Without a token the request carries the appID from AuthManager and goes through
		// requestWithAppId, so feedback can still be sent.
		if (StringUtils.isEmpty(token)) {
			map.put("appID", AuthManager.getInstance().getAppid());
			requestWithAppId(baseUrl + "/sdk/issue/feedback", map);
		}else {
			requestWithToken(baseUrl + "/sdk/issue/feedback", map);
		}
	}

	private List<MDKQuestion> fetchQuestions(final Context context) throws MDKException{
		List<MDKQuestion> result = new ArrayList<MDKQuestion>();
		// Null parameters: the list request sends no form fields.
		String resultString = requestWithToken(baseUrl + "/sdk/issue/list", null);
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			JSONArray jsons = jsonObject.optJSONArray("result");
			if (jsons != null && jsons.length() > 0) {
				for (int i = 0; i < jsons.length(); i++) {
					MDKQuestion question = new MDKQuestion();
					JSONObject temp = jsons.optJSONObject(i);
					// getString throws on a missing id, tag or title; the catch below then keeps
					// the questions added so far and skips the bigr_info step. A body that is not
					// JSON gives an empty list.
					question.setId(temp.getString("id"));
					question.setTag(temp.getString("tag"));
					question.setTitle(temp.getString("title"));
					result.add(question);
				}
			}
			JSONObject big = jsonObject.optJSONObject("bigr_info");
			if (big != null) {
				// The link is saved through SharedPreferencesUtil with the "bigr_info" and
				// "other_token" names, under the given context.
				String bigInfo = big.getString("link");
				SharedPreferencesUtil.saveValueTOFile(context,
						"bigr_info", bigInfo,
						"other_token");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private String uploadImage(String path, int type,boolean isFile) throws MDKException {

		String resultString = null;
		Map<String, String> map = new HashMap<String, String>();

		// For a local file, resizeImage returns a smaller temporary copy or null; the copy is
		// uploaded and deleted in finally even when the request throws.
		if (isFile) {
			File originalFile = new File(path);
			File newPicFile = resizeImage(originalFile, path);
			if (newPicFile != null && newPicFile.exists()) {
				map.put("type", "" + type);
				FilePart formFile = new FilePart(newPicFile.getName(),
						newPicFile, "file_upload");
				try {
					resultString = requestWithTokenFiles(baseUrl + "/sdk/upload/image", map,
							new FilePart[] { formFile });
				} finally {
					newPicFile.delete();
				}
				MoMoLog.d("分享裁剪后的图片");
			} else if (originalFile != null && originalFile.exists()) {
				map.put("type", "" + type);
				FilePart formFile = new FilePart(originalFile.getName(),
						originalFile, "file_upload");
				resultString = requestWithTokenFiles(baseUrl + "/sdk/upload/image", map,
						new FilePart[] { formFile });
				MoMoLog.d("分享没有裁剪的图片");
				FileUtils.deleteFile(null, newPicFile);
			}else {
				// Reached when neither a copy nor the original file exists.
				throw new MDKException(MDKError.CLIENT_PARAMETERS,"客户端参数设置错误(file not exists)");
			}
		}else{
			// For a URL no file bytes are sent; the string goes up as file_url and type is not
			// used.
			map.put("file_url", path);
			resultString = requestWithToken(baseUrl + "/sdk/upload/image", map);
		}

		try {
			JSONObject jsonObject = new JSONObject(resultString);
			// The hosted address is the response's "url" field; optString yields an empty string
			// when it is missing, and a body that is not JSON becomes CLIENT_JSONFORMAT.
			return jsonObject.optString("url");
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT,"JSON数据解析失败",e);
		}

	}

	/***
	 * 
	 * 裁剪图片
	 * 
	 */
	private File resizeImage(File originalFile, String mImageUrl) {
		File newPicFile = null;
		// Decodes the whole image only to read its size; an undecodable file returns null and the
		// caller uploads the original.
		Bitmap oldBitmap = BitmapFactory.decodeFile(mImageUrl);
		if (oldBitmap == null) {
			return newPicFile;
		}
		MoMoLog.d("图片的width=" + oldBitmap.getWidth() + " ,height="
				+ oldBitmap.getHeight());
		// Each side over 640 is capped at 640 and the other kept: 1000x500 asks loadResizedImage
		// for 640x500, 800x900 for 640x640 and 500x700 for 500x640; an image within 640x640
		// returns null.
		if (oldBitmap.getHeight() > 640 && oldBitmap.getWidth() > 640) {
			MoMoLog.d("上传是宽高都需要剪裁");
			try {
				Bitmap bitmap = ImageUtil.loadResizedImage(originalFile, 640,
						640);
				if (bitmap != null) {
					// The copy is a JPEG at quality 85 in the external cache dir, named by the
					// current time in milliseconds; the caller deletes it.
					newPicFile = new File(SDKKit
							.defaultkit().getContext().getExternalCacheDir(),
							"" + System.currentTimeMillis());
					OutputStream os = new FileOutputStream(newPicFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
					os.close();
					bitmap.recycle();
				}
			} catch (Exception e) {
				// A failed load or write is only printed; newPicFile stays null if the failure
				// came before the file was named.
				e.printStackTrace();
			}
		} else if (oldBitmap.getWidth() > 640 && oldBitmap.getHeight() <= 640) {
			MoMoLog.d("上传是宽需要剪裁");
			try {
				Bitmap bitmap = ImageUtil.loadResizedImage(originalFile, 640,
						oldBitmap.getHeight());
				if (bitmap != null) {
					newPicFile = new File(SDKKit
							.defaultkit().getContext().getExternalCacheDir(),
							"" + System.currentTimeMillis());
					OutputStream os = new FileOutputStream(newPicFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
					os.close();
					bitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (oldBitmap.getWidth() <= 640 && oldBitmap.getHeight() > 640) {
			MoMoLog.d("上传是高需要剪裁");
			try {
				Bitmap bitmap = ImageUtil.loadResizedImage(originalFile,
						oldBitmap.getWidth(), 640);
				if (bitmap != null) {
					newPicFile = new File(SDKKit
							.defaultkit().getContext().getExternalCacheDir(),
							"" + System.currentTimeMillis());
					OutputStream os = new FileOutputStream(newPicFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
					os.close();
					bitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return newPicFile;
	}

	private String logTag = "MOMOSDK";
	private String logSeparator = "\n=============================================";

	private void logCheck(String description) {

		// Only in debug builds, writes the callback scheme to the Android log under the MOMOSDK
		// tag between separator lines, with case number 7.
		if (MoMoLog.DEBUG) {
			int caseNo = 7;
			String preStr = "\n=================MDKCheckLog==================\n";
			Log.i(logTag, preStr + "CaseNo:" + caseNo + "\nDescription:"
					+ description + logSeparator);
		}
	}

	private String uploadBitmap(Bitmap bitmap, int type) throws MDKException {

		String resultString = "";
		Map<String, String> map = new HashMap<String, String>();
		if (bitmap != null) {

			// The bitmap becomes a JPEG at quality 85 in a temporary cache file and is then
			// recycled, so the caller's bitmap can no longer be drawn.
			File newPicFile = new File(SDKKit
					.defaultkit().getContext().getExternalCacheDir(),
					"" + System.currentTimeMillis());
			OutputStream os;
			try {
				os = new FileOutputStream(newPicFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
				os.close();
				bitmap.recycle();
				if (newPicFile != null && newPicFile.exists()) {
					map.put("type", "" + type);
					FilePart formFile = new FilePart(newPicFile.getName(),
							newPicFile, "file_upload");
					resultString = requestWithTokenFiles(
							baseUrl + "/sdk/upload/image", map,
							new FilePart[] { formFile });
				} else {
					throw new MDKException(MDKError.CLIENT_PARAMETERS,"客户端参数设置错误(file not exists)");
				}
			} catch (IOException e1) {
				// An IOException is only printed; resultString stays empty and the parse below
				// turns it into CLIENT_JSONFORMAT.
				e1.printStackTrace();
			} finally {
				// Deletes the temporary file on every path, including when an MDKException is
				// thrown.
				newPicFile.delete();
			}

		} else {
			// With no bitmap the request carries an empty map and no file part.
			resultString = requestWithToken(baseUrl + "/sdk/upload/image", map);
		}

		try {
			JSONObject jsonObject = new JSONObject(resultString);
			return jsonObject.optString("url");
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT,"JSON数据解析失败",e);
		}
	}

}
