/*
 * Drives a single-surah reader screen that shows up to 31 ayat in fixed view slots and plays their
 * recitation either ayah by ayah (mode 1) or word group by word group (mode 2), highlighting the
 * part being heard in red. Clicks and the MediaPlayer completion callback feed one shared set of
 * position fields (currentAyah, currentWord, currentWordStep) and state flags (isPlayed, isPaused,
 * the two mode-pending flags). goToAyah, onAyahComplete and onWordComplete all load audio from
 * those fields. Audio comes from packaged assets or, when the ayah's sound entry contains "http",
 * from remote URLs prepared asynchronously. Separately, a Play Billing client and an AsyncTask
 * check whether the ad-removal purchase exists and show or hide the banner ad.
 */
package com.evlelor.quran;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.evlelor.quran.db.Ayah;
import com.evlelor.quran.db.Surah;
import com.evlelor.quran.db.SurahsDatabase;
import com.evlelor.quran.utils.NetworkUtil;
import com.evlelor.quran.utils.ReusableMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Implements three listeners: view clicks, end of a MediaPlayer track, and billing purchase
 * updates.
 */
public class ReaderActivityStreaming extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener,PurchasesUpdatedListener {
	
	/**
	 * Released and set to null in onPause and killplayer, and created again in onResume and
	 * onAyahComplete. Code that touches it outside those paths relies on onResume having created
	 * it.
	 */
	private MediaPlayer player;
	private Button fullModeBtn,wordModeBtn,nextBtn,prevBtn,repeatBtn,playBtn,stopBtn,settingsBtn;
	private ScrollView ayatScroll;
	private View memorizedCheck,memorizedCircle;
	private int surahId;
	private int currentSection;
	private int mode=1;//1 => for full mode, 2 => for word by word mode
	/**
	 * Index into ayatVector and holders, from 0. It stays below 31 because onResume truncates
	 * ayatVector to the slot count.
	 */
	private int currentAyah=0;
	/**
	 * Index into currentAyaWords, the word-audio file listing for the current ayah. In the
	 * displayed text it matches the index of a dot-joined word group built by rebuild.
	 */
	private int currentWord=0;
	/**
	 * Moved up and down together with currentWord and reset to 0 with it. Only rebuild receives
	 * it, as its step argument.
	 */
	private int currentWordStep = 0;
	/**
	 * True while playback is running or being prepared. False while paused and while stopped.
	 */
	private boolean isPlayed=false;
	/**
	 * Set only when pause actually interrupted a playing player. While it is set, play resumes the
	 * same player instead of reloading the ayah.
	 */
	private boolean isPaused=false;
	private boolean isRepeateMode=false;
	/**
	 * A mode switch requested during playback is deferred through these two flags. Setting one
	 * clears the other. The switch is applied by goToAyah, by stop, at the end of an ayah (words),
	 * or at the end of an ayah's words (full).
	 */
	private boolean isWordsModePending=false;
	private boolean isFullModePending=false;
	/**
	 * Copied from the surah record on each resume. Only onWordComplete reads it, to choose between
	 * asset and remote word audio.
	 */
	private boolean isInStreamMode=false;
	/**
	 * Tracks whether networkReceiver was registered in onCreate, so onDestroy unregisters it only
	 * in that case.
	 */
	private boolean isReceiverRegistered=false;
	private boolean isMemorized;
	/**
	 * Reloaded from the database on every resume and cut to at most 31 entries there. Element i is
	 * shown in holders[i].
	 */
	private Vector<Ayah> ayatVector;
	/**
	 * Stored level read from settings in onResume; setVolume turns it into a gain.
	 */
	private int volumeLevel;
	private Surah mSurahInAction;
	private RelativeLayout ayaLayout1, ayaLayout2, ayaLayout3, ayaLayout4,
			ayaLayout5, ayaLayout6, ayaLayout7, ayaLayout8, ayaLayout9,
			ayaLayout10, ayaLayout11, ayaLayout12, ayaLayout13, ayaLayout14, 
			ayaLayout15, ayaLayout16, ayaLayout17, ayaLayout18, ayaLayout19,
			ayaLayout20, ayaLayout21, ayaLayout22, ayaLayout23, ayaLayout24,
			ayaLayout25,ayaLayout26, ayaLayout27, ayaLayout28, ayaLayout29,
			ayaLayout30, ayaLayout31	;
	private TextView ayaTxt1, ayaTxt2, ayaTxt3,ayaTxt4, ayaTxt5, ayaTxt6, ayaTxt7, ayaTxt8, ayaTxt9, ayaTxt10,
			ayaTxt11, ayaTxt12, ayaTxt13, ayaTxt14, ayaTxt15, ayaTxt16, ayaTxt17,
			ayaTxt18, ayaTxt19, ayaTxt20, ayaTxt21, ayaTxt22, ayaTxt23, ayaTxt24,
			ayaTxt25,ayaTxt26, ayaTxt27, ayaTxt28, ayaTxt29, ayaTxt30, ayaTxt31;
	private TextView ayaTransTxt1, ayaTransTxt2, ayaTransTxt3,ayaTransTxt4, ayaTransTxt5, ayaTransTxt6, ayaTransTxt7, ayaTransTxt8, ayaTransTxt9, 
			ayaTransTxt10, ayaTransTxt11, ayaTransTxt12, ayaTransTxt13, ayaTransTxt14, ayaTransTxt15, 
			ayaTransTxt16, ayaTransTxt17, ayaTransTxt18, ayaTransTxt19, ayaTransTxt20, ayaTransTxt21, 
			ayaTransTxt22, ayaTransTxt23, ayaTransTxt24, ayaTransTxt25,ayaTransTxt26, ayaTransTxt27, 
			ayaTransTxt28, ayaTransTxt29, ayaTransTxt30, ayaTransTxt31;
	private TextView ayaPhoneTxt1, ayaPhoneTxt2, ayaPhoneTxt3,ayaPhoneTxt4, ayaPhoneTxt5, ayaPhoneTxt6, ayaPhoneTxt7, ayaPhoneTxt8, ayaPhoneTxt9,
			ayaPhoneTxt10, ayaPhoneTxt11, ayaPhoneTxt12, ayaPhoneTxt13, ayaPhoneTxt14, 
			ayaPhoneTxt15, ayaPhoneTxt16, ayaPhoneTxt17, ayaPhoneTxt18, ayaPhoneTxt19, 
			ayaPhoneTxt20, ayaPhoneTxt21, ayaPhoneTxt22, ayaPhoneTxt23, ayaPhoneTxt24, 
			ayaPhoneTxt25, ayaPhoneTxt26, ayaPhoneTxt27, ayaPhoneTxt28, ayaPhoneTxt29, 
			ayaPhoneTxt30, ayaPhoneTxt31;
	
	/**
	 * Asset file names listed from the current ayah's word folder. Its length bounds word
	 * advancing in onWordComplete, and stays null until the first audio load.
	 */
	String[] currentAyaWords;
	
	/**
	 * Comma-separated group sizes from the ayah's getMotByMotSection, parsed each time an ayah is
	 * loaded or redrawn by rebuild.
	 */
	String currentAyaWordsStep[];
	
	/**
	 * Slot whose Arabic text was last redrawn by rebuild, or -1 for none. rebuild uses it to
	 * redraw that slot without highlight when another slot becomes active. Stop and the end of the
	 * surah reset it to -1.
	 */
	private int latestHolderPosition=-1;
	
	/**
	 * Built in onCreate with this activity as purchase listener; AddLoader reads purchases through
	 * it once setup has finished.
	 */
	private BillingClient billingClient;
	
	/**
	 * The four views of one ayah slot: its container and its Arabic, phonetic and translation
	 * texts.
	 */
	class Holder{
		public RelativeLayout ayaLayout;
		public TextView ayaTxt;
		public TextView ayaPhoneticTxt;
		public TextView ayaTranslationTxt;
	}
	
	/**
	 * One entry per slot in the layout, filled in order by initAyatLayouts. Index i holds the
	 * views whose ids end in i+1.
	 */
	private Holder[] holders=new Holder[31];
	
