/*
 * Shows gear scenes in a vertical list beside gear categories in a horizontally scrolling
 * three-row grid. On the first view creation the presenter fetches the scenes; onSceneListUpdate
 * replaces the scene list and, while mIsVirgin is set and scenes exist, requests the categories of
 * the first scene, which arrive in onCategoryListUpdate. The host activity must implement
 * OnTabChangedListener, held only between attach and detach. Both adapters receive this fragment
 * as their click listener.
 */
package com.alritro.zbcool.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.GearCategory;
import com.alritro.zbcool.bean.GearScene;
import com.alritro.zbcool.presenter.GearCategoryListPresenter;
import com.alritro.zbcool.view.BaseFragment;
import com.alritro.zbcool.view.GearCategoryListView;
import com.alritro.zbcool.view.OnTabChangedListener;
import com.alritro.zbcool.view.adapter.GearCategoryRecyclerViewAdapter;
import com.alritro.zbcool.view.adapter.GearSceneRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities that contain this fragment must implement the {@link OnTabChangedListener}
 * interface.
 */
public class GearCategoryListFragment extends BaseFragment implements GearCategoryListView, View.OnClickListener {
    PageRecyclerView mSceneRv;
    PageRecyclerView mCategoryRv;

    private boolean mIsVirgin = true;
    private GearSceneRecyclerViewAdapter mSceneRvAdapter;
    private GearCategoryRecyclerViewAdapter mCategoryRvAdapter;

    /**
     * Only the first factory argument is stored, under this key, and read back in onCreate.
     */
    private static final String ARG_PARAM = "param";
    private String mParam;

    private OnTabChangedListener mOnTabChangedListener;

    private List<GearScene> mSceneList = new ArrayList<>();
    private List<GearCategory> mCategoryList = new ArrayList<>();

    private GearCategoryListPresenter mPresenter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2 (unused).
     * @return A new instance of fragment GearCategoryListFragment.
     */
    public static GearCategoryListFragment newInstance(String param1, String param2) {
        GearCategoryListFragment fragment = new GearCategoryListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails at attach time with a
        // ClassCastException naming the activity.
        try {
            mOnTabChangedListener = (OnTabChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached activity.
        mOnTabChangedListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A reused view returns early, so the scene list is requested only once per view.
        if (null != mView) {
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_gear_category_list, container, false);

        initView();

        mPresenter = new GearCategoryListPresenter(mActivity, this);
        // Requested after the adapters exist, because the callback notifies them.
        mPresenter.getSceneList();
        return mView;
    }

    private void initView() {
        initSceneList();
        initCategoryList();
    }

    private void initSceneList() {
        mSceneRv = $(R.id.scene_rv);
        mSceneRv.setLayoutManager(new LinearLayoutManager(mActivity));
        mSceneRvAdapter = new GearSceneRecyclerViewAdapter(mActivity, mSceneList,
                this);
        mSceneRv.setAdapter(mSceneRvAdapter);
    }

    private void initCategoryList() {
        mCategoryRv = $(R.id.category_rv);

        // With HORIZONTAL orientation the 3 spans are rows, and the grid scrolls sideways.
        mCategoryRv.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL));

        mCategoryRvAdapter = new GearCategoryRecyclerViewAdapter(mActivity, mCategoryList,
                this);
        mCategoryRv.setAdapter(mCategoryRvAdapter);
    }

    @Override
    public void onSceneListUpdate(List<GearScene> sceneList) {
        // Cleared and refilled in place, since the adapter holds this same list instance.
        mSceneList.clear();
        mSceneList.addAll(sceneList);
        updateSceneView();

        // Example: with 4 scenes, the categories of scene 0's scene_href are fetched; an empty
        // scene list fetches nothing.
        if (mIsVirgin && !mSceneList.isEmpty()) {
            mPresenter.getCategoryListFromNet(mSceneList.get(0).scene_href);
        }
    }

    @Override
    public void onCategoryListUpdate(List<GearCategory> categoryList) {
        // Replaces the whole category list, so each update shows only the latest scene's
        // categories.
        mCategoryList.clear();
        mCategoryList.addAll(categoryList);
        updateCategoryView();
    }

    @Override
    public void navigateCategoryDetail(GearCategory category) {

    }

    @Override
    public void navigateLogin() {

    }

    @Override
    public void onClick(View v) {

    }

    private void updateSceneView() {
        mSceneRvAdapter.notifyDataSetChanged();
    }

    private void updateCategoryView() {
        mCategoryRvAdapter.notifyDataSetChanged();
    }
}
