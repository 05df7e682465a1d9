/*
 * Shows one surah at a time in a two-page pager (full text and word by word), lets the reader step
 * to the next or previous surah, and decides whether a banner ad is shown. onCreate loads every
 * surah from SurahsDatabase into surahsVector, takes the starting position from the SURAH_ID
 * extra, binds the views and then calls initData. initData stores that position as ID in the
 * SETTINGS preferences, sets the title and the next/previous buttons, and installs a fresh pager
 * adapter. Ad state lives in the ADS_PREFS flags IS_BUY_CHECKED and IS_BUYED. When no check is
 * recorded yet, both the connectivity receiver and the billing connection can start AddLoader,
 * which queries the store and rewrites those flags.
 */
package com.evlelor.quran;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.evlelor.quran.db.Surah;
import com.evlelor.quran.db.SurahsDatabase;
import com.evlelor.quran.utils.NetworkUtil;
import com.evlelor.quran.utils.ReusableMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ReaderActivityLocal extends AppCompatActivity implements
		View.OnClickListener, PurchasesUpdatedListener {

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private Button settingsBtn;
	private TextView titleTxt;
	private BillingClient billingClient;
	private TextView txtFull, txtWord;

	private Button btnNext, btnPrevious;
	/**
	 * All surahs, loaded once in onCreate; currentIndex is used directly as a position in this
	 * vector.
	 */
	private Vector<Surah> surahsVector;
	/**
	 * Set only when onCreate registers networkReceiver, so onDestroy unregisters it only in that
	 * case.
	 */
	private boolean isReceiverRegistered = false;

	/**
	 * Position in surahsVector of the surah on screen; it stays -1 until onCreate reads the
	 * SURAH_ID extra.
	 */
	private int currentIndex = -1;
	/**
	 * Starts an AddLoader each time a connectivity or Wi-Fi broadcast reports a connection. It is
	 * registered only while no purchase check has been recorded.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			int status = NetworkUtil.getConnectivityStatusString(context);

			// Boot broadcasts are ignored; for any other action, a non-zero status counts as
			// connected.
			if (!"android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
				// 0 means no connection
				if (status != 0) {
					new AddLoader().execute();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reader2);
		
 
		// Keeps the display awake for as long as this screen is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		SharedPreferences sp = getSharedPreferences("ADS_PREFS", Context.MODE_PRIVATE);

		SurahsDatabase surahsDatabase = new SurahsDatabase(ReaderActivityLocal.this);
		surahsVector = surahsDatabase.getAllSurahs();

		// IS_BUY_CHECKED means an earlier store query gave an answer, so the stored IS_BUYED is
		// used without querying again.
		if(sp.getBoolean("IS_BUY_CHECKED", false)) {

			// Ad removal is recorded, so the banner is hidden and no ad request is made.
			if(sp.getBoolean("IS_BUYED", false)) {

				AdView adView = (AdView) findViewById(R.id.adView);
				adView.setVisibility(View.GONE);

			} else {

				AdView mAdView = (AdView) findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);

			}

		}else {

			// No result is recorded yet, so listen for both general connectivity and Wi-Fi state
			// changes. The check can then run once a network appears.
			IntentFilter filter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			IntentFilter filter2 = new IntentFilter(
					WifiManager.WIFI_STATE_CHANGED_ACTION);
			registerReceiver(networkReceiver, filter);
			registerReceiver(networkReceiver, filter2);
			isReceiverRegistered = true;

			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");

		}

		btnNext = findViewById(R.id.btnNext);
		btnPrevious = findViewById(R.id.btnPrevious);

		txtFull = findViewById(R.id.txtFull);
		txtWord = findViewById(R.id.txtWord);
		txtFull.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
		txtWord.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
		txtFull.setOnClickListener(this);
		txtWord.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);

		titleTxt = findViewById(R.id.reader_title_text);
		// getExtras returns null when the intent carries no extras, so callers must send SURAH_ID.
		// If only that key is missing, getInt falls back to 0, the first surah.
		Bundle b=getIntent().getExtras();
		currentIndex =  b.getInt("SURAH_ID");
			titleTxt.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
		ReusableMethod.setTypeFace(this, titleTxt, 1);

		Button meorizedInd = findViewById(R.id.memorized_indicator);
		ReusableMethod.setTypeFace(this, meorizedInd);

		meorizedInd.setOnClickListener(this);

		settingsBtn = findViewById(R.id.reader_settings_button);
		settingsBtn.setOnClickListener(this);
		
		tabLayout = findViewById(R.id.tabLayout);
		viewPager = findViewById(R.id.viewPager);

		// Tab order matters: position 0 is the full surah and position 1 is word by word, the same
		// indices used in onTabSelected and onClick.
		tabLayout.addTab(tabLayout.newTab().setText("Full Surah"));
		tabLayout.addTab(tabLayout.newTab().setText("Word by Word"));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		ReusableMethod.setTypeFace(this, txtFull, 1);
		ReusableMethod.setTypeFace(this, txtWord, 1);

		tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#E24536"));

		// Swiping the pager moves the tab indicator, and the tab listener below pages the pager
		// when a tab is picked, so the two stay in step.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());

				// The label of the selected page gets the darker orange and the other label the
				// lighter one.
				if (tab.getPosition() == 0){
					txtFull.setBackgroundColor(Color.parseColor("#FC8137"));
					txtWord.setBackgroundColor(Color.parseColor("#FD9766"));

				}else {
					txtWord.setBackgroundColor(Color.parseColor("#FC8137"));
					txtFull.setBackgroundColor(Color.parseColor("#FD9766"));					
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		
		
		
		
		
		// Purchase updates are sent to onPurchasesUpdated, because this activity is passed as the
		// listener.
		billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
		
		billingClient.startConnection(new BillingClientStateListener() {
		    @Override
		    public void onBillingSetupFinished(BillingResult billingResult) {
		    	
		    		// Once billing setup finishes, the store query runs only if the device is
		    		// online. Otherwise networkReceiver, when registered, can start it later.
		    		if (ReusableMethod.checkInternetConnection(ReaderActivityLocal.this)) {
						new AddLoader().execute();
		    		}
		    		
		    			    }
		    
		    @Override
		    public void onBillingServiceDisconnected() {
		    }
		});
		
		
		// Must come after the views are bound, because initData writes to titleTxt, viewPager and
		// both navigation buttons.
		initData();
	}

	/**
	 * Shows the surah at currentIndex. When the index is at or past the vector's size, nothing is
	 * written or redrawn, so the screen keeps the previous surah. Otherwise the index is saved as
	 * ID in SETTINGS, the title is set, and a new PagerAdapter with one page per tab is installed.
	 */
	private void initData() {

		if (currentIndex < surahsVector.size()) {
			getSharedPreferences("SETTINGS", MODE_PRIVATE).edit().putInt("ID", currentIndex)
					.apply();


			titleTxt.setText(surahsVector.get(currentIndex).getName());

			viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));

			// Next is hidden at the last surah and previous at the first. For example, with 10
			// surahs, index 9 hides next and index 0 hides previous.
			if (currentIndex == surahsVector.size() - 1) {
				btnNext.setVisibility(View.INVISIBLE);
			}
			else {
				btnNext.setVisibility(View.VISIBLE);
			}
			if (currentIndex == 0) {
				btnPrevious.setVisibility(View.INVISIBLE);
			}
			else {
				btnPrevious.setVisibility(View.VISIBLE);
			}


		}


	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onResume() {
		super.onResume();
		// Applied again on every resume, so the reader returns to sticky immersive full screen
		// after another screen such as settings has been open.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.reader_settings_button) {
			startActivity(new Intent(ReaderActivityLocal.this, SettingsActivity.class));
		}

		else if (view.getId() == R.id.txtFull){
			// Tapping a label pages the pager, and TabLayoutOnPageChangeListener then selects the
			// matching tab.
			viewPager.setCurrentItem(0, true);

		}

		else if (view.getId() == R.id.txtWord){
			viewPager.setCurrentItem(1, true);

		}

		else if(view.getId() == R.id.btnNext) {
				// Moves one surah forward. initData then ignores any position at or beyond the
				// vector's size.
				if(currentIndex < surahsVector.size()) {
					currentIndex++;

				}
				else {

					currentIndex = surahsVector.size()-1;

				}

			initData();
		}

		else if(view.getId() == R.id.btnPrevious) {
			// Moves one surah back; at 0 the index stays at 0.
			if(currentIndex > 0) {
				currentIndex--;

			}
			else {

				currentIndex = 0;

			}
			initData();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws, so the flag guards this call.
		if (isReceiverRegistered) {
			unregisterReceiver(networkReceiver);
		}

	}
	
	/**
	 * Purchase results are not handled here; in this code the ad flags change only through
	 * AddLoader.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }
	
	/**
	 * Does no background work. Calling execute() leads straight to onPostExecute on the main
	 * thread, which runs the store query and updates the ad.
	 */
	public class AddLoader extends AsyncTask<Void, Void, Void> {

		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
		
			// One-element arrays let the anonymous listener below set these flags, because locals
			// captured by it must be effectively final.
			final boolean[] isBuyed = {false};
			final boolean[] isChecked = {false};
			
			try {
				// Asks the store for the details of one in-app product, the ad-removal item.
				List<String> skuList = new ArrayList<> ();
				skuList.add("com.evlelor.quran.adsremovalfeature");
				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
				params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

				// The listener sets the flags only for response code 0 (BillingResponseCode.OK)
				// with a non-null list. isBuyed is set when an entry's SKU matches the requested
				// one.
				billingClient.querySkuDetailsAsync(params.build(),
						new SkuDetailsResponseListener() {
							@Override
							public void onSkuDetailsResponse(BillingResult billingResult,
															 List<SkuDetails> skuDetailsList) {
								// Process the result.
								if(billingResult.getResponseCode() == 0) {

									if(skuDetailsList != null) {

										for(SkuDetails prod : skuDetailsList) {

											if(prod.getSku().equals("com.evlelor.quran.adsremovalfeature")) {
												isBuyed[0] = true;
												break;
											}


										}
										isChecked[0] = true;

									}

								}

							}
						});
			}catch (Exception e) {

				isChecked[0] = false;
				e.printStackTrace();

			}

			// Both branches save with commit and then update the banner. IS_BUY_CHECKED is saved
			// as isChecked, so while it is false the next onCreate registers the receiver and
			// checks again.
			if(isBuyed[0]) {

				SharedPreferences.Editor editor = getSharedPreferences("ADS_PREFS", MODE_PRIVATE).edit();
				editor.putBoolean("IS_BUYED", true);
				editor.putBoolean("IS_BUY_CHECKED", true);
				editor.commit();
				AdView adView = (AdView) findViewById(R.id.adView);
				adView.setVisibility(View.GONE);

			}else {

				SharedPreferences.Editor editor = getSharedPreferences("ADS_PREFS", MODE_PRIVATE).edit();
				editor.putBoolean("IS_BUYED", false);
				editor.putBoolean("IS_BUY_CHECKED", isChecked[0]);
				editor.commit();
				AdView mAdView = (AdView) findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);


			}


		}

		

		/**
		 * Nothing runs off the main thread; the work happens in onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			
			return null;
		}

	}

}