	/**
	 * Sets up the fixed controls, the ad state and billing. The ayah slots and the player are set
	 * up in onResume, which the lifecycle always runs after this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reader2);
		findViewById(R.id.streaming_layout).setVisibility(View.VISIBLE);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// IS_BUY_CHECKED records that a purchase query once succeeded, and IS_BUYED records its
		// outcome. Both are written by AddLoader.
		SharedPreferences sharedPref = getSharedPreferences(
				"ADS_PREFS", Context.MODE_PRIVATE);
		boolean is_checked = sharedPref.getBoolean("IS_BUY_CHECKED",
				false);
		if (is_checked) {
			boolean is_buyed = sharedPref.getBoolean("IS_BUYED", false);
			if (is_buyed)
			{
				// A stored purchase hides the ad without any network work.
				findViewById(R.id.adView).setVisibility(View.GONE);
			}	
			else {
				// Checked and not bought: the ad is requested straight away and no network
				// receiver is registered.
				AdView mAdView = (AdView) findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			}
		}
		else
		{
			// No stored answer yet: the receiver re-runs the purchase check whenever connectivity
			// or Wi-Fi state changes. The same receiver is registered for both filters.
			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
			registerReceiver(networkReceiver, intentFilter);
			registerReceiver(networkReceiver, filter);
			isReceiverRegistered = true;
			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
		}
		// Reads the launch extras. SURAH_ID has no default, and the extras bundle is dereferenced
		// directly, so the caller must supply both.
		Bundle extras = getIntent().getExtras();
		surahId = extras.getInt("SURAH_ID");
		isMemorized = extras.getBoolean("IS_MEMORIZED", false);
		currentSection = extras.getInt("CURRENT_SECTION", 1);
		String title = extras.getString("SURAH_TITLE", "");
		TextView titleTextView = findViewById(R.id.reader_title_text);
		ReusableMethod.setTypeFace(this, titleTextView);
		titleTextView.setText(title);
		
		//memorize Btn
		Button memorizeBtn = findViewById(R.id.memorized_indicator);
		ReusableMethod.setTypeFace(this, memorizeBtn);
		memorizeBtn.setOnClickListener(this);
		
		
		//full surah mode btn
		TextView fullModeTxt = findViewById(R.id.full_surah_text);
		ReusableMethod.setTypeFace(this, fullModeTxt);
		
		//words mode btn
		TextView wordsModeTxt = findViewById(R.id.words_mode_text);
		ReusableMethod.setTypeFace(this, wordsModeTxt);
		
		
		ayatScroll = findViewById(R.id.ayat_scroll);
		settingsBtn = findViewById(R.id.reader_settings_button);
		settingsBtn.setOnClickListener(this);
		
		fullModeBtn = findViewById(R.id.full_surah_button);
		fullModeBtn.setOnClickListener(this);
		
		wordModeBtn = findViewById(R.id.words_mode_button);
		wordModeBtn.setOnClickListener(this);
		
		RelativeLayout fullSurahLayout = findViewById(R.id.full_surah_layout);
		fullSurahLayout.setOnClickListener(this);
		
		RelativeLayout wordsSurahLayout = findViewById(R.id.words_surah_layout);
		wordsSurahLayout.setOnClickListener(this);
		
		repeatBtn = findViewById(R.id.repeat_button);
		repeatBtn.setOnClickListener(this);
		
		prevBtn = findViewById(R.id.prev_button);
		prevBtn.setOnClickListener(this);
		
		playBtn = findViewById(R.id.play_button);
		playBtn.setOnClickListener(this);
		
		stopBtn = findViewById(R.id.stop_button);
		stopBtn.setOnClickListener(this);
		
		nextBtn = findViewById(R.id.next_button);
		nextBtn.setOnClickListener(this);
		
		memorizedCheck =  findViewById(R.id.memorized_check);
		memorizedCheck.setOnClickListener(this);
		memorizedCircle =  findViewById(R.id.memorized_circle);
		memorizedCircle.setOnClickListener(this);
		
		// Shows the check mark only for surahs already marked as memorized.
		if(isMemorized)
		{
			memorizedCheck.setVisibility(View.VISIBLE);
		}
		else
		{
			memorizedCheck.setVisibility(View.INVISIBLE);
		}
		
		// Pending purchases must be enabled for the billing client to build.
		billingClient=BillingClient.newBuilder(ReaderActivityStreaming.this).setListener(this).
				enablePendingPurchases().build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {

				// AddLoader runs only after setup has finished, since its query needs a connected
				// client. Without a connection at that moment, the network receiver, when
				// registered, gives the check another chance.
				if (ReusableMethod
						.checkInternetConnection(ReaderActivityStreaming.this))
				{
					AddLoader addLoader=new AddLoader();
					addLoader.execute(new Void[]{});
				}	
			}

			@Override
			public void onBillingServiceDisconnected() {

			}
		});
	}

	/**
	 * Runs on every return to the screen, including back from SettingsActivity. It therefore
	 * re-reads the display settings, reloads the ayat and creates a fresh player, since onPause
	 * released the old one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		final View decorView = getWindow().getDecorView();
		final int uiOptions = 

		           // Hide the nav bar and status bar
		           View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		           | View.SYSTEM_UI_FLAG_FULLSCREEN

		           // Keep the layout size stable.
		           | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		           | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		           | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		           | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		decorView.setSystemUiVisibility(uiOptions);
		// IS_PHOETIC is the stored key name and must match whatever writes the settings.
		SharedPreferences sharedPref = getSharedPreferences(
				"SETTINGS", Context.MODE_PRIVATE);
		boolean isTranslation =  sharedPref.getBoolean("IS_TRANSLATE", false);
		boolean isPhonetic =  sharedPref.getBoolean("IS_PHOETIC", false);
		boolean isEnglish =  sharedPref.getBoolean("IS_ENGLISH", false);
		volumeLevel = sharedPref.getInt("VOLUME_LEVEL", 4);
		// 1 selects the English translation text in fillViews; any other value selects the French
		// text.
		int translationLanguage=1;
		if(isEnglish)
		{
			translationLanguage=1;
		}
		else
		{
			translationLanguage=2;
		}
		// Stream mode comes from the surah record and stays false if the surah is not found.
		SurahsDatabase db = new SurahsDatabase(this);
		ayatVector = db.getSurahsAyat(surahId);
		mSurahInAction = db.getSurahById(surahId);
		if(mSurahInAction!=null)
		{
			isInStreamMode = mSurahInAction.isStreamMode();
		}
		
		// With no ayat the method returns before any player is created. player then stays null,
		// which the null checks in onPause and the stop button allow.
		if(ayatVector==null||ayatVector.size()==0)
		{
			return;
		}
		// Only the ayat that the 31 slots show are kept, so playback never moves past them.
		ayatVector.setSize(Math.min(ayatVector.size(), holders.length));
		initAyatLayouts();
		fillViews(isTranslation, isPhonetic, translationLanguage);
		// A new player replaces the one released in onPause, and setVolume must follow because it
		// writes to this instance.
		player=new MediaPlayer();
		setVolume();
	}
	
	/**
	 * Builds the remote URL of one word-audio file from its local asset file name. A handful of
	 * exact names are swapped for other names and all others pass through unchanged, then the name
	 * is appended to a fixed base path plus the surah's name and a word-word folder. It needs
	 * mSurahInAction to be non-null.
	 */
	private String getLinkOfMot(String mot){
		
		String mot2="";
		if(mot.equals("al-bayyinah8_97.mp3"))
			mot2="al-bayyinah8_16.mp3";
		if(mot.equals("al-bayyinah8_96.mp3"))
			mot2="al-bayyinah8_15.mp3";
		if(mot.equals("al-bayyinah8_95.mp3"))
			mot2="al-bayyinah8_14.mp3";
		if(mot.equals("al-bayyinah8_94.mp3"))
			mot2="al-bayyinah8_13.mp3";
		if(mot.equals("al-bayyinah8_93.mp3"))
			mot2="al-bayyinah8_12.mp3";
		if(mot.equals("al-bayyinah8_92.mp3"))
			mot2="al-bayyinah8_11.mp3";
		
		if(mot.equals("al-bayyinah8_91.mp3"))
			mot2="al-bayyinah8_10.mp3";
		
		if(mot.equals("al-bayyinah6_91.mp3"))
			mot2="al-bayyinah6_10.mp3";
		if(mot.equals("al-bayyinah6_92.mp3"))
			mot2="al-bayyinah6_11.mp3";
		if(mot.equals("al-bayyinah6_93.mp3"))
			mot2="al-bayyinah6_12.mp3";
		if(mot.equals("al-bayyinah6_94.mp3"))
			mot2="al-bayyinah6_13.mp3";
			
		// An empty mot2 means none of the listed names matched, so the original name is kept.
		if(mot2.length()==0)
			mot2=mot;
		
	    return "http://media.example/ftp/app-quran/"+mSurahInAction.getName()+"/word-word/"+mot2;

	}
	
