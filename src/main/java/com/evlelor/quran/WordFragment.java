/*
 * Shows the ayat of one surah in up to 31 fixed rows and plays their recitation from app assets,
 * either one ayah at a time (mode 1) or one word or word group at a time (mode 2). onViewCreated
 * and onResume load the surah picked in the SETTINGS preferences from SurahsDatabase, bind each
 * row's views into a Holder, and fill the rows with text whose words are clickable spans. Buttons,
 * row taps and span taps all set currentAyah and currentWord and then call goToAyah, which loads
 * an audio asset into the shared MediaPlayer and highlights the matching row or word through
 * changeAyahColor and rebuild. In mode 1 the player's completion moves on to the next ayah, or
 * repeats it in repeat mode. A mode switch asked for during playback is held in a pending flag and
 * applied at the next stop or ayah change.
 */
package com.evlelor.quran;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evlelor.quran.db.Ayah;
import com.evlelor.quran.db.Surah;
import com.evlelor.quran.db.SurahsDatabase;
import com.evlelor.quran.utils.ReusableMethod;

import java.util.Vector;

/**
 * Acts as its own click listener for every button and row and as the completion listener of each
 * MediaPlayer it loads, so all UI and playback events meet in onClick and onCompletion.
 */
public class WordFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    private ImageView imgVolume;
    private Button settingBtn, prevBtn, playBtn, stopBtn, nextBtn;
    private View memorizedCheck, memorizedCircle;
    /**
     * Index of the ayah being played or highlighted; the same index picks the entry in ayatVector
     * and the row in holders.
     */
    private int currentAyah = 0;

    /**
     * The current player: goToAyah and onWordComplete reset and reuse it, onAyahComplete replaces
     * it for each new ayah, and onPause and a hidden page release it and set it to null.
     */
    private MediaPlayer player;
    /**
     * One row layout per ayah slot; the layout declares exactly 31, which caps how many ayat this
     * page can show.
     */
    private RelativeLayout ayaLayout1, ayaLayout2, ayaLayout3, ayaLayout4, ayaLayout5, ayaLayout6, ayaLayout7,
            ayaLayout8, ayaLayout9, ayaLayout10, ayaLayout11, ayaLayout12, ayaLayout13, ayaLayout14, ayaLayout15, ayaLayout16, ayaLayout17,
            ayaLayout18, ayaLayout19, ayaLayout20, ayaLayout21, ayaLayout22, ayaLayout23, ayaLayout24, ayaLayout25, ayaLayout26, ayaLayout27,
            ayaLayout28, ayaLayout29, ayaLayout30, ayaLayout31;

    /**
     * Arabic, translation and phonetic text views for the 31 rows; initAyatLayouts groups each
     * numbered trio with its row layout into a Holder.
     */
    private TextView ayaTxt1, ayaTxt2, ayaTxt3, ayaTxt4, ayaTxt5, ayaTxt6, ayaTxt7, ayaTxt8, ayaTxt9, ayaTxt10, ayaTxt11, ayaTxt12, ayaTxt13,
            ayaTxt14, ayaTxt15, ayaTxt16, ayaTxt17, ayaTxt18, ayaTxt19, ayaTxt20, ayaTxt21, ayaTxt22, ayaTxt23, ayaTxt24, ayaTxt25, ayaTxt26,
            ayaTxt27, ayaTxt28, ayaTxt29, ayaTxt30, ayaTxt31,
    ayaTransTxt1, ayaTransTxt2, ayaTransTxt3, ayaTransTxt4, ayaTransTxt5, ayaTransTxt6, ayaTransTxt7, ayaTransTxt8, ayaTransTxt9, ayaTransTxt10, ayaTransTxt11, ayaTransTxt12, ayaTransTxt13,
            ayaTransTxt14, ayaTransTxt15, ayaTransTxt16, ayaTransTxt17, ayaTransTxt18, ayaTransTxt19, ayaTransTxt20, ayaTransTxt21, ayaTransTxt22, ayaTransTxt23, ayaTransTxt24, ayaTransTxt25, ayaTransTxt26,
            ayaTransTxt27, ayaTransTxt28, ayaTransTxt29, ayaTransTxt30, ayaTransTxt31,
    ayaPhoneTxt1, ayaPhoneTxt2, ayaPhoneTxt3, ayaPhoneTxt4, ayaPhoneTxt5, ayaPhoneTxt6, ayaPhoneTxt7, ayaPhoneTxt8, ayaPhoneTxt9, ayaPhoneTxt10, ayaPhoneTxt11, ayaPhoneTxt12, ayaPhoneTxt13,
            ayaPhoneTxt14, ayaPhoneTxt15, ayaPhoneTxt16, ayaPhoneTxt17, ayaPhoneTxt18, ayaPhoneTxt19, ayaPhoneTxt20, ayaPhoneTxt21, ayaPhoneTxt22, ayaPhoneTxt23, ayaPhoneTxt24, ayaPhoneTxt25, ayaPhoneTxt26,
            ayaPhoneTxt27, ayaPhoneTxt28, ayaPhoneTxt29, ayaPhoneTxt30, ayaPhoneTxt31;

    private RelativeLayout memorizedLayout, readerControls;
    /**
     * Header views that echo the current ayah or word, its transliteration and its translation;
     * changeAyahColor fills them in mode 1 and rebuild fills them in mode 2.
     */
    private TextView txtCurrentWord, txtCurrentTransliteration, txtCurrentTranslation;
    private int mode = 2; //1 for full ayat 2 for reader
    /**
     * isPlayed means audio was started and not paused; isPaused means the player holds paused
     * audio that the play button can resume without reloading. Both false means idle, and most
     * controls test both before stopping or resetting the player.
     */
    private boolean isPlayed = false, isPaused = false;
    /**
     * The two pending flags hold a mode switch requested while audio is active; at most one is set
     * at a time, because each mode button clears the other. isInStreamMode comes from the surah
     * row and decides whether words are drawn and played as joined segments.
     */
    private boolean isRepeateMode = false, isWordsModePending = false, isFullModePending = false, isInStreamMode = false;

    /**
     * Ayat of the current surah in order, cut down to the number of rows right after loading.
     */
    private Vector<Ayah> ayatVector;
    private Surah mSurahInAction;
    /**
     * volumeLevel comes from the VOLUME_LEVEL preference (default 4) and setVolume turns it into a
     * gain; currentWord indexes the current ayah's word files; currentSection is read from the
     * activity intent only to be handed back to HomeActivity.
     */
    private int volumeLevel, currentWord = 0, currentSection;
    private ScrollView ayatScroll;
    private boolean isMemorized;
    /**
     * Static, so every instance of this fragment shares the last loaded surah id; it is one more
     * than the stored ID preference.
     */
    private static int surahId;
    /**
     * Asset file names of the current ayah's words, listed again whenever audio is loaded; it
     * stays null until the first playback, which arrowBack checks before stepping.
     */
    String[] currentAyaWords;


    public static WordFragment newInstance() {
        return new WordFragment();
    }

    /**
     * Installs the Back handler and loads the surah, rows and player again, reading the ayat from
     * the database each time the page resumes. It needs prefs, which onViewCreated sets, and
     * getView, so it can only run after the view exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The root view has to be focusable and focused, or the key listener below never receives
        // the Back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                // Acting on ACTION_UP only keeps one Back press from firing twice. It reopens
                // HomeActivity with MASHALLAH false and the saved section, then finishes this
                // activity; returning true consumes the key.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent in = new Intent(getContext(), HomeActivity.class);
                    in.putExtra("MASHALLAH", false);
                    in.putExtra("CURRENT_SECTION", currentSection);
                    startActivity(in);
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });

        // prefs was set in onViewCreated, which runs before onResume.
        if (getContext() != null) {
            volumeLevel = prefs.getInt("VOLUME_LEVEL", 4);
            SurahsDatabase database = new SurahsDatabase(getContext());
            // Both the ayat and the surah row are read again here, so isInStreamMode follows the
            // stored value on every resume.
            ayatVector = database.getSurahsAyat(surahId);
            mSurahInAction = database.getSurahById(surahId);
            if (mSurahInAction != null)
                isInStreamMode = mSurahInAction.isStreamMode();
            if (ayatVector != null && ayatVector.size() != 0) {
                // Only the ayat that the 31 rows show are kept.
                ayatVector.setSize(Math.min(ayatVector.size(), holders.length));
                // The same load steps as onViewCreated: rows are bound again, refilled in the
                // current mode, and a new player is built at the stored volume.
                initAyatLayouts();
                fillViews();
                killplayer();
                player = new MediaPlayer();
                setVolume();


                // Of the twelve passes only i == 0 acts: it redraws row 0 as clickable word spans,
                // unless the surah id is 1.
                for (int i = 0; i < 12; i++) {
                    if (ayatVector.size() > i) {
                        if (i == 0 && surahId != 1) {
                            fillTextView(holders[i].ayaTxt, ayatVector.elementAt(i).getArabicText(), i);
                        }


                    }
                }
            }

        }
    }

    /**
     * Only inflates the layout; every lookup and data load happens in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_word, container, false);
    }

    /**
     * Set in onViewCreated from the SETTINGS file; onResume, rebuild and the volume reads all
     * depend on it being set first.
     */
    private SharedPreferences prefs;

    /**
     * Hiding the page presses stop and then releases the player; showing it builds a fresh one in
     * place of any earlier one, at the stored volume.
     * stopBtn is null until onViewCreated has run.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (!visible) {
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

    /**
     * Binds every view, places the bottom controls by screen width, reads the memorized flag and
     * fills the rows with the surah's ayat.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Loading Database and information
        prefs = getContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        // The stored ID is zero-based, so 0 selects surah 1 and 17 selects surah 18.
        surahId = (prefs.getInt("ID", 0)) + 1;
        currentSection = getActivity().getIntent().getIntExtra("CURRENT_SECTION", 0);

        //Loading view
        ayatScroll = view.findViewById(R.id.ayat_scroll);
        view.findViewById(R.id.ayat_layout).setBackgroundColor(Color.parseColor("#F1EBDB"));
        ayatScroll.setBackgroundColor(Color.parseColor("#F1EBDB"));


        readerControls = view.findViewById(R.id.reader_controls_layout);
        txtCurrentWord = view.findViewById(R.id.txtCurrentWord);
        txtCurrentTransliteration = view.findViewById(R.id.txtCurrentTransliteration);
        txtCurrentTranslation = view.findViewById(R.id.txtCurrentTranslation);
        memorizedLayout = view.findViewById(R.id.memorized_layout);
        imgVolume = view.findViewById(R.id.imgVolume);
        imgVolume.setOnClickListener(this);
        settingBtn = view.findViewById(R.id.setting_button);
        settingBtn.setOnClickListener(this);

        prevBtn = view.findViewById(R.id.arrowBack);
        prevBtn.setOnClickListener(this);
        playBtn = view.findViewById(R.id.play_button);
        playBtn.setOnClickListener(this);
        stopBtn = view.findViewById(R.id.stop_button);
        stopBtn.setOnClickListener(this);
        nextBtn = view.findViewById(R.id.arrowNext);
        nextBtn.setOnClickListener(this);

        // Swaps the arrow's background while pressed and back on release; returning false lets the
        // click still reach onClick.
        nextBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    nextBtn.setBackgroundResource(R.drawable.nexticonhover);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    nextBtn.setBackgroundResource(R.drawable.nexticon);
                }
                return false;
            }
        });

        prevBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    prevBtn.setBackgroundResource(R.drawable.previconhover);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    prevBtn.setBackgroundResource(R.drawable.previcon);
                }
                return false;
            }
        });


        // Control margins are fractions of the screen width in pixels; on a 1080 px wide screen
        // stop starts at 1080 - 777.6 = 302 px, memorized at 648 px and settings at 939 px, since
        // the casts truncate.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        // These casts need each control's parent to be a RelativeLayout; any other parent makes
        // them throw ClassCastException.
        RelativeLayout.LayoutParams playParams = (RelativeLayout.LayoutParams) playBtn.getLayoutParams();
        RelativeLayout.LayoutParams stopParams = (RelativeLayout.LayoutParams) stopBtn.getLayoutParams();
        RelativeLayout.LayoutParams memorizedParams = (RelativeLayout.LayoutParams) memorizedLayout.getLayoutParams();
        RelativeLayout.LayoutParams settingsParams = (RelativeLayout.LayoutParams) settingBtn.getLayoutParams();

        playParams.setMargins(0, 0, 0, 0);
        playBtn.setLayoutParams(playParams);

        stopParams.setMargins((int) (screenWidth - screenWidth * 0.72), 0, 0, 0);
        stopBtn.setLayoutParams(stopParams);

        memorizedParams.setMargins((int) (screenWidth - screenWidth * 0.4), 0, 0, 0);
        memorizedLayout.setLayoutParams(memorizedParams);

        settingsParams.setMargins((int) (screenWidth - screenWidth * 0.13), 0, 0, 0);
        settingBtn.setLayoutParams(settingsParams);

        // The check mark and the circle both lead to the same memorized toggle in onClick.
        memorizedCheck = view.findViewById(R.id.memorized_check);
        memorizedCheck.setOnClickListener(WordFragment.this);
        memorizedCircle = view.findViewById(R.id.memorized_circle);
        memorizedCircle.setOnClickListener(this);

        // Row views are looked up one by one; ids for all 31 rows must exist, since
        // initAyatLayouts and fillViews touch every slot.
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

        // Phonetic views are assigned out of numeric order, 22 to 31 before 13 to 21; each field
        // still gets its own id, so only the assignment matters.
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

        // The memorized flag is read from the surah's database row.
        isMemorized = new SurahsDatabase(getContext()).getSurahById(surahId).isMemorized();
        // The check mark's visibility mirrors the stored flag; the circle stays as it is.
        if (isMemorized) {
            memorizedCheck.setVisibility(View.VISIBLE);
        } else {

            memorizedCheck.setVisibility(View.INVISIBLE);
        }
        if (getContext() != null) {
            volumeLevel = prefs.getInt("VOLUME_LEVEL", 4);
            SurahsDatabase database = new SurahsDatabase(getContext());

            ayatVector = database.getSurahsAyat(surahId);
            mSurahInAction = database.getSurahById(surahId);
            if (mSurahInAction != null) {

                isInStreamMode = mSurahInAction.isStreamMode();

            }
            // With no ayat the rows are left unbound and no player is built here.
            if (ayatVector != null && ayatVector.size() != 0) {
                // Only the ayat that the 31 rows show are kept.
                ayatVector.setSize(Math.min(ayatVector.size(), holders.length));
                initAyatLayouts();
                fillViews();
                killplayer();
                player = new MediaPlayer();
                setVolume();
                // Each row gets its word spans and its ayah number; row 0 shows no number unless
                // the surah id is 1, so row 0 of surah 2 is blank while row 0 of surah 1 shows its
                // serial.
                for (int i = 0; i < ayatVector.size(); i++) {


                    if (ayatVector.size() > i) {
                        String aNumber = ReusableMethod.toNumber(ayatVector.elementAt(i).getSerial());
                        if (i == 0 && WordFragment.surahId != 1) {
                            aNumber = "";
                        }
                        fillTextView(holders[i].ayaTxt, ayatVector.elementAt(i).getArabicText(), i);
                        holders[i].num.setText(aNumber);
                    }
                }

            }


        }
    }

    /**
     * The four views of one ayah row plus the number label that createNumberView adds; holders[i]
     * is the row for ayatVector index i.
     */
    class Holder {
        public RelativeLayout ayaLayout;
        public TextView ayaTxt, ayaPhoneticTxt, ayaTranslationTxt, num = null;
    }

    /**
     * Fixed at 31 to match the layout; ayatVector is cut to at most this length, so every valid
     * ayah index is also a valid row.
     */
    private final Holder holders[] = new Holder[31];
    /**
     * Word and row of the last span tap, replayed by the volume icon; both start at 0, so before
     * any tap the icon plays row 0.
     */
    private int lastTappedWord = 0;
    private int lastTappedRow = 0;

    /**
     * Dispatches every click by view id; taps on words inside rows arrive through MyClickableSpan
     * instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_button:
                startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
            // This control steps forward: to the next word of the ayah, or after the last word to
            // word 0 of the next ayah, then plays it through onWordComplete. It does nothing
            // before the first playback, while currentAyaWords is null. With 3 words and
            // currentWord 2, currentAyah goes up by one and currentWord becomes 0.
            case R.id.arrowBack:
                if (currentAyaWords != null) {

                    if (currentWord < currentAyaWords.length - 1) {
                        currentWord += 1;
                    } else {
                        ++currentAyah;
                        currentWord = 0;


                    }


                    try {
                        onWordComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            // This control steps back: one word within the same ayah, drawing the highlight before
            // playing, or at word 0 to word 0 of the previous ayah, the latter only while audio is
            // playing or paused. At ayah 0 word 0 it does nothing.
            case R.id.arrowNext:
                if (currentWord != 0) {
                    currentWord -= 1;
                    rebuild(currentWord, holders[currentAyah].ayaTxt, currentAyah);
                    goToWord(currentWord, currentAyah);
                } else if (currentAyah != 0) {
                    if (isPaused || isPlayed) {
                        resetAyahColor();
                        --currentAyah;
                        currentWord = 0;
                        goToAyah();
                    }
                }
                break;

            // Toggles: pauses when playing, resumes a paused player without reloading, or else
            // loads and plays from the current ayah and word.
            case R.id.play_button:
                // isPaused is set only when the player was actually playing; otherwise the next
                // press starts a fresh load through goToAyah.
                if (isPlayed) {
                    playBtn.setForeground(getResources().getDrawable(R.drawable.playico));
                    isPlayed = false;
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        isPaused = true;
                    }
                    break;
                }
                playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                isPlayed = true;
                if (isPaused) {
                    player.start();
                    isPaused = false;
                    break;
                }
                try {
                    goToAyah();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Stop returns to ayah 0 word 0, clears the highlight and forgets the last highlighted
            // row; a pending mode switch is applied here because playback has ended. It does
            // nothing when idle.
            case R.id.stop_button:
                if (player != null && (isPlayed || isPaused)) {
                    player.stop();
                    player.reset();
                    isPaused = false;
                    isPlayed = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.playico));
                    // resetAyahColor runs before currentAyah is set to 0, so it clears the row
                    // that was highlighted.
                    resetAyahColor();
                    currentAyah = 0;
                    currentWord = 0;
                    // -1 keeps rebuild from redrawing a stale row on the next highlight.
                    latestHolderPosition = -1;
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
            // Repeat mode makes onAyahComplete play the same ayah again instead of advancing.
            case R.id.repeat_button:
                if (isRepeateMode) {
                    isRepeateMode = false;
                    break;
                }
                isRepeateMode = true;
                break;
            // Switching to full mode while audio is active only records the request; the rows
            // change at the next stop, ayah change or end of words. Any pending switch to words
            // mode is dropped.
            case R.id.full_surah_button:
            case R.id.full_surah_layout:
                if (mode == 2) {
                    isWordsModePending = false;
                    if (isPlayed || isPaused) {
                        isFullModePending = true;
                        break;
                    }
                    mode = 1;
                    fillArabicViews();
                }
                break;
            // Mirror of the full-mode case: applied at once when idle, otherwise held in
            // isWordsModePending, and any pending full-mode switch is dropped.
            case R.id.words_mode_button:
            case R.id.words_surah_layout:
                if (mode == 1) {
                    isFullModePending = false;
                    if (isPlayed || isPaused) {
                        isWordsModePending = true;
                        break;
                    }
                    mode = 2;
                    fillArabicViews();
                }
                break;

            // Unmarking writes 0 and stays on the page; marking writes 1, then returns to
            // HomeActivity with MASHALLAH true and the saved section and finishes this activity.
            case R.id.memorized_check:
            case R.id.memorized_indicator:
            case R.id.memorized_circle:
                if (isMemorized) {
                    isMemorized = false;
                    memorizedCheck.setVisibility(View.INVISIBLE);
                    SurahsDatabase database = new SurahsDatabase(getContext());
                    database.updateMemorizeSurah(surahId, 0);
                    break;
                }

                isMemorized = true;
                memorizedCheck.setVisibility(View.VISIBLE);
                SurahsDatabase database1 = new SurahsDatabase(getContext());
                database1.updateMemorizeSurah(surahId, 1);
                Intent in = new Intent(getContext(), HomeActivity.class);
                in.putExtra("MASHALLAH", true);
                in.putExtra("CURRENT_SECTION", currentSection);
                startActivity(in);
                getActivity().finish();
                break;
            // Replays the word last tapped through a span (lastTappedWord, lastTappedRow).
            // Playback is marked active first so the icon shows pause.
            case R.id.imgVolume:

                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }

                goToWord(lastTappedWord, lastTappedRow);
                break;


            // Row taps act only in mode 1, where rows hold plain text; in mode 2 the click returns
            // at once. Each case maps row k to ayah index k - 1, marks playback active, clears the
            // old highlight and starts that ayah from word 0.
            case R.id.ayah_layout1:
            case R.id.ayah_translate_text1:
            case R.id.ayah_phonetic_text1:
            case R.id.ayah_text1:
                if (mode == 2)
                    return;

                if (!isPlayed && !isPaused) {
                    isPlayed = true;
                    isPaused = false;
                    playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
                }
                // resetAyahColor has to run while currentAyah still points at the old row.
                resetAyahColor();
                currentAyah = 0;
                currentWord = 0;

                goToAyah();
                break;
            case R.id.ayah_layout2:
            case R.id.ayah_translate_text2:
            case R.id.ayah_phonetic_text2:
            case R.id.ayah_text2:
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
            case R.id.ayah_layout3:
            case R.id.ayah_translate_text3:
            case R.id.ayah_phonetic_text3:
            case R.id.ayah_text3:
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
            case R.id.ayah_layout4:
            case R.id.ayah_translate_text4:
            case R.id.ayah_phonetic_text4:
            case R.id.ayah_text4:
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
            case R.id.ayah_layout5:
            case R.id.ayah_translate_text5:
            case R.id.ayah_phonetic_text5:
            case R.id.ayah_text5:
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
            case R.id.ayah_layout6:
            case R.id.ayah_translate_text6:
            case R.id.ayah_phonetic_text6:
            case R.id.ayah_text6:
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
            case R.id.ayah_layout7:
            case R.id.ayah_translate_text7:
            case R.id.ayah_phonetic_text7:
            case R.id.ayah_text7:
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
            case R.id.ayah_layout8:
            case R.id.ayah_translate_text8:
            case R.id.ayah_phonetic_text8:
            case R.id.ayah_text8:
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
            case R.id.ayah_layout9:
            case R.id.ayah_translate_text9:
            case R.id.ayah_phonetic_text9:
            case R.id.ayah_text9:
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

            case R.id.ayah_layout10:
            case R.id.ayah_translate_text10:
            case R.id.ayah_phonetic_text10:
            case R.id.ayah_text10:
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
            case R.id.ayah_layout11:
            case R.id.ayah_translate_text11:
            case R.id.ayah_phonetic_text11:
            case R.id.ayah_text11:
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
            case R.id.ayah_layout12:
            case R.id.ayah_translate_text12:
            case R.id.ayah_phonetic_text12:
            case R.id.ayah_text12:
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
            case R.id.ayah_layout13:
            case R.id.ayah_translate_text13:
            case R.id.ayah_phonetic_text13:
            case R.id.ayah_text13:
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
            case R.id.ayah_layout14:
            case R.id.ayah_translate_text14:
            case R.id.ayah_phonetic_text14:
            case R.id.ayah_text14:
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
            case R.id.ayah_layout15:
            case R.id.ayah_translate_text15:
            case R.id.ayah_phonetic_text15:
            case R.id.ayah_text15:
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
            case R.id.ayah_layout16:
            case R.id.ayah_translate_text16:
            case R.id.ayah_phonetic_text16:
            case R.id.ayah_text16:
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
            case R.id.ayah_layout17:
            case R.id.ayah_translate_text17:
            case R.id.ayah_phonetic_text17:
            case R.id.ayah_text17:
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
            case R.id.ayah_layout18:
            case R.id.ayah_translate_text18:
            case R.id.ayah_phonetic_text18:
            case R.id.ayah_text18:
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

            case R.id.ayah_layout19:
            case R.id.ayah_translate_text19:
            case R.id.ayah_phonetic_text19:
            case R.id.ayah_text19:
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
            case R.id.ayah_layout20:
            case R.id.ayah_translate_text20:
            case R.id.ayah_phonetic_text20:
            case R.id.ayah_text20:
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

            case R.id.ayah_layout21:
            case R.id.ayah_translate_text21:
            case R.id.ayah_phonetic_text21:
            case R.id.ayah_text21:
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
            case R.id.ayah_layout22:
            case R.id.ayah_translate_text22:
            case R.id.ayah_phonetic_text22:
            case R.id.ayah_text22:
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

            case R.id.ayah_layout23:
            case R.id.ayah_translate_text23:
            case R.id.ayah_phonetic_text23:
            case R.id.ayah_text23:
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

            case R.id.ayah_layout24:
            case R.id.ayah_translate_text24:
            case R.id.ayah_phonetic_text24:
            case R.id.ayah_text24:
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

            case R.id.ayah_layout25:
            case R.id.ayah_translate_text25:
            case R.id.ayah_phonetic_text25:
            case R.id.ayah_text25:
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
            case R.id.ayah_layout26:
            case R.id.ayah_translate_text26:
            case R.id.ayah_phonetic_text26:
            case R.id.ayah_text26:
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

            case R.id.ayah_layout27:
            case R.id.ayah_translate_text27:
            case R.id.ayah_phonetic_text27:
            case R.id.ayah_text27:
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
            case R.id.ayah_layout28:
            case R.id.ayah_translate_text28:
            case R.id.ayah_phonetic_text28:
            case R.id.ayah_text28:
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

            case R.id.ayah_layout29:
            case R.id.ayah_translate_text29:
            case R.id.ayah_phonetic_text29:
            case R.id.ayah_text29:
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

            case R.id.ayah_layout30:
            case R.id.ayah_translate_text30:
            case R.id.ayah_phonetic_text30:
            case R.id.ayah_text30:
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
            // Row 31 is the last slot, so index 30 is the highest ayah index this page can play.
            case R.id.ayah_layout31:
            case R.id.ayah_translate_text31:
            case R.id.ayah_phonetic_text31:
            case R.id.ayah_text31:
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

    }

    /**
     * Maps a word file name to its path under sounds/full/<surah name>/word-word/. A fixed set of
     * names is first swapped for another: "al-bayyinah8_97.mp3" becomes "al-bayyinah8_16.mp3". No
     * replacement name is itself one of the tested names, so at most one swap applies; other names
     * pass through unchanged.
     */
    private String getLinkOfMot(String word) {
        if (word.equals("al-bayyinah8_97.mp3"))
            word = "al-bayyinah8_16.mp3";


        if (word.equals("al-bayyinah8_96.mp3"))
            word = "al-bayyinah8_15.mp3";


        if (word.equals("al-bayyinah8_95.mp3"))
            word = "al-bayyinah8_14.mp3";


        if (word.equals("al-bayyinah8_94.mp3"))
            word = "al-bayyinah8_13.mp3";


        if (word.equals("al-bayyinah8_93.mp3"))
            word = "al-bayyinah8_12.mp3";


        if (word.equals("al-bayyinah8_92.mp3"))
            word = "al-bayyinah8_11.mp3";


        if (word.equals("al-bayyinah8_91.mp3"))
            word = "al-bayyinah8_10.mp3";


        if (word.equals("al-bayyinah6_91.mp3"))
            word = "al-bayyinah6_10.mp3";

        if (word.equals("al-bayyinah6_92.mp3"))
            word = "al-bayyinah6_11.mp3";

        if (word.equals("al-bayyinah6_93.mp3"))
            word = "al-bayyinah6_12.mp3";

        if (word.equals("al-bayyinah6_94.mp3"))
            word = "al-bayyinah6_13.mp3";


        // Needs mSurahInAction to be loaded, as the surah's name is the folder.
        return "sounds/full/" + mSurahInAction.getName() + "/word-word/" + word;
    }

    /**
     * Leaving the page stops playback through the stop button's handler, which also resets the
     * indices and applies a pending mode, and then frees the player. A new player is built only in
     * onResume or setUserVisibleHint, and stopBtn must already be bound.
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
     * Scrolls so the current row is at the top, summing the heights of all rows above it: for
     * currentAyah 2 with rows of 120 and 80 px the scroll is 200 px. Heights read 0 until the rows
     * have been laid out.
     */
    private void scrollToCurrent() {
        int scrollY = 0;
        if (currentAyah > 0) {
            for (int i = 0; i < currentAyah; i++) {
                scrollY += holders[i].ayaLayout.getHeight();

            }

        }
        ayatScroll.scrollTo(0, scrollY);
    }

    /**
     * Loads and plays the audio for currentAyah and currentWord: the ayah's full recording in mode
     * 1, or one word file in mode 2. A pending mode switch is applied first, so the chosen file
     * follows the new mode. Any failure, from a missing asset to an index past the word list, is
     * printed and dropped.
     */
    private void goToAyah() {
        if (isWordsModePending) {
            mode = 2;
            // Row currentAyah - 1 is turned back to black before redrawing in word mode; ayah 0
            // has no row before it.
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
            // An active player must be stopped and reset before setDataSource will take a new
            // file.
            if (player != null && (isPaused || isPlayed)) {
                player.stop();

                player.reset();
            }

            // A jump while paused counts as playing again, so the icon switches back to pause.
            if (isPaused) {
                isPaused = false;
                playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
            }

            AssetFileDescriptor afd;
            // The test holds for surah ids 18 and up except 19, so 18 and 20 take this branch and
            // 17 and 19 do not. These surahs prepare asynchronously and, in mode 2, take word
            // files from the full-audio folder through getLinkOfMot; ayah 0 plays its full
            // recording even in mode 2.
            if (!(WordFragment.surahId == 19) && !(WordFragment.surahId < 18)) {
                String fullAudio = "sounds/full/" + ayatVector.elementAt(currentAyah).getFullSoundFile();
                String wordLink = "sounds/descrete words/" + WordFragment.surahId + "/" + ayatVector.elementAt(currentAyah).getSerial();
                // Lists the word files in this ayah's serial folder; currentWord indexes this
                // list, so an index past its end throws and is caught below.
                currentAyaWords = getContext().getAssets().list(wordLink);
                String finalPath = fullAudio;


                if ((mode == 2) && (currentAyah != 0)) {
                    finalPath = getLinkOfMot(currentAyaWords[currentWord]);
                }

                afd = getContext().getAssets().openFd(finalPath);
                player.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();

                // Highlight, scroll and start wait for preparation, so the red mark appears as the
                // audio begins.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        changeAyahColor();
                        scrollToCurrent();
                        player.start();
                        isPlayed = true;

                    }
                });
                player.prepareAsync();

                // The completion listener is set on every load because onAyahComplete may have put
                // a new player in place.
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnCompletionListener(this);
                return;


            }
            // Other surahs load synchronously from sounds/descrete words/<id>/<serial>/; in mode 2
            // even ayah 0 plays a single word file here.
            String fullAudio = "sounds/full/" + ayatVector.elementAt(currentAyah).getFullSoundFile();
            String wordLink = "sounds/descrete words/" + WordFragment.surahId + "/" + ayatVector.elementAt(currentAyah).getSerial();
            currentAyaWords = getContext().getAssets().list(wordLink);
            String finalPath = fullAudio;


            if (mode == 2) {
                finalPath = wordLink + "/" + currentAyaWords[currentWord];
            }

            afd = getContext().getAssets().openFd(finalPath);
            player.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare blocks until the file is ready, so the highlight and start can follow
            // directly.
            player.prepare();
            changeAyahColor();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(this);
            player.start();
            isPlayed = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ayah 0 always plays from word 0, matching rebuild, which draws row 0 as one unit highlighted
     * as a whole.
     */
    private void goToWord(int word, int ayah) {
        currentAyah = ayah;
        if (currentAyah == 0)
            currentWord = 0;
        else
            currentWord = word;

        goToAyah();
    }

    /**
     * Mode 2 highlights the word through rebuild. Mode 1 turns the whole row red, copies its three
     * texts into the header and blackens the row before it, the one left red when playback
     * advances one ayah at a time.
     */
    private void changeAyahColor() {

        if (mode == 2) {
            changeWordColor();

        } else {
            holders[currentAyah].ayaTxt.setTextColor(Color.RED);
            txtCurrentWord.setText(holders[currentAyah].ayaTxt.getText());
            txtCurrentTransliteration.setText(holders[currentAyah].ayaPhoneticTxt.getText());
            txtCurrentTranslation.setText(holders[currentAyah].ayaTranslationTxt.getText());
            if (currentAyah != 0)
                holders[currentAyah - 1].ayaTxt.setTextColor(Color.BLACK);

        }

    }

    /**
     * Word-level highlight of currentWord in currentAyah's row.
     */
    private void changeWordColor() {

        rebuild(currentWord, holders[currentAyah].ayaTxt, currentAyah);


    }

    /**
     * Clears the highlight on currentAyah's row in the current mode; callers run it before
     * changing currentAyah.
     */
    private void resetAyahColor() {
        if (mode == 2) {
            resetWordColor();
        } else
            holders[currentAyah].ayaTxt.setTextColor(Color.BLACK);


    }

    /**
     * Mode 1 reset for an explicit row, used once currentAyah has already moved on.
     */
    private void resetAyahColor(int position) {


        holders[position].ayaTxt.setTextColor(Color.BLACK);


    }

    /**
     * Passing -1 makes rebuild redraw the row with no word in red; see rebuild.
     */
    private void resetWordColor() {
        rebuild(-1, holders[currentAyah].ayaTxt, currentAyah);


    }

    /**
     * Same as resetWordColor but for an explicit row, used at the end of the surah.
     */
    private void resetWordColor(int position) {
        rebuild(-1, holders[position].ayaTxt, position);


    }

    /**
     * Only mode 1 continues by itself; in mode 2 each word plays once and the next must come from
     * a control or a tap.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mode == 1)
            onAyahComplete();
    }

    /**
     * Moves to the next ayah, or stays on it in repeat mode, and plays it with a new player; past
     * the last ayah it returns everything to idle at ayah 0. A pending switch to words mode is
     * applied here, clearing the row just played: currentAyah in repeat mode, otherwise
     * currentAyah - 1.
     */
    private void onAyahComplete() {
        if (!isRepeateMode)
            ++currentAyah;
        if (currentAyah < ayatVector.size()) {
            try {
                if (isWordsModePending) {
                    mode = 2;
                    if (isRepeateMode) {
                        resetAyahColor(currentAyah);
                    } else
                        resetAyahColor(currentAyah - 1);
                    fillArabicViews();
                    currentWord = 0;
                    isWordsModePending = false;
                }

                // A new player for each ayah, at the stored volume; its completion listener is set
                // below.
                killplayer();
                player = new MediaPlayer();
                setVolume();

                AssetFileDescriptor afd;
                // Same surah split as goToAyah: ids 18 and up except 19 prepare asynchronously and
                // use getLinkOfMot word files, except for ayah 0.
                if (!(WordFragment.surahId == 19) && !(WordFragment.surahId < 18)) {
                    String fullAudio = "sounds/full/" + ayatVector.elementAt(currentAyah).getFullSoundFile();
                    String wordLink = "sounds/descrete words/" + WordFragment.surahId + "/" + ayatVector.elementAt(currentAyah).getSerial();
                    currentAyaWords = getContext().getAssets().list(wordLink);
                    String finalPath = fullAudio;


                    if ((mode == 2) && (currentAyah != 0)) {
                        finalPath = getLinkOfMot(currentAyaWords[currentWord]);
                    }

                    afd = getContext().getAssets().openFd(finalPath);
                    player.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();

                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {

                            changeAyahColor();
                            scrollToCurrent();

                            player.start();
                        }
                    });
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setOnCompletionListener(this);
                    player.prepareAsync();

                    return;

                }
                String fullAudio = "sounds/full/" + ayatVector.elementAt(currentAyah).getFullSoundFile();
                String wordLink = "sounds/descrete words/" + WordFragment.surahId + "/" + ayatVector.elementAt(currentAyah).getSerial();
                currentAyaWords = getContext().getAssets().list(wordLink);
                String finalPath = fullAudio;


                // Synchronous branch: the word file comes straight from the ayah's discrete-words
                // folder.
                if (mode == 2) {
                    finalPath = wordLink + "/" + currentAyaWords[currentWord];
                }

                afd = getContext().getAssets().openFd(finalPath);
                player.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
                player.prepare();


                changeAyahColor();
                scrollToCurrent();

                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnCompletionListener(this);
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // End of the surah: flags go idle, the player is reset but kept for the next play
            // press, the last row loses its highlight and the play icon returns.
            isPlayed = false;
            isPaused = false;
            player.reset();
            if (mode == 2) {
                resetWordColor(ayatVector.size() - 1);
            }
            currentAyah = 0;
            // -1 stops rebuild from redrawing a stale row later.
            latestHolderPosition = -1;
            playBtn.setForeground(getResources().getDrawable(R.drawable.playico));
            resetAyahColor(ayatVector.size() - 1);

        }
    }


    /**
     * Stops a playing player, releases it and clears the field so a new one can take its place;
     * exceptions are printed and ignored.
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
     * Plays currentWord of currentAyah after arrowBack has moved them, or hands over to
     * onAyahComplete. After arrowBack the word index always lies within the previous ayah's list,
     * so the handover happens once currentAyah has run past the last ayah, or when that list was
     * empty.
     */
    private void onWordComplete() {
        if ((currentWord < currentAyaWords.length) && (currentAyah < ayatVector.size())) {
            try {
                // reset returns the player to its idle state so setDataSource can accept the new
                // file.
                player.reset();
                String wordLink = "sounds/descrete words/" + WordFragment.surahId + "/" + ayatVector.elementAt(currentAyah).getSerial();
                currentAyaWords = getContext().getAssets().list(wordLink);
                AssetFileDescriptor afd;
                // Here stream mode, not the surah id used in goToAyah, decides the source:
                // discrete word files otherwise, getLinkOfMot names in stream mode, and the full
                // recording for ayah 0.
                if (!isInStreamMode) {
                    String filePath = wordLink + "/" + currentAyaWords[currentWord];
                    afd = getContext().getAssets().openFd(filePath);
                    player.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();

                } else {
                    String filePath = "sounds/full/" + ayatVector.elementAt(currentAyah).getFullSoundFile();
                    if (currentAyah != 0) {
                        filePath = getLinkOfMot(currentAyaWords[currentWord]);
                    }


                    afd = getContext().getAssets().openFd(filePath);
                    player.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();

                }
                // The prepared listener highlights the word and starts it, so the mark and the
                // sound begin together.
                player.prepareAsync();

                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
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
            // A pending switch to full mode is applied before onAyahComplete decides what follows.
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
     * Maps volumeLevel to a gain of 1 - ln(7 - level) / ln(7), so levels 0 to 6 run from silent to
     * full with larger steps near the top: level 3 gives 1 - 1.386/1.946 = 0.29, the default 4
     * gives 1 - 1.099/1.946 = 0.44, and level 5 gives 0.64.
     */
    private void setVolume() {
        final float maxVolume = 7;
        float logFM = (float) (Math.log(maxVolume - volumeLevel) / Math.log(maxVolume));

        // The same gain goes to the left and right channels.
        player.setVolume(1F - logFM, 1F - logFM);
    }


    /**
     * Wraps each numbered row's layout and three text views into holders[i] for ayah index i, with
     * row 1 at index 0, then gives every row a number label. Rows 1 to 12 are built inline and 13
     * to 31 through addHolder, with the same result.
     */
    private void initAyatLayouts() {

        Holder holder1 = new Holder();
        holder1.ayaLayout = ayaLayout1;
        holder1.ayaTxt = ayaTxt1;
        holder1.ayaPhoneticTxt = ayaPhoneTxt1;
        holder1.ayaTranslationTxt = ayaTransTxt1;
        holders[0] = holder1;

        Holder holder2 = new Holder();
        holder2.ayaLayout = ayaLayout2;
        holder2.ayaTxt = ayaTxt2;
        holder2.ayaPhoneticTxt = ayaPhoneTxt2;
        holder2.ayaTranslationTxt = ayaTransTxt2;
        holders[1] = holder2;

        Holder holder3 = new Holder();
        holder3.ayaLayout = ayaLayout3;
        holder3.ayaTxt = ayaTxt3;
        holder3.ayaPhoneticTxt = ayaPhoneTxt3;
        holder3.ayaTranslationTxt = ayaTransTxt3;
        holders[2] = holder3;

        Holder holder4 = new Holder();
        holder4.ayaLayout = ayaLayout4;
        holder4.ayaTxt = ayaTxt4;
        holder4.ayaPhoneticTxt = ayaPhoneTxt4;
        holder4.ayaTranslationTxt = ayaTransTxt4;
        holders[3] = holder4;

        Holder holder5 = new Holder();
        holder5.ayaLayout = ayaLayout5;
        holder5.ayaTxt = ayaTxt5;
        holder5.ayaPhoneticTxt = ayaPhoneTxt5;
        holder5.ayaTranslationTxt = ayaTransTxt5;
        holders[4] = holder5;

        Holder holder6 = new Holder();
        holder6.ayaLayout = ayaLayout6;
        holder6.ayaTxt = ayaTxt6;
        holder6.ayaPhoneticTxt = ayaPhoneTxt6;
        holder6.ayaTranslationTxt = ayaTransTxt6;
        holders[5] = holder6;

        Holder holder7 = new Holder();
        holder7.ayaLayout = ayaLayout7;
        holder7.ayaTxt = ayaTxt7;
        holder7.ayaPhoneticTxt = ayaPhoneTxt7;
        holder7.ayaTranslationTxt = ayaTransTxt7;
        holders[6] = holder7;

        Holder holder8 = new Holder();
        holder8.ayaLayout = ayaLayout8;
        holder8.ayaTxt = ayaTxt8;
        holder8.ayaPhoneticTxt = ayaPhoneTxt8;
        holder8.ayaTranslationTxt = ayaTransTxt8;
        holders[7] = holder8;

        Holder holder9 = new Holder();
        holder9.ayaLayout = ayaLayout9;
        holder9.ayaTxt = ayaTxt9;
        holder9.ayaPhoneticTxt = ayaPhoneTxt9;
        holder9.ayaTranslationTxt = ayaTransTxt9;
        holders[8] = holder9;

        Holder holder10 = new Holder();
        holder10.ayaLayout = ayaLayout10;
        holder10.ayaTxt = ayaTxt10;
        holder10.ayaPhoneticTxt = ayaPhoneTxt10;
        holder10.ayaTranslationTxt = ayaTransTxt10;
        holders[9] = holder10;

        Holder holder11 = new Holder();
        holder11.ayaLayout = ayaLayout11;
        holder11.ayaTxt = ayaTxt11;
        holder11.ayaPhoneticTxt = ayaPhoneTxt11;
        holder11.ayaTranslationTxt = ayaTransTxt11;
        holders[10] = holder11;

        Holder holder12 = new Holder();
        holder12.ayaLayout = ayaLayout12;
        holder12.ayaTxt = ayaTxt12;
        holder12.ayaPhoneticTxt = ayaPhoneTxt12;
        holder12.ayaTranslationTxt = ayaTransTxt12;
        holders[11] = holder12;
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
        // Number labels are added to all 31 rows, including rows that fillViews later hides.
        for (int i = 0; i < holders.length; i++) {
            createNumberView(i);

        }
    }

    /**
     * Creates the grey 18 sp number label and adds it to the row layout; setMargins takes raw
     * pixels, and the -10 top margin lifts the label a little.
     */
    private void createNumberView(int position) {
        holders[position].num = new TextView(getContext());
        holders[position].num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        holders[position].num.setTextColor(Color.parseColor("#888888"));
        ReusableMethod.setTypeFace(getContext(), holders[position].num, 3);
        RelativeLayout.LayoutParams numParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        numParam.setMargins(24, -10, 10, 0);
        holders[position].num.setLayoutParams(numParam);
        holders[position].ayaLayout.addView(holders[position].num);

    }

    /**
     * Draws each row in the current mode and hides rows beyond the last ayah. Mode 1 shows plain
     * text with '.' and '_' turned into spaces; mode 2 uses clickable word spans. Every row,
     * hidden or not, gets this fragment as its click listener.
     */
    public void fillViews() {
        for (int i = 0; i < holders.length; i++) {
            if (ayatVector.size() > i) {
                if (mode == 1) {
                    holders[i].ayaTxt.setText(ayatVector.elementAt(i).getArabicText().replaceAll("\\.", " ").replaceAll("_", " "));
                } else {

                    fillTextView(holders[i].ayaTxt, ayatVector.elementAt(i).getArabicText(), i);


                }


                // Arabic and phonetic views share style 6 of ReusableMethod.setTypeFace;
                // translations use style 5.
                ReusableMethod.setTypeFace(getContext(), holders[i].ayaTxt, 6);
                ReusableMethod.setTypeFace(getContext(), holders[i].ayaTranslationTxt, 5);
                ReusableMethod.setTypeFace(getContext(), holders[i].ayaPhoneticTxt, 6);

            } else {
                // GONE removes the row from layout, so scrollToCurrent counts it as zero height.
                holders[i].ayaLayout.setVisibility(View.GONE);
            }
            holders[i].ayaTxt.setOnClickListener(this);
            holders[i].ayaTranslationTxt.setOnClickListener(this);
            holders[i].ayaPhoneticTxt.setOnClickListener(this);
            holders[i].ayaLayout.setOnClickListener(this);


        }
    }

    /**
     * Redraws every row after a mode change. The number is set only in word mode.
     */
    public void fillArabicViews() {
        for (int i = 0; i < holders.length; i++) {
            if (ayatVector.size() > i) {
                // Row 0 shows no number except in surah 1, as in onViewCreated.
                String aNumber = ReusableMethod.toNumber(ayatVector.elementAt(i).getSerial());
                if (i == 0 && WordFragment.surahId != 1) {
                    aNumber = "";
                }
                if (mode == 1) {
                    holders[i].ayaTxt.setText(ayatVector.elementAt(i).getArabicText().replaceAll("\\.", " ").replaceAll("_", " "));
                } else {
                    fillTextView(holders[i].ayaTxt, ayatVector.elementAt(i).getArabicText(), i);
                    holders[i].num.setText(aNumber);
                }

            }
        }
    }

    /**
     * Replaces the text with one clickable span per space-separated word, each carrying its word
     * index and row. A '.' inside a word shows as a space but stays in the same span: "ab cd.ef"
     * yields span 0 "ab" and span 1 "cd ef". LinkMovementMethod is what delivers taps to the
     * spans.
     */
    private void fillTextView(TextView textView, String text, int holdPos) {
        textView.setText("");
        String[] words = text.split(" ");
        for (int i = 0; i < words.length; i++) {
            SpannableString ss1 = new SpannableString(words[i].replaceAll("\\.", " "));
            MyClickableSpan clickableSpan1 = new MyClickableSpan(i, holdPos);
            ss1.setSpan(clickableSpan1, 0, ss1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.append(ss1);
            textView.append(" ");
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Row that rebuild last highlighted, or -1 for none; rebuild draws that row plain again before
     * it marks a new one.
     */
    private int latestHolderPosition = -1;

    /**
     * Redraws a row in word mode, marking segment arrayPos in red and writing its text,
     * transliteration and translation to the header; the other segments become clickable spans.
     * The text comes from ayah currentAyah, clamped to the last index, while the spans and the
     * later restore use holderPos. Once drawing is done, the previously highlighted row is drawn
     * unmarked.
     */
    public void rebuild(int arrayPos, View view, int holderPos) {
        TextView textView = (TextView) view;

        int current = currentAyah;
        // One past the end is clamped to the last ayah: currentAyah 5 with 5 ayat reads ayah 4.
        if (current >= ayatVector.size())
            current = current - 1;
        // A negative word position redraws the row's own ayah with no word in red. resetWordColor
        // relies on this by passing -1.
        if (arrayPos < 0) {
            current = holderPos;
        }


        // The text comes from currentAyah (or its clamp), or from holderPos on a reset.
        String arabicText = ayatVector.elementAt(current).getArabicText();
        String[] tabMotByMot = null;
        // The segment list holds one comma-separated count per segment; a null column means no
        // grouping.
        if (ayatVector.elementAt(current).getMotByMotSection() != null)
            tabMotByMot = ayatVector.elementAt(current).getMotByMotSection().split(",");
        // Underscores join words in the stored text; here they are split apart so the counts below
        // index single words.
        String[] motsNoSpaces = arabicText.trim().replaceAll("_", " ").split(" ");
        int compteur = 0;
        StringBuffer buffer = new StringBuffer();
        // Grouping applies only to stream-mode surahs that have a segment list; a one-entry list
        // joins the whole ayah into one segment.
        if (isInStreamMode && tabMotByMot != null && tabMotByMot.length > 0) {
            if (tabMotByMot.length == 1) {
                buffer.append(arabicText.trim().replaceAll("\\.", " ").replaceAll(" ", "_"));
            } else {
                // each entry tells how many words are joined into one audio segment
                for (int i = 0; i < tabMotByMot.length; i++) {
                    // Counts "1,2" over words a b c build "a b_c ", with compteur going 0, 1, then
                    // 3. Counts other than 1 to 4 append nothing but still move compteur.
                    int key = Integer.parseInt(tabMotByMot[i]);

                    if (key == 1) {
                        buffer.append(motsNoSpaces[compteur]);
                        buffer.append(" ");
                    } else if (key == 2) {
                        buffer.append(motsNoSpaces[compteur]);
                        buffer.append("_");
                        buffer.append(motsNoSpaces[compteur + 1]);
                        buffer.append(" ");
                    } else if (key == 3) {
                        buffer.append(motsNoSpaces[compteur]);
                        buffer.append("_");
                        buffer.append(motsNoSpaces[compteur + 1]);
                        buffer.append("_");
                        buffer.append(motsNoSpaces[compteur + 2]);
                        buffer.append(" ");
                    } else if (key == 4) {
                        buffer.append(motsNoSpaces[compteur]);
                        buffer.append("_");
                        buffer.append(motsNoSpaces[compteur + 1]);
                        buffer.append("_");
                        buffer.append(motsNoSpaces[compteur + 2]);
                        buffer.append("_");
                        buffer.append(motsNoSpaces[compteur + 3]);
                        buffer.append(" ");
                    }
                    compteur += key;
                }
            }
        } else {


            // Without grouping each space-separated word is its own segment.
            buffer.append(arabicText.trim());
        }

        textView.setText("");
        Log.e("WordFragment", buffer.toString());
        String[] words = buffer.toString().split(" ");

        // Transliteration is split at '_' after the first one is dropped, so "_a_b_c" gives a, b,
        // c; when that leaves one piece it falls back to space-separated words with every '_'
        // removed. Entry i is shown for segment i.
        String[] transliteration = ayatVector.elementAt(current).getPhoneticText().replaceFirst("_", "").split("_");
        if (transliteration.length == 1)
            transliteration = ayatVector.elementAt(current).getPhoneticText().replaceAll("_", "").split(" ");
        String[] translation;
        // IS_ENGLISH picks the English text, otherwise French; its space-separated words are
        // matched to segments by index.
        if (prefs.getBoolean("IS_ENGLISH", false))
            translation = ayatVector.elementAt(current).getEnglishText().split(" ");
        else {
            translation = ayatVector.elementAt(current).getFrenchText().split(" ");
        }
        for (int i = 0; i < words.length; i++) {
            SpannableString ss = new SpannableString(
                    words[i].replaceAll("\\.", " ").replaceAll("_", " "));

            // Row 0 is drawn as one unit: every segment is red, the header shows the whole ayah
            // and the full transliteration, and the translation shown is the last segment's, as
            // each pass overwrites it.
            if (holderPos == 0) {
                StringBuilder wordsOfAyah = new StringBuilder();

                for (String s : buffer.toString().replaceAll("\\.", " ").replaceAll("_", " ").split(" ")) {
                    wordsOfAyah.append(s);
                    wordsOfAyah.append(" ");
                }
                txtCurrentWord.setText(wordsOfAyah.toString());

                StringBuilder builder = new StringBuilder();
                for (String transliter : transliteration) {
                    builder.append(transliter);
                    builder.append(" ");
                }
                txtCurrentTransliteration.setText(builder.toString());
                txtCurrentTranslation.setText(translation[i]);
                ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.RED);
                ss.setSpan(foreColor, 0, ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (i == arrayPos) {
                txtCurrentWord.setText(ss);

                txtCurrentTransliteration.setText(transliteration[i]);
                txtCurrentTranslation.setText(translation[i]);
                ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.RED);
                ss.setSpan(foreColor, 0, ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Unmarked segments stay tappable and keep their index and row for
                // MyClickableSpan.
                MyClickableSpan clickableSpan = new MyClickableSpan(i, holderPos);
                ss.setSpan(clickableSpan, 0, ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.append(ss);
            textView.append(" ");


        }
        // restore the previously highlighted ayah as plain clickable words
        if (latestHolderPosition >= 0 && latestHolderPosition != holderPos) {
            String aNumber0 = ReusableMethod.toNumber(ayatVector.elementAt(latestHolderPosition).getSerial());
            if (latestHolderPosition == 0 && WordFragment.surahId == 1) {
                aNumber0 = ReusableMethod.toNumber(1);
            }
            TextView textView0 = holders[latestHolderPosition].ayaTxt;
            // The restored row is split at '_' as well as at spaces, so joined words become
            // separate spans there.
            String currentText = ayatVector.elementAt(latestHolderPosition).getArabicText().replaceAll("_", " ");

            textView0.setText("");
            String[] tab0 = currentText.split(" ");
            for (int i = 0; i < tab0.length; i++) {
                SpannableString ss0 = new SpannableString(
                        tab0[i].replaceAll("\\.", " "));
                MyClickableSpan clickableSpan0 = new MyClickableSpan(i, latestHolderPosition);

                ss0.setSpan(clickableSpan0, 0, ss0.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView0.append(ss0);
                textView0.append(" ");
            }
        }
        // Remembered so the next call for a different row can restore this one.
        latestHolderPosition = holderPos;


    }

    /**
     * Same wiring as the inline holders in initAyatLayouts, placed at slot holderToadd.
     */
    private void addHolder(RelativeLayout ayaLayout, TextView ayat,
                           TextView phonetics, TextView trads, int holderToadd) {
        Holder holder1 = new Holder();
        holder1.ayaLayout = ayaLayout;
        holder1.ayaTxt = ayat;
        holder1.ayaPhoneticTxt = phonetics;
        holder1.ayaTranslationTxt = trads;
        holders[holderToadd] = holder1;

    }

    /**
     * Span for one word or segment of a row; position is the segment index and holderPosition the
     * row, which is also the ayah index.
     */
    class MyClickableSpan extends ClickableSpan {
        int position;
        int holderPosition;

        public MyClickableSpan(int p, int h) {
            position = p;
            holderPosition = h;
        }


        /**
         * Marks playback active, records the tap for the volume icon, highlights the segment at
         * once and then plays it. A tap in row 0 plays from word 0, because goToWord forces it.
         */
        @Override
        public void onClick(View view) {
            if (!isPlayed && !isPaused) {
                isPlayed = true;
                isPaused = false;
                playBtn.setForeground(getResources().getDrawable(R.drawable.pause));
            }
            lastTappedWord = position;
            lastTappedRow = holderPosition;
            rebuild(position, view, holderPosition);
            goToWord(position, holderPosition);


        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.BLACK);
            ds.setUnderlineText(false);
        }
    }


}
