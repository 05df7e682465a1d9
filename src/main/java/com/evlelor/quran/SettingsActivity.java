/*
 * Edits reader preferences held in the SETTINGS SharedPreferences file: transliteration on or off
 * (IS_PHOETIC), translation on or off (IS_TRANSLATE), and the translation language, kept as the
 * pair IS_ENGLISH and IS_FRENCH. Each toggle image writes its key as soon as it is tapped. The
 * language spinner turns its position into the translation code and calls save. Reset clears the
 * file but keeps the surah position ID written by ReaderActivityLocal. onResume reads the language
 * pair back to select a spinner row, and the static spinnerPos tells SpinnerAdapter which row to
 * highlight.
 */
package com.evlelor.quran;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SettingsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private ImageView imgTranslation;
	private ImageView imgTransliteration;
	private Spinner hAppLanguageSpinner;
	private int recitorPos = 0;

	private boolean chkTransliteration = true;
	private ImageView img_notification;
	private Button volumeDownBtn;
	private Button volumeUpBtn;
	private View volumeView1;
	private View volumeView2;
	private View volumeView3;
	private View volumeView4;
	private View volumeView5;
	private View volumeView6;

	private Button phoneticCheckBtn;
	private Button translationCheckBtn;

	private boolean isTranslate;
	private boolean isPhonetic;
	private boolean isEnglish;
	private boolean isFrench;
	private ImageView resetImage;

	private String[] recitors;
	private int volumeLevel;
	private Button applyBtn;
	/**
	 * Language code read by save: 0 clears both language flags, 1 means English and 2 means
	 * French. The spinner listener sets it to 1 or 2.
	 */
	private int translation = 0;
	private Button closeBtn;
	private SharedPreferences userPrefs;
	private SharedPreferences.Editor userPrefsEditor;

	private ImageView saveImage;
	private SeekBar seekControl;

	private View frenchCircleView;
	private View frenchCheckView;

	private View englishCircleView;
	private View englishCheckView;

	private final ArrayList<SpinnerData> hTranslationSpinnerList = new ArrayList<>();
	private final ArrayList<SpinnerData> hLanguageSpinnerList = new ArrayList<>();

	/**
	 * Last position chosen in the language spinner. It is static so SpinnerAdapter can read it
	 * when it colors its rows.
	 */
	public static int spinnerPos;
	private SpinnerAdapter hTranslationSpinnerAdapter;

	/**
	 * Flag images in spinner order: index 0 is English and index 1 is French.
	 */
	private final int[] hTranslationImages = {R.drawable.en, R.drawable.fr };
	private final int[] hLanguageImages = {R.drawable.stars_activ,
			R.drawable.stars_activ };
	private final int[] smallDeviceArray = {18, 20, 23, 27, 30, 32};

	public static short hLanguage;
	private int index;
	private TextView tvTrans, tvArabic, tvrecitor;
	private int hAppLanguageIndex;
	private RelativeLayout notificationContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		imgTransliteration = findViewById(R.id.img_transliteration);

		imgTranslation = findViewById(R.id.img_translation);

		hAppLanguageSpinner = findViewById(R.id.langugae_spinner);

		resetImage = findViewById(R.id.imageReset);

		saveImage = findViewById(R.id.imageSave);

		 notificationContainer = findViewById(R.id.container);
		notificationContainer.performClick();


		imgTransliteration.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneticSwitch();

			}


		});

		imgTranslation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				translationSwitch();
			}
		});

		// Position 0 maps to English and any other position to French. The choice is written at
		// once through save.
		hAppLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				spinnerPos = position;

				if(position == 0) {

					translation = 1;
				}else {
					translation = 2;

				}


				save();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Assigned here and again in initViews and save. The toggle handlers read the current
		// value from userPrefs and write through userPrefsEditor.
		userPrefs = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		userPrefsEditor = userPrefs.edit();
		isTranslate = userPrefs.getBoolean("IS_TRANSLATE", false);
		isPhonetic = userPrefs.getBoolean("IS_PHOETIC", false);
		isEnglish = userPrefs.getBoolean("IS_ENGLISH", false);
		isFrench = userPrefs.getBoolean("IS_FRENCH", false);

		// Each toggle image starts from its stored state, and both default to off.
		if (isPhonetic) {

			imgTransliteration.setImageResource(R.drawable.img_on);

		} else {

			imgTransliteration.setImageResource(R.drawable.img_off);
		}

		if (isTranslate) {

			imgTranslation.setImageResource(R.drawable.img_on);

		} else {
			imgTranslation.setImageResource(R.drawable.img_off);
		}
		fillSpinner();

		resetImage.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				reset();
			}
		});

		saveImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
				Toast.makeText(SettingsActivity.this, "Settings Saved", Toast.LENGTH_SHORT).show();
			}
		});
		initViews();
	}




	/**
	 * Writes the language pair so that at most one flag is true; for example, translation 2 stores
	 * IS_ENGLISH false and IS_FRENCH true. Until the spinner reports a selection, translation is
	 * 0, and saving then clears both flags.
	 */
	private void save() {

		userPrefs = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		userPrefsEditor = userPrefs.edit();

		switch (translation) {
		case 0:

			userPrefsEditor.putBoolean("IS_ENGLISH", false).apply();
			userPrefsEditor.putBoolean("IS_FRENCH", false).apply();

			break;
		case 1:
			userPrefsEditor.putBoolean("IS_ENGLISH", true).apply();
			userPrefsEditor.putBoolean("IS_FRENCH", false).apply();
			break;
		case 2:
			userPrefsEditor.putBoolean("IS_ENGLISH", false).apply();
			userPrefsEditor.putBoolean("IS_FRENCH", true).apply();
			break;

		}
	

	}

	/**
	 * Reads all settings again and passes the stored volume level, 4 by default, to
	 * setVolumeViews.
	 */
	private void initViews() {

		userPrefs = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		userPrefsEditor = userPrefs.edit();
		isTranslate = userPrefs.getBoolean("IS_TRANSLATE", false);
		isPhonetic = userPrefs.getBoolean("IS_PHOETIC", false);
		isEnglish = userPrefs.getBoolean("IS_ENGLISH", false);
		isFrench = userPrefs.getBoolean("IS_FRENCH", false);
		volumeLevel = userPrefs.getInt("VOLUME_LEVEL", 4);

		setVolumeViews(volumeLevel);

	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onResume() {
		super.onResume();
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN);
	
		// English wins when both flags are set. When neither is set, row 0 is selected as well.
		isEnglish = userPrefs.getBoolean("IS_ENGLISH", false);
		isFrench = userPrefs.getBoolean("IS_FRENCH", false);
		
	
			if (isEnglish) {
				hAppLanguageSpinner.setSelection(0);

			} else if (isFrench) {
				hAppLanguageSpinner.setSelection(1);
			}else {
				hAppLanguageSpinner.setSelection(0);
			}
		
	}

	/**
	 * Rows are added in the order that matches onItemSelected's mapping: row 0 is En and row 1 is
	 * Fr.
	 */
	private void fillSpinner() {

	

		hTranslationSpinnerList.add(new SpinnerData("En",
				hTranslationImages[0]));

		hTranslationSpinnerList.add(new SpinnerData("Fr",
				hTranslationImages[1]));
	

		hTranslationSpinnerAdapter = new SpinnerAdapter(this,
				hTranslationSpinnerList);
		hAppLanguageSpinner.setAdapter(hTranslationSpinnerAdapter);
	}

	/**
	 * Flips the stored transliteration flag and updates its image to match. The current value is
	 * read from preferences, not from the isPhonetic field, so repeated taps always alternate.
	 */
	private void phoneticSwitch() {
		boolean isPhoneticCheck;
		if (userPrefs.getBoolean("IS_PHOETIC", false)) {
			imgTransliteration.setImageResource(R.drawable.img_off);

			isPhoneticCheck = false;
		} else {
			imgTransliteration.setImageResource(R.drawable.img_on);
			isPhoneticCheck = true;

		}
		userPrefsEditor.putBoolean("IS_PHOETIC", isPhoneticCheck).apply();

	}
	/**
	 * Same flip for translation. The local isTranslate hides the field of the same name, so the
	 * field keeps the value loaded in onCreate.
	 */
	private void translationSwitch() {
		boolean isTranslate;
		if (userPrefs.getBoolean("IS_TRANSLATE", false)) {
			imgTranslation.setImageResource(R.drawable.img_off);

			isTranslate = false;
		} else {
			imgTranslation.setImageResource(R.drawable.img_on);
			isTranslate = true;

		}
		userPrefsEditor.putBoolean("IS_TRANSLATE", isTranslate).apply();
	}

	private void reset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SettingsActivity.this);
		builder.setTitle("Reset Settings");
		builder.setMessage("Reset to default settings");

		builder.setPositiveButton("RESET", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The editor applies clear before the puts, so ID, read just before, survives the
				// reset and the reader keeps its current surah. The screen then closes.
				userPrefsEditor.clear().putInt("ID", userPrefs.getInt("ID", 0)).apply();
				SettingsActivity.this.finish();

			}
		});

		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	private void setVolumeViews(int level) {

	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}
	
	
}