	/**
	 * Stops playback and resets position through the stop button's own handler before releasing
	 * the player. Nothing keeps playing while the screen is hidden, and the next resume starts
	 * from the first ayah.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Goes through onClick so the same state reset as a user stop applies, including any
		// pending mode switch.
		stopBtn.performClick();
		if(player!=null)
		{
			player.release();
			player=null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The three memorized views share one toggle. Marking a surah memorized saves 1, then
		// returns home with MASHALLAH true and closes this screen. Unmarking saves 0 and stays.
		case R.id.memorized_indicator:
		case R.id.memorized_circle:
		case R.id.memorized_check:
			if(isMemorized)
			{
				isMemorized = false;
				memorizedCheck.setVisibility(View.INVISIBLE);
				SurahsDatabase db = new SurahsDatabase(this);
				db.updateMemorizeSurah(surahId,0);
			}
			else
			{
				isMemorized = true;
				memorizedCheck.setVisibility(View.VISIBLE);
				SurahsDatabase db = new SurahsDatabase(this);
				db.updateMemorizeSurah(surahId,1);
				Intent homeIntent=new Intent(this, HomeActivity.class);
				homeIntent.putExtra("MASHALLAH", true);
				homeIntent.putExtra("CURRENT_SECTION", currentSection);
				startActivity(homeIntent);
				finish();
			}
			break;
		// Settings changes take effect when this activity resumes, because onResume re-reads them.
		case R.id.reader_settings_button:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		// Switching to word mode while playing or paused only changes the button look and sets the
		// pending flag. Otherwise the mode changes now and the Arabic text is redrawn as clickable
		// words.
		case R.id.words_mode_button:
		case R.id.words_surah_layout:
			if (mode == 2) {
				return;
			}
			if (mode == 1) {
				isFullModePending = false;
				fullModeBtn
						.setBackgroundResource(R.drawable.reader_mode_inactive);
				wordModeBtn
						.setBackgroundResource(R.drawable.reader_mode_active);
				if (isPlayed || isPaused) {
					isWordsModePending = true;
				}

				else {
					mode = 2;
					fillArabicViews();
				}
			}
			break;
		// Mirror of the word-mode case: when idle the switch is immediate, and during playback it
		// waits in isFullModePending.
		case R.id.full_surah_button:
		case R.id.full_surah_layout:
			if (mode == 1) {
				return;
			}
			if (mode == 2) {
				isWordsModePending = false;
				fullModeBtn
						.setBackgroundResource(R.drawable.reader_mode_active);
				wordModeBtn
						.setBackgroundResource(R.drawable.reader_mode_inactive);
				if (isPaused || isPlayed) {
					isFullModePending = true;
				} else {
					mode = 1;
					fillArabicViews();
				}
			}
			break;
		// Only toggles the flag and the button drawable. onAyahComplete and onWordComplete read
		// the flag and replay the same ayah or word instead of advancing.
		case R.id.repeat_button:
			if (isRepeateMode) {
				isRepeateMode = false;
				repeatBtn.setBackgroundResource(R.drawable.reader_repeat_green);
			}

			else {
				isRepeateMode = true;
				repeatBtn.setBackgroundResource(R.drawable.reader_repeat_red);
			}
			break;
		// In full mode, going back needs playback running or paused and a current ayah above 0. In
		// word mode it steps back one word within the current ayah and replays it, with no
		// playback check.
		case R.id.prev_button:
			if (mode == 1) {
				if (currentAyah != 0) {
					if (!isPaused && !isPlayed) {
						return;
					}
					resetAyahColor();
					currentAyah--;
					currentWord=0;
					currentWordStep=0;
					goToAyah();
				}

			} else {

				// currentWord 0 blocks the step, so going back never crosses into the previous
				// ayah.
				if (currentWord != 0) {
					currentWord--;
					currentWordStep--;
					rebuild(currentWord,currentWordStep,holders[currentAyah].ayaTxt,currentAyah);
					goToWord(currentWord,currentWordStep,currentAyah);
				}
			}
			break;
		// Pause sets isPaused only when the player was really playing. A tap during async
		// preparation therefore clears isPlayed without pausing, and the next tap reloads through
		// goToAyah.
		case R.id.play_button:
			if (isPlayed) {
				playBtn.setBackgroundResource(R.drawable.reader_play_red);
				isPlayed = false;
				if (player != null && player.isPlaying()) {
					player.pause();
					isPaused = true;
				}
			} else {
				playBtn.setBackgroundResource(R.drawable.reader_pause);
				isPlayed = true;

				// Resume continues the paused track. Otherwise goToAyah loads the ayah at
				// currentAyah (and currentWord in word mode).
				if (isPaused) {
					player.start();
					isPaused = false;
				} else {
					try {
						goToAyah();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		// Stop works only when there is a player and playback is running or paused. It then
		// rewinds to the first ayah and word, clears the highlight, and applies a pending mode
		// switch before the next playback.
		case R.id.stop_button:
			if (player != null) {
				if (isPlayed || isPaused) {
					player.stop();
					player.reset();
					isPaused = false;
					isPlayed = false;

					playBtn.setBackgroundResource(R.drawable.reader_play_red);
					resetAyahColor();
					currentAyah = 0;
					currentWord=0;
					currentWordStep=0;
					latestHolderPosition=-1;
					// Both pending checks run, but the mode cases clear each other's flag, so at
					// most one of them is set here.
					if (isFullModePending) {
						mode = 1;
						fillArabicViews();
						isFullModePending = false;
					}
					if (isWordsModePending) {
						mode = 2;
						fillArabicViews();
						isWordsModePending = false;
					}
				}

			}
			break;
		// Full mode: moves to the next ayah if there is one and playback is running or paused.
		// Word mode: the shared word-completion path is reused.
		case R.id.next_button:
			if (mode == 1) {
				if (currentAyah < ayatVector.size() - 1) {
					if (!isPaused && !isPlayed) {
						return;
					}
					resetAyahColor();
					currentAyah++;
					currentWord=0;
					currentWordStep=0;
					goToAyah();
				}
			} else if (currentAyaWords != null) {
				// In word mode nothing happens until a first playback has listed currentAyaWords.
				if(isRepeateMode)
				{
					// onWordComplete does not advance in repeat mode, so the move happens here. At
					// the last word the next ayah starts at word 0. For example, with 5 word files
					// and currentWord 4, currentAyah goes up by one.
					if(currentWord<currentAyaWords.length-1){
						currentWord++;
						currentWordStep++;
					}
					else{
						currentAyah++;
						currentWord=0;
						currentWordStep=0;
					}
					
				}
				// Outside repeat mode this advances by itself, as if the current word had
				// finished.
				onWordComplete();
			}
			break;
		// Any of the four views of a slot starts full-mode playback from that ayah. In word mode
		// these taps are ignored, and the per-word spans handle taps instead.
		case R.id.ayah_text1:
		case R.id.ayah_text2:
		case R.id.ayah_text3:
		case R.id.ayah_text4:
		case R.id.ayah_text5:
		case R.id.ayah_text6:
		case R.id.ayah_text7:
		case R.id.ayah_text8:
		case R.id.ayah_text9:
		case R.id.ayah_text10:
		case R.id.ayah_text11:
		case R.id.ayah_text12:
		case R.id.ayah_text13:
		case R.id.ayah_text14:
		case R.id.ayah_text15:
		case R.id.ayah_text16:
		case R.id.ayah_text17:
		case R.id.ayah_text18:
		case R.id.ayah_text19:
		case R.id.ayah_text20:
		case R.id.ayah_text21:
		case R.id.ayah_text22:
		case R.id.ayah_text23:
		case R.id.ayah_text24:
		case R.id.ayah_text25:
		case R.id.ayah_text26:
		case R.id.ayah_text27:
		case R.id.ayah_text28:
		case R.id.ayah_text29:
		case R.id.ayah_text30:
		case R.id.ayah_text31:
		case R.id.ayah_translate_text1:
		case R.id.ayah_translate_text2:
		case R.id.ayah_translate_text3:
		case R.id.ayah_translate_text4:
		case R.id.ayah_translate_text5:
		case R.id.ayah_translate_text6:
		case R.id.ayah_translate_text7:
		case R.id.ayah_translate_text8:
		case R.id.ayah_translate_text9:
		case R.id.ayah_translate_text10:
		case R.id.ayah_translate_text11:
		case R.id.ayah_translate_text12:
		case R.id.ayah_translate_text13:
		case R.id.ayah_translate_text14:
		case R.id.ayah_translate_text15:
		case R.id.ayah_translate_text16:
		case R.id.ayah_translate_text17:
		case R.id.ayah_translate_text18:
		case R.id.ayah_translate_text19:
		case R.id.ayah_translate_text20:
		case R.id.ayah_translate_text21:
		case R.id.ayah_translate_text22:
		case R.id.ayah_translate_text23:
		case R.id.ayah_translate_text24:
		case R.id.ayah_translate_text25:
		case R.id.ayah_translate_text26:
		case R.id.ayah_translate_text27:
		case R.id.ayah_translate_text28:
		case R.id.ayah_translate_text29:
		case R.id.ayah_translate_text30:
		case R.id.ayah_translate_text31:
		case R.id.ayah_phonetic_text1:
		case R.id.ayah_phonetic_text2:
		case R.id.ayah_phonetic_text3:
		case R.id.ayah_phonetic_text4:
		case R.id.ayah_phonetic_text5:
		case R.id.ayah_phonetic_text6:
		case R.id.ayah_phonetic_text7:
		case R.id.ayah_phonetic_text8:
		case R.id.ayah_phonetic_text9:
		case R.id.ayah_phonetic_text10:
		case R.id.ayah_phonetic_text11:
		case R.id.ayah_phonetic_text12:
		case R.id.ayah_phonetic_text13:
		case R.id.ayah_phonetic_text14:
		case R.id.ayah_phonetic_text15:
		case R.id.ayah_phonetic_text16:
		case R.id.ayah_phonetic_text17:
		case R.id.ayah_phonetic_text18:
		case R.id.ayah_phonetic_text19:
		case R.id.ayah_phonetic_text20:
		case R.id.ayah_phonetic_text21:
		case R.id.ayah_phonetic_text22:
		case R.id.ayah_phonetic_text23:
		case R.id.ayah_phonetic_text24:
		case R.id.ayah_phonetic_text25:
		case R.id.ayah_phonetic_text26:
		case R.id.ayah_phonetic_text27:
		case R.id.ayah_phonetic_text28:
		case R.id.ayah_phonetic_text29:
		case R.id.ayah_phonetic_text30:
		case R.id.ayah_phonetic_text31:
		case R.id.ayah_layout1:
		case R.id.ayah_layout2:
		case R.id.ayah_layout3:
		case R.id.ayah_layout4:
		case R.id.ayah_layout5:
		case R.id.ayah_layout6:
		case R.id.ayah_layout7:
		case R.id.ayah_layout8:
		case R.id.ayah_layout9:
		case R.id.ayah_layout10:
		case R.id.ayah_layout11:
		case R.id.ayah_layout12:
		case R.id.ayah_layout13:
		case R.id.ayah_layout14:
		case R.id.ayah_layout15:
		case R.id.ayah_layout16:
		case R.id.ayah_layout17:
		case R.id.ayah_layout18:
		case R.id.ayah_layout19:
		case R.id.ayah_layout20:
		case R.id.ayah_layout21:
		case R.id.ayah_layout22:
		case R.id.ayah_layout23:
		case R.id.ayah_layout24:
		case R.id.ayah_layout25:
		case R.id.ayah_layout26:
		case R.id.ayah_layout27:
		case R.id.ayah_layout28:
		case R.id.ayah_layout29:
		case R.id.ayah_layout30:
		case R.id.ayah_layout31:
			if (mode == 2) {
				return;
			}

			// When idle, the state is set to playing before goToAyah so the play button shows
			// pause and later pause and stop taps act on this playback.
			if (isPlayed || isPaused) {

			} else {
				isPlayed = true;
				isPaused = false;
				playBtn.setBackgroundResource(R.drawable.reader_pause);
			}
			resetAyahColor();
			// The slot index of the tapped view becomes the ayah index. For example,
			// ayah_phonetic_text5 gives 4.
			currentAyah = ayahIndexOf(v.getId());
			currentWord = 0;
			currentWordStep = 0;
			goToAyah();
			break;
		default:
			break;
		}
	}

	// Maps a clicked ayah view (layout, arabic, translation or phonetic text) to its ayah index
	private int ayahIndexOf(int id) {
		// Maps each of the 124 slot view ids to its zero-based slot index; any other id falls back
		// to 0.
		switch (id) {
		case R.id.ayah_layout1:
		case R.id.ayah_text1:
		case R.id.ayah_translate_text1:
		case R.id.ayah_phonetic_text1:
			return 0;
		case R.id.ayah_layout2:
		case R.id.ayah_text2:
		case R.id.ayah_translate_text2:
		case R.id.ayah_phonetic_text2:
			return 1;
		case R.id.ayah_layout3:
		case R.id.ayah_text3:
		case R.id.ayah_translate_text3:
		case R.id.ayah_phonetic_text3:
			return 2;
		case R.id.ayah_layout4:
		case R.id.ayah_text4:
		case R.id.ayah_translate_text4:
		case R.id.ayah_phonetic_text4:
			return 3;
		case R.id.ayah_layout5:
		case R.id.ayah_text5:
		case R.id.ayah_translate_text5:
		case R.id.ayah_phonetic_text5:
			return 4;
		case R.id.ayah_layout6:
		case R.id.ayah_text6:
		case R.id.ayah_translate_text6:
		case R.id.ayah_phonetic_text6:
			return 5;
		case R.id.ayah_layout7:
		case R.id.ayah_text7:
		case R.id.ayah_translate_text7:
		case R.id.ayah_phonetic_text7:
			return 6;
		case R.id.ayah_layout8:
		case R.id.ayah_text8:
		case R.id.ayah_translate_text8:
		case R.id.ayah_phonetic_text8:
			return 7;
		case R.id.ayah_layout9:
		case R.id.ayah_text9:
		case R.id.ayah_translate_text9:
		case R.id.ayah_phonetic_text9:
			return 8;
		case R.id.ayah_layout10:
		case R.id.ayah_text10:
		case R.id.ayah_translate_text10:
		case R.id.ayah_phonetic_text10:
			return 9;
		case R.id.ayah_layout11:
		case R.id.ayah_text11:
		case R.id.ayah_translate_text11:
		case R.id.ayah_phonetic_text11:
			return 10;
		case R.id.ayah_layout12:
		case R.id.ayah_text12:
		case R.id.ayah_translate_text12:
		case R.id.ayah_phonetic_text12:
			return 11;
		case R.id.ayah_layout13:
		case R.id.ayah_text13:
		case R.id.ayah_translate_text13:
		case R.id.ayah_phonetic_text13:
			return 12;
		case R.id.ayah_layout14:
		case R.id.ayah_text14:
		case R.id.ayah_translate_text14:
		case R.id.ayah_phonetic_text14:
			return 13;
		case R.id.ayah_layout15:
		case R.id.ayah_text15:
		case R.id.ayah_translate_text15:
		case R.id.ayah_phonetic_text15:
			return 14;
		case R.id.ayah_layout16:
		case R.id.ayah_text16:
		case R.id.ayah_translate_text16:
		case R.id.ayah_phonetic_text16:
			return 15;
		case R.id.ayah_layout17:
		case R.id.ayah_text17:
		case R.id.ayah_translate_text17:
		case R.id.ayah_phonetic_text17:
			return 16;
		case R.id.ayah_layout18:
		case R.id.ayah_text18:
		case R.id.ayah_translate_text18:
		case R.id.ayah_phonetic_text18:
			return 17;
		case R.id.ayah_layout19:
		case R.id.ayah_text19:
		case R.id.ayah_translate_text19:
		case R.id.ayah_phonetic_text19:
			return 18;
		case R.id.ayah_layout20:
		case R.id.ayah_text20:
		case R.id.ayah_translate_text20:
		case R.id.ayah_phonetic_text20:
			return 19;
		case R.id.ayah_layout21:
		case R.id.ayah_text21:
		case R.id.ayah_translate_text21:
		case R.id.ayah_phonetic_text21:
			return 20;
		case R.id.ayah_layout22:
		case R.id.ayah_text22:
		case R.id.ayah_translate_text22:
		case R.id.ayah_phonetic_text22:
			return 21;
		case R.id.ayah_layout23:
		case R.id.ayah_text23:
		case R.id.ayah_translate_text23:
		case R.id.ayah_phonetic_text23:
			return 22;
		case R.id.ayah_layout24:
		case R.id.ayah_text24:
		case R.id.ayah_translate_text24:
		case R.id.ayah_phonetic_text24:
			return 23;
		case R.id.ayah_layout25:
		case R.id.ayah_text25:
		case R.id.ayah_translate_text25:
		case R.id.ayah_phonetic_text25:
			return 24;
		case R.id.ayah_layout26:
		case R.id.ayah_text26:
		case R.id.ayah_translate_text26:
		case R.id.ayah_phonetic_text26:
			return 25;
		case R.id.ayah_layout27:
		case R.id.ayah_text27:
		case R.id.ayah_translate_text27:
		case R.id.ayah_phonetic_text27:
			return 26;
		case R.id.ayah_layout28:
		case R.id.ayah_text28:
		case R.id.ayah_translate_text28:
		case R.id.ayah_phonetic_text28:
			return 27;
		case R.id.ayah_layout29:
		case R.id.ayah_text29:
		case R.id.ayah_translate_text29:
		case R.id.ayah_phonetic_text29:
			return 28;
		case R.id.ayah_layout30:
		case R.id.ayah_text30:
		case R.id.ayah_translate_text30:
		case R.id.ayah_phonetic_text30:
			return 29;
		case R.id.ayah_layout31:
		case R.id.ayah_text31:
		case R.id.ayah_translate_text31:
		case R.id.ayah_phonetic_text31:
			return 30;
		default:
			return 0;
		}
	}
	
	/**
	 * Back always goes to the home screen with MASHALLAH false and the current section, then
	 * closes this screen.
	 */
	@Override
	public void onBackPressed() {
		Intent homeIntent=new Intent(this, HomeActivity.class);
		homeIntent.putExtra("MASHALLAH", false);
		homeIntent.putExtra("CURRENT_SECTION", currentSection);
		startActivity(homeIntent);
		finish();
	}

