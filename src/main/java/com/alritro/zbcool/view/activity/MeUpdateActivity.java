/*
 * Edits the signed-in user's profile: name, sex, birthday, city, description and interest scenes.
 * onCreate loads a province-to-city table from MeUpdatePresenter, asks MePresenter for the current
 * user and shows a progress dialog. The reply arrives through onMeUpdate, which stores mUser,
 * fills the scene grid and the fields, and hides the dialog. The text watchers, dialogs and wheel
 * pickers write straight into that same mUser, and the title bar's confirm button sends it through
 * putMe; onUpdateSuccess then closes the screen. Scene taps are different: each one is posted to
 * the server at once, apart from the confirm.
 */
package com.alritro.zbcool.view.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.alritro.machao.common.util.NetUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.presenter.MePresenter;
import com.alritro.zbcool.presenter.MeUpdatePresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.MeUpdateView;
import com.alritro.zbcool.view.MeView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class MeUpdateActivity extends BaseActivity implements MeUpdateView, MeView {

    RecyclerView rv_scenes;
    SceneAdapter sceneAdapter;
    private User mUser;
    private MeUpdatePresenter mMeUpdatePresenter;

    EditText mUserNameEt;

    TextView mSexTv;
    AlertDialog mSexDialog;

    TextView mBirthdayTv;
    DatePickerFragment mBirthdayFragment;

    TextView mCityTv;
    private AlertDialog mRegionPickerDialog;
    private WheelView mCityPickerWv;
    private WheelView mProvPickerWv;
    /**
     * Each element is a map whose first entry pairs a province name (key) with its cities (value).
     * Only that first entry of each map is ever read.
     */
    private List<Map<String, List<String>>> mCityList;

    EditText mDescriptionEt;

    private MePresenter mMePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMeUpdatePresenter = new MeUpdatePresenter(mActivity, this);
        mMePresenter = new MePresenter(mActivity, this);
        // Only the value of the table's first entry is used, and it is cast unchecked to the
        // province list. It must be set before initView, because initRegionPicker reads it.
        Map map = mMeUpdatePresenter.getCityList();
        Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
        mCityList = (List) entry.getValue();
        // The answer comes back through onMeUpdate, which also hides the progress dialog shown
        // below.
        mMePresenter.getMe();
        initView();
        setProgressDialogShow(true);
    }

    private void initView() {
        setContentView(R.layout.activity_me_update);
        initTitleBar();
        initMeView();
    }

    private void initMeView() {
        mUserNameEt = $(R.id.user_name_et);
        mUserNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This writes straight into mUser once onMeUpdate has set it; the text restored
                // after a recreation comes before that. setText in updateView also fires this
                // listener and writes the same text back.
                if (mUser != null) mUser.screen_name = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mSexTv = $(R.id.sex_tv);
        mBirthdayTv = $(R.id.birthday_tv);
        mCityTv = $(R.id.city_tv);
        mDescriptionEt = $(R.id.description_et);
        mDescriptionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mUser != null) mUser.description = String.valueOf(s);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mSexDialog = new AlertDialog.Builder(mActivity)
        .setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The first item stores 1 and the second stores 2, the same codes
                        // updateView turns back into labels. mUser must already be loaded here.
                        mUser.sex = 1;
                        break;
                    case 1:
                        mUser.sex = 2;
                        break;
                }
                // Reuses the load callback to redraw. This also resets the scene grid from
                // mUser.scenes and hides the progress dialog.
                onMeUpdate(true, mUser);
            }
        }).create();
        $(R.id.sex_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSexDialog.show();
            }
        });

        // 日期选择器: after a recreation the restored picker gets the listener again
        mBirthdayFragment = (DatePickerFragment) getSupportFragmentManager().findFragmentByTag("datePicker");
        if (mBirthdayFragment == null) mBirthdayFragment = new DatePickerFragment();
        mBirthdayFragment.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1. Nothing is zero-padded, so month index
                // 0 and day 5 give "...-1-5", which the yyyy-MM-dd parser in onCreateDialog still
                // reads back.
                mUser.birthday = String.valueOf(year) + "-" + String.valueOf(monthOfYear+1) + "-" + String.valueOf(dayOfMonth);
                updateView();
            }
        });
        $(R.id.birthday_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag matches the one looked up in initMeView, so a recreated picker is found
                // and rewired.
                mBirthdayFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        // 选择城市
        initRegionPicker();
        $(R.id.city_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRegionPickerDialog.show();
            }
        });

        // 选择场景
        rv_scenes = $(R.id.rv_scenes);
        // Scenes are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rv_scenes.setLayoutManager(gridLayoutManager);
        sceneAdapter = new SceneAdapter();
        rv_scenes.setAdapter(sceneAdapter);
    }

    private void initRegionPicker() {
        // With a parent given, inflate attaches the layout and returns that parent; if the parent
        // id is not found, it returns the inflated layout itself. The wheels are looked up under
        // whichever view is returned.
        final View wheelLayout = getLayoutInflater().inflate(R.layout.wheel_picker_2, (ViewGroup) findViewById(R.id.wheel_picker_ll));
        mProvPickerWv = (WheelView) wheelLayout.findViewById(R.id.wheel_picker_1);
        mCityPickerWv = (WheelView) wheelLayout.findViewById(R.id.wheel_picker_2);

        mProvPickerWv.setWheelBackground(R.drawable.wheel_bg_holo);
        mProvPickerWv.setWheelForeground(R.drawable.wheel_val_holo);
        mProvPickerWv.setShadowColor(Color.WHITE, 0x88FFFFFF, 0x00FFFFFF);

        mCityPickerWv.setWheelBackground(R.drawable.wheel_bg_holo);
        mCityPickerWv.setWheelForeground(R.drawable.wheel_val_holo);
        mCityPickerWv.setShadowColor(Color.WHITE, 0x88FFFFFF, 0x00FFFFFF);

        mProvPickerWv.setViewAdapter(new ProvenceWheelAdapter(this, mCityList));

        // The city wheel starts on the first province's cities, matching the province wheel's
        // starting item 0.
        mCityPickerWv.setViewAdapter(new CityWheelAdapter(this, mCityList.get(0).entrySet().iterator().next().getValue()));

        mProvPickerWv.setVisibleItems(5);
        mCityPickerWv.setVisibleItems(5);
        mProvPickerWv.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The city list is swapped only once the province wheel stops scrolling, not on
                // every step, and the city wheel starts again at the province's first city.
                List<String> cityList = mCityList.get(mProvPickerWv.getCurrentItem()).entrySet().iterator().next().getValue();
                mCityPickerWv.setViewAdapter(new CityWheelAdapter(getActivity(), cityList));
                mCityPickerWv.setCurrentItem(0);
            }
        });

        mRegionPickerDialog = new AlertDialog.Builder(mActivity).setView(wheelLayout).setTitle("请选择城市").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the province at the province wheel's index and, from that province's list,
                // the city at the city wheel's index. They are stored as province, two spaces,
                // then city.
                String provence = mCityList.get(mProvPickerWv.getCurrentItem()).entrySet().iterator().next().getKey();
                String city = mCityList.get(mProvPickerWv.getCurrentItem()).entrySet().iterator().next().getValue().get(mCityPickerWv.getCurrentItem());
                mUser.city = provence + "  " + city;
                updateView();

            }
        }).create();
    }

    /**
     * Feeds a plain list of city names to a wheel; the item count and each label come straight
     * from the list.
     */
    private class CityWheelAdapter extends AbstractWheelTextAdapter {

        private List<String> mCityList;

        protected CityWheelAdapter(Context context, List<String> cityList) {
            super(context);
            mCityList = cityList;
        }

        @Override
        public int getItemsCount() {
            return mCityList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return mCityList.get(index);
        }
    }

    /**
     * Labels each province row with the key of that map's first entry.
     */
    private class ProvenceWheelAdapter extends AbstractWheelTextAdapter {

        private List<Map<String, List<String>>> mCityList;

        protected ProvenceWheelAdapter(Context context, List<Map<String, List<String>>> cityList) {
            super(context);
            mCityList = cityList;
        }

        @Override
        public int getItemsCount() {
            return mCityList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return mCityList.get(index).entrySet().iterator().next().getKey();
        }
    }

    /**
     * Static so the framework can recreate it. The listener and user are plain fields rather than
     * arguments: the activity sets the listener again, and the user's birthday is kept in the
     * saved state.
     */
    public static class DatePickerFragment extends DialogFragment {

        private DatePickerDialog.OnDateSetListener mOnDateSetListener;
        private User mUser;

        public void setListener(DatePickerDialog.OnDateSetListener listener) {
            mOnDateSetListener = listener;
        }

        public void setUser(User user) {
            mUser = user;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only rebuilds a user when none was set, which is the case after recreation. The
            // rebuilt User holds only the saved birthday.
            if (savedInstanceState != null && mUser == null) {
                mUser = new User();
                mUser.birthday = savedInstanceState.getString("birthday");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Only the birthday is saved, since it is all onCreateDialog reads.
            outState.putString("birthday", mUser.birthday);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Start from the user's birthday, or today if none is set
            final Calendar c = Calendar.getInstance();
            // mUser is supplied by updateView through setUser, or after a recreation by onCreate,
            // and it is dereferenced here, so the dialog relies on one of them having run first.
            Log.e("", "mUser:" + mUser);
            Log.e("", "mUser.birthday:" + mUser.birthday);
            Date today = c.getTime();
            Date birthday = today;
            // With no birthday the picker opens on today. If parsing fails, birthday keeps its
            // value of today, so the picker opens there too.
            if (mUser.birthday == null) {
                c.setTime(today);
            } else {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    birthday = df.parse(mUser.birthday);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                c.setTime(birthday);
            }
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog =  new DatePickerDialog(getActivity(), mOnDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            // Caps the selectable date at the moment the dialog was built, so a future birthday
            // cannot be picked.
            datePickerDialog.getDatePicker().setMaxDate(today.getTime());
            return datePickerDialog;
        }
    }

    private void initTitleBar() {
        ((TextView)$(R.id.title_bar_title_tv)).setText("修改资料");
        $(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitleBarRight = $(R.id.title_bar_right_tv);
        tvTitleBarRight.setText("确定");
        tvTitleBarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // meUpdate checks that the user is loaded and the name is non-empty before
                // sending.
                meUpdate();
            }
        });
    }

    /**
     * Grid of the user's scenes. Each cell is a checkable label; tapping it posts to the scene's
     * own href, and is_interest flips only after a successful response.
     */
    private class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.ViewHolder> {
        List<User.UserScene> data;

        public SceneAdapter() {
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            CheckedTextView checkedTextView;

            public ViewHolder(Context context, View.OnClickListener onClickListener) {
                super(LayoutInflater.from(context).inflate(R.layout.item_scene, null));
                checkedTextView = (CheckedTextView) itemView.findViewById(R.id.ctv_scene);
                checkedTextView.setOnClickListener(onClickListener);
            }
        }

        public void updateData(List<User.UserScene> list) {
            data = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Stays empty until updateData supplies the list from onMeUpdate.
            return data == null ? 0 : data.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(parent.getContext(), itemClick);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            User.UserScene userScene = data.get(position);
            holder.checkedTextView.setText(userScene.name);
            holder.checkedTextView.setChecked(userScene.is_interest);
            // The position tag is how itemClick finds its scene. Rebinding overwrites it, which
            // the response handler checks before touching the view.
            holder.checkedTextView.setTag(position);
        }

        private View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int position = (int) v.getTag();
                final User.UserScene userScene = data.get(position);
                ApRequest apRequest = new ApRequest();
                // The URL is the scene href, then "?token=", then the URL-encoded token from
                // SignAnt. It is sent as a POST with no body set here.
                StringBuilder stringBuilder = new StringBuilder(userScene.href);
                stringBuilder.append("?token=");
                stringBuilder.append(NetUtils.urlEncodeStr(SignAnt.getInstance(MeUpdateActivity.this).getToken()));
                String url = stringBuilder.toString();
                apRequest.setUrl(url);
                apRequest.setMethod(ApRequest.HTTP_METHOD.POST);
                Airport.sendAsync(apRequest, new ApCallback() {
                    @Override
                    public void onResponse(ApRequest request, ApResponse response) {
                        // The body is decoded with the platform default charset and logged; only
                        // isSuccessful decides whether the state changes.
                        String respStr = new String(response.getBody());
                        Log.e("", respStr);
                        if (response.isSuccessful()) {
                            // The local flag is flipped in place; the scene list is not fetched
                            // again.
                            userScene.is_interest = !userScene.is_interest;
                            // The row may show another scene by now; then the scene's own row is redrawn.
                            if ((int) v.getTag() == position) ((CheckedTextView)v).setChecked(userScene.is_interest);
                            else notifyItemChanged(position);
                        }
                    }
                });

            }
        };
    }

    private void updateView() {
        mUserNameEt.setText(mUser.screen_name);

        String sex = "";
        // Any value other than 0, 1 or 2 leaves the label empty.
        switch (mUser.sex) {
            case 0:
                sex = "未填写";
                break;
            case 1:
                sex = "男";
                break;
            case 2:
                sex = "女";
                break;
        }
        mSexTv.setText(sex);
        mBirthdayTv.setText(mUser.birthday);
        // Gives the picker the current user so its dialog opens at the stored birthday.
        mBirthdayFragment.setUser(mUser);
        mCityTv.setText(mUser.city);
        mDescriptionEt.setText(mUser.description);
    }

    private void meUpdate() {
        // mUser stays null until the first onMeUpdate, so confirming before then only shows a
        // waiting toast.
        if (mUser == null) {
            Toast.makeText(mActivity, "正在获取当前用户数据", Toast.LENGTH_LONG).show();
            return;
        }

        // An empty or null name stops the request and puts the error on the name field; the other
        // fields are not checked.
        if (TextUtils.isEmpty(mUser.screen_name)) {
            mUserNameEt.setError("用户名不能为空");
            return;
        }

        mMeUpdatePresenter.putMe(mUser);
    }

    private void navigateBack() {
        finish();
    }

    @Override
    public void onMeUpdate(boolean isSuccess, User user) {
        // This is the user object that every picker and watcher edits from now on, and it is what
        // putMe will send.
        mUser = user;
        sceneAdapter.updateData(mUser.scenes);
        updateView();
        setProgressDialogShow(false);
    }

    @Override
    public void onUpdateSuccess(User user) {
        // After a successful save, a toast is shown and the screen closes.
        Toast.makeText(mActivity, "修改成功", Toast.LENGTH_LONG).show();
        navigateBack();
    }

    @Override
    public void onUpdateFail() {
        // On failure the screen stays open with the edits still in mUser, so confirming again
        // resends them.
        Toast.makeText(mActivity, "修改失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSigned(User user) {

    }
}
