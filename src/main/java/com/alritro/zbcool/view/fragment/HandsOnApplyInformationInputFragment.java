/*
 * Builds an application form from the items table and submits it in two chained POST requests.
 * Each row of items gives a label, a form field key and a layout kind. initContainer inflates one
 * row per entry and stores its input widget in views at the same index. On commit, checkInput
 * copies the widgets into params in table order and stops at the first empty one. params is then
 * posted as form data to informationUrl, and only after that succeeds is a bodiless POST sent to
 * applyUrl; success there swaps in the success screen. Separately, getMe is requested when the
 * view is built, and onMeUpdate fills the hobby spinner with the user's scene names.
 */
package com.alritro.zbcool.view.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.alritro.machao.common.util.NetUtils;
import com.alritro.machao.common.util.ToastUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.presenter.MePresenter;
import com.alritro.zbcool.view.BaseFragment;
import com.alritro.zbcool.view.MeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandsOnApplyInformationInputFragment extends BaseFragment implements MeView {

    /**
     * The first two are argument keys for newInstance; NAME to PLAN are both the form field names
     * sent in params and the values initContainer switches on to pick input types and spinner
     * entries.
     */
    public static final String INFORMATION_URL = "informationUrl";
    public static final String APPLY_URL = "applyUrl";
    public static final String NAME = "name";
    public static final String PHONE = "phone";
    public static final String QQ = "qq";
    public static final String ADDR = "addr";
    public static final String INDUSTRY = "industry";
    public static final String HOBBY = "hobby";
    public static final String OUTDOOR_AGE = "outdoor_age";
    public static final String PLAN = "plan";

    /**
     * Column indexes into each row of items: label, field key and layout kind.
     */
    private static final int TEXT_NAME = 0;
    private static final int INPUT_FIELD = 1;
    private static final int LAYOUT_TYPE = 2;
    /**
     * Layout kind codes kept in the third column of items and matched by string switches in
     * checkInput and initContainer.
     */
    private static final String EDIT_TEXT_HORIZONTAL = "1";
    private static final String EDIT_TEXT_VERTICAL = "2";
    private static final String SPINNER = "3";
    String informationUrl;
    String applyUrl;

    //用来初始化Item与Param
    private final String[][] items = {{"姓名", NAME, EDIT_TEXT_HORIZONTAL}
            , {"手机", PHONE, EDIT_TEXT_HORIZONTAL}
            , {"QQ", QQ, EDIT_TEXT_HORIZONTAL}
            , {"地址", ADDR, EDIT_TEXT_HORIZONTAL}
            , {"职业", INDUSTRY, SPINNER}
            , {"擅长", HOBBY, SPINNER}
            , {"户外经验", OUTDOOR_AGE, SPINNER}
            , {"评测计划", PLAN, EDIT_TEXT_VERTICAL}};

    /**
     * Index 0 is a prompt, not a choice: checkInput treats spinner position 0 as nothing selected,
     * so every spinner array must keep its prompt first.
     */
    private final String[] industrys = {"请选择职业", "IT", "教育/学生", "政府/公共服务", "建筑", "营销/公关", "金融/房产", "能源/采矿", "服务"
            , "旅游/交通", "电信/网络", "其他"};

    /**
     * Holds only the prompt; onMeUpdate appends the user's scene names after it.
     */
    private final String[] hobbys = {"请选择擅长"};

    private final String[] outDoorAges = {"请选择户外经验", "1年", "1～10年", "10年以上"};

    /**
     * Cleared and refilled by each checkInput call, then handed to the first request as form data.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * views[i] is the input widget for items[i], set by initContainer; checkInput casts it to
     * EditText or Spinner according to the row's layout kind.
     */
    private View[] views = new View[items.length];

    SwipeRefreshLayout mSrl;
    LinearLayout mLlContainer;
    MePresenter mePresenter;
    /**
     * Adapter of the HOBBY spinner, kept so onMeUpdate can replace its entries after the user data
     * arrives.
     */
    private ArrayAdapter hobbyAdapter;

    public HandsOnApplyInformationInputFragment() {
    }

    /**
     * Stores both base URLs in the arguments; onCreate reads them back, so the fragment must be
     * created here or getArguments() returns null there.
     */
    public static HandsOnApplyInformationInputFragment newInstance(String informationUrl, String applyUrl) {
        HandsOnApplyInformationInputFragment informationInputFragment = new HandsOnApplyInformationInputFragment();
        Bundle args = new Bundle();
        args.putString(INFORMATION_URL, informationUrl);
        args.putString(APPLY_URL, applyUrl);
        informationInputFragment.setArguments(args);
        return informationInputFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mePresenter = new MePresenter(getActivity(), this);
        // The session token is URL-encoded and appended as the only query parameter, e.g. base
        // ".../x" becomes ".../x?token=<encoded token>"; the same is done for applyUrl.
        informationUrl = getArguments().getString(INFORMATION_URL) + "?token=" + NetUtils.urlEncodeStr(SignAnt.getInstance(getActivity()).getToken());
        applyUrl = getArguments().getString(APPLY_URL) + "?token=" + NetUtils.urlEncodeStr(SignAnt.getInstance(getActivity()).getToken());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view means initView and getMe run once per fragment instance, not
        // each time the view is requested again.
        if (mView != null) {
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_hands_on_information_input, container, false);
        initView();
        updateData();
        return mView;
    }

    private void updateData() {
        // The answer arrives in onMeUpdate.
        mePresenter.getMe();
    }

    private void initView() {
        $(R.id.btn_information_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkInput refills params, so it must run before setFormData reads them; on the
                // first empty field nothing is sent.
                if (checkInput()) {
                    {
                        ApRequest apRequest = new ApRequest();
                        apRequest.setUrl(informationUrl);
                        apRequest.setMethod(ApRequest.HTTP_METHOD.POST);
                        apRequest.setFormData(params);
                        // The apply request is only sent from inside this callback after the
                        // information request succeeds; a failure at either step shows a retry
                        // toast, but only while the fragment is still attached.
                        Airport.sendAsync(apRequest, new ApCallback() {
                            @Override
                            public void onResponse(ApRequest request, ApResponse response) {
                                // The body is decoded with the platform default charset and only
                                // logged; success is judged by isSuccessful alone.
                                String resStr = new String(response.getBody());
                                Log.e("", resStr);
                                if (response.isSuccessful()) {
                                    // This request carries no form data; the token in applyUrl is
                                    // its only parameter.
                                    ApRequest apRequest = new ApRequest();
                                    apRequest.setMethod(ApRequest.HTTP_METHOD.POST);
                                    apRequest.setUrl(applyUrl);
                                    Airport.sendAsync(apRequest, new ApCallback() {
                                        @Override
                                        public void onResponse(ApRequest request, ApResponse response) {
                                            String resStr = new String(response.getBody());
                                            Log.e("", resStr);
                                            if (response.isSuccessful()) {
                                                navigationToSuccess();
                                            } else if (getActivity() != null) {
                                                ToastUtils.showLong(getActivity(), "提交失败，请重新尝试");
                                            }
                                        }
                                    });
                                } else if (getActivity() != null) {
                                    ToastUtils.showLong(getActivity(), "提交失败，请重新尝试");
                                }
                            }
                        });
                    }
                }
            }
        });

        // initContainer fills views and hobbyAdapter, which checkInput and onMeUpdate both read
        // later.
        initSwipeRefreshLayout();
        initContainer();
    }

    /**
     * Returns true only when every row has a value. Rows are checked in table order, and the first
     * empty one shows "<label>不能为空" and returns false with params only partly filled. Example:
     * name and phone filled but QQ blank gives params {name, phone} and a toast for QQ.
     */
    private boolean checkInput() {
        params.clear();

        for (int i = 0; i < items.length; i++) {
            String[] textAndParam = items[i];
            String layout_type = textAndParam[LAYOUT_TYPE];
            String textName = textAndParam[TEXT_NAME];
            String fieldName = textAndParam[INPUT_FIELD];
            String value = null;
            switch (layout_type) {
                case EDIT_TEXT_HORIZONTAL:
                case EDIT_TEXT_VERTICAL:
                    EditText edittext = (EditText) views[i];
                    // Trimmed, so a field holding only spaces counts as empty.
                    value = edittext.getText().toString().trim();
                    break;
                case SPINNER:
                    Spinner spinner = (Spinner) views[i];
                    // Position 0 is the prompt entry, so it is turned into null and fails the
                    // empty check below.
                    if (spinner.getSelectedItemPosition() == 0) {
                        value = null;
                    } else {
                        value = spinner.getSelectedItem().toString();
                    }
                    break;
                default:
                    break;
            }
            // TextUtils.isEmpty is true for both null and "", covering blank text and an
            // unselected spinner.
            if (TextUtils.isEmpty(value)) {
                ToastUtils.showLong(getActivity(), textName + "不能为空");
                return false;
            }
            // Keys come from items and are all distinct, so no entry overwrites another.
            params.put(fieldName, value);
        }
        Log.e("", "params=" + params.keySet());
        return true;
    }

    private void navigationToSuccess() {
        // The screen may have closed while the requests ran.
        if (getFragmentManager() == null) {
            return;
        }
        // Not added to the back stack, so Back does not return to the filled form. It is also
        // shown when the answer comes while the screen is in the background.
        getFragmentManager().beginTransaction().replace(R.id.container_fl, new HandsOnApplySuccessFragment()).commitAllowingStateLoss();
    }

    /**
     * Pull-to-refresh is disabled; if a refresh is ever started, the listener only turns the
     * indicator off again.
     */
    private void initSwipeRefreshLayout() {
        mSrl = $(R.id.srl);
        mSrl.setEnabled(false);
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSrl.setRefreshing(false);
            }
        });
        mSrl.setColorSchemeResources(R.color.style_color_primary, android.R.color.holo_red_light);
    }

    /**
     * Inflates one row per items entry, choosing the layout from the row's kind. Every row layout
     * must contain tv_name_for_information and et_information_input, and the latter must be an
     * EditText for text kinds or a Spinner for SPINNER, because the casts here and in checkInput
     * rely on it.
     */
    private void initContainer() {
        mLlContainer = $(R.id.ll_container);
        int length = items.length;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < length; i++) {
            int layoutId = 0;
            String layoutType = items[i][LAYOUT_TYPE];
            String inputName = items[i][INPUT_FIELD];
            switch (layoutType) {
                case EDIT_TEXT_HORIZONTAL:
                    layoutId = R.layout.item_hands_on_information_input_horizontal;
                    break;
                case EDIT_TEXT_VERTICAL:
                    layoutId = R.layout.item_hands_on_information_input_vertical;
                    break;
                case SPINNER:
                    layoutId = R.layout.item_hands_on_information_input_spinner;
                    break;
                default:
                    break;
            }
            // The container is passed only for layout parameters; attachToRoot is false, so the
            // row is added explicitly below.
            View itemView = inflater.inflate(layoutId, mLlContainer, false);
            TextView itemTv = (TextView) itemView.findViewById(R.id.tv_name_for_information);
            itemTv.setText(items[i][TEXT_NAME]);
            mLlContainer.addView(itemView);

            View inputView = itemView.findViewById(R.id.et_information_input);
            views[i] = inputView;

            switch (layoutType) {
                case EDIT_TEXT_HORIZONTAL:
                case EDIT_TEXT_VERTICAL:
                    EditText editText = (EditText) inputView;
                    // Phone and QQ accept digits only; other text rows keep the layout's input
                    // type.
                    switch (inputName) {
                        case PHONE:
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case QQ:
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        default:
                            break;
                    }
                    break;
                case SPINNER:
                    Spinner spinner = (Spinner) inputView;
                    String[] spinnerItems = null;
                    // One new adapter per spinner row, filled from the array chosen below.
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.item_hands_on_information_input_spinner_item, android.R.id.text1);
                    switch (inputName) {
                        case INDUSTRY:
                            spinnerItems = industrys;
                            break;
                        case HOBBY:
                            // Only the hobby adapter is kept, since it is the only list that
                            // changes after the view is built.
                            hobbyAdapter = arrayAdapter;
                            spinnerItems = hobbys;
                            break;
                        case OUTDOOR_AGE:
                            spinnerItems = outDoorAges;
                            break;
                        default:
                            break;
                    }
                    arrayAdapter.addAll(spinnerItems);
                    spinner.setAdapter(arrayAdapter);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Required by MeView; this screen does nothing on sign-in.
     */
    @Override
    public void onSigned(User user) {

    }

    @Override
    public void onMeUpdate(boolean isSuccess, User user) {
        // The prompt stays at index 0, so position 0 still means nothing chosen. The choices are
        // replaced only when the user has at least one scene, e.g. 1 prompt + 2 scenes gives size
        // 3. This relies on initContainer having set hobbyAdapter before getMe is called.
        if (user != null) {
            // This local list shadows the field and starts from a copy of the prompt, so the
            // prompt ends up at index 0.
            List<String> hobbys = new ArrayList<>();
            hobbys.addAll(Arrays.asList(this.hobbys));
            for (User.UserScene userScene : user.scenes) {
                hobbys.add(userScene.name);
            }
            if (hobbys.size() > 1) {
                hobbyAdapter.clear();
                hobbyAdapter.addAll(hobbys);
            }
        }
    }
}
