/*
 * Shows up to 31 ayat of the surah chosen in the SETTINGS preferences, with optional translation
 * and phonetic lines, and plays audio assets one full ayah at a time (mode 1) or one word at a
 * time (mode 2). Lifecycle callbacks load the ayat from SurahsDatabase into ayatVector, bind them
 * to fixed layout rows through the holders array, and create a MediaPlayer. Row taps, word spans
 * and the play button enter goToAyah, and each clip's completion chains through onAyahComplete or
 * onWordComplete to the next clip. Mode switches asked for during playback wait in pending flags
 * until goToAyah, the stop button or a completion applies them.
 */
package com.evlelor.quran;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evlelor.quran.db.Ayah;
import com.evlelor.quran.db.Surah;
import com.evlelor.quran.db.SurahsDatabase;
import com.evlelor.quran.utils.ReusableMethod;

import java.util.Vector;

/**
 * Serves as click listener for the row views and the three buttons wired in onViewCreated, and as
 * completion listener for every player it sets up, so all playback steps run through these
 * callbacks.
 */
public class TextFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    /**
     * 1 plays each ayah's full audio file and highlights whole rows; 2 plays per-word files and
     * draws rows through rebuild. Each place that changes it (the mode buttons, stop, goToAyah and
     * both completion handlers) follows with fillArabicViews so the rows match the new mode.
     */
    private int mode = 1;
    /**
     * Index into both ayatVector and holders for the ayah being played; onAyahComplete may push it
     * to ayatVector.size() just before detecting the end, which is why rebuild clamps it.
     */
    private int currentAyah = 0;
    /**
     * Index into currentAyaWords, the asset listing of the current ayah's word folder; set back to
     * 0 whenever an ayah is chosen, stopped or finished.
     */
    private int currentWord = 0;
    /**
     * Stored VOLUME_LEVEL, default 4, turned into a player gain by setVolume.
     */
    private int volumeLevel;
    /**
     * Set to null in onPause and when hidden; a new instance comes from onViewCreated, onResume,
     * becoming visible and every ayah step of onAyahComplete.
     */
    private MediaPlayer player;
    /**
     * isPlayed and isPaused together give the play state, with both false meaning idle; stop and
     * the end of the surah clear both. A pending flag holds a mode switch asked for during
     * playback, and setting one clears the other. isInStreamMode comes from the surah row and
     * picks the file naming in onWordComplete and the word grouping in rebuild.
     */
    private boolean isPlayed = false, isPaused = false, isMemorized, isRepeateMode = false, isWordsModePending = false,
            isFullModePending = false, isInStreamMode = false;
    /**
     * Row layouts; the declaration order differs from the numbering, but each field is assigned by
     * its own ID in onViewCreated.
     */
    private RelativeLayout ayaLayout1, ayaLayout2, ayaLayout3, ayaLayout4, ayaLayout5, ayaLayout6,
            ayaLayout8, ayaLayout9, ayaLayout11, ayaLayout12, ayaLayout14, ayaLayout15, ayaLayout19, ayaLayout18, ayaLayout22, ayaLayout21;
    private RelativeLayout ayaLayout7, ayaLayout10, ayaLayout13, ayaLayout16, ayaLayout17, ayaLayout20, ayaLayout26, ayaLayout27, ayaLayout28, ayaLayout29, ayaLayout30, ayaLayout31;
    private RelativeLayout ayaLayout23, ayaLayout24, ayaLayout25;
    private View divider1, divider2, divider3, divider4, divider5;
    private View divider6, divider7, divider8, divider9, divider10;
    /**
     * File names from AssetManager.list for the current ayah's word folder, read again each time a
     * clip is set up; null until the first playback, which the next button checks.
     */
    String[] currentAyaWords;
    private View divider11, divider12, divider13, divider14, divider15;
    private View divider16, divider17, divider18, divider19, divider20;
    private View divider21, divider22, divider23, divider24, divider25;
    private View divider26, divider27, divider28, divider29, divider30;
    /**
     * Arabic text view of each row; initAyatLayouts groups it with the row's translation and
     * phonetic views into a Holder.
     */
    private TextView ayaTxt1, ayaTxt2, ayaTxt3, ayaTxt4, ayaTxt5, ayaTxt6, ayaTxt7, ayaTxt8, ayaTxt9, ayaTxt10;
    private TextView ayaTxt11, ayaTxt12, ayaTxt13, ayaTxt14, ayaTxt15, ayaTxt16, ayaTxt17, ayaTxt18, ayaTxt19, ayaTxt20;
    private TextView ayaTxt21, ayaTxt22, ayaTxt23, ayaTxt24, ayaTxt25, ayaTxt26, ayaTxt27, ayaTxt28, ayaTxt29, ayaTxt30, ayaTxt31;
    private TextView ayaTransTxt1, ayaTransTxt2, ayaTransTxt3, ayaTransTxt4, ayaTransTxt5, ayaTransTxt6, ayaTransTxt7, ayaTransTxt8, ayaTransTxt9, ayaTransTxt10;
    private TextView ayaTransTxt11, ayaTransTxt12, ayaTransTxt13, ayaTransTxt14, ayaTransTxt15, ayaTransTxt16, ayaTransTxt17, ayaTransTxt18, ayaTransTxt19, ayaTransTxt20;
    private TextView ayaTransTxt21, ayaTransTxt22, ayaTransTxt23, ayaTransTxt24, ayaTransTxt25, ayaTransTxt26, ayaTransTxt27, ayaTransTxt28, ayaTransTxt29, ayaTransTxt30, ayaTransTxt31;
    private TextView ayaPhoneTxt1, ayaPhoneTxt2, ayaPhoneTxt3, ayaPhoneTxt4, ayaPhoneTxt5, ayaPhoneTxt6, ayaPhoneTxt7, ayaPhoneTxt8, ayaPhoneTxt9, ayaPhoneTxt10;
    private TextView ayaPhoneTxt11, ayaPhoneTxt12, ayaPhoneTxt13, ayaPhoneTxt14, ayaPhoneTxt15, ayaPhoneTxt16, ayaPhoneTxt17, ayaPhoneTxt18, ayaPhoneTxt19, ayaPhoneTxt20;
    private TextView ayaPhoneTxt21, ayaPhoneTxt22, ayaPhoneTxt23, ayaPhoneTxt24, ayaPhoneTxt25, ayaPhoneTxt26, ayaPhoneTxt27, ayaPhoneTxt28, ayaPhoneTxt29, ayaPhoneTxt30, ayaPhoneTxt31;
    /**
     * playBtn shows the pause drawable while playing and the play drawable otherwise; every state
     * change below swaps its foreground.
     */
    private Button playBtn, stopBtn, settingBtn;
    /**
     * Surah row for surahId; its name builds the folder in getLinkOfMot and its stream flag sets
     * isInStreamMode.
     */
    private Surah mSurahInAction;

    private ScrollView ayatScroll;
    /**
     * Row last rewritten by rebuild, or -1 when none; rebuild turns that row back into clickable
     * words when a different row is rebuilt, and stop and the end of the surah set it to -1 again.
     */
    private int latestHolderPosition = -1;
    /**
     * Static, so every instance shares it; onViewCreated and onResume both set it to the stored ID
     * plus one, so a stored 0 gives surah 1.
     */
    static private int surahId;
    /**
     * Read from the activity's intent and handed back as CURRENT_SECTION whenever this screen
     * opens HomeActivity.
     */
    private int currentSection;
    private SharedPreferences prefs;
    /**
     * Ayat of the surah, cut to at most holders.length entries right after loading, so every index
     * below its size has a row.
     */
    private Vector<Ayah> ayatVector;
    /**
     * One Holder per fixed layout row, index i showing ayatVector element i; filled by
     * initAyatLayouts, so every method that reads it relies on that call having run.
     */
    private final Holder[] holders = new Holder[31];

    /**
     * Takes no arguments: the surah to show is read from shared preferences when the view is
     * built.
     */
    public static TextFragment newInstance() {
        return new TextFragment();
    }

    /**
     * Runs after onViewCreated and again whenever the fragment comes back, so returning from
     * SettingsActivity rereads the display preferences; it also installs the back-key handling.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable and focused for the key listener below to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release only; instead of the default back navigation it opens
                // HomeActivity with MASHALLAH false and the saved section, then finishes the
                // activity.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent i = new Intent(getContext(), HomeActivity.class);
                    i.putExtra("MASHALLAH", false);
                    i.putExtra("CURRENT_SECTION", currentSection);
                    startActivity(i);
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });
        if (getContext() != null) {
            prefs = getContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            surahId = prefs.getInt("ID", 0) + 1;

            boolean isTranslateNeeded = prefs.getBoolean("IS_TRANSLATE", false);
            boolean isPhoneticNeeded = prefs.getBoolean("IS_PHOETIC", false);
            boolean isEnglish = prefs.getBoolean("IS_ENGLISH", false);
            volumeLevel = prefs.getInt("VOLUME_LEVEL", 4);

            // 1 selects the English translation in fillViews; any other value selects French.
            int lang = isEnglish ? 1 : 2;

            SurahsDatabase database = new SurahsDatabase(getContext());
            ayatVector = database.getSurahsAyat(surahId);
            mSurahInAction = database.getSurahById(surahId);
            // A missing surah row leaves isInStreamMode at its previous value.
            if (mSurahInAction != null) {
                isInStreamMode = mSurahInAction.isStreamMode();
            }
            // With no ayat nothing below runs: holders keeps its earlier contents and no new
            // player is made.
            if (ayatVector == null || ayatVector.size() == 0) {
                return;
            }
            // Only the ayat that the 31 rows show are kept.
            ayatVector.setSize(Math.min(ayatVector.size(), holders.length));
            // initAyatLayouts must come before fillViews, which reads holders; it also adds a new
            // number view to every row on each call.
            initAyatLayouts();
            fillViews(isTranslateNeeded, isPhoneticNeeded, lang);
            // Any player from onViewCreated or an earlier resume is released before a fresh one
            // gets the stored volume.
            killplayer();
            player = new MediaPlayer();
            setVolume();
            // Only index 0 does anything: for surahs other than 1 the first row is redrawn as
            // clickable word spans, replacing the plain text fillViews gave it.
            for (int i = 0; i < 12; i++) {
                if (ayatVector.size() > i) {
                    if (i == 0 && surahId != 1) {
                        fillTextView(holders[i].ayaTxt, ayatVector.elementAt(i).getArabicText(), i);
                    }
                }
            }
        }
    }


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text, container, false);
    }

    /**
     * When hidden, playback is stopped through the stop button first, so flags and highlight reset
     * while the player still exists; then the player is released. Becoming visible replaces any
     * earlier player with a fresh one at the stored volume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // stopBtn stays null until onViewCreated has run, so the stop logic is skipped for a
            // hint that comes before the view exists.
            if (stopBtn != null)
                stopBtn.performClick();
            if (player != null) {
                player.release();
                player = null;
            }
        } else {
            killplayer();
            player = new MediaPlayer();
            setVolume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the same keys as onResume; this method runs first, so the rows are filled here and
        // filled again on resume.
        prefs = getContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        surahId = prefs.getInt("ID", 0) + 1;
        // Defaults to 0 when the launching intent has no CURRENT_SECTION extra.
        currentSection = getActivity().getIntent().getIntExtra("CURRENT_SECTION", 0);
        isMemorized = new SurahsDatabase(getContext()).getSurahById(surahId).isMemorized();

        ayatScroll = view.findViewById(R.id.ayat_scroll);
        // Same base color that resetBackgrounds restores, so rows without highlight match the list
        // background.
        view.findViewById(R.id.ayat_layout).setBackgroundColor(Color.parseColor("#E4ECFF"));
        ayatScroll.setBackgroundColor(Color.parseColor("#E4ECFF"));
        playBtn = view.findViewById(R.id.play_button);
        // Only these three buttons get this fragment as listener here; the row views get it later
        // in fillViews.
        playBtn.setOnClickListener(this);
        stopBtn = view.findViewById(R.id.stop_button);
        stopBtn.setOnClickListener(this);
        settingBtn = view.findViewById(R.id.setting_button);
        settingBtn.setOnClickListener(this);

        // Each row's layout, divider, Arabic, translation and phonetic views are looked up by
        // numbered IDs and later paired by index in initAyatLayouts.
        ayaLayout1 = view.findViewById(R.id.ayah_layout1);
        ayaLayout2 = view.findViewById(R.id.ayah_layout2);
        ayaLayout3 = view.findViewById(R.id.ayah_layout3);
        ayaLayout4 = view.findViewById(R.id.ayah_layout4);
        ayaLayout5 = view.findViewById(R.id.ayah_layout5);
        ayaLayout6 = view.findViewById(R.id.ayah_layout6);
        ayaLayout7 = view.findViewById(R.id.ayah_layout7);
        ayaLayout8 = view.findViewById(R.id.ayah_layout8);
        ayaLayout9 = view.findViewById(R.id.ayah_layout9);
        ayaLayout10 = view.findViewById(R.id.ayah_layout10);
        ayaLayout11 = view.findViewById(R.id.ayah_layout11);
        ayaLayout12 = view.findViewById(R.id.ayah_layout12);
        ayaLayout13 = view.findViewById(R.id.ayah_layout13);
        ayaLayout14 = view.findViewById(R.id.ayah_layout14);
        ayaLayout15 = view.findViewById(R.id.ayah_layout15);
        ayaLayout16 = view.findViewById(R.id.ayah_layout16);
        ayaLayout17 = view.findViewById(R.id.ayah_layout17);
        ayaLayout18 = view.findViewById(R.id.ayah_layout18);
        ayaLayout19 = view.findViewById(R.id.ayah_layout19);
        ayaLayout20 = view.findViewById(R.id.ayah_layout20);
        ayaLayout21 = view.findViewById(R.id.ayah_layout21);
        ayaLayout22 = view.findViewById(R.id.ayah_layout22);
        ayaLayout23 = view.findViewById(R.id.ayah_layout23);
        ayaLayout24 = view.findViewById(R.id.ayah_layout24);
        ayaLayout25 = view.findViewById(R.id.ayah_layout25);
        ayaLayout26 = view.findViewById(R.id.ayah_layout26);
        ayaLayout27 = view.findViewById(R.id.ayah_layout27);
        ayaLayout28 = view.findViewById(R.id.ayah_layout28);
        ayaLayout29 = view.findViewById(R.id.ayah_layout29);
        ayaLayout30 = view.findViewById(R.id.ayah_layout30);
        ayaLayout31 = view.findViewById(R.id.ayah_layout31);

        // createNumberView makes a row's divider visible only when another ayah follows that row.
        divider1 = view.findViewById(R.id.ayah_divider1);
        divider2 = view.findViewById(R.id.ayah_divider2);
        divider3 = view.findViewById(R.id.ayah_divider3);
        divider4 = view.findViewById(R.id.ayah_divider4);
        divider5 = view.findViewById(R.id.ayah_divider5);
        divider6 = view.findViewById(R.id.ayah_divider6);
        divider7 = view.findViewById(R.id.ayah_divider7);
        divider8 = view.findViewById(R.id.ayah_divider8);
        divider9 = view.findViewById(R.id.ayah_divider9);
        divider10 = view.findViewById(R.id.ayah_divider10);
        divider11 = view.findViewById(R.id.ayah_divider11);
        divider12 = view.findViewById(R.id.ayah_divider12);
        divider13 = view.findViewById(R.id.ayah_divider13);
        divider14 = view.findViewById(R.id.ayah_divider14);
        divider15 = view.findViewById(R.id.ayah_divider15);
        divider16 = view.findViewById(R.id.ayah_divider16);
        divider17 = view.findViewById(R.id.ayah_divider17);
        divider18 = view.findViewById(R.id.ayah_divider18);
        divider19 = view.findViewById(R.id.ayah_divider19);
        divider20 = view.findViewById(R.id.ayah_divider20);
        divider21 = view.findViewById(R.id.ayah_divider21);
        divider22 = view.findViewById(R.id.ayah_divider22);
        divider23 = view.findViewById(R.id.ayah_divider23);
        divider24 = view.findViewById(R.id.ayah_divider24);
        divider25 = view.findViewById(R.id.ayah_divider25);
        divider26 = view.findViewById(R.id.ayah_divider26);
        divider27 = view.findViewById(R.id.ayah_divider27);
        divider28 = view.findViewById(R.id.ayah_divider28);
        divider29 = view.findViewById(R.id.ayah_divider29);
        divider30 = view.findViewById(R.id.ayah_divider30);

        ayaTxt1 = view.findViewById(R.id.ayah_text1);
        ayaTxt2 = view.findViewById(R.id.ayah_text2);
        ayaTxt3 = view.findViewById(R.id.ayah_text3);
        ayaTxt4 = view.findViewById(R.id.ayah_text4);
        ayaTxt5 = view.findViewById(R.id.ayah_text5);
        ayaTxt6 = view.findViewById(R.id.ayah_text6);
        ayaTxt7 = view.findViewById(R.id.ayah_text7);
        ayaTxt8 = view.findViewById(R.id.ayah_text8);
        ayaTxt9 = view.findViewById(R.id.ayah_text9);
        ayaTxt10 = view.findViewById(R.id.ayah_text10);
        ayaTxt11 = view.findViewById(R.id.ayah_text11);
        ayaTxt12 = view.findViewById(R.id.ayah_text12);
        ayaTxt13 = view.findViewById(R.id.ayah_text13);
        ayaTxt14 = view.findViewById(R.id.ayah_text14);
        ayaTxt15 = view.findViewById(R.id.ayah_text15);
        ayaTxt16 = view.findViewById(R.id.ayah_text16);
        ayaTxt17 = view.findViewById(R.id.ayah_text17);
        ayaTxt18 = view.findViewById(R.id.ayah_text18);
        ayaTxt19 = view.findViewById(R.id.ayah_text19);
        ayaTxt20 = view.findViewById(R.id.ayah_text20);
        ayaTxt21 = view.findViewById(R.id.ayah_text21);
        ayaTxt22 = view.findViewById(R.id.ayah_text22);
        ayaTxt23 = view.findViewById(R.id.ayah_text23);
        ayaTxt24 = view.findViewById(R.id.ayah_text24);
        ayaTxt25 = view.findViewById(R.id.ayah_text25);
        ayaTxt26 = view.findViewById(R.id.ayah_text26);
        ayaTxt27 = view.findViewById(R.id.ayah_text27);
        ayaTxt28 = view.findViewById(R.id.ayah_text28);
        ayaTxt29 = view.findViewById(R.id.ayah_text29);
        ayaTxt30 = view.findViewById(R.id.ayah_text30);
        ayaTxt31 = view.findViewById(R.id.ayah_text31);

        ayaTransTxt1 = view.findViewById(R.id.ayah_translate_text1);
        ayaTransTxt2 = view.findViewById(R.id.ayah_translate_text2);
        ayaTransTxt3 = view.findViewById(R.id.ayah_translate_text3);
        ayaTransTxt4 = view.findViewById(R.id.ayah_translate_text4);
        ayaTransTxt5 = view.findViewById(R.id.ayah_translate_text5);
        ayaTransTxt6 = view.findViewById(R.id.ayah_translate_text6);
        ayaTransTxt7 = view.findViewById(R.id.ayah_translate_text7);
        ayaTransTxt8 = view.findViewById(R.id.ayah_translate_text8);
        ayaTransTxt9 = view.findViewById(R.id.ayah_translate_text9);
        ayaTransTxt10 = view.findViewById(R.id.ayah_translate_text10);
        ayaTransTxt11 = view.findViewById(R.id.ayah_translate_text11);
        ayaTransTxt12 = view.findViewById(R.id.ayah_translate_text12);
        ayaTransTxt13 = view.findViewById(R.id.ayah_translate_text13);
        ayaTransTxt14 = view.findViewById(R.id.ayah_translate_text14);
        ayaTransTxt15 = view.findViewById(R.id.ayah_translate_text15);
        ayaTransTxt16 = view.findViewById(R.id.ayah_translate_text16);
        ayaTransTxt17 = view.findViewById(R.id.ayah_translate_text17);
        ayaTransTxt18 = view.findViewById(R.id.ayah_translate_text18);
        ayaTransTxt19 = view.findViewById(R.id.ayah_translate_text19);
        ayaTransTxt20 = view.findViewById(R.id.ayah_translate_text20);
        ayaTransTxt21 = view.findViewById(R.id.ayah_translate_text21);
        ayaTransTxt22 = view.findViewById(R.id.ayah_translate_text22);
        ayaTransTxt23 = view.findViewById(R.id.ayah_translate_text23);
        ayaTransTxt24 = view.findViewById(R.id.ayah_translate_text24);
        ayaTransTxt25 = view.findViewById(R.id.ayah_translate_text25);
        ayaTransTxt26 = view.findViewById(R.id.ayah_translate_text26);
        ayaTransTxt27 = view.findViewById(R.id.ayah_translate_text27);
        ayaTransTxt28 = view.findViewById(R.id.ayah_translate_text28);
        ayaTransTxt29 = view.findViewById(R.id.ayah_translate_text29);
        ayaTransTxt30 = view.findViewById(R.id.ayah_translate_text30);
        ayaTransTxt31 = view.findViewById(R.id.ayah_translate_text31);

        // Lookup order has no effect here; each line only assigns its own field, and
        // initAyatLayouts reads them all later.
        ayaPhoneTxt1 = view.findViewById(R.id.ayah_phonetic_text1);
        ayaPhoneTxt2 = view.findViewById(R.id.ayah_phonetic_text2);
        ayaPhoneTxt3 = view.findViewById(R.id.ayah_phonetic_text3);
        ayaPhoneTxt4 = view.findViewById(R.id.ayah_phonetic_text4);
        ayaPhoneTxt5 = view.findViewById(R.id.ayah_phonetic_text5);
        ayaPhoneTxt6 = view.findViewById(R.id.ayah_phonetic_text6);
        ayaPhoneTxt7 = view.findViewById(R.id.ayah_phonetic_text7);
        ayaPhoneTxt8 = view.findViewById(R.id.ayah_phonetic_text8);
        ayaPhoneTxt9 = view.findViewById(R.id.ayah_phonetic_text9);
        ayaPhoneTxt10 = view.findViewById(R.id.ayah_phonetic_text10);
        ayaPhoneTxt11 = view.findViewById(R.id.ayah_phonetic_text11);
        ayaPhoneTxt12 = view.findViewById(R.id.ayah_phonetic_text12);
        ayaPhoneTxt22 = view.findViewById(R.id.ayah_phonetic_text22);
        ayaPhoneTxt23 = view.findViewById(R.id.ayah_phonetic_text23);
        ayaPhoneTxt24 = view.findViewById(R.id.ayah_phonetic_text24);
        ayaPhoneTxt25 = view.findViewById(R.id.ayah_phonetic_text25);
        ayaPhoneTxt26 = view.findViewById(R.id.ayah_phonetic_text26);
        ayaPhoneTxt27 = view.findViewById(R.id.ayah_phonetic_text27);
        ayaPhoneTxt28 = view.findViewById(R.id.ayah_phonetic_text28);
        ayaPhoneTxt29 = view.findViewById(R.id.ayah_phonetic_text29);
        ayaPhoneTxt30 = view.findViewById(R.id.ayah_phonetic_text30);
        ayaPhoneTxt31 = view.findViewById(R.id.ayah_phonetic_text31);

        ayaPhoneTxt13 = view.findViewById(R.id.ayah_phonetic_text13);
        ayaPhoneTxt14 = view.findViewById(R.id.ayah_phonetic_text14);
        ayaPhoneTxt15 = view.findViewById(R.id.ayah_phonetic_text15);
        ayaPhoneTxt16 = view.findViewById(R.id.ayah_phonetic_text16);
        ayaPhoneTxt17 = view.findViewById(R.id.ayah_phonetic_text17);
        ayaPhoneTxt18 = view.findViewById(R.id.ayah_phonetic_text18);
        ayaPhoneTxt19 = view.findViewById(R.id.ayah_phonetic_text19);
        ayaPhoneTxt20 = view.findViewById(R.id.ayah_phonetic_text20);
        ayaPhoneTxt21 = view.findViewById(R.id.ayah_phonetic_text21);

        if (getContext() != null) {
            boolean isTranslateNeeded = prefs.getBoolean("IS_TRANSLATE", false);
            boolean isPhoneticNeeded = prefs.getBoolean("IS_PHOETIC", false);
            boolean isEnglish = prefs.getBoolean("IS_ENGLISH", false);
            volumeLevel = prefs.getInt("VOLUME_LEVEL", 4);

            // Same language choice as in onResume: 1 for English, 2 for French.
            int lang = isEnglish ? 1 : 2;

            SurahsDatabase database = new SurahsDatabase(getContext());
            ayatVector = database.getSurahsAyat(surahId);
            mSurahInAction = database.getSurahById(surahId);
            if (mSurahInAction != null) {
                isInStreamMode = mSurahInAction.isStreamMode();
            }
            if (ayatVector == null || ayatVector.size() == 0) {
                return;
            }
            // Only the ayat that the 31 rows show are kept.
            ayatVector.setSize(Math.min(ayatVector.size(), holders.length));
            initAyatLayouts();
            fillViews(isTranslateNeeded, isPhoneticNeeded, lang);
            // A player left from an earlier view of this fragment is released before the new one
            // is made.
            killplayer();
            player = new MediaPlayer();
            setVolume();
            for (int i = 0; i < ayatVector.size(); i++) {
                if (ayatVector.size() > i) {
                    // The row number view gets the serial through ReusableMethod.toNumber; for the
                    // first row of surahs other than 1 it stays empty.
                    String ayah = ReusableMethod.toNumber(ayatVector.elementAt(i).getSerial());
                    if (i == 0 && surahId != 1)
                        ayah = "";
                    // Dots and underscores in the stored text become spaces, so the row shows
                    // plain text without its serial until fillArabicViews adds the serial in
                    // parentheses.
                    holders[i].ayaTxt.setText(ayatVector.elementAt(i).getArabicText().replaceAll("\\.", " ").replaceAll("_", " "));
                    holders[i].num.setText(ayah);
                }
            }
        }
    }

    /**
     * Shows the row divider only when a later ayah exists: with 5 ayat, rows 0 to 3 show theirs
     * and row 4 keeps the visibility the layout gives it. Then a new gray 18sp number view is
     * added to the row with pixel margins 24, -10, 10 and 0, the negative top margin lifting it 10
     * px, and stored in the holder's num.
     */
    private void createNumberView(int position) {
        if (position < ayatVector.size() - 1)
            holders[position].divider.setVisibility(View.VISIBLE);

        holders[position].num = new TextView(getContext());
        holders[position].num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        holders[position].num.setTextColor(Color.parseColor("#888888"));
        ReusableMethod.setTypeFace(getContext(), holders[position].num, 3);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp.setMargins(24, -10, 10, 0);
        holders[position].num.setLayoutParams(lp);
        holders[position].ayaLayout.addView(holders[position].num);
    }

    /**
     * Paints all 31 rows, hidden ones included, and their three text views with the base color; it
     * reads every holder, so it relies on initAyatLayouts having filled all of them.
     */
    private void resetBackgrounds() {
        int color = Color.parseColor("#E4ECFF");
        for (Holder holder : holders) {
            holder.ayaLayout.setBackgroundColor(color);
            holder.ayaTxt.setBackgroundColor(color);
            holder.ayaPhoneticTxt.setBackgroundColor(color);
            holder.ayaTranslationTxt.setBackgroundColor(color);
        }
    }

    /**
     * Gives one row and its text views the highlight color; callers run resetBackgrounds first so
     * only that row stays highlighted.
     */
    private void setBackground(int position) {
        int color = Color.parseColor("#DEF6FF");
        holders[position].ayaLayout.setBackgroundColor(color);
        holders[position].ayaTxt.setBackgroundColor(color);
        holders[position].ayaPhoneticTxt.setBackgroundColor(color);
        holders[position].ayaTranslationTxt.setBackgroundColor(color);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Each ayah row has four views sharing one case: its layout and its Arabic, translation
        // and phonetic texts. Row n maps to ayah index n - 1.
        switch (v.getId()) {
            // A tap always highlights the row, but in word mode it stops there, since words start
            // through MyClickableSpan. Otherwise an idle screen switches to playing with the pause
            // icon, the old highlight is cleared, and playback restarts at the first word of the
            // tapped ayah; goToAyah stops the running clip itself.
            case R.id.ayah_layout1:
            case R.id.ayah_text1:
            case R.id.ayah_translate_text1:
            case R.id.ayah_phonetic_text1: {
                resetBackgrounds();
                setBackground(0);
                if (mode == 2)
                    return;
                // A paused player stays paused here; goToAyah clears isPaused and shows the pause
                // icon when it restarts.
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                // Must run before currentAyah changes, since it clears the color of the ayah that
                // was current until now.
                resetAyahColor();
                currentAyah = 0;
                currentWord = 0;
                goToAyah();
                break;
            }

            // Rows 2 to 31 repeat the first row's steps with their own index; a row past
            // ayatVector's size is GONE, so it takes no taps and its index never reaches goToAyah.
            case R.id.ayah_layout2:
            case R.id.ayah_text2:
            case R.id.ayah_translate_text2:
            case R.id.ayah_phonetic_text2: {
                resetBackgrounds();
                setBackground(1);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 1;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout3:
            case R.id.ayah_text3:
            case R.id.ayah_translate_text3:
            case R.id.ayah_phonetic_text3: {
                resetBackgrounds();
                setBackground(2);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 2;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout4:
            case R.id.ayah_text4:
            case R.id.ayah_translate_text4:
            case R.id.ayah_phonetic_text4: {
                resetBackgrounds();
                setBackground(3);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 3;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout5:
            case R.id.ayah_text5:
            case R.id.ayah_translate_text5:
            case R.id.ayah_phonetic_text5: {
                resetBackgrounds();
                setBackground(4);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 4;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout6:
            case R.id.ayah_text6:
            case R.id.ayah_translate_text6:
            case R.id.ayah_phonetic_text6: {
                resetBackgrounds();
                setBackground(5);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 5;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout7:
            case R.id.ayah_text7:
            case R.id.ayah_translate_text7:
            case R.id.ayah_phonetic_text7: {
                resetBackgrounds();
                setBackground(6);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 6;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout8:
            case R.id.ayah_text8:
            case R.id.ayah_translate_text8:
            case R.id.ayah_phonetic_text8: {
                resetBackgrounds();
                setBackground(7);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 7;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout9:
            case R.id.ayah_text9:
            case R.id.ayah_translate_text9:
            case R.id.ayah_phonetic_text9: {
                resetBackgrounds();
                setBackground(8);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 8;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout10:
            case R.id.ayah_text10:
            case R.id.ayah_translate_text10:
            case R.id.ayah_phonetic_text10: {
                resetBackgrounds();
                setBackground(9);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 9;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout11:
            case R.id.ayah_text11:
            case R.id.ayah_translate_text11:
            case R.id.ayah_phonetic_text11: {
                resetBackgrounds();
                setBackground(10);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 10;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout12:
            case R.id.ayah_text12:
            case R.id.ayah_translate_text12:
            case R.id.ayah_phonetic_text12: {
                resetBackgrounds();
                setBackground(11);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 11;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout13:
            case R.id.ayah_text13:
            case R.id.ayah_translate_text13:
            case R.id.ayah_phonetic_text13: {
                resetBackgrounds();
                setBackground(12);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 12;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout14:
            case R.id.ayah_text14:
            case R.id.ayah_translate_text14:
            case R.id.ayah_phonetic_text14: {
                resetBackgrounds();
                setBackground(13);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 13;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout15:
            case R.id.ayah_text15:
            case R.id.ayah_translate_text15:
            case R.id.ayah_phonetic_text15: {
                resetBackgrounds();
                setBackground(14);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 14;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout16:
            case R.id.ayah_text16:
            case R.id.ayah_translate_text16:
            case R.id.ayah_phonetic_text16: {
                resetBackgrounds();
                setBackground(15);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 15;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout17:
            case R.id.ayah_text17:
            case R.id.ayah_translate_text17:
            case R.id.ayah_phonetic_text17: {
                resetBackgrounds();
                setBackground(16);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 16;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout18:
            case R.id.ayah_text18:
            case R.id.ayah_translate_text18:
            case R.id.ayah_phonetic_text18: {
                resetBackgrounds();
                setBackground(17);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 17;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout19:
            case R.id.ayah_text19:
            case R.id.ayah_translate_text19:
            case R.id.ayah_phonetic_text19: {
                resetBackgrounds();
                setBackground(18);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 18;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout20:
            case R.id.ayah_text20:
            case R.id.ayah_translate_text20:
            case R.id.ayah_phonetic_text20: {
                resetBackgrounds();
                setBackground(19);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 19;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout21:
            case R.id.ayah_text21:
            case R.id.ayah_translate_text21:
            case R.id.ayah_phonetic_text21: {
                resetBackgrounds();
                setBackground(20);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 20;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout22:
            case R.id.ayah_text22:
            case R.id.ayah_translate_text22:
            case R.id.ayah_phonetic_text22: {
                resetBackgrounds();
                setBackground(21);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 21;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout23:
            case R.id.ayah_text23:
            case R.id.ayah_translate_text23:
            case R.id.ayah_phonetic_text23: {
                resetBackgrounds();
                setBackground(22);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 22;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout24:
            case R.id.ayah_text24:
            case R.id.ayah_translate_text24:
            case R.id.ayah_phonetic_text24: {
                resetBackgrounds();
                setBackground(23);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 23;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout25:
            case R.id.ayah_text25:
            case R.id.ayah_translate_text25:
            case R.id.ayah_phonetic_text25: {
                resetBackgrounds();
                setBackground(24);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 24;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout26:
            case R.id.ayah_text26:
            case R.id.ayah_translate_text26:
            case R.id.ayah_phonetic_text26: {
                resetBackgrounds();
                setBackground(25);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 25;
                currentWord = 0;
                goToAyah();
                break;
            }
            case R.id.ayah_layout27:
            case R.id.ayah_text27:
            case R.id.ayah_translate_text27:
            case R.id.ayah_phonetic_text27: {
                resetBackgrounds();
                setBackground(26);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 26;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout28:
            case R.id.ayah_text28:
            case R.id.ayah_translate_text28:
            case R.id.ayah_phonetic_text28: {
                resetBackgrounds();
                setBackground(27);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 27;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout29:
            case R.id.ayah_text29:
            case R.id.ayah_translate_text29:
            case R.id.ayah_phonetic_text29: {
                resetBackgrounds();
                setBackground(28);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 28;
                currentWord = 0;
                goToAyah();
                break;
            }

            case R.id.ayah_layout30:
            case R.id.ayah_text30:
            case R.id.ayah_translate_text30:
            case R.id.ayah_phonetic_text30: {
                resetBackgrounds();
                setBackground(29);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 29;
                currentWord = 0;
                goToAyah();
                break;
            }

            // Index 30 is the highest row; ayatVector is cut to 31 entries, so it can hold an
            // ayah.
            case R.id.ayah_layout31:
            case R.id.ayah_text31:
            case R.id.ayah_translate_text31:
            case R.id.ayah_phonetic_text31: {
                resetBackgrounds();
                setBackground(30);
                if (mode == 2)
                    return;
                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                resetAyahColor();
                currentAyah = 30;
                currentWord = 0;
                goToAyah();
                break;
            }

            // Acts only in word mode. While playing or paused the switch is queued and any queued
            // word switch dropped; when idle the rows are redrawn as plain text at once.
            case R.id.full_surah_button:
            case R.id.full_surah_layout:
                if (mode == 2) {
                    isWordsModePending = false;
                    if (isPlayed || isPaused)
                        isFullModePending = true;
                    else {
                        mode = 1;
                        fillArabicViews();
                    }
                }
                break;
            // Mirror of the full-surah case for switching to word mode; when idle, fillArabicViews
            // redraws the rows as clickable words.
            case R.id.words_mode_button:
            case R.id.words_surah_layout:
                if (mode == 1) {
                    isFullModePending = false;
                    if (isPlayed || isPaused)
                        isWordsModePending = true;
                    else {
                        mode = 2;
                        fillArabicViews();
                    }
                }
                break;
            // Toggles between playing and not playing. A pause only happens if the player is
            // actually playing, so a tap while a clip is still preparing clears isPlayed without
            // setting isPaused. Resuming restarts a paused player; otherwise goToAyah starts from
            // currentAyah and currentWord.
            case R.id.play_button:
                if (isPlayed) {
                    playBtn.setForeground(getResources().getDrawable(R.drawable.playico));
                    isPlayed = false;
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        isPaused = true;
                    }
                } else {
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                    isPlayed = true;
                    if (isPaused) {
                        // isPaused is never true while player is null, because onPause and hiding
                        // run the stop case, which clears it, before releasing the player.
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
            // When idle or without a player this only clears highlights. Otherwise the player is
            // stopped and reset to its idle state so goToAyah can give it a new data source,
            // position returns to the first word of the first ayah, and the next rebuild restores
            // no old row.
            case R.id.stop_button:
                resetBackgrounds();
                if (player != null && (isPlayed || isPaused)) {
                    player.stop();
                    player.reset();
                    isPaused = false;
                    isPlayed = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.playico));
                    resetAyahColor();
                    currentAyah = 0;
                    currentWord = 0;
                    latestHolderPosition = -1;
                    // A switch queued during playback is applied now and the rows are redrawn; at
                    // most one flag is set, since each mode button clears the other.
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
                break;
            // In full mode it steps back one ayah only while playing or paused. In word mode it
            // steps back one word whatever the play state, redraws the row through rebuild and
            // restarts through goToWord; at word 0 nothing happens, so it never crosses into the
            // previous ayah.
            case R.id.prev_button:
                if (mode == 1) {
                    if (currentAyah != 0)
                        if (isPaused || isPlayed) {
                            resetAyahColor();
                            currentAyah--;
                            currentWord = 0;
                            goToAyah();
                        }
                } else {
                    if (currentWord != 0) {
                        currentWord--;
                        rebuild(currentWord, holders[currentAyah].ayaTxt, currentAyah);
                        goToWord(currentWord, currentAyah);
                    }
                }
                break;
            case R.id.next_button:
                if (mode == 1) {
                    // Stops at the last index, size - 1, and only moves while playing or paused.
                    if (currentAyah < ayatVector.size() - 1)
                        if (isPaused || isPlayed) {
                            resetAyahColor();
                            currentAyah++;
                            currentWord = 0;
                            goToAyah();
                        }
                } else if (currentAyaWords != null) {
                    // Nothing happens until a first playback has listed currentAyaWords.
                    // In word mode the manual advance happens here only in repeat mode, because
                    // onWordComplete skips its own increment then. Without repeat, onWordComplete
                    // alone advances by one word. For example, with repeat on, a 3-word ayah at
                    // word 2 moves to the next ayah's word 0.
                    if (isRepeateMode)
                        if (currentWord < currentAyaWords.length - 1) {
                            currentWord++;
                        } else {
                            currentAyah++;
                            currentWord = 0;
                        }
                    onWordComplete();
                }
                break;
            // With repeat on, onAyahComplete and onWordComplete replay the same clip instead of
            // moving on.
            case R.id.repeat_button:
                if (isRepeateMode) {
                    isRepeateMode = false;
                } else {
                    isRepeateMode = true;
                }
                break;
            // isMemorized starts from the surah's database row. Marking stores 1 and returns home
            // with MASHALLAH true, while unmarking stores 0 and stays on this screen.
            case R.id.memorized_circle:
            case R.id.memorized_indicator:
            case R.id.memorized_check:
                if (isMemorized) {
                    isMemorized = false;
                } else {
                    isMemorized = true;
                }
                SurahsDatabase database = new SurahsDatabase(getContext());
                if (isMemorized) {
                    database.updateMemorizeSurah(surahId, 1);
                    Intent i = new Intent(getContext(), HomeActivity.class);
                    i.putExtra("MASHALLAH", true);
                    i.putExtra("CURRENT_SECTION", currentSection);
                    startActivity(i);
                    getActivity().finish();
                } else
                    database.updateMemorizeSurah(surahId, 0);
                break;
            // Coming back from settings runs onResume, which rereads the display preferences and
            // refills the rows.
            case R.id.setting_button:
                startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
        }
    }

    /**
     * Takes a file name from currentAyaWords and returns its asset path under the surah's
     * word-word folder in the full sounds tree. Eleven listed names are swapped for other names
     * first and every other name passes unchanged; for example al-bayyinah8_97.mp3 becomes
     * sounds/full/ followed by the surah name, /word-word/ and al-bayyinah8_16.mp3. No replacement
     * target is itself a listed name, so at most one swap applies. Needs mSurahInAction loaded.
     */
    private String getLinkOfMot(String str) {
        if (str.equals("al-bayyinah8_97.mp3"))
            str = "al-bayyinah8_16.mp3";

        if (str.equals("al-bayyinah8_96.mp3"))
            str = "al-bayyinah8_15.mp3";

        if (str.equals("al-bayyinah8_95.mp3"))
            str = "al-bayyinah8_14.mp3";

        if (str.equals("al-bayyinah8_94.mp3"))
            str = "al-bayyinah8_13.mp3";

        if (str.equals("al-bayyinah8_93.mp3"))
            str = "al-bayyinah8_12.mp3";

        if (str.equals("al-bayyinah8_92.mp3"))
            str = "al-bayyinah8_11.mp3";

        if (str.equals("al-bayyinah8_91.mp3"))
            str = "al-bayyinah8_10.mp3";

        if (str.equals("al-bayyinah6_91.mp3"))
            str = "al-bayyinah6_10.mp3";

        if (str.equals("al-bayyinah6_92.mp3"))
            str = "al-bayyinah6_11.mp3";

        if (str.equals("al-bayyinah6_93.mp3"))
            str = "al-bayyinah6_12.mp3";

        if (str.equals("al-bayyinah6_94.mp3"))
            str = "al-bayyinah6_13.mp3";

        return "sounds/full/" + mSurahInAction.getName() + "/word-word/" + str;
    }

    /**
     * Runs the stop logic before releasing, so isPlayed and isPaused are false while player is
     * null; without it the play button could call start on a player that no longer exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopBtn.performClick();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Scrolls so the current row's top sits at the top of the list by summing the measured heights
     * of all rows before it. Example: rows of 120 and 80 px with currentAyah 2 scroll to y = 200.
     * Heights are 0 until layout has run, so an early call stays at the top.
     */
    private void scrollToCurrent() {
        int height = 0;
        if (currentAyah > 0) {
            for (int i = 0; i < currentAyah; i++) {
                height += holders[i].ayaLayout.getHeight();
            }
        }
        ayatScroll.scrollTo(0, height);
    }

    /**
     * Plays the clip for currentAyah and currentWord, first applying a queued mode switch so the
     * chosen file matches the new mode.
     */
    private void goToAyah() {

        if (isWordsModePending) {
            mode = 2;
            // The previous row goes back to black before the rows are redrawn for word mode.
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
            // A player that is playing or paused is stopped and reset to idle, the state
            // setDataSource needs; a freshly created player is already idle.
            if (player != null) {
                if (isPaused || isPlayed) {
                    player.stop();
                    player.reset();
                }
            }
            if (isPaused) {
                isPaused = false;
                playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
            }

            // Surahs numbered 18 and above, except 19, prepare asynchronously, take word files
            // through getLinkOfMot, and play the full file for their first ayah even in word mode.
            // The rest prepare synchronously and read words straight from the per-ayah folder.
            if ((surahId != 19) && (surahId >= 18)) {
                String fullSurah = "sounds/full/" + ayatVector.elementAt(currentAyah).getFullSoundFile();
                String path = "sounds/descrete words/" + surahId + "/" + ayatVector.elementAt(currentAyah).getSerial();
                // The listing is read for the ayah about to play; in word mode currentWord must be
                // below its length, or the lookup throws and is caught below.
                currentAyaWords = getContext().getAssets().list(path);
                String toRead;
                if (mode == 2 && currentAyah != 0)
                    toRead = getLinkOfMot(currentAyaWords[currentWord]);
                else
                    toRead = fullSurah;
                // The descriptor covers only this asset's bytes inside the package, so its offset
                // and length go to setDataSource; it is closed right after.
                AssetFileDescriptor assetFileDescriptor = getContext().getAssets().openFd(toRead);
                player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
                // Highlight, scroll and start wait for preparation, and isPlayed is only set once
                // the clip starts.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        changeAyahColor();
                        scrollToCurrent();
                        player.start();
                        isPlayed = true;
                    }
                });
                player.prepareAsync();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnCompletionListener(this);
            } else {
                String fullSurah = "sounds/full/" + ayatVector.elementAt(currentAyah).getFullSoundFile();
                String path = "sounds/descrete words/" + surahId + "/" + ayatVector.elementAt(currentAyah).getSerial();
                currentAyaWords = getContext().getAssets().list(path);
                String toRead;
                if (mode == 2)
                    toRead = path + "/" + currentAyaWords[currentWord];
                else toRead = fullSurah;
                AssetFileDescriptor assetFileDescriptor = getContext().getAssets().openFd(toRead);
                player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
                // prepare blocks until the clip is ready, so highlight and start follow directly.
                player.prepare();
                changeAyahColor();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnCompletionListener(this);
                player.start();
                isPlayed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the position and plays it; for the first ayah the word index is always 0, whatever span
     * was tapped.
     */
    private void goToWord(int word, int ayah) {
        this.currentAyah = ayah;
        if (ayah == 0)
            this.currentWord = 0;
        else
            this.currentWord = word;
        goToAyah();
    }

    /**
     * In full mode the current row turns red on the highlight background and the previous row's
     * text turns black; word mode hands the row to rebuild.
     */
    private void changeAyahColor() {
        if (mode == 2) {
            changeWordColor();
        } else {
            holders[currentAyah].ayaTxt.setTextColor(Color.BLACK);
            resetBackgrounds();
            setBackground(currentAyah);
            holders[currentAyah].ayaTxt.setTextColor(Color.RED);
            // Only the row before is cleared, which covers forward playback one ayah at a time;
            // jumps clear the old row through resetAyahColor before currentAyah changes.
            if (currentAyah != 0)
                holders[currentAyah - 1].ayaTxt.setTextColor(Color.BLACK);
        }
    }

    /**
     * Clears the current row: in word mode by rebuilding it, in full mode by setting its text back
     * to black.
     */
    private void resetAyahColor() {
        if (mode == 2)
            resetWordColor();
        else
            holders[currentAyah].ayaTxt.setTextColor(Color.BLACK);
    }

    /**
     * Clears a given row's text color whatever the mode, for callers whose row is not currentAyah.
     */
    private void resetAyahColor(int position) {
        holders[position].ayaTxt.setTextColor(Color.BLACK);
    }


    private void changeWordColor() {
        rebuild(currentWord, holders[currentAyah].ayaTxt, currentAyah);
    }

    private void resetWordColor() {
        rebuild(-1, holders[currentAyah].ayaTxt, currentAyah);
    }

    private void resetWordColor(int position) {
        rebuild(-1, holders[position].ayaTxt, position);
    }

    /**
     * Called by the player at the end of each clip; the mode at that moment decides whether the
     * next ayah or the next word follows.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mode == 1)
            onAyahComplete();
        else
            onWordComplete();
    }

    /**
     * Moves to the next ayah unless repeat is on and plays it with a brand-new player; past the
     * last ayah it ends playback instead. Example: with 5 ayat and repeat off, finishing index 4
     * sets currentAyah to 5, which fails the size check and takes the end branch.
     */
    private void onAyahComplete() {
        if (!isRepeateMode)
            currentAyah++;
        if (currentAyah < ayatVector.size())
            try {
                // A queued word-mode switch takes effect between ayat; the row that just finished
                // goes back to black (the same row under repeat, the one before otherwise) and
                // word counting starts at 0.
                if (isWordsModePending) {
                    mode = 2;
                    if (isRepeateMode)
                        resetAyahColor(currentAyah);
                    else
                        resetAyahColor(currentAyah - 1);
                    fillArabicViews();
                    currentWord = 0;
                    isWordsModePending = false;
                }
                // The finished player is released and replaced rather than reset, so the new one
                // needs the stored volume applied again.
                killplayer();

                player = new MediaPlayer();
                setVolume();

                // Same file choice as goToAyah: for these surahs the first ayah plays its full
                // file even in word mode.
                if ((surahId != 19) && (surahId >= 18)) {
                    String fullSurah = "sounds/full/" + ayatVector.elementAt(currentAyah).getFullSoundFile();
                    String path = "sounds/descrete words/" + surahId + "/" + ayatVector.elementAt(currentAyah).getSerial();
                    currentAyaWords = getContext().getAssets().list(path);
                    String toRead;
                    if (mode == 2 && currentAyah != 0)
                        toRead = getLinkOfMot(currentAyaWords[currentWord]);
                    else
                        toRead = fullSurah;
                    AssetFileDescriptor assetFileDescriptor = getContext().getAssets().openFd(toRead);
                    player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    assetFileDescriptor.close();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            changeAyahColor();
                            scrollToCurrent();
                            // isPlayed is not touched here and keeps the value it had while the
                            // last clip ran.
                            player.start();
                        }
                    });
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setOnCompletionListener(this);
                    player.prepareAsync();
                } else {
                    String fullSurah = "sounds/full/" + ayatVector.elementAt(currentAyah).getFullSoundFile();
                    String path = "sounds/descrete words/" + surahId + "/" + ayatVector.elementAt(currentAyah).getSerial();
                    currentAyaWords = getContext().getAssets().list(path);
                    String toRead;
                    if (mode == 2)
                        toRead = path + "/" + currentAyaWords[currentWord];
                    else toRead = fullSurah;
                    AssetFileDescriptor assetFileDescriptor = getContext().getAssets().openFd(toRead);
                    player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    assetFileDescriptor.close();
                    player.prepare();
                    changeAyahColor();
                    scrollToCurrent();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setOnCompletionListener(this);
                    player.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        else {
            isPlayed = false;
            isPaused = false;
            // reset moves the player to idle so the next goToAyah can give it a data source.
            player.reset();
            if (mode == 2)
                resetWordColor(ayatVector.size() - 1);
            currentAyah = 0;
            latestHolderPosition = -1;
            playBtn.setForeground(getResources().getDrawable(R.drawable.playico));
            resetAyahColor(ayatVector.size() - 1);
        }
    }

    /**
     * Stops and resets only a playing player, then releases it and clears the field; errors are
     * printed, not rethrown.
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves to the next word unless repeat is on and plays it while the ayah's word list lasts;
     * after the last word it goes on to the next ayah through onAyahComplete with currentWord 0.
     * Example: with three word files and currentWord 2, a completion makes it 3, which fails the
     * length check.
     */
    private void onWordComplete() {
        if (!isRepeateMode)
            currentWord++;
        if (currentWord < currentAyaWords.length && currentAyah < ayatVector.size()) {
            try {
                // This path reuses the player: reset returns it to idle so it can take the next
                // word's data source.
                player.reset();


                String path = "sounds/descrete words/" + surahId + "/" + ayatVector.elementAt(currentAyah).getSerial();
                currentAyaWords = getContext().getAssets().list(path);

                // Outside stream mode the word comes straight from the per-ayah folder; in stream
                // mode names go through getLinkOfMot, and the first ayah plays its full file at
                // every word step.
                if (!isInStreamMode) {
                    String wordPath = path + "/" + currentAyaWords[currentWord];
                    AssetFileDescriptor assetFileDescriptor = getContext().getAssets().openFd(wordPath);
                    player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    assetFileDescriptor.close();
                } else {
                    String fullSurah = "sounds/full/" + ayatVector.elementAt(currentAyah).getFullSoundFile();
                    String toRead = currentAyah == 0 ? fullSurah : getLinkOfMot(currentAyaWords[currentWord]);
                    AssetFileDescriptor assetFileDescriptor = getContext().getAssets().openFd(toRead);
                    player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    assetFileDescriptor.close();
                }
                // Highlight and start wait for preparation, as in goToAyah's asynchronous branch.
                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        changeWordColor();
                        player.start();
                    }
                });
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnCompletionListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A queued full-mode switch is applied at the ayah boundary, before onAyahComplete
            // picks the next file.
            if (isFullModePending) {
                isFullModePending = false;
                mode = 1;
                fillArabicViews();
            }
            currentWord = 0;
            onAyahComplete();
        }
    }

    /**
     * Maps level 0 to 6 onto gain 1 - ln(7 - level) / ln(7): level 0 gives 0, level 6 gives 1, and
     * the default 4 gives about 1 - 0.565 = 0.435. The formula is meaningful only for levels below
     * 7. Both channels get the same gain, and a player must exist first.
     */
    private void setVolume() {
        float log = (float) (Math.log(7 - volumeLevel) / Math.log(7));
        player.setVolume(1 - log, 1 - log);
    }

    /**
     * Pairs each row's views by index into a Holder; the first twelve are built inline and the
     * rest through addHolder, with the same result. Every row then gets a new number view from
     * createNumberView, which needs ayatVector loaded for its divider check.
     */
    private void initAyatLayouts() {
        Holder holder = new Holder();
        holder.ayaLayout = ayaLayout1;
        holder.ayaTxt = ayaTxt1;
        holder.ayaPhoneticTxt = ayaPhoneTxt1;
        holder.ayaTranslationTxt = ayaTransTxt1;
        holder.divider = divider1;
        holders[0] = holder;
        holder = new Holder();
        holder.ayaLayout = ayaLayout2;
        holder.ayaTxt = ayaTxt2;
        holder.ayaPhoneticTxt = ayaPhoneTxt2;
        holder.ayaTranslationTxt = ayaTransTxt2;
        holder.divider = divider2;
        holders[1] = holder;
        holder = new Holder();
        holder.ayaLayout = ayaLayout3;
        holder.ayaTxt = ayaTxt3;
        holder.ayaPhoneticTxt = ayaPhoneTxt3;
        holder.ayaTranslationTxt = ayaTransTxt3;
        holder.divider = divider3;
        holders[2] = holder;
        holder = new Holder();
        holder.ayaLayout = ayaLayout4;
        holder.ayaTxt = ayaTxt4;
        holder.ayaPhoneticTxt = ayaPhoneTxt4;
        holder.ayaTranslationTxt = ayaTransTxt4;
        holder.divider = divider4;
        holders[3] = holder;
        holder = new Holder();
        holder.ayaLayout = ayaLayout5;
        holder.ayaTxt = ayaTxt5;
        holder.ayaPhoneticTxt = ayaPhoneTxt5;
        holder.ayaTranslationTxt = ayaTransTxt5;
        holder.divider = divider5;
        holders[4] = holder;
        holder = new Holder();
        holder.ayaLayout = ayaLayout6;
        holder.ayaTxt = ayaTxt6;
        holder.ayaPhoneticTxt = ayaPhoneTxt6;
        holder.ayaTranslationTxt = ayaTransTxt6;
        holder.divider = divider6;
        holders[5] = holder;
        holder = new Holder();
        holder.ayaLayout = ayaLayout7;
        holder.ayaTxt = ayaTxt7;
        holder.ayaPhoneticTxt = ayaPhoneTxt7;
        holder.ayaTranslationTxt = ayaTransTxt7;
        holder.divider = divider7;
        holders[6] = holder;
        holder = new Holder();
        holder.ayaLayout = ayaLayout8;
        holder.ayaTxt = ayaTxt8;
        holder.ayaPhoneticTxt = ayaPhoneTxt8;
        holder.ayaTranslationTxt = ayaTransTxt8;
        holder.divider = divider8;
        holders[7] = holder;
        holder = new Holder();
        holder.ayaLayout = ayaLayout9;
        holder.ayaTxt = ayaTxt9;
        holder.ayaPhoneticTxt = ayaPhoneTxt9;
        holder.ayaTranslationTxt = ayaTransTxt9;
        holder.divider = divider9;
        holders[8] = holder;
        holder = new Holder();
        holder.ayaLayout = ayaLayout10;
        holder.ayaTxt = ayaTxt10;
        holder.ayaPhoneticTxt = ayaPhoneTxt10;
        holder.ayaTranslationTxt = ayaTransTxt10;
        holder.divider = divider10;
        holders[9] = holder;
        holder = new Holder();
        holder.ayaLayout = ayaLayout11;
        holder.ayaTxt = ayaTxt11;
        holder.ayaPhoneticTxt = ayaPhoneTxt11;
        holder.ayaTranslationTxt = ayaTransTxt11;
        holder.divider = divider11;
        holders[10] = holder;
        holder = new Holder();
        holder.ayaLayout = ayaLayout12;
        holder.ayaTxt = ayaTxt12;
        holder.ayaPhoneticTxt = ayaPhoneTxt12;
        holder.ayaTranslationTxt = ayaTransTxt12;
        holder.divider = divider12;
        holders[11] = holder;
        addHolder(ayaLayout13, divider13, ayaTxt13, ayaPhoneTxt13, ayaTransTxt13, 12);
        addHolder(ayaLayout14, divider14, ayaTxt14, ayaPhoneTxt14, ayaTransTxt14, 13);
        addHolder(ayaLayout15, divider15, ayaTxt15, ayaPhoneTxt15, ayaTransTxt15, 14);
        addHolder(ayaLayout16, divider16, ayaTxt16, ayaPhoneTxt16, ayaTransTxt16, 15);
        addHolder(ayaLayout17, divider17, ayaTxt17, ayaPhoneTxt17, ayaTransTxt17, 16);
        addHolder(ayaLayout18, divider18, ayaTxt18, ayaPhoneTxt18, ayaTransTxt18, 17);
        addHolder(ayaLayout19, divider19, ayaTxt19, ayaPhoneTxt19, ayaTransTxt19, 18);
        addHolder(ayaLayout20, divider20, ayaTxt20, ayaPhoneTxt20, ayaTransTxt20, 19);
        addHolder(ayaLayout21, divider21, ayaTxt21, ayaPhoneTxt21, ayaTransTxt21, 20);
        addHolder(ayaLayout22, divider22, ayaTxt22, ayaPhoneTxt22, ayaTransTxt22, 21);
        addHolder(ayaLayout23, divider23, ayaTxt23, ayaPhoneTxt23, ayaTransTxt23, 22);
        addHolder(ayaLayout24, divider24, ayaTxt24, ayaPhoneTxt24, ayaTransTxt24, 23);
        addHolder(ayaLayout25, divider25, ayaTxt25, ayaPhoneTxt25, ayaTransTxt25, 24);
        addHolder(ayaLayout26, divider26, ayaTxt26, ayaPhoneTxt26, ayaTransTxt26, 25);
        addHolder(ayaLayout27, divider27, ayaTxt27, ayaPhoneTxt27, ayaTransTxt27, 26);
        addHolder(ayaLayout28, divider28, ayaTxt28, ayaPhoneTxt28, ayaTransTxt28, 27);
        addHolder(ayaLayout29, divider29, ayaTxt29, ayaPhoneTxt29, ayaTransTxt29, 28);
        addHolder(ayaLayout30, divider30, ayaTxt30, ayaPhoneTxt30, ayaTransTxt30, 29);
        addHolder(ayaLayout31, divider30, ayaTxt31, ayaPhoneTxt31, ayaTransTxt31, 30);

        for (int i = 0; i < holders.length; i++) {
            createNumberView(i);
        }
    }

    /**
     * Builds one Holder from the given views and stores it at index, replacing any earlier one.
     */
    private void addHolder(RelativeLayout aya, View divider, TextView text, TextView phonetic, TextView translation, int index) {
        Holder holder = new Holder();
        holder.ayaLayout = aya;
        holder.divider = divider;
        holder.ayaTxt = text;
        holder.ayaPhoneticTxt = phonetic;
        holder.ayaTranslationTxt = translation;
        holders[index] = holder;
    }

    /**
     * Writes each row's Arabic, translation and phonetic text from ayatVector and hides rows past
     * its end. Mode 1 shows plain text with dots and underscores as spaces; mode 2 splits it into
     * clickable words. Switched-off translation and phonetic lines are INVISIBLE rather than GONE,
     * so they keep their space.
     */
    public void fillViews(boolean isTranslation, boolean isPhonetic, int lang) {
        for (int i = 0; i < holders.length; i++) {
            if (ayatVector.size() > i) {
                if (mode == 1) {
                    holders[i].ayaTxt.setText("" + ayatVector.elementAt(i).getArabicText().replaceAll("\\.", " ").replaceAll("_", " "));
                } else
                    fillTextView(holders[i].ayaTxt, "" + ayatVector.elementAt(i).getArabicText(), i);
                ReusableMethod.setTypeFace(getContext(), holders[i].ayaTxt, 6);
                if (isTranslation) {
                    holders[i].ayaTranslationTxt.setTextColor(Color.BLACK);
                    holders[i].ayaTranslationTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                    holders[i].ayaTranslationTxt.setGravity(Gravity.START);
                    holders[i].ayaTranslationTxt.setVisibility(View.VISIBLE);
                    if (lang == 1) {
                        holders[i].ayaTranslationTxt.setText("" + ayatVector.elementAt(i).getEnglishText());
                    } else
                        holders[i].ayaTranslationTxt.setText("" + ayatVector.elementAt(i).getFrenchText());
                    ReusableMethod.setTypeFace(getContext(), holders[i].ayaTranslationTxt, 5);
                } else
                    holders[i].ayaTranslationTxt.setVisibility(View.INVISIBLE);
                if (isPhonetic) {
                    holders[i].ayaPhoneticTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    holders[i].ayaPhoneticTxt.setVisibility(View.VISIBLE);
                    // Underscores are removed from the phonetic text rather than turned into
                    // spaces as in the Arabic line.
                    holders[i].ayaPhoneticTxt.setText("" + ayatVector.elementAt(i).getPhoneticText().replaceAll("_", ""));
                    ReusableMethod.setTypeFace(getContext(), holders[i].ayaPhoneticTxt, 6);
                    // Keeps the typeface just set and adds italic to it.
                    holders[i].ayaPhoneticTxt.setTypeface(holders[i].ayaPhoneticTxt.getTypeface(), Typeface.ITALIC);
                } else
                    holders[i].ayaPhoneticTxt.setVisibility(View.INVISIBLE);
            } else {
                // A GONE row takes no space and receives no taps.
                holders[i].ayaLayout.setVisibility(View.GONE);
            }


            // Listeners go on all 31 rows, hidden ones included.
            holders[i].ayaTxt.setOnClickListener(this);
            holders[i].ayaTranslationTxt.setOnClickListener(this);
            holders[i].ayaPhoneticTxt.setOnClickListener(this);
            holders[i].ayaLayout.setOnClickListener(this);
        }
    }

    /**
     * Re-renders every row after a mode change, appending " ( serial)" except on the first row of
     * surahs other than 1.
     */
    public void fillArabicViews() {
        for (int i = 0; i < holders.length; i++) {
            // Always 0: the first row is the one that gets no serial.
            int bismillahAyah = 0;
            if (ayatVector.size() > i) {
                // The serial follows " ( " and a closing parenthesis, so serial 5 gives " ( 5)".
                String ayah = " ( " + ayatVector.elementAt(i).getSerial() + ")";
                if (i == bismillahAyah && surahId != 1)
                    ayah = "";
                if (mode == 1)
                    holders[i].ayaTxt.setText(ayatVector.elementAt(i).getArabicText().replaceAll("\\.", " ").replaceAll("_", " ") + ayah);
                else
                    fillTextView(holders[i].ayaTxt, ayatVector.elementAt(i).getArabicText() + ayah, i);
            }
        }
    }

    /**
     * Rebuilds the view as one clickable span per space-separated word, each followed by a space
     * and tagged with its word index and row. Dots inside a word show as spaces while underscores
     * stay. Example: "a b c" on row 2 gives spans (0,2), (1,2) and (2,2). LinkMovementMethod lets
     * a tap reach a span; the tapped index later indexes currentAyaWords, so the word files must
     * list in the same order as the words.
     */
    private void fillTextView(TextView textView, String arabicAyah, int position) {
        textView.setText("");
        String[] splittedAyah = arabicAyah.split(" ");
        SpannableString myString = null;
        MyClickableSpan mySpan = null;
        for (int i = 0; i < splittedAyah.length; i++) {
            myString = new SpannableString(splittedAyah[i].replaceAll("\\.", " "));
            mySpan = new MyClickableSpan(i, position);
            myString.setSpan(mySpan, 0, myString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.append(myString);
            textView.append(" ");
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Rewrites view as plain, non-clickable words of the current ayah followed by a serial label,
     * then turns the row it rebuilt before back into clickable words. The text comes from
     * currentAyah, or the ayah before it once currentAyah has run past the end, while the label
     * comes from holderPosition.
     */
    public void rebuild(int position, View v, int holderPosition) {
        TextView view = (TextView) v;
        String ayaRef = "(" + ayatVector.elementAt(holderPosition).getSerial() + ")";
        // Row 0 shows " (1)" in surah 1 and no label in other surahs.
        if (holderPosition == 0)
            ayaRef = surahId == 1 ? " (1)" : "";
        SpannableString myString = null;
        // After the last ayah finishes, currentAyah can equal the size; the previous index is used
        // then.
        int currentPosition = currentAyah >= ayatVector.size() ? currentAyah - 1 : currentAyah;
        String text = ayatVector.elementAt(currentPosition).getArabicText();
        String[] splittedSerials = null;
        if (ayatVector.elementAt(currentPosition).getMotByMotSection() != null)
            splittedSerials = ayatVector.elementAt(currentPosition).getMotByMotSection().split(",");
        String[] splitted = text.trim().replaceAll("_", " ").split(" ");
        int c = 0;
        StringBuffer buffer = new StringBuffer();
        // In stream mode the comma-separated group sizes from getMotByMotSection join neighboring
        // words with underscores so each group becomes one token. Example: words a b c d with
        // sections 1,2,1 give "a b_c d ", shown as a, "b c" and d. Sizes must be numbers, or
        // parseInt throws, and must not run past the word count, or indexing splitted throws;
        // sizes other than 1 to 4 add nothing but still skip words.
        if (isInStreamMode && splittedSerials != null && splittedSerials.length > 0) {
            // A single group makes the whole ayah one token: dots become spaces and then every
            // space becomes an underscore.
            if (splittedSerials.length == 1)
                buffer.append(text.trim().replaceAll("\\.", " ").replaceAll(" ", "_"));
            else {
                for (int i = 0; i < splittedSerials.length; i++) {
                    int tmp = Integer.parseInt(splittedSerials[i]);
                    if (tmp == 1) {
                        buffer.append(splitted[c]);
                        buffer.append(" ");
                    } else if (tmp == 2) {
                        buffer.append(splitted[c]);
                        buffer.append("_");
                        buffer.append(splitted[c + 1]);
                        buffer.append(" ");
                    } else if (tmp == 3) {
                        buffer.append(splitted[c]);
                        buffer.append("_");
                        buffer.append(splitted[c + 1]);
                        buffer.append("_");
                        buffer.append(splitted[c + 2]);
                        buffer.append(" ");
                    } else if (tmp == 4) {
                        buffer.append(splitted[c]);
                        buffer.append("_");
                        buffer.append(splitted[c + 1]);
                        buffer.append("_");
                        buffer.append(splitted[c + 2]);
                        buffer.append("_");
                        buffer.append(splitted[c + 3]);
                        buffer.append(" ");
                    }
                    c = c + tmp;
                }
            }
        } else buffer.append(text.trim());

        // Each token is shown with underscores and dots as spaces and carries no span, so this row
        // takes no word taps until a later rebuild of another row restores it.
        view.setText("");
        Log.e("TextFragment", buffer.toString());
        String[] arr = buffer.toString().split(" ");
        for (int i = 0; i < arr.length; i++) {
            myString = new SpannableString(arr[i].replaceAll("\\.", " ").replaceAll("_", " "));
            view.append(myString);
            view.append(" ");
        }
        view.append(ayaRef);

        // restore the clickable words of the previously highlighted ayah
        if (this.latestHolderPosition >= 0 && (this.latestHolderPosition != holderPosition)) {
            // The restored row gets its own label by the same row-0 rule, and its spans carry its
            // own row index.
            ayaRef = "(" + ayatVector.elementAt(this.latestHolderPosition).getSerial() + ")";
            if (this.latestHolderPosition == 0)
                ayaRef = surahId == 1 ? " (1)" : "";
            MyClickableSpan mySpan = null;
            TextView currentView = holders[this.latestHolderPosition].ayaTxt;
            // Underscores become spaces before splitting, so restored spans break at them, unlike
            // fillTextView, which keeps them inside a word.
            String styledTxt = ayatVector.elementAt(this.latestHolderPosition).getArabicText().replaceAll("_", " ");
            currentView.setText("");
            String[] splittedAyah = styledTxt.split(" ");
            for (int i = 0; i < splittedAyah.length; i++) {
                myString = new SpannableString(splittedAyah[i].replaceAll("\\.", " "));
                mySpan = new MyClickableSpan(i, this.latestHolderPosition);
                myString.setSpan(mySpan, 0, myString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                currentView.append(myString);
                currentView.append(" ");

            }
            currentView.append(ayaRef);
        }
        // Recorded last, so the next rebuild of a different row restores this one.
        this.latestHolderPosition = holderPosition;
    }

    /**
     * Span for one word of a row, holding its word index and row index.
     */
    class MyClickableSpan extends ClickableSpan {

        int position;
        int holderPosition;

        public MyClickableSpan(int position, int holderPosition) {
            this.position = position;
            this.holderPosition = holderPosition;
        }

        /**
         * Marks playback active if idle, rewrites the row through rebuild, then plays the word
         * through goToWord; rebuild also restores any other row it had rewritten.
         */
        @Override
        public void onClick(@NonNull View widget) {
            if (!isPlayed && !isPaused) {
                isPlayed = true;
                isPaused = false;
                playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
            }
            rebuild(position, widget, holderPosition);
            goToWord(position, holderPosition);
        }

        /**
         * Overrides the default link style so words stay black and without underline.
         */
        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setColor(Color.BLACK);
            tp.setUnderlineText(false);
        }
    }

    /**
     * Views of one row grouped by index; num is the number view createNumberView adds and is null
     * until then.
     */
    class Holder {
        public RelativeLayout ayaLayout;
        public TextView ayaTxt, ayaTranslationTxt, ayaPhoneticTxt;
        public TextView num = null;
        public View divider;

    }
}
