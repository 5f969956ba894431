/*
 * Shows one stored call recording with its caller details, a player bound to the recording's file
 * path, and buttons that act on that recording. onCreate decodes the record and the
 * excluded-contacts list from SessionManager JSON, looks the number up in the contacts, fills the
 * views and wires the player and ads. onClick then handles delete, call, history, contact,
 * favourite, the record/do-not-record toggle and share. The recording list is the same list object
 * held by BaseClass's application instance. After a delete or favourite change, that list is
 * re-serialised to SessionManager. Back, home and delete all set RESULT_OK before the screen
 * closes.
 */
package com.taltero.callrecorder;

import android.Manifest;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltero.callrecorder.custom.ExTextView;
import com.taltero.callrecorder.models.Contact;
import com.taltero.callrecorder.models.RecordingItem;
import com.taltero.callrecorder.utils.Permissions;
import com.taltero.callrecorder.utils.SessionManager;
import com.taltero.callrecorder.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import nl.changer.audiowife.AudioWife;

public class PlayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult so that the name and saved state are refreshed when the
     * insert-contact screen returns.
     */
    private static final int ADD_CONTACT_REQUEST_CODE = 2;
    private SessionManager sessionManager;
    /**
     * The recording on screen, decoded in onCreate. Its timestamp identifies it in the shared
     * list, and its isFav changes when favourite is toggled.
     */
    private RecordingItem item;
    /**
     * Replaced in onCreate by a reference to the application-wide list, so removals and flag
     * changes here act on that same list.
     */
    private ArrayList<RecordingItem> recordingItems=new ArrayList<>();
    private ImageView iconFav,iconContact, iconRecord;
    private ExTextView tvFav,tvName,tvContact,tvRecord;
    private String name;
    /**
     * True when the number maps to a nonzero contact ID. It chooses between the add-contact and
     * view-contact actions and labels.
     */
    private boolean isSaved=false;
    private Gson gson;
    /**
     * Numbers the user chose not to record, stored as JSON. It stays empty when the stored string
     * is "".
     */
    private ArrayList<Contact> excludedList=new ArrayList<>();
    /**
     * Whether this recording's number matches an entry of excludedList. It drives the record
     * toggle and its label.
     */
    private boolean found=false;
    /**
     * The matching excluded entry, or the entry built on the first exclusion. Keeping it lets a
     * later toggle remove or re-add that same object.
     */
    private Contact excludeContact;
    private Permissions permissions;
    private InterstitialAd mInterstitialAd;
    /**
     * Only the first interstitial that loads is shown on its own; later loads wait for the delete
     * path.
     */
    private boolean isFirst=true;
    /**
     * Set to 1 by the delete path when it shows an ad, so that closing the ad also closes the
     * screen.
     */
    private int finishAfterAd=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The interstitial is loaded at once. The listener shows it on its first load and requests
        // a new one after each close.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(isFirst) {
                    mInterstitialAd.show();
                    isFirst=false;
                }
            }

            @Override
            public void onAdClosed() {
                // Preloads the next ad so that a later delete can show one.
                requestNewInterstitial();

                if(finishAfterAd==1) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        requestNewInterstitial();
        permissions=new Permissions(this);
        gson=new Gson();
        sessionManager=new SessionManager(this);
        // The clear acts on the empty initial list, which the next line replaces with the
        // application's list.
        recordingItems.clear();
        recordingItems = BaseClass.getApplicationInstance().recordingItems;
        String excludedContactsList=sessionManager.getExcludedContactsList();
        // An empty stored string means nothing has been excluded, so parsing is skipped.
        if(!excludedContactsList.equals("")) {
            Type type = new TypeToken<ArrayList<Contact>>() {
            }.getType();
            excludedList = gson.fromJson(excludedContactsList, type);
        }
        String jsonItem=sessionManager.getRecordItem();
        // Every later step reads item, so a record must already be stored in SessionManager when
        // this screen opens.
        item=gson.fromJson(jsonItem,new TypeToken<RecordingItem>(){}.getType());
        isSaved = Utils.getContactIDFromNumber(item.phoneNumber, this) != 0;
        ImageView photo = (ImageView) this.findViewById(R.id.icon);
        tvName = (ExTextView) this.findViewById(R.id.tv_name);
        ExTextView tvNumber = (ExTextView) this.findViewById(R.id.tv_number);
        ImageView ivType=(ImageView)this.findViewById(R.id.type);
        ExTextView tvDate = (ExTextView) this.findViewById(R.id.tv_date);
        ExTextView tvDuration = (ExTextView) this.findViewById(R.id.tv_duration);

        // The fallback "UNKNOWN" is shown, passed to the history screen and saved with any new
        // exclusion.
        name = Utils.getContactName(item.phoneNumber, this);
        if (name.equals("")) {
            name = "UNKNOWN";
        }
        tvName.setText(name);
        tvNumber.setText(item.phoneNumber);
        tvDuration.setText(item.time);
        // Formats the date as day, short month name, weekday and 24-hour time, in the device
        // locale.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, EEE HH:mm", Locale.getDefault());
        String dateString = formatter.format(item.timestamp);
        tvDate.setText(dateString);
        // A record with no photo URI gets the default contact icon.
        if (item.photoURI != null) {
            photo.setImageURI(Uri.parse(item.photoURI));
        } else {
            photo.setImageResource(R.drawable.ic_contact);
        }
        if (item.isIncoming) {
            ivType.setImageResource(R.drawable.app_incoming);
        } else {
            ivType.setImageResource(R.drawable.app_outgoing);
        }

        LinearLayout btnDelete=(LinearLayout)this.findViewById(R.id.btn_delete);
        LinearLayout btnCall=(LinearLayout) this.findViewById(R.id.btn_call);
        LinearLayout btnContactHistory=(LinearLayout) this.findViewById(R.id.btn_contact_history);
        LinearLayout btnContact=(LinearLayout) this.findViewById(R.id.btn_contact);
        LinearLayout btnToggleFav=(LinearLayout) this.findViewById(R.id.btn_toggle_fav);
        LinearLayout btnToggleRecord=(LinearLayout) this.findViewById(R.id.btn_toggle_record);
        LinearLayout btnShare=(LinearLayout) this.findViewById(R.id.btn_share);

        btnDelete.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnContactHistory.setOnClickListener(this);
        btnContact.setOnClickListener(this);
        btnToggleFav.setOnClickListener(this);
        btnToggleRecord.setOnClickListener(this);
        btnShare.setOnClickListener(this);

        tvFav=(ExTextView)this.findViewById(R.id.tv_fav);
        iconFav=(ImageView)this.findViewById(R.id.icon_fav);
        if(!item.isFav){
            tvFav.setText(getResources().getString(R.string.add_to_favourite));
            iconFav.setImageResource(R.drawable.add_to_favourite);
        }else{
            tvFav.setText(getResources().getString(R.string.remove_from_favourite));
            iconFav.setImageResource(R.drawable.remove_from_favourite);
        }

        tvContact=(ExTextView)this.findViewById(R.id.tv_contact);
        iconContact=(ImageView)this.findViewById(R.id.icon_contact);

        tvRecord=(ExTextView)this.findViewById(R.id.tv_record);
        iconRecord=(ImageView)this.findViewById(R.id.icon_record);

        // PhoneNumberUtils.compare matches numbers written in different formats. The loop does not
        // break, so if several entries match, the last one becomes excludeContact.
        for(Contact contact :excludedList){
            if(contact!=null) {
                if (PhoneNumberUtils.compare(contact.getNumber(), item.phoneNumber)) {
                    found = true;
                    excludeContact = contact;
                }
            }
        }

        // Both labels read found and isSaved, which must be set before these calls.
        updateContactRecordStatus();
        updateContactStatus();

        View mPlayMedia = findViewById(R.id.play);
        View mPauseMedia = findViewById( R.id.pause );
        SeekBar mMediaSeekBar = (SeekBar) findViewById(R.id.media_seekBar);
        TextView mRunTime = (TextView) findViewById(R.id.run_time) ;
        TextView mTotalTime = (TextView)findViewById(R.id.total_time);

        // AudioWife is a single shared player bound here to the recording path and these controls;
        // onDestroy releases it.
        AudioWife.getInstance().init(getApplicationContext(), Uri.parse(item.path))
                .setPlayView(mPlayMedia)
                .setPauseView(mPauseMedia)
                .setSeekBar(mMediaSeekBar)
                .setRuntimeView(mRunTime)
                .setTotalTimeView(mTotalTime);

        // The native ad stays hidden until it has loaded, so an empty ad slot never takes up
        // space.
        MobileAds.initialize(this,getString(R.string.app_id));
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

    /**
     * Builds a default request. The outcome arrives through the listener's onAdLoaded, not as a
     * return value.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The label offers the opposite of the current state: an excluded number offers "record this
     * contact", any other number offers "do not record".
     */
    private void updateContactRecordStatus(){
        if(found){
            tvRecord.setText(getResources().getString(R.string.record_this_contact));
            iconRecord.setImageResource(R.drawable.record);
        }else{
            tvRecord.setText(getResources().getString(R.string.do_not_record_this_contact));
            iconRecord.setImageResource(R.drawable.do_not_record);
        }
    }

    private void updateContactStatus(){
        if(!isSaved){
            tvContact.setText(getResources().getString(R.string.add_to_contact));
            iconContact.setImageResource(R.drawable.add_contact);
        }else{
            tvContact.setText(getResources().getString(R.string.contact_detail));
            iconContact.setImageResource(R.drawable.contact_detail);
        }
    }

    /**
     * Home acts like back and returns RESULT_OK. Returning true for every item means no menu item
     * is passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The contact ID is looked up again on each click; only the contact branch uses it.
        long id = Utils.getContactIDFromNumber(item.phoneNumber, this);
        switch (v.getId()){
            case R.id.btn_delete:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Delete Record!");
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder
                        .setMessage("Are you sure to delete this record?")
                        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // The file is removed before the list is searched, whether or not
                                // a list entry matches.
                                File file = new File(item.path);
                                if (file.exists()) {
                                    file.delete();
                                }
                                boolean isRemoved=false;
                                // An entry matches on both number and timestamp. The break right
                                // after remove stops the for-each loop before it would touch the
                                // changed list.
                                for(RecordingItem recordingItem:recordingItems){
                                    if(PhoneNumberUtils.compare(PlayActivity.this,recordingItem.phoneNumber,item.phoneNumber)
                                            && recordingItem.timestamp==item.timestamp){
                                        isRemoved=recordingItems.remove(recordingItem);
                                        break;
                                    }
                                }

                                // The shared list and the stored JSON are updated only when an
                                // entry was actually removed.
                                if(isRemoved) {
                                    BaseClass.getApplicationInstance().recordingItems=recordingItems;
                                    String list = gson.toJson(recordingItems);
                                    sessionManager.setRecordsList(list);
                                }

                                // With an ad ready, finishing is left to onAdClosed via
                                // finishAfterAd; otherwise finish now.
                                if(mInterstitialAd.isLoaded()){
                                    finishAfterAd=1;
                                    mInterstitialAd.show();
                                }else {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        })
                        .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
            case R.id.btn_call:
                // Without CALL_PHONE, no call is placed; the permission request runs and a toast
                // explains why nothing happened.
                if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissions.requestPermissions();
                    Toast.makeText(this,"You have denied the required permissions. Please grant it from the settings",Toast.LENGTH_LONG).show();
                    break;
                }
                // ACTION_CALL places the call directly instead of opening the dialer.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.phoneNumber)));
                break;
            case R.id.btn_contact_history:
                // HistoryActivity receives the number and the displayed name under the keys
                // "NUMBER" and "NAME".
                Intent historyIntent = new Intent(this, HistoryActivity.class);
                historyIntent.putExtra("NUMBER", item.phoneNumber);
                historyIntent.putExtra("NAME", name);
                startActivity(historyIntent);
                break;

            case R.id.btn_contact:
                // An unsaved number opens the contacts insert form, prefilled with item.name and
                // the number. The result comes back to onActivityResult.
                if (!isSaved) {
                    Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, item.name);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, item.phoneNumber);
                    startActivityForResult(intent, ADD_CONTACT_REQUEST_CODE);
                } else {
                    // A saved number opens its contact by ID. If the ID is now 0, for example
                    // because the contact was deleted after onCreate, nothing opens.
                    Uri uri=null;
                    if (id != 0)
                        uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                    if (uri!=null)
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                break;

            case R.id.btn_toggle_fav:
                // Flips the flag and swaps the label and icon to offer the reverse action.
                if(item.isFav){
                    item.isFav = false;
                    tvFav.setText(getResources().getString(R.string.add_to_favourite));
                    iconFav.setImageResource(R.drawable.add_to_favourite);
                }else{
                    item.isFav = true;
                    tvFav.setText(getResources().getString(R.string.remove_from_favourite));
                    iconFav.setImageResource(R.drawable.remove_from_favourite);
                }

                // Entries are matched by timestamp alone, and every entry with that timestamp gets
                // the new flag. The whole list is then written back.
                for(RecordingItem i:recordingItems){
                    if(i.timestamp==item.timestamp){
                        i.isFav = item.isFav;
                    }
                }
                BaseClass.getApplicationInstance().recordingItems=recordingItems;
                String list = gson.toJson(recordingItems);
                sessionManager.setRecordsList(list);
                break;

            case R.id.btn_toggle_record:
                // Turns an exclusion off by removing the remembered entry, or on by adding it. For
                // example, the first exclusion of an unsaved number builds a Contact named
                // "UNKNOWN" with the ID returned for that number.
                if(found){
                    excludedList.remove(excludeContact);
                    found = false;
                }else{
                    if(excludeContact==null){
                        excludeContact = new Contact();
                        excludeContact.setName(name);
                        excludeContact.setNumber(item.phoneNumber);
                        excludeContact.setC_ID(Utils.getContactIDFromNumber(item.phoneNumber,PlayActivity.this));
                    }
                    excludedList.add(excludeContact);
                    found = true;
                }
                // The whole list is rewritten on each toggle, so the stored JSON always mirrors
                // excludedList.
                String exList=gson.toJson(excludedList);
                sessionManager.setExcludedContactsList(exList);
                updateContactRecordStatus();
                break;

            case R.id.btn_share:
                share();
                break;
        }
    }

    private void share() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("*/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.path)));
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case ADD_CONTACT_REQUEST_CODE:
                String name = Utils.getContactName(item.phoneNumber, this);
                if (name.equals("")) name = "UNKNOWN";
                tvName.setText(name);
                isSaved = Utils.getContactIDFromNumber(item.phoneNumber, this) != 0;

                updateContactStatus();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the result before the default back handling closes the screen.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is shared, so it is freed with the screen that set it up.
        AudioWife.getInstance().release();
    }
}
