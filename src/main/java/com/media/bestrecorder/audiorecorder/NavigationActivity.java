/*
 * Main screen: a three-page ViewPager (0 list, 1 recorder, 2 settings) driven by a bubble
 * navigation bar. Each tab change goes through navigationListener. It marks the page selected,
 * pauses the recorder fragment unless page 1 is shown, refreshes the list, and moves the orange
 * underline. For the list tab it also checks ListTabGuard, may show the interstitial, and clears
 * the new-recordings badge. Back from list or settings returns to the recorder; back on the
 * recorder goes to a feedback prompt or the exit dialog. Background Singles read the badge count,
 * the permission flag and create the SD folder. EventBus is registered from onStart to onStop,
 * refreshing the badge on RecordingStoppedEvent, and activity and permission results are forwarded
 * as events.
 */
package com.media.bestrecorder.audiorecorder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.misoundrecorder.RecorderPreference;
import com.android.misoundrecorder.UtilsFun;
import com.gauravk.bubblenavigation.BubbleNavigationLinearView;
import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener;
import com.media.bestrecorder.audiorecorder.main.ListFileActivity;
import com.media.bestrecorder.audiorecorder.main.MainActivity;
import com.media.bestrecorder.audiorecorder.main.SettingActivity;
import com.media.bestrecorder.audiorecorder.permission.PermissionActivity;
import com.media.bestrecorder.audiorecorder.ui.ViewPagerMain;

import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityResultEvent;
import unnamed.AudioFileManager;
import unnamed.BaseFragment;
import unnamed.FeatureGate;
import unnamed.FeedbackPrompt;
import unnamed.InsetsHelper;
import unnamed.InterstitialCap;
import unnamed.ListTabGuard;
import unnamed.PermissionResultEvent;
import unnamed.PermissionSettings;
import unnamed.RecordingStoppedEvent;
import unnamed.ResourceCleaner;
import unnamed.TabChangedEvent;

@SuppressLint("NonConstantResourceId")
public class NavigationActivity extends BaseMainActivity {
    /**
     * True from onCreate until the first onResume ends; it keeps that resume from touching
     * fragment state.
     */
    public boolean firstResume = false;
    public MainPagerAdapter pagerAdapter;
    /**
     * Consumer for the folder-creation Single; its result is ignored.
     */
    public static void onFolderCreated(Boolean created) {
    }

    public final void refreshListFile() {
        if (pagerAdapter == null) {
            return;
        }
        // getItem creates the list fragment if none exists yet, so this call can instantiate it.
        Fragment fragment = pagerAdapter.getItem(0);
        if (fragment instanceof ListFileActivity) {
            ListFileActivity listFragment = (ListFileActivity) fragment;
            listFragment.refreshList();
        }
    }

    public final BubbleNavigationChangeListener navigationListener = new BubbleNavigationChangeListener() {
        @Override
        public void onNavigationChanged(View view, int index) {
            Fragment frg = pagerAdapter.getItem(index);
            if (frg instanceof BaseFragment) {
                ((BaseFragment) frg).setPageSelected(true);
            }
            updateMainFragmentState(frg, index);
            refreshListFile();
            highlightActiveLine(index);
            if (index != 0) {
                mViewPager.setCurrentItem(index, false);
            } else {
                // A refused guard returns before the page switch, so no interstitial, badge
                // clearing or TabChangedEvent follows.
                if (!ListTabGuard.canOpen(NavigationActivity.this)) {
                    return;
                }
                // The interstitial shows only when the cap allows, one is loaded, and ads are
                // still allowed.
                if (InterstitialCap.canShowInterstitial(NavigationActivity.this) && interstitialAd != null
                        && FeatureGate.canShowAds(NavigationActivity.this)) {
                    interstitialAd.show(NavigationActivity.this);
                }
                mViewPager.setCurrentItem(0, false);
                // Opening the list counts as having seen the new recordings, so the stored count
                // and the badge on tab 0 are cleared.
                RecorderPreference.setCountNew(NavigationActivity.this, "");
                navigationView.setBadgeValue(0, null);
            }
            // Posted only when someone listens, for every tab that got past the guard.
            if (EventBus.getDefault().hasSubscriberForEvent(TabChangedEvent.class)) {
                EventBus.getDefault().post(new TabChangedEvent());
            }
        }
    };
    /**
     * These fields are filled by NavigationActivity_ViewBinding when ButterKnife.bind runs in
     * onCreate.
     */
    @BindView(R.id.bottom_navigation_view)
    BubbleNavigationLinearView navigationView;
    @BindView(R.id.view_pager_main)
    ViewPagerMain mViewPager;
    @BindView(R.id.line_list)
    View lineList;
    @BindView(R.id.line_record)
    View lineRecord;
    @BindView(R.id.line_setting)
    View lineSetting;

