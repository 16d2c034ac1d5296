/*
 * Lets the user place tags on one feed image and hands the image, with its grown tag list, back as
 * the activity result. The image arrives as a serializable intent extra. A tap on the image view
 * is converted from view pixels to image pixels and starts a pending tag. That tap opens a marker
 * popup at the spot and an edit popup whose query field searches the selected category: brand,
 * gear, location or free text. Picking a result fills the pending tag, appends it to the image's
 * tags and rebuilds one popup per tag, each placed by scaling image coordinates back to view size.
 */
package com.alritro.zbcool.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.obtalio.lib.birdman.Birdman;
import com.obtalio.lib.birdman.BmRequest;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.FeedImage;
import com.alritro.zbcool.bean.FeedImageTag;
import com.alritro.zbcool.bean.SearchResult;
import com.alritro.zbcool.bean.Sogou;
import com.alritro.zbcool.presenter.LocationPresenter;
import com.alritro.zbcool.presenter.SearchPresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.ImageTagView;
import com.alritro.zbcool.view.LocationView;
import com.alritro.zbcool.view.SearchView;
import com.alritro.zbcool.view.adapter.BrandSearchRecyclerViewAdapter;
import com.alritro.zbcool.view.adapter.GearSearchRecyclerViewAdapter;
import com.alritro.zbcool.view.adapter.PoiRecyclerViewAdapter;
import com.alritro.zbcool.view.adapter.TextRecyclerViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageTagActivity extends BaseActivity implements ImageTagView, SearchView, LocationView {

    /**
     * Intent extra key used both to receive the FeedImage and to return it, so a caller reads its
     * result under the same key it sent.
     */
    public static final String EXTRA_FEED_IMAGE = "zbcool.feed.image.FEED_IMAGE";

    PageRecyclerView mImageTagEditRv;
    EditText mImageTagEditQueryEt;
    ImageView mIv;
    LinearLayout mTitleBarNormalLl;

    /**
     * Maps each category to its tab in the edit popup. The one tab whose selected state is true is
     * the current category; no other field records it.
     */
    Map<Category, TextView> mCategoryTextViewHm = new HashMap<>();
    /**
     * Result lists given to the four adapters. The callbacks clear and refill these same list
     * objects before notifyDataSetChanged rather than assigning new lists.
     */
    private List<SearchResult> mBrandList = new ArrayList<>();
    private List<SearchResult> mGearList = new ArrayList<>();
    private List<String> mPoiList = new ArrayList<>();
    private List<String> mTextList = new ArrayList<>();

    private SearchPresenter mSearchPresenter;
    private LocationPresenter mLocationPresenter;

    private RecyclerView.Adapter mBrandRecyclerAdapter;
    private RecyclerView.Adapter mGearRecyclerAdapter;
    private RecyclerView.Adapter mPoiRecyclerAdapter;
    private RecyclerView.Adapter mTextRecyclerAdapter;

    enum Category {
        BRAND, GEAR, LOCATION, TEXT
    }

    /**
     * View coordinates of the last ACTION_DOWN on the image, compared on ACTION_UP to tell a tap
     * from a drag.
     */
    private Point mInitialTouch = new Point();
    private FeedImage mFeedImage = new FeedImage();

    /**
     * One popup per entry in mFeedImage.tags. Each content view carries its FeedImageTag as its
     * view tag, and updateTaggedView rebuilds the whole list.
     */
    private List<PopupWindow> mTaggedPopupWindowList = new ArrayList<>();
    PopupWindow mTaggingPopupWindow;
    PopupWindow mEditPopupWindow;

    /**
     * Tag being built: onTagStart creates it with coordinates, then the result listeners set its
     * type and title. Those listeners only fire from the edit popup, which onTagStart opens after
     * assigning this.
     */
    private FeedImageTag mTaggingTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchPresenter = new SearchPresenter(mActivity, this);
        mLocationPresenter = new LocationPresenter(getActivity(), this);
        // Must run before initView and updateImageView, because updateTaggedView iterates
        // mFeedImage.tags and updateImageView reads mFeedImage.src.
        getInitData();
        initView();
        updateImageView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A PopupWindow still showing when the activity goes away leaks its window, so the tag,
        // edit and tagging popups are dismissed here.
        dismissTaggedView();
        dismissEditView();
        dismissTaggingView();
    }

    public void getInitData() {
        Intent i = getIntent();
        // Replaces the default empty FeedImage with the caller's; src, size and tags are all read
        // from this object afterwards.
        mFeedImage = (FeedImage) i.getSerializableExtra(EXTRA_FEED_IMAGE);
    }

    private void initView() {
        setContentView(R.layout.activity_image_tag);
        initTitleBar();
        initImageView();
        initEditView();
        updateTaggedView();
        initTaggingView();
    }

    private void initTitleBar() {
        initTitleBarNormal();
    }

    private void initTitleBarNormal() {
        mTitleBarNormalLl = $(R.id.title_bar_normal_ll);
        $(R.id.title_bar_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done button: returns the image, including every tag added in this session, with
                // RESULT_OK.
                Intent i = new Intent();
                i.putExtra(EXTRA_FEED_IMAGE, mFeedImage);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    private void initImageView() {
        // System distance a finger may move and still count as a tap, already scaled for screen
        // density.
        final int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        mIv = $(R.id.image_iv);
        mIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // the down event is consumed so that the up event is delivered
                boolean handled = true;
                // Masking strips the pointer-index bits, so the action compares as the plain DOWN
                // or UP constant.
                switch (e.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mInitialTouch.set((int) e.getX(), (int) e.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within touchSlop of the press on both axes counts as a tap.
                        // For example, with slop 24, a press at (100,100) and release at (110,90)
                        // starts a tag, while a release at (130,100) does not.
                        if (Math.abs(e.getX() - mInitialTouch.x) < touchSlop && Math.abs(e.getY() - mInitialTouch.y) < touchSlop) {
                            onTagStart(e.getX(), e.getY());
                        } else {
                            // A drag leaves the event unhandled and adds no tag.
                            handled = false;
                        }
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });
    }

    private void updateImageView() {
        // Loads the local path as a file URI into the image view through the Birdman loader.
        BmRequest request = new BmRequest("file:///" + mFeedImage.src, mIv);
        Birdman.load(request);
    }

    private void initEditView() {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.popup_image_tag_edit, null);
        mEditPopupWindow = new PopupWindow();
        mEditPopupWindow.setContentView(v);
        // Full-width panel, as tall as its content: category tabs, query field and result list.
        mEditPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mEditPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mEditPopupWindow.setFocusable(true); // for key back
        mEditPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // for touch outside
        mEditPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mEditPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // This call replaces the mode set on the line above, so the state-visible and
        // adjust-resize flags together are what apply.
        mEditPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mEditPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissEditView();
            }
        });

        mImageTagEditRv = (PageRecyclerView) v.findViewById(R.id.image_tag_edit_rv);
        // Vertical list whose adapter setCategory swaps when the category changes.
        mImageTagEditRv.setLayoutManager(new LinearLayoutManager(mActivity));
        // Each result listener reads the clicked row's view tag and copies it into mTaggingTag
        // with a type string: brand, gear, place or other. It then hands the tag on. Brand and
        // gear also keep the result's link in tag_href.
        mBrandRecyclerAdapter = new BrandSearchRecyclerViewAdapter(mActivity, mBrandList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchResult sr = (SearchResult) v.getTag();
                mTaggingTag.type = "brand";
                mTaggingTag.title = sr.title;
                mTaggingTag.tag_href = sr.href;
                onBrandTagged(mTaggingTag);
            }
        });
        mGearRecyclerAdapter = new GearSearchRecyclerViewAdapter(mActivity, mGearList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchResult sr = (SearchResult) v.getTag();
                mTaggingTag.type = "gear";
                mTaggingTag.title = sr.title;
                mTaggingTag.tag_href = sr.href;
                onGearTagged(mTaggingTag);
            }
        });
        // Location rows carry only a title string, so place tags get no link.
        mPoiRecyclerAdapter = new PoiRecyclerViewAdapter(getActivity(), mPoiList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String location = (String) v.getTag();
                mTaggingTag.type = "place";
                mTaggingTag.title = location;
                onLocationTagged(mTaggingTag);
            }
        });
        mTextRecyclerAdapter = new TextRecyclerViewAdapter(getActivity(), mTextList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = (String) v.getTag();
                mTaggingTag.type = "other";
                mTaggingTag.title = text;
                onTextTagged(mTaggingTag);
            }
        });

        mImageTagEditQueryEt = (EditText) v.findViewById(R.id.image_tag_edit_query_et);
        // Every text change, deletions included, issues its own search in the current category.
        mImageTagEditQueryEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Filled before setCategory, which selects among these entries and would find none if the
        // map were empty.
        mCategoryTextViewHm.put(Category.BRAND, (TextView) v.findViewById(R.id.image_tag_edit_category_brand_tv));
        mCategoryTextViewHm.put(Category.GEAR, (TextView) v.findViewById(R.id.image_tag_edit_category_gear_tv));
        mCategoryTextViewHm.put(Category.LOCATION, (TextView) v.findViewById(R.id.image_tag_edit_category_location_tv));
        mCategoryTextViewHm.put(Category.TEXT, (TextView) v.findViewById(R.id.image_tag_edit_category_text_tv));
        // BRAND is the starting category.
        setCategory(Category.BRAND);
        // HashMap order is unspecified, but each listener captures its own entry, so the order
        // does not matter.
        for (final Map.Entry<Category, TextView> entry : mCategoryTextViewHm.entrySet()) {
            entry.getValue().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs an analytics event for the tapped category before switching to it.
                    switch (entry.getKey()) {
                        case BRAND:
                            MobclickAgent.onEvent(getActivity(), "square_post_brand_tag_click");
                            break;
                        case GEAR:
                            MobclickAgent.onEvent(getActivity(), "square_post_gear_tag_click");
                            break;
                        case LOCATION:
                            MobclickAgent.onEvent(getActivity(), "square_post_location_tag_click");
                            break;
                        case TEXT:
                            MobclickAgent.onEvent(getActivity(), "square_post_other_tag_click");
                            break;
                    }
                    // Switching tab reruns the current query text in the newly selected category.
                    setCategory(entry.getKey());
                    search();
                }
            });
        }
    }

    private void initTaggingView() {
        // Single reusable marker for the pending tag. It uses the same layout as saved tags, but
        // its tag_tv text is never set here.
        View v = LayoutInflater.from(mActivity).inflate(R.layout.popup_image_tag, null);
        mTaggingPopupWindow = new PopupWindow();
        mTaggingPopupWindow.setContentView(v);
        mTaggingPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mTaggingPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mTaggingPopupWindow.setFocusable(true); // for key back
        mTaggingPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // for touch outside
    }

    private void updateTaggedView() {
        // Drops the old popups and builds a fresh, unshown popup for each tag. Clearing the list
        // loses the only references, so onTagged dismisses the old popups first.
        mTaggedPopupWindowList.clear();
        for (FeedImageTag tag : mFeedImage.tags) {
            View v = LayoutInflater.from(mActivity).inflate(R.layout.popup_image_tag, null);
            PopupWindow popupWindow = new PopupWindow();
            popupWindow.setContentView(v);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The tag rides on the content view so showTaggedView can recover its title and
            // position.
            popupWindow.getContentView().setTag(tag);
            mTaggedPopupWindowList.add(popupWindow);
        }
    }

    private void onTagStart(float x, float y) {
        // Converts the view-space tap to image pixels. For example, on a 540-px-wide view of a
        // 1080-px image, a tap at x=270 stores x=540.
        Point p = scalePoint(mIv.getWidth(), mIv.getHeight(), x, y, mFeedImage.width, mFeedImage.height);
        mTaggingTag = new FeedImageTag();
        // Coordinates are kept as decimal strings and parsed back with Float.parseFloat when
        // shown.
        mTaggingTag.x = p.x + "";
        mTaggingTag.y = p.y + "";
        // Each show is preceded by a dismiss, so a second tap closes and reopens the popups at the
        // new spot instead of leaving them in place.
        dismissTaggingView();
        showTaggingView(mTaggingTag);
        dismissEditView();
        showEditView();
    }

    /**
     * Maps point (x, y) from a space of size fromWidth by fromHeight into one of size toWidth by
     * toHeight and truncates to int. A zero source size gives Infinity, which the cast clamps to
     * Integer.MAX_VALUE, or NaN, which becomes 0.
     */
    private Point scalePoint(float fromWidth, float fromHeight, float x, float y, float toWidth, float toHeight) {
        Point p = new Point();
        float scaleX = x / fromWidth;
        float scaleY = y / fromHeight;
        p.x = (int) (scaleX * toWidth);
        p.y = (int) (scaleY * toHeight);
        return p;
    }

    private void showTaggedView() {
        for (PopupWindow popupWindow : mTaggedPopupWindowList) {
            FeedImageTag feedImageTag = (FeedImageTag) popupWindow.getContentView().getTag();
            ((TextView) popupWindow.getContentView().findViewById(R.id.tag_tv)).setText(feedImageTag.title);
            // Converts image coordinates back to view space. For example, x=540 on a 1080-px image
            // shown in a 540-px view gives an offset of 270.
            Point p = scalePoint(mFeedImage.width, mFeedImage.height, Float.parseFloat(feedImageTag.x), Float.parseFloat(feedImageTag.y), mIv.getWidth(), mIv.getHeight());
            // The offsets are applied from the lower-left corner of the title bar, not of the
            // image view.
            popupWindow.showAsDropDown(mTitleBarNormalLl, p.x, p.y);
        }
    }

    private void dismissTaggedView() {
        for (PopupWindow popupWindow : mTaggedPopupWindowList) {
            popupWindow.dismiss();
        }
    }

    private void showEditView() {
        View anchor = findViewById(R.id.anchor_v);
        // The edit panel drops below the anchor_v view in the activity layout.
        mEditPopupWindow.showAsDropDown(anchor);
        mImageTagEditQueryEt.requestFocusFromTouch();
        InputMethodManager inputMethodManager = (InputMethodManager) mImageTagEditQueryEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state. Combined with the focus request, it brings the
        // keyboard up for the query field.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // Runs the current query at once, so the list has results before the user types.
        search();
    }

    private void dismissEditView() {
        mEditPopupWindow.dismiss();
    }

    private void showTaggingView(FeedImageTag feedImageTag) {
        Point p = scalePoint(mFeedImage.width, mFeedImage.height, Float.parseFloat(feedImageTag.x), Float.parseFloat(feedImageTag.y), mIv.getWidth(), mIv.getHeight());
        mTaggingPopupWindow.showAsDropDown(mTitleBarNormalLl, p.x, p.y);
    }

    private void dismissTaggingView() {
        mTaggingPopupWindow.dismiss();
    }

    @Override
    public void onSearchBrandDone(List<SearchResult> list) {
        // Replaces the brand results in place and refreshes the list.
        mBrandList.clear();
        mBrandList.addAll(list);
        mBrandRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchGearDone(List<SearchResult> list) {
        mGearList.clear();
        mGearList.addAll(list);
        mGearRecyclerAdapter.notifyDataSetChanged();
    }


    /**
     * Common end of every tag choice. It closes the edit popup, the marker and the old tag popups,
     * then appends the tag. No duplicate check is done. Finally it rebuilds the popup list and
     * shows every tag again.
     */
    @Override
    public void onTagged(FeedImageTag tag) {
        dismissEditView();
        dismissTaggingView();
        dismissTaggedView();
        // Mutates the same FeedImage that the Done button returns.
        mFeedImage.tags.add(tag);
        updateTaggedView();
        showTaggedView();
    }

    @Override
    public void onTextTagged(FeedImageTag tag) {
        onTagged(tag);
    }

    @Override
    public void onBrandTagged(FeedImageTag tag) {
        onTagged(tag);
    }

    @Override
    public void onGearTagged(FeedImageTag tag) {
        onTagged(tag);
    }

    @Override
    public void onLocationTagged(FeedImageTag tag) {
        onTagged(tag);
    }

    @Override
    public void onCityUpdate(Sogou sogou) {
    }

    /**
     * Location results show POI titles when the search found any, otherwise suggested city names.
     * With neither, the list ends empty.
     */
    @Override
    public void onPoiUpdate(PoiResult result) {
        int pageNum = result.getPageCount();
        List<PoiItem> poiItems = result.getPois();
        List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();

        mPoiList.clear();
        if (poiItems != null && poiItems.size() > 0) {
            for (PoiItem poiItem : poiItems) {
                mPoiList.add(poiItem.getTitle());
            }
        } else if (suggestionCities != null
                && suggestionCities.size() > 0) {
            for (SuggestionCity suggestionCity : suggestionCities) {
                mPoiList.add(suggestionCity.getCityName());
            }
        }
        mPoiRecyclerAdapter.notifyDataSetChanged();
    }

    private void search() {
        String query = mImageTagEditQueryEt.getText().toString();
        // Reads the query text fresh on each call and searches whichever tab is selected.
        search(getCategory(), query);
    }

    private void search(Category category, String query) {
        switch (category) {
            case BRAND:
                mSearchPresenter.getBrandList(query);
                break;
            case GEAR:
                mSearchPresenter.getGearList(query);
                break;
            case LOCATION:
                mLocationPresenter.getPoi(query);
                break;
            case TEXT:
                // Free text needs no lookup: the typed query itself, even when empty, is the only
                // row offered.
                mTextList.clear();
                mTextList.add(query);
                mTextRecyclerAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Finds the current category from the one selected tab view, returning null when none is
     * selected.
     */
    private Category getCategory() {
        for (Map.Entry<Category, TextView> entry : mCategoryTextViewHm.entrySet()) {
            if (entry.getValue().isSelected()) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Marks exactly one tab as selected and puts the matching adapter on the shared list, so
     * getCategory and the visible results stay in step.
     */
    public void setCategory(Category category) {
        for (Map.Entry<Category, TextView> entry : mCategoryTextViewHm.entrySet()) {
            if (entry.getKey() == category) {
                entry.getValue().setSelected(true);
            } else {
                entry.getValue().setSelected(false);
            }
        }

        switch (category) {
            case BRAND:
                mImageTagEditRv.setAdapter(mBrandRecyclerAdapter);
                break;
            case GEAR:
                mImageTagEditRv.setAdapter(mGearRecyclerAdapter);
                break;
            case LOCATION:
                mImageTagEditRv.setAdapter(mPoiRecyclerAdapter);
                break;
            case TEXT:
                mImageTagEditRv.setAdapter(mTextRecyclerAdapter);
                break;
        }
    }

    /**
     * Delegates unchanged; unlike the Done button, this path never calls setResult here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
