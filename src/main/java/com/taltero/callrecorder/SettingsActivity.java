/*
 * Settings screen for three preferences kept in SessionManager: the auto-cleaning period, the
 * recording file format and the notification switch. The first two are stored as integer indexes
 * into cleaningOptions and formats, and those arrays give the text shown. Popup menus pick a new
 * index and save it at once. An interstitial is preloaded, shown when the notification switch is
 * flipped if it is ready, and reloaded after each close. A native ad stays hidden until it loads.
 */
package com.taltero.callrecorder;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltero.callrecorder.utils.SessionManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Array positions are the stored indexes and must match both the order of the popup menu items
     * and the option numbers set in onClick. A stored value outside 0–5 or 0–1 makes the lookups
     * in onCreate throw.
     */
    private String[] formats={"3gp","mp4"},cleaningOptions={"Never","1 day","2 days","1 week","2 weeks","1 month"};
    private SessionManager sessionManager;
    private TextView tvCleaningDuration,tvFileFormat;
    private InterstitialAd mInterstitialAd;
    private Dialog d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // This interstitial is never shown on load; only the notification switch shows it.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        sessionManager=new SessionManager(this);

        tvCleaningDuration=(TextView)this.findViewById(R.id.tv_cleaning_duration);
        tvCleaningDuration.setText(cleaningOptions[sessionManager.getDataCleaningOption()]);

        tvFileFormat=(TextView)this.findViewById(R.id.tv_file_format);
        tvFileFormat.setText(formats[sessionManager.getFileFormat()]);
        SwitchCompat toggleNotifications = (SwitchCompat)this.findViewById(R.id.toggle_notifications);
        // The initial state is set before the listener is attached, so restoring it neither saves
        // anything nor shows an ad.
        toggleNotifications.setChecked(sessionManager.getNotificationStatus());

        tvCleaningDuration.setOnClickListener(this);
        tvFileFormat.setOnClickListener(this);
        toggleNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The ad appears only when one is ready, and the setting is saved either way.
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
                sessionManager.setNotificationStatus(isChecked);
            }
        });

        MobileAds.initialize(this, getString(R.string.app_id));
        final NativeExpressAdView nativeExpressAdView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        nativeExpressAdView.loadAd(request);
        nativeExpressAdView.setVisibility(View.GONE);
        nativeExpressAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                nativeExpressAdView.setVisibility(View.VISIBLE);

            }
        });
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cleaning_duration:
                // The current choice is checked by menu position, which relies on the menu order
                // matching the stored index.
                PopupMenu popupMenuClearData = new PopupMenu(this, v);
                popupMenuClearData.inflate(R.menu.menu_data_cleaning);
                int option=sessionManager.getDataCleaningOption();
                popupMenuClearData.getMenu().getItem(option).setChecked(true);

                popupMenuClearData.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Starts at 0, so an unmatched item ID saves "Never". For example,
                        // menu_1_week saves 3 and shows cleaningOptions[3], "1 week".
                        int option=0;
                        switch (item.getItemId()) {
                            case R.id.menu_never: option=0;
                                break;
                            case R.id.menu_1_day: option=1;
                                break;
                            case R.id.menu_2_days: option=2;
                                break;
                            case R.id.menu_1_week: option=3;
                                break;
                            case R.id.menu_2_weeks: option=4;
                                break;
                            case R.id.menu_1_month: option=5;
                                break;
                        }
                        // The choice is saved at once, and the label is read from the same array
                        // that onCreate uses.
                        sessionManager.setDataCleaningOption(option);
                        tvCleaningDuration.setText(cleaningOptions[option]);
                        return true;
                    }
                });

                popupMenuClearData.show();
                break;

            case R.id.tv_file_format:
                PopupMenu popupMenuFormats = new PopupMenu(this, v);
                popupMenuFormats.inflate(R.menu.menu_file_formats);
                int format=sessionManager.getFileFormat();
                popupMenuFormats.getMenu().getItem(format).setChecked(true);

                popupMenuFormats.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // An unmatched item ID saves nothing, but the item is still marked checked
                        // below.
                        switch (item.getItemId()) {
                            case R.id.menu_3gp:
                                sessionManager.setFileFormat(0);
                                tvFileFormat.setText(formats[0]);
                                break;

                            case R.id.menu_mp4:
                                sessionManager.setFileFormat(1);
                                tvFileFormat.setText(formats[1]);
                                break;
                        }

                        // The check only marks this popup; each new popup re-checks the item from
                        // the stored value.
                        item.setChecked(true);
                        return true;
                    }
                });

                popupMenuFormats.show();
                break;
        }
    }
}
