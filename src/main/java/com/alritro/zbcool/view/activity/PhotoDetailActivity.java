/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching Intent, with an
 * "n/total" counter in the title bar and a popup menu to save the current image. onCreate reads
 * the URL array and the start index, builds a PhotoAdapter over that array, and keeps the counter
 * in step through the page-change listener. A saved file is named from an MD5 hash of its URL, so
 * the menu handler and downloadByUrl each work out the same path and can detect an image that is
 * already saved. Each download registers its own completion receiver, which is tracked in
 * mReceivers so that onDestroy can unregister any still pending.
 */
package com.alritro.zbcool.view.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.obtalio.lib.birdman.BmRequest;
import com.alritro.machao.common.util.ToastUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.view.BaseActivity;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoDetailActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {
    /**
     * Intent extra holding the String[] of image URLs; onCreate requires at least one entry.
     */
    public static final String EXTRA_STRING_ARRAY = "string_array";
    /**
     * Intent extra for the zero-based page to open first; it defaults to 0.
     */
    public static final String EXTRA_CURRENT_INDEX = "current_index";
    private static final String DEFAULT_SUFFIX = ".jpg";
    private static final String HASH_ALGORITHM = "MD5";
    /**
     * Base 36, so hash names are written with the digits 0-9 and the lowercase letters a-z.
     */
    private static final int RADIX = 10 + 26;
    private ViewPager viewPager;
    private TextView photo_index;
    private TextView mTitleRightButton;
    private String[] data;
    /**
     * Receivers registered by downloadByUrl that have not yet seen their download finish. Each one
     * removes itself when its own completion arrives, and onDestroy unregisters the rest.
     */
    private List<BroadcastReceiver> mReceivers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        viewPager = $(R.id.photos_vp);
        // Must run before changePhotoIndexText, because it assigns photo_index.
        initTitlebar();
        data = getIntent().getStringArrayExtra(EXTRA_STRING_ARRAY);
        // Fails at once when the URL list is missing or empty, rather than showing an empty pager.
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("一张图片没有传过来？");
        }
        final int currentIndex = getIntent().getIntExtra(EXTRA_CURRENT_INDEX, 0);
        final int count = data.length;
        // Sets the initial counter text; the listener below updates it on later page changes.
        changePhotoIndexText(currentIndex, count);
        viewPager.setAdapter(new PhotoAdapter(data));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changePhotoIndexText(position, count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Applied after the adapter is set, so the pager knows its pages when it moves to the
        // start index.
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onDestroy() {
        // Receivers of downloads still running go with the screen.
        for (BroadcastReceiver receiver : mReceivers) {
            // Only receivers whose download has not yet reported completion are still in the list.
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private void changePhotoIndexText(int position, int count) {
        // Turns the zero-based position into a one-based count, e.g. position 2 of 5 pages shows
        // "3/5".
        photo_index.setText((position + 1) + "/" + count);
    }

    private void initTitlebar() {
        $(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        photo_index = $(R.id.title_bar_title_tv);
        mTitleRightButton = $(R.id.title_bar_right_tv);
        mTitleRightButton.setBackgroundResource(R.drawable.nav_icon_more);
        mTitleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new menu is built on each tap and anchored to the right title button; item
                // clicks go to onMenuItemClick.
                PopupMenu popupMenu = new PopupMenu(getActivity(), mTitleRightButton);
                popupMenu.inflate(R.menu.menu_photo_detail_action);
                popupMenu.setOnMenuItemClickListener(PhotoDetailActivity.this);
                popupMenu.show();
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
            	// Uses the URL of the page being shown.
            	String url = data[viewPager.getCurrentItem()];
            	// Builds the same path that downloadByUrl writes to: the public Downloads
            	// directory, the URL hash, then ".jpg". An existing file therefore means this URL
            	// was saved before.
            	File mFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), generateDefaultFileName(url) + DEFAULT_SUFFIX);
            	if (mFile.exists()) {
                    ToastUtils.showShort(getApplicationContext(), "图片已经保存");
            	} else {
                    ToastUtils.showShort(getApplicationContext(), "图片正在保存中");
            		downloadByUrl(url);
            	}
                break;
            default:
                break;
        }
        // Returns true for every item, which marks the click as handled.
        return true;
    }

	private void downloadByUrl(String url) {
		DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle("图片保存");
		// The media-scanner and completion-notification options are only set on Honeycomb and
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    request.allowScanningByMediaScanner();
		    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
		String name = generateDefaultFileName(url);
		final String imageName = name + DEFAULT_SUFFIX;
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, imageName);

		// Keeps the download ID for the receiver to compare against, because
		// ACTION_DOWNLOAD_COMPLETE arrives for any finished download, not only this one.
		final long enqueue = downloadManager.enqueue(request);

		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		BroadcastReceiver receiver = new BroadcastReceiver() {
		    public void onReceive(Context context, Intent intent) {
		        long extraDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		        // Reacts only to this download's ID; -1 is the fallback when the extra is missing.
		        if (extraDownloadId == enqueue) {
		        	// Removes itself from mReceivers before unregistering, so onDestroy does not
		        	// unregister it a second time.
		        	mReceivers.remove(this);
		        	unregisterReceiver(this);
		        	File mFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), imageName);
		        	// Success is judged only by the file being present at the destination path.
		        	if (mFile.exists()) {
		                ToastUtils.showShort(getApplicationContext(), "保存成功");
		        	} else {
		                ToastUtils.showShort(getApplicationContext(), "保存失败");
		        	}
		        }
		    }
		};
		registerReceiver(receiver, filter);
		// Tracked so that onDestroy can unregister it if the screen closes before the download
		// finishes.
		mReceivers.add(receiver);
	}
	
    /**
     * Hashes the URL's bytes with MD5 and writes the magnitude in base 36, so a given URL always
     * maps to the same name. abs() turns a negative two's-complement value positive, so no minus
     * sign appears in the name.
     */
    private static String generateDefaultFileName(String str) {
        byte[] md5 = getMD5(str.getBytes());
        BigInteger bi = new BigInteger(md5).abs();
        return bi.toString(RADIX);
    }

    /**
     * Returns the digest, or logs the error and returns null when the algorithm is not available.
     */
    private static byte[] getMD5(byte[] data) {
        byte[] hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
            digest.update(data);
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            L.e(e);
        }
        return hash;
    }
    
    /**
     * Pages are built on demand: each instantiateItem creates a new PhotoView and hands its URL to
     * Birdman with a placeholder image.
     */
    private class PhotoAdapter extends PagerAdapter {

        private String[] data;

        public PhotoAdapter(String[] data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // A null array gives zero pages.
            return data == null ? 0 : data.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new PhotoView(container.getContext());
            BmRequest mBmRequest = new BmRequest(data[position], imageView);
            mBmRequest.placeholderRes = R.drawable.ic_default_320x320;
            Birdman.load(mBmRequest);
            
            // Detaches the view from any parent before adding it, since a view that already has a
            // parent cannot be added to another container.
            ViewParent imageViewParent = imageView.getParent();
            if (imageViewParent != null) {
                ((ViewGroup) imageViewParent).removeView(imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }
}
