/*
 * Hosts the app's four bottom tabs in a FragmentTabHost, each backed by its own fragment class,
 * and acts as the MainView that MainPresenter reports back to. On creation it builds the tabs,
 * then asks the presenter for the latest version and for the "me" notification count; the answers
 * come back through onVersionCheck and onMeNotificationCheck. The version answer is compared with
 * the installed versionName in getVersionState, and the resulting state decides between no dialog,
 * an optional update dialog and a forced update dialog. A back press needs a second press within
 * two seconds before the activity finishes and the process exits.
 */
package com.alritro.zbcool.view.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alritro.belt.Belt;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.Version;
import com.alritro.zbcool.presenter.MainPresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.MainView;
import com.alritro.zbcool.view.OnTabChangedListener;
import com.alritro.zbcool.view.fragment.FeedListFragment;
import com.alritro.zbcool.view.fragment.HandsOnGearListFragment;
import com.alritro.zbcool.view.fragment.MeFragment;
import com.alritro.zbcool.view.fragment.NewsListFragment;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseActivity implements MainView, OnTabChangedListener {

    private FragmentTabHost mFragmentTabHost;
    /**
     * Badge text view inside the "me" tab indicator; it is assigned only in initTabHost and
     * written by onMeNotificationCheck, so it is null until the tabs are built.
     */
    private TextView mTabIndicatorMeHintTv;

    public static final int EXTRA_NOTIF_COUNT = 0;
    // 目前不处理任何广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    protected MainPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The tabs must exist before the presenter is created, because its callbacks write into
        // mTabIndicatorMeHintTv.
        initTabHost();

        // The activity is passed both as the context and as the MainView that receives the two
        // request results below.
        presenter = new MainPresenter(this, this);
        presenter.getVersionFromNet();
        presenter.getMeNotificationCountFromNet();
    }

    private void initTabHost() {
        mFragmentTabHost = $(R.id.main_tab_host);
        // setup must run before any addTab call, since FragmentTabHost needs the fragment manager
        // and the content container id to swap fragments in.
        mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.main_tab_content);
        // A null divider drawable removes the separator lines between tab indicators.
        mFragmentTabHost.getTabWidget().setDividerDrawable(null);

        //首页
        View tabIndicatorView = LayoutInflater.from(mActivity).inflate(R.layout.tab_indicator, null);
        ImageView tabIndicatorIv = (ImageView) tabIndicatorView.findViewById(R.id.tab_indicator_iv);
        tabIndicatorIv.setImageResource(R.drawable.ic_tab_main);
        TextView tabIndicatorTv = (TextView) tabIndicatorView.findViewById(R.id.tab_indicator_tv);
        tabIndicatorTv.setText("首页");
        // Tabs are added in the order news, hands_on_review, feeds, me, so their indices are 0 to
        // 3; onTabChanged relies on that numbering.
        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("news")
                .setIndicator(tabIndicatorView), NewsListFragment.class, null);

        //众测
        tabIndicatorView = LayoutInflater.from(mActivity).inflate(R.layout.tab_indicator, null);
        tabIndicatorTv = (TextView) tabIndicatorView.findViewById(R.id.tab_indicator_tv);
        tabIndicatorTv.setText("众测");
        tabIndicatorIv = (ImageView) tabIndicatorView.findViewById(R.id.tab_indicator_iv);
        tabIndicatorIv.setImageResource(R.drawable.ic_tab_handsongear);
        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("hands_on_review")
                .setIndicator(tabIndicatorView), HandsOnGearListFragment.class, null);

        //广场
        tabIndicatorView = LayoutInflater.from(mActivity).inflate(R.layout.tab_indicator, null);
        tabIndicatorTv = (TextView) tabIndicatorView.findViewById(R.id.tab_indicator_tv);
        tabIndicatorTv.setText("广场");
        tabIndicatorIv = (ImageView) tabIndicatorView.findViewById(R.id.tab_indicator_iv);
        tabIndicatorIv.setImageResource(R.drawable.ic_tab_feed);
        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("feeds")
                .setIndicator(tabIndicatorView), FeedListFragment.class, null);

        //我的
        tabIndicatorView = LayoutInflater.from(mActivity).inflate(R.layout.tab_indicator, null);
        tabIndicatorIv = (ImageView) tabIndicatorView.findViewById(R.id.tab_indicator_iv);
        tabIndicatorIv.setImageResource(R.drawable.ic_tab_me);
        tabIndicatorTv = (TextView) tabIndicatorView.findViewById(R.id.tab_indicator_tv);
        tabIndicatorTv.setText("我的");
        // Only the "me" tab keeps a reference to its hint view, so that the notification count can
        // be shown there later.
        mTabIndicatorMeHintTv = (TextView) tabIndicatorView.findViewById(R.id.tab_indicator_hint_tv);
        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("me")
                .setIndicator(tabIndicatorView), MeFragment.class, null);
    }

    @Override
    public void onTabChanged(int id) {
        switch (id) {
            case 0:
                MobclickAgent.onEvent(getActivity(), "blog_list_enter");
                break;
            case 2:
                MobclickAgent.onEvent(getActivity(), "square_enter");
                break;
            case 3:
                MobclickAgent.onEvent(getActivity(), "mine_enter");
                break;
        }
        mFragmentTabHost.setCurrentTab(id);
    }

    @Override
    public void onVersionCheck(Version version) {
        updateVersionDialog(version);
    }

    @Override
    public void onMeNotificationCheck(int notificationCount) {
        // The count is shown as plain text, so a count of 0 appears as "0" rather than hiding the
        // badge.
        mTabIndicatorMeHintTv.setText(String.valueOf(notificationCount));
    }

    @Override
    public void navigateLogin() {

    }

    @Override
    public void navigateBack() {

    }

    @Override
    public void navigateTo(Intent intent) {
        startActivity(intent);
    }

    /**
     * LATEST shows no dialog, CAN_UPDATE offers an update that can be declined, and MUST_UPDATE
     * finishes the activity if the user declines.
     */
    public enum VersionState {
        LATEST, CAN_UPDATE, MUST_UPDATE
    }

    /**
     * Versions are compared part by part on their first three dot-separated numbers. For example,
     * with current "1.2", latest "1.3" and deprecated "1.0": against latest, part 0 ties and part
     * 1 is lower, so that test fails; against deprecated, part 1 (2 > 0) wins, giving CAN_UPDATE.
     */
    private VersionState getVersionState(String currentVersionStr, String latestVersionStr,
                                         String deprecatedVersionStr) {
        final String[] currentVersionItems = currentVersionStr.split("\\.");
        final String[] deprecatedVersionItems = deprecatedVersionStr.split("\\.");
        final String[] latestVersionItems = latestVersionStr.split("\\.");
        int[] currentVersionNums = new int[3];
        int[] deprecatedNums = new int[3];
        int[] latestVersionNums = new int[3];

        // Missing parts count as 0, so "2" compares as 2.0.0; parts after the third are ignored,
        // and a non-numeric part makes Integer.parseInt throw NumberFormatException.
        for (int i = 0; i < 3; i++) {
            currentVersionNums[i] = (currentVersionItems.length > i) ?
                    Integer.parseInt(currentVersionItems[i]) : 0;
            deprecatedNums[i] = (deprecatedVersionItems.length > i) ?
                    Integer.parseInt(deprecatedVersionItems[i]) : 0;
            latestVersionNums[i] = (latestVersionItems.length > i) ?
                    Integer.parseInt(latestVersionItems[i]) : 0;
        }

        // The first part where current is higher than latest, or a full three-part tie, means
        // current is at least the latest; the first part where current is lower stops this check.
        for (int i = 0; i < 3; i++) {
            if (currentVersionNums[i] > latestVersionNums[i]) {
                return VersionState.LATEST;
            } else if (currentVersionNums[i] == latestVersionNums[i]) {
                if (i == 2) {
                    return VersionState.LATEST;
                }
            } else {
                break;
            }
        }
        // The same test against the deprecated version: at or above it means an optional update;
        // "0.9.5" against deprecated "1.0" loses at part 0 and falls through to MUST_UPDATE.
        for (int i = 0; i < 3; i++) {
            if (currentVersionNums[i] > deprecatedNums[i]) {
                return VersionState.CAN_UPDATE;
            } else if (currentVersionNums[i] == deprecatedNums[i]) {
                if (i == 2) {
                    return VersionState.CAN_UPDATE;
                }
            } else {
                break;
            }
        }

        return VersionState.MUST_UPDATE;
    }

    private VersionState getVersionState(String currentVersionStr, Version latestVersion) {
        return getVersionState(currentVersionStr, latestVersion.latest,
                latestVersion.deprecated);
    }

    /**
     * Reads the installed versionName from the package manager; flags 0 asks for no extra package
     * data.
     */
    private String getAPPVersion() {
        // 获取应用的版本信息
        String packageName = mActivity.getPackageName();
        PackageManager packageManager = mActivity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    /**
     * The dialog message joins the server's message with the latest version number; a forced
     * update adds a warning line to it.
     */
    private void updateVersionDialog(Version latestVersion) {
        String localVersionStr = getAPPVersion();
        VersionState versionState = getVersionState(localVersionStr, latestVersion);
        String txt = latestVersion.message + "\n最新版本号" + latestVersion.latest;

        switch (versionState) {
            case LATEST:
                break;
            case CAN_UPDATE:
                // setCancelable(false) stops the back key and outside taps from dismissing the
                // dialog, so one of the two buttons must be chosen.
                new AlertDialog.Builder(this).setCancelable(false)
                        .setTitle("更新提示")
                        .setMessage(txt)
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                APKdownload(latestVersion.url);
                                // After starting the download, the main screen is closed.
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case MUST_UPDATE:
                new AlertDialog.Builder(this).setCancelable(false)
                        .setTitle("更新提示")
                        .setMessage(txt + "\n由于您的版本过旧，如不升级将会影响您的正常使用，请及时更新！")
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // In the forced case, choosing update opens the download but keeps
                                // this activity open.
                                APKdownload(latestVersion.url);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining a forced update closes the main screen.
                                finish();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Opens the URL with an ACTION_VIEW intent, leaving the download to whichever activity handles
     * that URI.
     */
    public void APKdownload(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to the Belt instance's SSO authorize callback.
        Belt.getInstance().ssoHandlerAuthorizeCallBack(requestCode, resultCode, data);
    }

    // back 监听
    long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // exitTime starts at 0, so the first press always shows the toast and records the
            // time; another press within 2000 ms exits.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出装备酷", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // finish alone would keep the process alive; System.exit(0) ends it as well.
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