	/**
	 * Scrolls so the current slot sits at the top, by summing the measured heights of all slots
	 * above it. For example, slots measuring 120 and 80 px put ayah 2 at y=200. GONE slots measure
	 * 0.
	 */
	private void scrollToCurrent() {
		int result = 0;
		if (currentAyah > 0) {
			for (int i = 0; i < currentAyah; i++) {
				result += holders[i].ayaLayout.getHeight();
			}
		}

		ayatScroll.scrollTo(0, result);
	}

	/**
	 * Starts audio for currentAyah (and currentWord in word mode) on the existing player: it
	 * applies a pending mode first, stops and resets any active playback, then loads either an
	 * asset or a remote URL. Assets are prepared synchronously and started at once. Remote sources
	 * are prepared asynchronously and started in onPrepared. Any exception is printed and
	 * swallowed, leaving the flags as they were before the failure.
	 */
	private void goToAyah() {
		// The red full-mode mark sits on the previous ayah when this runs from a next or prev tap,
		// so that slot is turned black before switching.
		if (isWordsModePending) {
			mode = 2;
			if (currentAyah != 0)
				resetAyahColor(currentAyah - 1);
			fillArabicViews();
			isWordsModePending = false;
		}
		if (isFullModePending) {
			mode = 1;
			fillArabicViews();
			isFullModePending = false;
		}
		try {
			scrollToCurrent();
			// stop and reset return the player to its idle state so a new data source can be set.
			if (player != null && (isPaused || isPlayed)) {
				player.stop();
				player.reset();
			}
			if (isPaused) {
				isPaused = false;
				playBtn.setBackgroundResource(R.drawable.reader_pause);
			}
			// Entries without "http" name files under the packaged sounds folders; entries with it
			// are used directly as the stream URL.
			if (!ayatVector.elementAt(currentAyah).getFullSoundFile().contains("http")) {
				
				
						// Word files for an ayah sit in a folder named by surah id and ayah
						// serial. The folder is listed even in full mode so currentAyaWords is
						// ready for a later switch to words.
						String soundFileFullName = "sounds/full/"
								+ ayatVector.elementAt(currentAyah)
										.getFullSoundFile();
						String wordsSoundFolder = "sounds/descrete words/"
								+ surahId
								+ "/"
								+ ayatVector.elementAt(currentAyah).getSerial();
			
						currentAyaWords = getAssets().list(
								wordsSoundFolder);
						// In word mode currentWord indexes the folder listing; an index past its
						// end throws and lands in the catch below.
						if (mode == 2) {
							soundFileFullName = wordsSoundFolder + "/"
									+ currentAyaWords[currentWord];
						}	
							// Assets are packed in the APK, so the player gets the file descriptor
							// together with the start offset and length of this entry.
							AssetFileDescriptor afd = getAssets().openFd(soundFileFullName);
							player.setDataSource(afd.getFileDescriptor(),
									afd.getStartOffset(), afd.getLength());
							afd.close();
				
				
				// Synchronous prepare, so the highlight and start below happen only once the audio
				// is ready.
				player.prepare();
				changeAyahColor();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnCompletionListener(this);
				player.start();
				isPlayed = true;
			} else {
					// In stream mode the word audio is still named from the asset listing, and
					// getLinkOfMot turns each name into its remote URL.
					String soundFileFullName = ayatVector.elementAt(currentAyah).getFullSoundFile();
					String wordsSoundFolder = "sounds/descrete words/"+ surahId+ "/"+ ayatVector.elementAt(currentAyah).getSerial();
					// Group sizes are parsed here so rebuild and word mode have them for this
					// ayah.
					currentAyaWordsStep=ayatVector.elementAt(currentAyah).getMotByMotSection().split(",");
					currentAyaWords = getAssets().list(wordsSoundFolder);
					if (mode == 2) {
						soundFileFullName = getLinkOfMot(currentAyaWords[currentWord]);
					}	
					player.setDataSource(soundFileFullName);
					// Highlight, scroll and start wait for the remote data to be ready. The outer
					// field is used in onPrepared because the parameter shadows it.
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					    @Override
					    public void onPrepared(MediaPlayer player) {
					        changeAyahColor();
							scrollToCurrent();
					        ReaderActivityStreaming.this.player.start();
					        isPlayed=true;
					    }
					});
					player.prepareAsync();
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setOnCompletionListener(this);			
											
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * Jumps to a word group of a slot and plays it. Taps in the first slot always restart it at
	 * word 0.
	 */
	private void goToWord(int position, int step, int holderPosition) {
		currentAyah = holderPosition;
		if (holderPosition == 0) {
			currentWord = 0;
			currentWordStep=0;
		} else {
			currentWord = position;

		}
		goToAyah();
	}

	/**
	 * In word mode the current group of the current ayah is redrawn red. In full mode the whole
	 * current ayah turns red and the ayah before it goes back to black, which covers normal
	 * forward playback.
	 */
	private void changeAyahColor() {
		if (mode == 2) {
			changeWordColor();
		} else {
			holders[currentAyah].ayaTxt.setTextColor(Color.RED);
			if (currentAyah != 0) {
				holders[currentAyah - 1].ayaTxt.setTextColor(Color.BLACK);
			}
		}
	}

	private void changeWordColor() {
		rebuild(currentWord, currentWordStep,holders[currentAyah].ayaTxt,currentAyah);
	}
	
	/**
	 * Clears the mark on the current ayah: redrawing with no red group in word mode, or black text
	 * in full mode.
	 */
	private void resetAyahColor() {
		if(mode==2)
		{
			resetWordColor();
		}
		else
		{
			holders[currentAyah     ].ayaTxt.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Clears the full-mode mark on a given slot, whatever the current mode.
	 */
	private void resetAyahColor(int position){
		holders[position        ].ayaTxt.setTextColor(Color.BLACK);
	}

	/**
	 * Position -1 matches no group, so rebuild draws every group of the current slot as a plain
	 * clickable word.
	 */
	private void resetWordColor() {
		rebuild(-1, currentWordStep,holders[currentAyah].ayaTxt,currentAyah);
	}

	private void resetWordColor(int position) {
		rebuild(-1, currentWordStep,holders[position].ayaTxt,position);
	}

	/**
	 * Called when a track ends. The mode decides whether the next step is an ayah or a word.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mode == 1) {
			onAyahComplete();
		} else {
			onWordComplete();
		}
	}

	/**
	 * Moves to the next ayah (or repeats the same one in repeat mode) and plays it on a newly
	 * created player. Once past the last ayah it stops and resets to the start. Word mode reaches
	 * this from onWordComplete after the last word of an ayah, so a pending switch to words is
	 * applied here too.
	 */
	private void onAyahComplete() {
			if(!isRepeateMode)
				currentAyah++;
			// For example, with 7 ayat and currentAyah advanced from 6 to 7, the else branch ends
			// playback.
			if (currentAyah < ayatVector.size())  {
				try {
				if (isWordsModePending) {
					mode = 2;
					// The slot still showing the full-mode red mark is the one just played: the
					// same index in repeat mode, the one before otherwise.
					if (isRepeateMode) {
						resetAyahColor(currentAyah);
					} else {
						resetAyahColor(currentAyah - 1);
					}
					fillArabicViews();
					currentWord = 0;
					currentWordStep = 0;
					isWordsModePending = false;
				}
				// Each ayah gets a fresh player with the stored volume, instead of reusing the one
				// that just finished.
				killplayer();
				player = new MediaPlayer();
				setVolume();
					if (!ayatVector.elementAt(currentAyah).getFullSoundFile().contains("http")) {
								String soundFileFullName = "sounds/full/" + ayatVector.elementAt(currentAyah).getFullSoundFile();
								String wordsSoundFolder = "sounds/descrete words/"
										+ surahId
										+ "/"
										+ ayatVector
												.elementAt(currentAyah).getSerial();
								currentAyaWords = getAssets().list(
										wordsSoundFolder);
								if (mode == 2) {
									soundFileFullName = wordsSoundFolder + "/"
											+ currentAyaWords[currentWord];
								}

								AssetFileDescriptor afd = getAssets().openFd(soundFileFullName);
								player.setDataSource(afd.getFileDescriptor(),
										afd.getStartOffset(), afd.getLength());
								afd.close();
								// Synchronous prepare for assets; the start comes after the stream
								// type and completion listener are set, below.
								player.prepare();
								changeAyahColor();
								scrollToCurrent();
							
					} else {
								// Remote branch: prepareAsync is called at the end of the method,
								// and onPrepared then starts playback.
								String soundFileFullName = ayatVector.elementAt(currentAyah).getFullSoundFile();
								String wordsSoundFolder = "sounds/descrete words/"+ surahId+ "/"+ ayatVector.elementAt(currentAyah).getSerial();
								currentAyaWordsStep=ayatVector.elementAt(currentAyah).getMotByMotSection().split(",");
								currentAyaWords = getAssets().list(wordsSoundFolder);
								if (mode == 2) {
									soundFileFullName = getLinkOfMot(currentAyaWords[currentWord]);
								}
								player.setDataSource(soundFileFullName);
								player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								    @Override
								    public void onPrepared(MediaPlayer player) {
										changeAyahColor();
										scrollToCurrent();
								        ReaderActivityStreaming.this.player.start();
								    }
								});
					}
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setOnCompletionListener(this);
					// Chooses start or prepareAsync by the same "http" test used above to pick the
					// source.
					if(!ayatVector.elementAt(currentAyah).getFullSoundFile().contains("http"))
						player.start();
					else
						player.prepareAsync();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {

				// End of the surah: flags, position and highlight go back to their stopped values
				// so play starts from the first ayah again.
				isPlayed = false;
				isPaused = false;
				player.reset();
				if(mode==2)
				{
					// In word mode the last slot's group highlight is redrawn without red before
					// the black full-mode reset below.
					resetWordColor(ayatVector.size()-1);
				}
				currentAyah = 0;
				latestHolderPosition=-1;
				playBtn.setBackgroundResource(R.drawable.reader_play_red);
				resetAyahColor(ayatVector.size()-1);
			}

	}

	/**
	 * Stops, resets and releases the current player and clears the field. If any of these calls
	 * throws, the exception is printed and the field keeps its old value.
	 */
	private void killplayer() {

		if (player != null) {
			try {
				if (player.isPlaying()) {
					player.stop();
					player.reset();
				}
				player.release();
				player = null;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Advances to the next word group of the current ayah (or repeats it in repeat mode) and plays
	 * it on the same player. After the last word it moves on through onAyahComplete. The word
	 * count checked is the listing loaded with this ayah.
	 */
	private void onWordComplete() {
		if(!isRepeateMode)
		{
			currentWord++;
			currentWordStep++;
		}
		// For example, with 4 word files, currentWord going from 3 to 4 ends the ayah and takes
		// the else branch.
		if (currentWord < currentAyaWords.length && currentAyah < ayatVector.size()) {
			try {
				// The player is reused, so reset returns it to idle before the next data source,
				// and its volume carries over.
				player.reset();
				String wordsSoundFolder = "sounds/descrete words/"
						+ surahId
						+ "/"
						+ ayatVector.elementAt(currentAyah).getSerial();
				
				currentAyaWordsStep=ayatVector.elementAt(currentAyah).getMotByMotSection().split(",");
				currentAyaWords = getAssets().list(
						wordsSoundFolder);
				// Here the surah's stream flag chooses the source, whereas goToAyah and
				// onAyahComplete test each ayah's sound entry for "http".
				if(!isInStreamMode){
					String wordDecreteMotAudio = wordsSoundFolder
							+ "/" + currentAyaWords[currentWord];
					AssetFileDescriptor afd = getAssets().openFd(
							wordDecreteMotAudio);
					player.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
				}
				else{
					String linkOfMot = getLinkOfMot(currentAyaWords[currentWord]);
					player.setDataSource(linkOfMot);
				}
				      
				// Both sources use asynchronous preparation, so the highlight and start happen in
				// onPrepared.
				player.prepareAsync();
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					    @Override
					    public void onPrepared(MediaPlayer player) {
					        changeWordColor();
					        ReaderActivityStreaming.this.player.start();
					    }
					}); 
				
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnCompletionListener(this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// A pending switch to full mode is applied after the last word, so onAyahComplete
			// plays the next ayah whole.
			if (isFullModePending) {
				isFullModePending = false;
				mode = 1;
				fillArabicViews();
			}
			currentWord = 0;
			currentWordStep=0;
			onAyahComplete();
		}
	}

	private void setVolume() {
		// Maps the stored level onto a logarithmic gain: gain = 1 - log7(7 - level). Level 4, the
		// default, gives 1 - log7(3) ≈ 0.44; level 6 gives 1.0 and level 0 gives 0. Every new
		// player gets it: in onResume and for each ayah in onAyahComplete.
		int volumeCompute = 7 - volumeLevel;
		float log = (float) (Math.log(volumeCompute) / Math.log(7));
		player.setVolume(1 - log, 1 - log);
	}

	/**
	 * Looks up the 31 sets of slot views and stores them in holders, one Holder per index from 0
	 * to 30. The first twelve are built inline and the rest through addHolder, which gives the
	 * same result.
	 */
	private void initAyatLayouts() {
		ayaLayout1 = findViewById(R.id.ayah_layout1);
		ayaLayout2 = findViewById(R.id.ayah_layout2);
		ayaLayout3 = findViewById(R.id.ayah_layout3);
		ayaLayout4 = findViewById(R.id.ayah_layout4);
		ayaLayout5 = findViewById(R.id.ayah_layout5);
		ayaLayout6 = findViewById(R.id.ayah_layout6);
		ayaLayout7 = findViewById(R.id.ayah_layout7);
		ayaLayout8 = findViewById(R.id.ayah_layout8);
		ayaLayout9 = findViewById(R.id.ayah_layout9);
		ayaLayout10 = findViewById(R.id.ayah_layout10);
		ayaLayout11 = findViewById(R.id.ayah_layout11);
		ayaLayout12 = findViewById(R.id.ayah_layout12);
		ayaLayout13 = findViewById(R.id.ayah_layout13);
		ayaLayout14 = findViewById(R.id.ayah_layout14);
		ayaLayout15 = findViewById(R.id.ayah_layout15);
		ayaLayout16 = findViewById(R.id.ayah_layout16);
		ayaLayout17 = findViewById(R.id.ayah_layout17);
		ayaLayout18 = findViewById(R.id.ayah_layout18);
		ayaLayout19 = findViewById(R.id.ayah_layout19);
		ayaLayout20 = findViewById(R.id.ayah_layout20);
		ayaLayout21 = findViewById(R.id.ayah_layout21);
		ayaLayout22 = findViewById(R.id.ayah_layout22);
		ayaLayout23 = findViewById(R.id.ayah_layout23);
		ayaLayout24 = findViewById(R.id.ayah_layout24);
		ayaLayout25 = findViewById(R.id.ayah_layout25);
		ayaLayout26 = findViewById(R.id.ayah_layout26);
		ayaLayout27 = findViewById(R.id.ayah_layout27);
		ayaLayout28 = findViewById(R.id.ayah_layout28);
		ayaLayout29 = findViewById(R.id.ayah_layout29);
		ayaLayout30 = findViewById(R.id.ayah_layout30);
		ayaLayout31 = findViewById(R.id.ayah_layout31);

		ayaTxt1 = findViewById(R.id.ayah_text1);
		ayaTxt2 = findViewById(R.id.ayah_text2);
		ayaTxt3 = findViewById(R.id.ayah_text3);
		ayaTxt4 = findViewById(R.id.ayah_text4);
		ayaTxt5 = findViewById(R.id.ayah_text5);
		ayaTxt6 = findViewById(R.id.ayah_text6);
		ayaTxt7 = findViewById(R.id.ayah_text7);
		ayaTxt8 = findViewById(R.id.ayah_text8);
		ayaTxt9 = findViewById(R.id.ayah_text9);
		ayaTxt10 = findViewById(R.id.ayah_text10);
		ayaTxt11 = findViewById(R.id.ayah_text11);
		ayaTxt12 = findViewById(R.id.ayah_text12);
		ayaTxt13 = findViewById(R.id.ayah_text13);
		ayaTxt14 = findViewById(R.id.ayah_text14);
		ayaTxt15 = findViewById(R.id.ayah_text15);
		ayaTxt16 = findViewById(R.id.ayah_text16);
		ayaTxt17 = findViewById(R.id.ayah_text17);
		ayaTxt18 = findViewById(R.id.ayah_text18);
		ayaTxt19 = findViewById(R.id.ayah_text19);
		ayaTxt20 = findViewById(R.id.ayah_text20);
		ayaTxt21 = findViewById(R.id.ayah_text21);
		ayaTxt22 = findViewById(R.id.ayah_text22);
		ayaTxt23 = findViewById(R.id.ayah_text23);
		ayaTxt24 = findViewById(R.id.ayah_text24);
		ayaTxt25 = findViewById(R.id.ayah_text25);
		ayaTxt26 = findViewById(R.id.ayah_text26);
		ayaTxt27 = findViewById(R.id.ayah_text27);
		ayaTxt28 = findViewById(R.id.ayah_text28);
		ayaTxt29 = findViewById(R.id.ayah_text29);
		ayaTxt30 = findViewById(R.id.ayah_text30);
		ayaTxt31 = findViewById(R.id.ayah_text31);

		ayaTransTxt1 = findViewById(R.id.ayah_translate_text1);
		ayaTransTxt2 = findViewById(R.id.ayah_translate_text2);
		ayaTransTxt3 = findViewById(R.id.ayah_translate_text3);
		ayaTransTxt4 = findViewById(R.id.ayah_translate_text4);
		ayaTransTxt5 = findViewById(R.id.ayah_translate_text5);
		ayaTransTxt6 = findViewById(R.id.ayah_translate_text6);
		ayaTransTxt7 = findViewById(R.id.ayah_translate_text7);
		ayaTransTxt8 = findViewById(R.id.ayah_translate_text8);
		ayaTransTxt9 = findViewById(R.id.ayah_translate_text9);
		ayaTransTxt10 = findViewById(R.id.ayah_translate_text10);
		ayaTransTxt11 = findViewById(R.id.ayah_translate_text11);
		ayaTransTxt12 = findViewById(R.id.ayah_translate_text12);
		ayaTransTxt13 = findViewById(R.id.ayah_translate_text13);
		ayaTransTxt14 = findViewById(R.id.ayah_translate_text14);
		ayaTransTxt15 = findViewById(R.id.ayah_translate_text15);
		ayaTransTxt16 = findViewById(R.id.ayah_translate_text16);
		ayaTransTxt17 = findViewById(R.id.ayah_translate_text17);
		ayaTransTxt18 = findViewById(R.id.ayah_translate_text18);
		ayaTransTxt19 = findViewById(R.id.ayah_translate_text19);
		ayaTransTxt20 = findViewById(R.id.ayah_translate_text20);
		ayaTransTxt21 = findViewById(R.id.ayah_translate_text21);
		ayaTransTxt22 = findViewById(R.id.ayah_translate_text22);
		ayaTransTxt23 = findViewById(R.id.ayah_translate_text23);
		ayaTransTxt24 = findViewById(R.id.ayah_translate_text24);
		ayaTransTxt25 = findViewById(R.id.ayah_translate_text25);
		ayaTransTxt26 = findViewById(R.id.ayah_translate_text26);
		ayaTransTxt27 = findViewById(R.id.ayah_translate_text27);
		ayaTransTxt28 = findViewById(R.id.ayah_translate_text28);
		ayaTransTxt29 = findViewById(R.id.ayah_translate_text29);
		ayaTransTxt30 = findViewById(R.id.ayah_translate_text30);
		ayaTransTxt31 = findViewById(R.id.ayah_translate_text31);

		ayaPhoneTxt1 = findViewById(R.id.ayah_phonetic_text1);
		ayaPhoneTxt2 = findViewById(R.id.ayah_phonetic_text2);
		ayaPhoneTxt3 = findViewById(R.id.ayah_phonetic_text3);
		ayaPhoneTxt4 = findViewById(R.id.ayah_phonetic_text4);
		ayaPhoneTxt5 = findViewById(R.id.ayah_phonetic_text5);
		ayaPhoneTxt6 = findViewById(R.id.ayah_phonetic_text6);
		ayaPhoneTxt7 = findViewById(R.id.ayah_phonetic_text7);
		ayaPhoneTxt8 = findViewById(R.id.ayah_phonetic_text8);
		ayaPhoneTxt9 = findViewById(R.id.ayah_phonetic_text9);
		ayaPhoneTxt10 = findViewById(R.id.ayah_phonetic_text10);
		ayaPhoneTxt11 = findViewById(R.id.ayah_phonetic_text11);
		ayaPhoneTxt12 = findViewById(R.id.ayah_phonetic_text12);
		ayaPhoneTxt22 = findViewById(R.id.ayah_phonetic_text22);
		ayaPhoneTxt23 = findViewById(R.id.ayah_phonetic_text23);
		ayaPhoneTxt24 = findViewById(R.id.ayah_phonetic_text24);
		ayaPhoneTxt25 = findViewById(R.id.ayah_phonetic_text25);
		ayaPhoneTxt26 = findViewById(R.id.ayah_phonetic_text26);
		ayaPhoneTxt27 = findViewById(R.id.ayah_phonetic_text27);
		ayaPhoneTxt28 = findViewById(R.id.ayah_phonetic_text28);
		ayaPhoneTxt29 = findViewById(R.id.ayah_phonetic_text29);
		ayaPhoneTxt30 = findViewById(R.id.ayah_phonetic_text30);
		ayaPhoneTxt31 = findViewById(R.id.ayah_phonetic_text31);
		ayaPhoneTxt13 = findViewById(R.id.ayah_phonetic_text13);
		ayaPhoneTxt14 = findViewById(R.id.ayah_phonetic_text14);
		ayaPhoneTxt15 = findViewById(R.id.ayah_phonetic_text15);
		ayaPhoneTxt16 = findViewById(R.id.ayah_phonetic_text16);
		ayaPhoneTxt17 = findViewById(R.id.ayah_phonetic_text17);
		ayaPhoneTxt18 = findViewById(R.id.ayah_phonetic_text18);
		ayaPhoneTxt19 = findViewById(R.id.ayah_phonetic_text19);
		ayaPhoneTxt20 = findViewById(R.id.ayah_phonetic_text20);
		ayaPhoneTxt21 = findViewById(R.id.ayah_phonetic_text21);

		Holder mHolder1=new Holder();
		mHolder1.ayaLayout=ayaLayout1;
		mHolder1.ayaTxt=ayaTxt1;
		mHolder1.ayaPhoneticTxt=ayaPhoneTxt1;
		mHolder1.ayaTranslationTxt=ayaTransTxt1;
		holders[0]=mHolder1;
		
		Holder mHolder2 = new Holder();
		mHolder2.ayaLayout = ayaLayout2;
		mHolder2.ayaTxt = ayaTxt2;
		mHolder2.ayaPhoneticTxt = ayaPhoneTxt2;
		mHolder2.ayaTranslationTxt = ayaTransTxt2;
		holders[1] = mHolder2;

		Holder mHolder3 = new Holder();
		mHolder3.ayaLayout = ayaLayout3;
		mHolder3.ayaTxt = ayaTxt3;
		mHolder3.ayaPhoneticTxt = ayaPhoneTxt3;
		mHolder3.ayaTranslationTxt = ayaTransTxt3;
		holders[2] = mHolder3;

		Holder mHolder4 = new Holder();
		mHolder4.ayaLayout = ayaLayout4;
		mHolder4.ayaTxt = ayaTxt4;
		mHolder4.ayaPhoneticTxt = ayaPhoneTxt4;
		mHolder4.ayaTranslationTxt = ayaTransTxt4;
		holders[3] = mHolder4;

		Holder mHolder5 = new Holder();
		mHolder5.ayaLayout = ayaLayout5;
		mHolder5.ayaTxt = ayaTxt5;
		mHolder5.ayaPhoneticTxt = ayaPhoneTxt5;
		mHolder5.ayaTranslationTxt = ayaTransTxt5;
		holders[4] = mHolder5;
		
		Holder mHolder6 = new Holder();
		mHolder6.ayaLayout = ayaLayout6;
		mHolder6.ayaTxt = ayaTxt6;
		mHolder6.ayaPhoneticTxt = ayaPhoneTxt6;
		mHolder6.ayaTranslationTxt = ayaTransTxt6;
		holders[5] = mHolder6;

		Holder mHolder7 = new Holder();
		mHolder7.ayaLayout = ayaLayout7;
		mHolder7.ayaTxt = ayaTxt7;
		mHolder7.ayaPhoneticTxt = ayaPhoneTxt7;
		mHolder7.ayaTranslationTxt = ayaTransTxt7;
		holders[6] = mHolder7;

		Holder mHolder8 = new Holder();
		mHolder8.ayaLayout = ayaLayout8;
		mHolder8.ayaTxt = ayaTxt8;
		mHolder8.ayaPhoneticTxt = ayaPhoneTxt8;
		mHolder8.ayaTranslationTxt = ayaTransTxt8;
		holders[7] = mHolder8;

		Holder mHolder9 = new Holder();
		mHolder9.ayaLayout = ayaLayout9;
		mHolder9.ayaTxt = ayaTxt9;
		mHolder9.ayaPhoneticTxt = ayaPhoneTxt9;
		mHolder9.ayaTranslationTxt = ayaTransTxt9;
		holders[8] = mHolder9;

		Holder mHolder10 = new Holder();
		mHolder10.ayaLayout = ayaLayout10;
		mHolder10.ayaTxt = ayaTxt10;
		mHolder10.ayaPhoneticTxt = ayaPhoneTxt10;
		mHolder10.ayaTranslationTxt = ayaTransTxt10;
		holders[9] = mHolder10;

		Holder mHolder11 = new Holder();
		mHolder11.ayaLayout = ayaLayout11;
		mHolder11.ayaTxt = ayaTxt11;
		mHolder11.ayaPhoneticTxt = ayaPhoneTxt11;
		mHolder11.ayaTranslationTxt = ayaTransTxt11;
		holders[10] = mHolder11;

		Holder mHolder12 = new Holder();
		mHolder12.ayaLayout = ayaLayout12;
		mHolder12.ayaTxt = ayaTxt12;
		mHolder12.ayaPhoneticTxt = ayaPhoneTxt12;
		mHolder12.ayaTranslationTxt = ayaTransTxt12;
		holders[11] = mHolder12;

		addHolder(ayaLayout13, ayaTxt13, ayaPhoneTxt13, ayaTransTxt13, 12);
		addHolder(ayaLayout14, ayaTxt14, ayaPhoneTxt14, ayaTransTxt14, 13);
		addHolder(ayaLayout15, ayaTxt15, ayaPhoneTxt15, ayaTransTxt15, 14);
		addHolder(ayaLayout16, ayaTxt16, ayaPhoneTxt16, ayaTransTxt16, 15);
		addHolder(ayaLayout17, ayaTxt17, ayaPhoneTxt17, ayaTransTxt17, 16);
		addHolder(ayaLayout18, ayaTxt18, ayaPhoneTxt18, ayaTransTxt18, 17);
		addHolder(ayaLayout19, ayaTxt19, ayaPhoneTxt19, ayaTransTxt19, 18);
		addHolder(ayaLayout20, ayaTxt20, ayaPhoneTxt20, ayaTransTxt20, 19);
		addHolder(ayaLayout21, ayaTxt21, ayaPhoneTxt21, ayaTransTxt21, 20);
		addHolder(ayaLayout22, ayaTxt22, ayaPhoneTxt22, ayaTransTxt22, 21);
		addHolder(ayaLayout23, ayaTxt23, ayaPhoneTxt23, ayaTransTxt23, 22);
		addHolder(ayaLayout24, ayaTxt24, ayaPhoneTxt24, ayaTransTxt24, 23);
		addHolder(ayaLayout25, ayaTxt25, ayaPhoneTxt25, ayaTransTxt25, 24);
		addHolder(ayaLayout26, ayaTxt26, ayaPhoneTxt26, ayaTransTxt26, 25);
		addHolder(ayaLayout27, ayaTxt27, ayaPhoneTxt27, ayaTransTxt27, 26);
		addHolder(ayaLayout28, ayaTxt28, ayaPhoneTxt28, ayaTransTxt28, 27);
		addHolder(ayaLayout29, ayaTxt29, ayaPhoneTxt29, ayaTransTxt29, 28);
		addHolder(ayaLayout30, ayaTxt30, ayaPhoneTxt30, ayaTransTxt30, 29);
		addHolder(ayaLayout31, ayaTxt31, ayaPhoneTxt31, ayaTransTxt31, 30);
	}

	/**
	 * Fills each slot from ayatVector: Arabic text shaped by mode, plus optional translation and
	 * phonetic lines. Slots without an ayah are set to GONE. Every slot gets this activity as
	 * click listener.
	 */
	public void fillViews(boolean isTranslation, boolean isPhonetic,
			int translationLanguage) {
		for (int i = 0; i < holders.length; i++) {
			if (ayatVector.size() > i) {
				String serial = " (" + ayatVector.elementAt(i).getSerial() + ")";
				// Only surah 1 shows a number after its first ayah; other surahs show numbers from
				// the second slot on.
				if(i==0&&surahId!=1)
				{
					serial="";
				}
				// Full mode shows the ayah as one plain string, with the dots that join word
				// groups turned into spaces.
				if (mode == 1) {
					holders[i].ayaTxt.setText(ayatVector.elementAt(i)
							.getArabicText().replaceAll("\\.", " ")
							+ serial);
				} else {
					fillTextView(holders[i].ayaTxt, ayatVector
							.elementAt(i).getArabicText() + serial,i);
				}
				ReusableMethod.setTypeFacePalatino(this, holders[i].ayaTxt);
				if (isTranslation) {
					holders[i].ayaTranslationTxt.setVisibility(View.VISIBLE);
					if (translationLanguage == 1) {
						holders[i].ayaTranslationTxt.setText(ayatVector
								.elementAt(i).getEnglishText() + serial);
					} else {
						holders[i].ayaTranslationTxt.setText(ayatVector
								.elementAt(i).getFrenchText() + serial);
					}
					ReusableMethod.setTypeFaceCaslon(this,
							holders[i].ayaTranslationTxt);
				} else {
					holders[i].ayaTranslationTxt.setVisibility(View.INVISIBLE);
				}
				if (isPhonetic) {
					holders[i].ayaPhoneticTxt.setVisibility(View.VISIBLE);
					holders[i].ayaPhoneticTxt.setText(ayatVector.elementAt(i)
							.getPhoneticText() + serial);
					ReusableMethod.setTypeFaceCaslon(this,
							holders[i].ayaPhoneticTxt);
				} else {
					holders[i].ayaPhoneticTxt.setVisibility(View.INVISIBLE);
				}
			} else {
				// GONE removes the unused slot from layout, so it adds no height in
				// scrollToCurrent.
				holders[i].ayaLayout.setVisibility(View.GONE);
			}
			holders[i].ayaTxt.setOnClickListener(this);
			holders[i].ayaTranslationTxt.setOnClickListener(this);
			holders[i].ayaPhoneticTxt.setOnClickListener(this);
			holders[i].ayaLayout.setOnClickListener(this);
		}
	}

	/**
	 * Redraws only the Arabic line of each filled slot for the current mode; translation and
	 * phonetic lines are left unchanged.
	 */
	public void fillArabicViews() {

		// Every slot is rewritten on a mode switch.
		for (int i = 0; i < holders.length; i++) {
			if (ayatVector.size() > i) {
				String serial = " (" + ayatVector.elementAt(i).getSerial() + ")";
				if(i==0&&surahId!=1)
				{
					serial="";
				}
				if (mode == 1) {
					holders[i].ayaTxt.setText(ayatVector.elementAt(i)
							.getArabicText().replaceAll("\\.", " ")
							+ serial);
				} else {
					fillTextView(holders[i].ayaTxt, ayatVector
							.elementAt(i).getArabicText() + serial,i);
				}
			}
		}
	}

	/**
	 * Splits the text at spaces and appends each piece as a tappable span tagged with its index
	 * and slot. Dots inside a piece become spaces, so "a.b c" gives two spans, "a b" and "c".
	 */
	private void fillTextView(TextView view, String text, int pos) {
		view.setText("");
		String[] ayaWords = text.split(" ");
		for (int i = 0; i < ayaWords.length; i++) {
			SpannableString wordSpannable = new SpannableString(ayaWords[i]
					.replaceAll("\\.", " "));
			wordSpannable.setSpan(new MyClickableSpan(i, pos), 0,
					wordSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.append(wordSpannable);
			view.append(" ");
		}

		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Redraws one slot's Arabic text in word groups, marking group number position red and making
	 * the others tappable. The slot drawn before is put back to plain words. In word mode the
	 * groups follow the step list: entry i with value v (1 to 4) joins words i to i+v-1 with dots,
	 * and other values add nothing. For example, words [a,b,c] with steps "2,0,1" give "a.b c ",
	 * so two groups.
	 */
	public void rebuild(int position,int step,View view,int holderPosition)
	{
		TextView textView=(TextView)view;
		// This number has no leading space, unlike the " (n)" suffix written by fillViews.
		String positionTxt="("+ayatVector.elementAt(holderPosition).getSerial()+")";
		if(holderPosition==0)
		{
			positionTxt="";
			if(surahId==1)
			positionTxt=" (1)";
			
		}
		// The text comes from the ayah of the slot being drawn.
		int correctAyah=holderPosition;
		String ayaStr=ayatVector.elementAt(correctAyah).getArabicText();
		textView.setText("");
		String[] ayaWords = ayaStr.split(" ");
		// This also overwrites the shared currentAyaWordsStep with the steps of the slot being
		// drawn.
		currentAyaWordsStep=ayatVector.elementAt(correctAyah).getMotByMotSection().split(",");
		
		StringBuffer motBuffer=new StringBuffer();
		if(mode==2)
		{
		   if(currentAyaWords!=null&&currentAyaWords.length<=0){
			motBuffer=new StringBuffer(ayaStr);
		   
		   }
		   
		   // Group the words read together in one sound file, joined by dots
		   for(int i=0;i<this.currentAyaWordsStep.length;i++)
		{
			// Each step entry must parse as an integer; a step reaching past the last word throws
			// ArrayIndexOutOfBoundsException.
			int wordStep=Integer.parseInt(currentAyaWordsStep[i]);
		    if(wordStep==1)
			motBuffer.append(ayaWords[i]+" ");
		    if(wordStep==2)
			motBuffer.append(ayaWords[i]+"."+ayaWords[i + 1]+" ");
			if(wordStep==3)
			motBuffer.append(ayaWords[i]+"."+ayaWords[i + 1]+"."+ayaWords[i + 2]+" ");
			if(wordStep==4)
			motBuffer.append(ayaWords[i]+"."+ayaWords[i + 1]+"."+ayaWords[i + 2]+"."+ayaWords[i + 3]+" ");
				
		} 
		}
		else{
				motBuffer=new StringBuffer(ayaStr);
				
			}
		String bufferMot=motBuffer.toString();
		String[] ayaWordschange = bufferMot.split(" ");
		
		for (int k = 0; k < ayaWordschange.length; k++) {

			SpannableString wordSpannable = new SpannableString(
				ayaWordschange[k].replaceAll("\\.", " "));
			// The first slot is drawn fully red with no tappable spans, whatever group is asked
			// for.
			if(holderPosition==0)
			{
				wordSpannable.setSpan(new ForegroundColorSpan(Color.RED), 0,
						wordSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else{
			// The red group has no click span, so tapping the group currently playing does
			// nothing.
			if (k == position) {
				wordSpannable.setSpan(new ForegroundColorSpan(Color.RED), 0,
						wordSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else
				wordSpannable.setSpan(new MyClickableSpan(k, holderPosition), 0,
						wordSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			}
			textView.append(wordSpannable);
			textView.append(" ");
		} textView.append(positionTxt);
		
		// Only one slot at a time keeps grouped, highlighted text. The previous one goes back to
		// one tappable span per word, with its number.
		if(latestHolderPosition>=0&&latestHolderPosition!=holderPosition)
		{
				String tempPositionTxt="("+ayatVector.elementAt(latestHolderPosition).getSerial()+")";

				if(latestHolderPosition==0)
				{
					tempPositionTxt="";
					if(surahId==1)
					tempPositionTxt=" (1)";
				}
				TextView latestAyaText=holders[latestHolderPosition].ayaTxt;
				
				String tempAyaStr=ayatVector.elementAt(latestHolderPosition).getArabicText();
				latestAyaText.setText("");
				String[] tempAyaWords = tempAyaStr.split(" ");
				
				for (int i = 0; i < tempAyaWords.length; i++) {
					SpannableString wordSpannable = new SpannableString(tempAyaWords[i]
							.replaceAll("\\.", " "));
					wordSpannable.setSpan(new MyClickableSpan(i, latestHolderPosition), 0,
							wordSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					latestAyaText.append(wordSpannable);
					latestAyaText.append(" ");
				}latestAyaText.append(tempPositionTxt);
		}
		// Recorded so the next call on another slot can undo this one.
		latestHolderPosition=holderPosition;
	}

	/**
	 * Stores the four views of one slot at the given index in holders.
	 */
	private void addHolder(RelativeLayout ayaLayout, TextView ayaTxt,
			TextView ayaPhoneTxt, TextView ayaTransTxt, int position) {
		Holder holder = new Holder();
		holder.ayaLayout = ayaLayout;
		holder.ayaTxt = ayaTxt;
		holder.ayaPhoneticTxt = ayaPhoneTxt;
		holder.ayaTranslationTxt = ayaTransTxt;
		holders[position] = holder;
	}

	/**
	 * Registered only while no purchase check has been recorded. Each broadcast with a nonzero
	 * connectivity status starts another purchase check, so several checks can run over time.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int connectivityStatus = NetworkUtil
					.getConnectivityStatusString(context);
			String action = intent.getAction();
			if (!Intent.ACTION_BOOT_COMPLETED.equals(action)) {
				if (connectivityStatus != 0) {
					
					AddLoader addLoader=new AddLoader();
					addLoader.execute(new Void[]{});
				}
			}

		}
	};

	/**
	 * Unregisters only when onCreate registered the receiver; unregistering a receiver that was
	 * never registered throws.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isReceiverRegistered)
			unregisterReceiver(networkReceiver);
	}

	/**
	 * doInBackground does nothing, so the purchase query and the preference writes all run in
	 * onPostExecute on the main thread. The outcome decides the ad: a found purchase hides it,
	 * anything else loads it.
	 */
	public class AddLoader extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			final boolean[] isBuyed = new boolean[] { false };
			final boolean[] isChecked = new boolean[] { false };
			try {
				// Looks for the ad-removal product id in a PURCHASED state among the in-app
				// purchases the client reports.
				Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
				if (purchasesResult != null
						&& purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK
						&& purchasesResult.getPurchasesList() != null) {
					for (Purchase purchase : purchasesResult.getPurchasesList()) {
						if ("com.evlelor.quran.adsremovalfeature".equals(purchase.getSku())
								&& purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							isBuyed[0] = true;
							break;
						}
					}
					// The check counts as done only when the query returned OK with a list, even
					// if no matching purchase was found.
					isChecked[0] = true;
				}
			} catch (Exception ex) {
				// A failed query leaves IS_BUY_CHECKED false, so the next onCreate registers the
				// network receiver again.
				isChecked[0] = false;
				ex.printStackTrace();
			}

			if (isBuyed[0]) {
				SharedPreferences sharedPref = getSharedPreferences("ADS_PREFS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("IS_BUYED", true);
				editor.putBoolean("IS_BUY_CHECKED", true);
				editor.commit();
				findViewById(R.id.adView).setVisibility(View.GONE);
			} else {
				// Not bought: a completed check is stored as checked, so the next launch loads the
				// ad straight away without a receiver.
				SharedPreferences sharedPref = getSharedPreferences("ADS_PREFS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("IS_BUYED", false);
				editor.putBoolean("IS_BUY_CHECKED", isChecked[0]);
				editor.commit();
				AdView mAdView = (AdView) findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

	}

	/**
	 * Tap target for one word group in a slot. It stores the group index and slot index, and the
	 * group index becomes currentWord.
	 */
	class MyClickableSpan extends ClickableSpan {
		int position;
		int holderPosition;

		public MyClickableSpan(int position, int holderPosition) {
			this.position = position;
			this.holderPosition = holderPosition;
		}

		@Override
		public void onClick(View widget) {

			// When idle, the state is set to playing so the play button shows pause before the
			// word is loaded.
			if (isPlayed || isPaused) {

			} else {
				isPlayed = true;
				isPaused = false;
				playBtn.setBackgroundResource(R.drawable.reader_pause);
			}
			// The tapped TextView is redrawn with this group in red before goToWord loads its
			// audio.
			rebuild(position,currentWordStep,widget, holderPosition);
			goToWord(position,currentWordStep,holderPosition);
		}

		/**
		 * Keeps tappable words black and without underline, instead of the default link style; the
		 * red mark comes only from ForegroundColorSpan on the non-clickable group.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.BLACK);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Required by the listener given to the billing builder; purchase state is read only through
	 * AddLoader's query.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		
	}
}
