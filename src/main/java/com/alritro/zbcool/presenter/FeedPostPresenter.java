/*
 * Drives the posting of a feed with images. It launches the image picker, the system crop screen
 * or the tagging screen with startActivityForResult, then onActivityResult routes each result by
 * request code to the FeedPostView. postFeed works on a background thread: it shrinks oversized
 * images, asks the server for Upyun upload settings, uploads each file with PUT, swaps each
 * image's src for its uploaded url and finally POSTs the feed JSON. mCropImagePath must be set by
 * cropImage before the crop result arrives, and mCompressedImagePath is rewritten for each image
 * during upload.
 */
package com.alritro.zbcool.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.ImageView;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApHeaders;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.obtalio.lib.imagepicker.ImagePickerActivity;
import com.google.gson.Gson;
import com.alritro.machao.common.util.BitmapUtils;
import com.alritro.machao.common.util.FileUtils;
import com.alritro.zbcool.bean.Feed;
import com.alritro.zbcool.bean.FeedImage;
import com.alritro.zbcool.bean.Upyun;
import com.alritro.zbcool.util.UrlUtils;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.FeedPostView;
import com.alritro.zbcool.view.activity.ImageTagActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedPostPresenter
{
	/**
	 * These codes tell onActivityResult which launched screen returned, so they must stay
	 * distinct.
	 */
	public static final int REQ_CODE_ALBUM = 0x00; // 从相册选取一张图片
	public static final int REQ_CODE_CROP = 0x01; // 裁剪一张图片
	public static final int REQ_CODE_SET_TAG = 0x02; // 添加标签
	public static final int REQ_CODE_IMAGE_PICKER = 0x03; // 从多个图片中选取图片

	/**
	 * mCropImagePath lives from cropImage until the crop result; mCompressedImagePath holds the
	 * file being uploaded in the current postFeed iteration.
	 */
	private String mCropImagePath, mCompressedImagePath;

	private BaseActivity mActivity;
	private FeedPostView mView;

	public FeedPostPresenter(BaseActivity activity, FeedPostView view)
	{
		mActivity = activity;
		mView = view;
	}

	public void getPhoto(List<FeedImage> feedImageList)
	{
		getPhotosFromImagePicker(feedImageList);
	}

	public void getPhotosFromImagePicker(List<FeedImage> feedImageList)
	{
		// The src of each image already chosen is sent to the picker under "default_list", with at
		// most 9 selections allowed.
		ArrayList<String> defaultList = new ArrayList<>();
		for (FeedImage fi : feedImageList)
		{
			defaultList.add(fi.src);
		}

		Intent intent = new Intent(mActivity, ImagePickerActivity.class);
		intent.putExtra("show_camera", false);
		intent.putExtra("max_select_count", 9);
		intent.putExtra("select_count_mode", 1);
		intent.putStringArrayListExtra("default_list", defaultList);
		mActivity.startActivityForResult(intent, REQ_CODE_IMAGE_PICKER);
	}

	public void getPhotoFromAlbum()
	{
		Intent intent = new Intent(
				Intent.ACTION_GET_CONTENT, 
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setDataAndType(
				MediaStore.Images.Media.INTERNAL_CONTENT_URI,
				"image/*");
		mActivity.startActivityForResult(intent, REQ_CODE_ALBUM);
	}

	public void cropImage(Uri uri, int size)
	{
		Log.e("进入剪裁的uri ：",uri+"");
		// The output path is chosen before launch and kept in a field, because the crop screen
		// writes to EXTRA_OUTPUT and the REQ_CODE_CROP branch reads only this field.
		mCropImagePath = getImagePath();

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false); // false: 不返回 bitmap
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCropImagePath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		mActivity.startActivityForResult(intent, REQ_CODE_CROP);
	}

	public void setTagToPhoto(String imagePath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the image size, without allocating pixels; decodeFile then
		// returns null but fills outWidth and outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		FeedImage feedImage = new FeedImage();
		feedImage.src = imagePath;
		feedImage.width = options.outWidth;  
		feedImage.height = options.outHeight;  

		Intent intent = new Intent(mActivity, ImageTagActivity.class);
		intent.putExtra("zbcool.feed.image.FEED_IMAGE", feedImage);
		mActivity.startActivityForResult(intent,REQ_CODE_SET_TAG);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Routing goes by requestCode alone, and each branch reads data directly.
		switch (requestCode)
		{
		case REQ_CODE_ALBUM: // 从相册选取一张图片
			String uriStr = data.getData().toString();
			String filePath = FileUtils.getFilePathFromUri(mActivity, data.getData());

			Log.e("MARR", "uriStr:  " + uriStr);
			Log.e("MARR", "filePath:  " + filePath);

			mView.onImageSelected(filePath);
			break;

		case REQ_CODE_CROP: // 裁剪一张图片
			// The cropped image is reported by the path stored in cropImage, not from anything in
			// data.
			mView.onImageCroped(mCropImagePath);
			break;

		case REQ_CODE_SET_TAG: // 添加标签
			FeedImage feedImage = (FeedImage) data.getSerializableExtra("zbcool.feed.image.FEED_IMAGE");
			
            mView.onImageTagged(feedImage);
			break;

		case REQ_CODE_IMAGE_PICKER: // 从多个图片中选取图片
			List<String> srcList = data.getStringArrayListExtra("select_result");
			List<FeedImage> feedImageList = new ArrayList<>();
			// Each selected path becomes a FeedImage with only src set; width and height are
			// filled later in postFeed.
			for (String src : srcList)
			{
				FeedImage fi = new FeedImage();
				fi.src = src;
				feedImageList.add(fi);
			}

			mView.onMultiImageSelected(feedImageList);
			break;
		}
	}

	public void postFeed(Feed feed)
	{
		// doInBackground runs off the main thread, which is what allows the blocking sendSync
		// calls below; onPostExecute runs on the main thread.
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... params)
			{
				// 超过 1600 的图片先缩放压缩，再逐张上传到 upyun
				for (FeedImage image : feed.photos)
				{
					Rect rect = BitmapUtils.getImageFileSize(image.src);
					// Images wider or taller than 1600 are scaled to fit a 1600x1600 box with
					// CENTER_INSIDE; for example, 3200x1200 becomes 1600x600 and is written as a
					// new file, while smaller images are uploaded as they are.
					if (rect.width() > 1600 || rect.height() > 1600)
					{
						mCompressedImagePath = getImagePath();
						
						Bitmap bitmap = BitmapUtils.createBitmap(image.src);
						Bitmap scaledBitmap = BitmapUtils.scale(bitmap, 1600, 1600, ImageView.ScaleType.CENTER_INSIDE, true);
						BitmapUtils.compressAndWriteToFile(scaledBitmap, mCompressedImagePath, 60, true);
					} else
					{
						mCompressedImagePath = image.src;
					}
					
					// The size is read again from the file actually uploaded, so the feed records
					// the dimensions after any scaling.
					rect = BitmapUtils.getImageFileSize(mCompressedImagePath);
					image.width = rect.width();
					image.height = rect.height();

					Upyun upyun = getUpyunSettingFromNet(mCompressedImagePath);
					// The first failed settings request or upload stops the loop; images already
					// uploaded keep their new src.
					if (upyun == null)
						return false;

					boolean isSuccess = uploadImageToUpyun(mCompressedImagePath, upyun);
					if (!isSuccess)
						return false;

					// Once src points at the uploaded url, the feed JSON sent later refers to the
					// uploaded copies rather than to local paths.
					updateImageSrc(image, upyun);
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean isSuccess)
			{
				if (isSuccess)
				{
					// This is reached only when every photo uploaded.
					postFeedListToNet(ZBCoolApi.getHost() + "/square", feed);
				} else
				{
					mView.onFeedPostEnd(false);
				}
			}
		}.execute();
	}

	public Upyun getUpyunSettingFromNet(String src)
	{
		String len = "";
		String type = "image/jpeg";

		String md5 = null;
		try
		{
			md5 = FileUtils.getHash(src, "MD5");
		} catch (Exception e1)
		{
			e1.printStackTrace();
			return null;
		}

		// len is the file size in bytes, written as a decimal string.
		len = new File(src).length() + "";

		// The query looks like ?len=24576&type=image/jpeg&md5=<hash>; the type is always
		// image/jpeg, whatever the file holds.
		String apRequestStr = ZBCoolApi.getHost() + "/storage" + "?len=" + len + "&type="
				+ type + "&md5=" + md5;

		Log.e("MARR", "获取upyun设置:  " + apRequestStr);

		ApRequest apReq = new BaseApRequest();
		apReq.setUrl(apRequestStr);

		// sendSync blocks until a reply arrives, so this method must run off the main thread, as
		// it does from doInBackground.
		ApResponse response = Airport.sendSync(apReq);

		String resStr = null;
		// With no response or an error status, resStr stays null and Gson returns null, which
		// postFeed treats as failure.
		if(response != null && response.isSuccessful()){
			resStr = new String(response.getBody());
		}

		Log.e("MARR", "FEED resStr:  " + resStr);

		Gson gson = new Gson();
		return gson.fromJson(resStr, Upyun.class);
	}

	private boolean uploadImageToUpyun(String src, Upyun upyun)
	{
		// The upload URL is always https, built from the host and path that the settings reply
		// supplies.
		String href = "https://" + upyun.host + upyun.path;

		Log.e("MARR", "上传upyun:  " + href);

		ApHeaders apHeaders = new ApHeaders();
		// Every header from the settings reply is copied onto the PUT request; upyun.headers must
		// not be null.
		for (Map.Entry<String, String> entry : upyun.headers.entrySet())
		{
			apHeaders.add(entry.getKey(), entry.getValue());
		}

		ApRequest apReq = new BaseApRequest();
		apReq.setMethod(ApRequest.HTTP_METHOD.PUT);
		apReq.setUrl(href);
		apReq.setHeaders(apHeaders);
		apReq.setBodyFile(new File(src));

		ApResponse response = Airport.sendSync(apReq);

		Log.e("MARR", "FEED resStr: " + "uploadImageToUpyun done ");
		return response != null && response.isSuccessful();
	}

	private void updateImageSrc(FeedImage image, Upyun upyun)
	{
		image.src = upyun.url;
	}

	public void postFeedListToNet(String url, Feed feed)
	{
		String requestStr = new Gson().toJson(feed);

		// The token is always added before the feed is posted.
		url = UrlUtils.updateHrefWithToken(mActivity, url);

		ApRequest apReq = new BaseApRequest();
		apReq.setMethod(ApRequest.HTTP_METHOD.POST);
		apReq.setUrl(url);
		apReq.setBody(requestStr.getBytes());

		Airport.sendAsync(apReq, new ApCallback()
		{
			@Override
			public void onResponse(ApRequest request, ApResponse response)
			{
				if (!response.isSuccessful())
				{
					mView.onFeedPostEnd(false);
					return;
				}

				String resStr = new String(response.getBody());
				Log.e("MARR", "post ZBCool resStr:  " + resStr);
				
				mView.onFeedPostEnd(true);
			}
		});
	}

	// 获取图片的存取路径
	private String getImagePath()
	{
		// Files go in a ZBCoolImage folder under external storage and are named by the current
		// time.
		String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
				File.separator + "ZBCoolImage";
		if (!createDir(imagePath))
		{
		}

		Time t = new Time();
		t.setToNow();
		imagePath += File.separator + t.format2445() + ".jpg";

		return imagePath;
	}

	/**
	 * 创建目录
	 * @param path 路径
	 * @return 成功 or 失败
	 */
	public boolean createDir(String path)
	{
		// Returns true only when the path already exists as a directory or mkdirs creates it; an
		// empty or null path gives false.
		boolean result = false;
		if (!TextUtils.isEmpty(path))
		{
			File dir = new File(path);
			if (dir.exists())
			{
				result = dir.isDirectory();
			} else
			{
				result = dir.mkdirs();
			}
		}

		return result;
	}
}
