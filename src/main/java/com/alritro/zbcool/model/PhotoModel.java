/*
 * Drives image picking, square cropping and upload of the result. getPhotoFromAlbum and cropImage
 * start system activities with the request codes below. Results reach this class only when the
 * host activity forwards them to onActivityResult, which calls the listener. cropImage records its
 * output file in mCropImagePath, and the crop result later reports that path. For upload,
 * getUpyunSettingFromNet asks the app server for storage settings keyed by the file's size and
 * MD5, and uploadImageToUpyun then PUTs the file to the host, path and headers those settings
 * carry.
 */
package com.alritro.zbcool.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApHeaders;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.google.gson.Gson;
import com.alritro.machao.common.util.FileUtils;
import com.alritro.zbcool.bean.Upyun;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.BaseActivity;

import java.io.File;
import java.util.Map;

public class PhotoModel {

	public static final int REQ_CODE_ALBUM = 0;
	
	public static final int REQ_CODE_CROP = 1;
	
	public static final int REQ_CODE_SET_TAG = 2;
	

	private BaseActivity mActivity;

	private PhotoListenter mPhotoListenter;

	public interface PhotoListenter {

		public void onPhotoSelected(String photoFilePath);

		public void onPhotoCroped(String photoFilePath);
	}

	public PhotoModel(BaseActivity activity) {
		this.mActivity = activity;
	}

	public void setListenter(PhotoListenter photoListenter) {
		this.mPhotoListenter = photoListenter;
	}

	public PhotoListenter getListenter() {
		return mPhotoListenter;
	}

	public void getPhoto() {
		getPhotoFromAlbum();
	}

	public void getPhotoFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
		mActivity.startActivityForResult(intent, REQ_CODE_ALBUM);

	}

	/**
	 * Output file of the most recent crop; set by cropImage and read back when the crop result
	 * arrives.
	 */
	private String mCropImagePath;

	/**
	 * size sets both the output width and height with a 1:1 crop box, so a size of 300 asks for a
	 * 300 by 300 image.
	 */
	public void cropImage(String imageFilePath, int size) {

		Uri uri = Uri.fromFile(new File(imageFilePath));
		Log.e("进入剪裁的uri ：", uri + "");
		mCropImagePath = getImagePath();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1); // 裁剪框比例  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", size); // 输出图片大小  
		intent.putExtra("outputY", size);  
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true); 
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);// 设置为不返回数据
		// Because no data is returned, the cropped image can only be reached through this file.
		intent.putExtra("output", Uri.fromFile(new File(mCropImagePath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		mActivity.startActivityForResult(intent, REQ_CODE_CROP);

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQ_CODE_ALBUM:
			// picking was cancelled, nothing was selected
			if (data == null || data.getData() == null) {
				break;
			}
			String uriStr = data.getData().toString();
			String filePath = FileUtils.getFilePathFromUri(mActivity,
					data.getData());
			Log.e("MARR", "uriStr:  " + uriStr);
			Log.e("MARR", "filePath:  " + filePath);
			// mPhotoListenter must have been set through setListenter before a result arrives.
			mPhotoListenter.onPhotoSelected(filePath);

			break;
		case REQ_CODE_CROP:
			// The path comes from the field set in cropImage, since the crop intent asked for no
			// returned data.
			mPhotoListenter.onPhotoCroped(mCropImagePath);
			break;
		case REQ_CODE_SET_TAG:
			
			break;
		default:
			break;
		}
	}

	private String getImagePath() {
		String parent = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "ZBCoolImageCrop";
		if (!createDir(parent)) {

		}
		// File names use the RFC 2445 compact date-time form, so each name carries the time the
		// crop was started.
		Time t = new Time();
		t.setToNow();
		return parent + File.separator + t.format2445() + ".jpg";
	}

	/**
	 * Returns true when dir already is a directory or mkdirs creates it. Returns false for an
	 * empty or null name, an existing plain file, or a failed mkdirs.
	 */
	public boolean createDir(String dir) {
		boolean result = false;
		if (!TextUtils.isEmpty(dir)) {
			File file = new File(dir);
			if (!file.exists()) {
				result = file.mkdirs();
			} else {
				if (file.isDirectory()) {
					result = true;
				} else {
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Blocks until Airport returns. Returns null if hashing fails. An unsuccessful or missing
	 * response leaves resStr null, which Gson also turns into null.
	 */
	public Upyun getUpyunSettingFromNet(String filePath) {
		Gson gson = new Gson();
		String md5 = null;
		try {
			md5 = FileUtils.getHash(filePath, "MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// For a 2048-byte file this asks for /storage?len=2048&type=image/jpeg&md5= followed by
		// the hash.
		String url = ZBCoolApi.getHost() + "/storage?len="
				+ new File(filePath).length() + "&type=image/jpeg&md5=" + md5;
		Log.e("MARR", "获取upyun设置:  " + url);
		ApRequest apReq = new BaseApRequest();
		apReq.setUrl(url);
		ApResponse response = Airport.sendSync(apReq);
		String resStr = null;
		if (response != null && response.isSuccessful()) {
			resStr = new String(response.getBody());
		}

		Log.e("MARR", "getUpyunSettingFromNet resStr:  " + resStr);
		return gson.fromJson(resStr, Upyun.class);

	}

	/**
	 * upyun is expected to come from getUpyunSettingFromNet, and its header map is copied into the
	 * request unchanged. Returns true only for a non-null, successful response.
	 */
	public boolean uploadImageToUpyun(String filePath, Upyun upyun) {
		String url = "https://" + upyun.host + upyun.path;
		Log.e("MARR", "上传upyun:  " + url);
		ApHeaders apHeaders = new ApHeaders();
		for (Map.Entry<String, String> header : upyun.headers.entrySet()) {
			apHeaders.add(header.getKey(), header.getValue());
		}
		ApRequest apReq = new BaseApRequest();
		apReq.setMethod(ApRequest.HTTP_METHOD.PUT);
		apReq.setUrl(url);
		apReq.setHeaders(apHeaders);
		apReq.setBodyFile(new File(filePath));
		ApResponse response = Airport.sendSync(apReq);
		Log.e("MARR", "FEED resStr: uploadImageToUpyun done ");
		return response != null && response.isSuccessful();
	}
}