    public final void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Starts on the recorder page. An offscreen limit of 2 keeps all three pages alive from
        // any position.
        viewPager.setCurrentItem(1, false);
        viewPager.setOffscreenPageLimit(2);
    }

    public final Boolean checkPermissionState() {
        // Runs on an io thread through the "showPermission" Single; a true result leads to the
        // permission screen.
        return PermissionSettings.getPermissionFlag(this);
    }

    public final void openPermissionScreen() {
        if (isActivityDestroyed()) {
            return;
        }
        Intent intent = new Intent(this, PermissionActivity.class);
        startActivity(intent);
    }

    public final void onPermissionResult(Boolean hasNoPermission) {
        if (isActivityDestroyed()) {
            return;
        }
        if (hasNoPermission) {
            // Opens PermissionActivity after one second; openPermissionScreen checks again whether
            // the activity is gone.
            mainHandler.postDelayed(this::openPermissionScreen, 1000);
        }
    }

    public final Boolean createFolderOnSd() {
        UtilsFun.creatFolderExtSDCard(this);
        // Always returns true because the RxJava Single needs a non-null value to emit.
        return true;
    }

    public final String getNewCountValue() {
        return RecorderPreference.getCountNew(this);
    }

    public final void setBadge(String count) {
        // A null or empty count leaves the badge as it is.
        if (navigationView != null && !TextUtils.isEmpty(count)) {
            navigationView.setBadgeValue(0, count);
        }
    }

    public final void updateMainFragmentState(Fragment fragment, int index) {
        // Example: index 0 pauses the recorder (setPausedState(true)), index 1 resumes it; for
        // another page the recorder is fetched from the adapter.
        if (fragment instanceof MainActivity) {
            ((MainActivity) fragment).setPausedState(index != 1);
        } else if (pagerAdapter != null) {
            Fragment recorderFragment = pagerAdapter.getItem(1);
            if (recorderFragment instanceof MainActivity) {
                ((MainActivity) recorderFragment).setPausedState(index != 1);
            }
        }
    }

    public final void highlightActiveLine(int index) {
        // Exactly one underline is orange for 0, 1 or 2; any other index clears all three.
        lineList.setBackgroundResource(index == 0 ? R.color.orange_line : R.color.transparent);
        lineRecord.setBackgroundResource(index == 1 ? R.color.orange_line : R.color.transparent);
        lineSetting.setBackgroundResource(index == 2 ? R.color.orange_line : R.color.transparent);
    }

    public final void loadNewCountBadge() {
        // Read on an io thread, applied on the main thread; each call adds a new unkeyed
        // subscription to disposables.
        disposables.add(Single.fromCallable(this::getNewCountValue)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setBadge)
        );
    }

    @Override
    public void handleBack() {
        // The flag is one-shot: after the no-banner delayed finish, the next back press uses only
        // the back-stack handling.
        if (finishWithoutAd) {
            finishWithoutAd = false;
            try {
                super.handleBack();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // From the list or settings tab, back only switches to the recorder tab.
        if (navigationView.getCurrentActiveItemPosition() == 0 || navigationView.getCurrentActiveItemPosition() == 2) {
            navigationView.setCurrentActiveItem(1);
            return;
        }
        boolean result = false;
        try {
            // An exception counts as not shown, so the exit dialog appears instead.
            result = FeedbackPrompt.show(this, 1,
                    "support@mail.example", getResources().getString(R.string.title_mail));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the prompt was shown, the back press is handled again on resume
        if (!result) {
            showExitDialog();
        } else {
            pendingBackPress = true;
        }
    }

    @Override
    public void onExitAdClosed() {
        super.onExitAdClosed();
    }

    /**
     * It is reached only through the 50 ms postDelayed in onCreate. It replays the
     * navigation listener for the current page with a null view.
     */
    public final void reselectCurrentTab() {
        if (isActivityDestroyed()) {
            return;
        }
        // Makes the first screen state go through the same path as a tap on the current page.
        navigationListener.onNavigationChanged(null, mViewPager.getCurrentItem());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Navigation", "Alex: requestCode = " + requestCode + " resultCode = " + resultCode);
        // Fragments get results through the ActivityResultEvent posted here.
        EventBus.getDefault().post(new ActivityResultEvent(requestCode, resultCode, data));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the first resume, fragment state is left to the delayed reselectCurrentTab call.
        firstResume = true;
        InsetsHelper.attachFrameMetrics(getWindow(), "FrameMetrics");
        setContentView(R.layout.activity_navigation);
        // Binding must come before setupViewPager and the navigation calls, which use the bound
        // views.
        ButterKnife.bind(this);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHelper.applyInsets(findViewById(R.id.root));
        setupViewPager(mViewPager);
        navigationView.setCurrentActiveItem(1);
        loadNewCountBadge();
        // The listener is attached after item 1 is made active.
        navigationView.setNavigationChangeListener(navigationListener);
        // The 50 ms delay lets the pager settle before the selection is replayed;
        // reselectCurrentTab returns early if the activity is gone by then.
        mViewPager.postDelayed(this::reselectCurrentTab, 50);
        // Keyed subscriptions, so a later put under the same key disposes these.
        putSubscription("showPermission", Single.fromCallable(this::checkPermissionState)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPermissionResult));
        putSubscription("createFolderExtSDCard", Single.fromCallable(this::createFolderOnSd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NavigationActivity::onFolderCreated));
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });
    }

    @Override
    public void onDestroy() {
        // ResourceCleaner.release runs after the base class has disposed subscriptions and the
        // banner.
        super.onDestroy();
        ResourceCleaner.release();
    }

    /**
     * Delivered on the main thread, and only while registered between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecordingStoppedEvent event) {
        loadNewCountBadge();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // These two request codes are forwarded as PermissionResultEvent, with or without the
            // permission arrays.
            case 2369:
                EventBus.getDefault().post(new PermissionResultEvent(requestCode, permissions, grantResults));
                break;
            case 2370:
                EventBus.getDefault().post(new PermissionResultEvent(requestCode));
                break;
            case ListTabGuard.REQUEST_CODE:
                // Refresh the recordings and switch to the list tab
                AudioFileManager.getInstance(this).loadAudio();
                RecorderPreference.setCountNew(this, "");
                navigationView.setBadgeValue(0, null);
                mViewPager.setCurrentItem(0, false);
                break;
            default:
                break;
        }
    }

    /**
     * After recreation the fragment manager restores the pages, but the adapter's cached fields
     * start null; without this, getItem would return new instances that are not the ones shown.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pagerAdapter.restoreFragments();
    }

    @Override
    public void onResume() {
        super.onResume();
        highlightActiveLine(mViewPager.getCurrentItem());
        // Skipped on the first resume, when the delayed reselectCurrentTab does this work.
        if (!firstResume) {
            updateMainFragmentState(pagerAdapter.getItem(mViewPager.getCurrentItem()), mViewPager.getCurrentItem());
        }
        firstResume = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so events reach only a started activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds each page lazily once and then returns the same cached instance for that position.
     */
    public static class MainPagerAdapter extends FragmentPagerAdapter {
        public final FragmentManager fragmentManager;
        public MainActivity mainFragment;
        public ListFileActivity listFragment;
        public SettingActivity settingFragment;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (listFragment == null) {
                        listFragment = ListFileActivity.newInstance();
                    }
                    return listFragment;
                case 1:
                    if (mainFragment == null) {
                        mainFragment = MainActivity.newInstance();
                    }
                    return mainFragment;
                case 2:
                    if (settingFragment == null) {
                        settingFragment = SettingActivity.newInstance();
                    }
                    return settingFragment;
                default:
                    // Positions outside 0 to 2 return null; getCount limits the pager to three.
                    return null;
            }
        }

        // Picks up the fragments the fragment manager recreated after a restore
        public void restoreFragments() {
            List<Fragment> fragmentList = fragmentManager.getFragments();
            // Each restored fragment is matched by type to its cached field; types not matched are
            // ignored.
            for (Fragment frag : fragmentList) {
                if (frag instanceof MainActivity) {
                    mainFragment = (MainActivity) frag;
                } else if (frag instanceof ListFileActivity) {
                    listFragment = (ListFileActivity) frag;
                } else if (frag instanceof SettingActivity) {
                    settingFragment = (SettingActivity) frag;
                }
            }
        }
    }

}
