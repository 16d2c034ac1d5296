/*
 * Lets the user pick images from the media store and returns their paths. onCreate reads the
 * extras, builds the grid and its adapter in initView, then loads paths at once or after the
 * permission request returns. Every tap goes through onImageClick, which edits mSelectList and
 * refreshes the grid so each check box matches it. Single mode finishes on the first tap, multi
 * mode from the done button, both through finishWithResult.
 */
package com.obtalio.lib.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obtalio.lib.birdman.BmRequest;
import com.obtalio.lib.birdman.Birdman;

import java.util.ArrayList;

/**
 * Grid of the device's images. Extras: "select_count_mode" (0 single, 1 multi), "max_select_count",
 * "default_list". Returns RESULT_OK with "select_result", the chosen file paths.
 */
public class ImagePickerActivity extends Activity {

    /**
     * Any other "select_count_mode" value, such as 0 or 2, means single selection.
     */
    private static final int MODE_MULTI = 1;

    /**
     * Fixed in onCreate; it decides whether cells show check boxes, whether the done button exists
     * and how a tap is handled.
     */
    private boolean mMulti;
    private int mMaxCount;
    /**
     * Paths in the query's order, newest first; grid position i shows mImageList.get(i).
     */
    private ArrayList<String> mImageList = new ArrayList<>();
    /**
     * Chosen paths in the order they were picked; this same list is returned as "select_result".
     */
    private ArrayList<String> mSelectList = new ArrayList<>();
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is MODE_MULTI, so a caller that sends no mode gets multi selection.
        mMulti = getIntent().getIntExtra("select_count_mode", MODE_MULTI) == MODE_MULTI;
        // Paths from "default_list" count toward this limit too, e.g. 3 preset paths with the
        // default 9 leave room for 6 more.
        mMaxCount = getIntent().getIntExtra("max_select_count", 9);
        ArrayList<String> defaultList = getIntent().getStringArrayListExtra("default_list");
        if (defaultList != null) {
            mSelectList.addAll(defaultList);
        }
        // Must run before loadImages, which calls notifyDataSetChanged on mAdapter, and mAdapter
        // is only created in initView.
        initView();

        // API 33 and later use the image-only media permission; older versions use external
        // storage read access.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Below API 23 permissions are granted at install, so the images load straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, 0);
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Loads whatever the grant result and requestCode are; this is the only reply expected,
        // since one request is made.
        loadImages();
    }

    private void loadImages() {
        // Only the file path column is read, sorted so the most recently added images come first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty and the grid blank; the adapter is still notified.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mImageList.add(cursor.getString(0));
            }
            cursor.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initView() {
        // Three columns share the screen width, so each square cell is a third of it, e.g. 1080 px
        // gives 360 px cells.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mImageList.size();
            }

            @Override
            public Object getItem(int position) {
                return mImageList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is always a FrameLayout built below, with the ImageView as child
                // 0 and the CheckBox as child 1; the lookups further down rely on that order.
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(ImagePickerActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    ImageView iv = new ImageView(ImagePickerActivity.this);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(iv, new FrameLayout.LayoutParams(size, size));
                    CheckBox cb = new CheckBox(ImagePickerActivity.this);
                    // The box only shows state; being neither clickable nor focusable lets the tap
                    // reach the grid's item click listener.
                    cb.setClickable(false);
                    cb.setFocusable(false);
                    // In single mode the box is built but hidden, since a tap finishes the screen
                    // at once.
                    cb.setVisibility(mMulti ? View.VISIBLE : View.GONE);
                    cell.addView(cb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
                }
                String path = mImageList.get(position);
                // Paths from the media store are plain file paths, so a file URI is built for the
                // loader; this runs for recycled cells too, replacing the old image.
                Birdman.load(new BmRequest("file://" + path, (ImageView) cell.getChildAt(0)));
                ((CheckBox) cell.getChildAt(1)).setChecked(mSelectList.contains(path));
                return cell;
            }
        };
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageClick(mImageList.get(position));
            }
        });
        // Zero height with weight 1 makes the grid fill whatever space the done button leaves.
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Single mode needs no button because onImageClick finishes on the first tap.
        if (mMulti) {
            Button doneBtn = new Button(this);
            doneBtn.setText("完成");
            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult();
                }
            });
            root.addView(doneBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);
    }

    /**
     * Single mode replaces the selection with the tapped path and returns it. In multi mode the
     * containment check comes first, so a selected image can always be removed even when the limit
     * is reached: with 9 of 9 chosen, tapping a chosen one drops to 8, tapping another only shows
     * the toast.
     */
    private void onImageClick(String path) {
        if (!mMulti) {
            mSelectList.clear();
            mSelectList.add(path);
            finishWithResult();
        } else if (mSelectList.contains(path)) {
            mSelectList.remove(path);
        } else if (mSelectList.size() >= mMaxCount) {
            Toast.makeText(this, "最多选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            mSelectList.add(path);
        }
        // Redraws the cells so each check box matches mSelectList; in single mode this runs after
        // finish has been called.
        mAdapter.notifyDataSetChanged();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // The live selection list is put in the result, in pick order; it can be empty if the user
        // pressed done without choosing.
        data.putStringArrayListExtra("select_result", mSelectList);
        setResult(RESULT_OK, data);
        finish();
    }
}
