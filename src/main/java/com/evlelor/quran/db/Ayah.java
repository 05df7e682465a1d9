/*
 * Holds one verse row: its ids, its order within the surah, texts in four forms, two sound file
 * names, a section value and a display color. SurahsDatabase fills it through the no-arg
 * constructor and setters, one object per AYAT row. The color is not read from the database; it
 * starts black and callers switch it between red and black.
 */
package com.evlelor.quran.db;

import android.graphics.Color;

public class Ayah {
    /**
     * Filled from the MOT_MOT_NUMBER column as text, so no number parsing happens here.
     */
    private String motByMotSection;
    private int id;
    /**
     * Id of the owning surah; SurahsDatabase sets it from its query argument rather than from a
     * column.
     */
    private int surahId;
    /**
     * Order within the surah; the AYAT query sorts rows by this value.
     */
    private int serial;
    private String arabicText;
    private String englishText;
    private String frenchText;
    private String phoneticText;
    private String fullSoundFile;
    private String wordSoundFile;
    /**
     * Packed ARGB int. Both constructors start it as opaque black.
     */
    private int color; 

    /**
     * Every other field keeps its default (ints 0, Strings null) until the setters run.
     */
    public Ayah() {
        color = Color.BLACK;
    }

    /**
     * Sets every field from its arguments; motByMotSection is the last parameter here, although it
     * is the first field declared.
     */
    public Ayah(int id, int surahId, int serial, String arabicText, String englishText, String frenchText,
                String phoneticText, String fullSoundFile, String wordSoundFile,String motByMotSection) {
        this.id = id;
        this.surahId = surahId;
        this.serial = serial;
        this.arabicText = arabicText;
        this.englishText = englishText;
        this.frenchText = frenchText;
        this.phoneticText = phoneticText;
        this.fullSoundFile = fullSoundFile;
        this.wordSoundFile = wordSoundFile;
        this.motByMotSection = motByMotSection;
        color =Color.BLACK;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSurahId() {
        return surahId;
    }

    public void setSurahId(int surahId) {
        this.surahId = surahId;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public String getArabicText() {
        return arabicText;
    }

    public void setArabicText(String arabicText) {
        this.arabicText = arabicText;
    }

    public String getEnglishText() {
        return englishText;
    }

    public void setEnglishText(String englishText) {
        this.englishText = englishText;
    }

    public String getFrenchText() {
        return frenchText;
    }

    public void setFrenchText(String frenchText) {
        this.frenchText = frenchText;
    }

    public String getPhoneticText() {
        return phoneticText;
    }

    public void setPhoneticText(String phoneticText) {
        this.phoneticText = phoneticText;
    }

    public String getFullSoundFile() {
        return fullSoundFile;
    }

    public void setFullSoundFile(String fullSoundFile) {
        this.fullSoundFile = fullSoundFile;
    }

    public String getWordSoundFile() {
        return wordSoundFile;
    }

    public void setWordSoundFile(String wordSoundFile) {
        this.wordSoundFile = wordSoundFile;
    }

    public int getColor() {
        return color;
    }

    /**
     * Sets opaque red. The only other value that can be set is black, through setColorToBlack.
     */
    public void setColorToRed() {
        this.color = Color.RED;
    }
    public void setColorToBlack() {
        this.color = Color.BLACK;
    }

    public String getMotByMotSection() {
        return motByMotSection;
    }

    public void setMotByMotSection(String motByMotSection) {
        this.motByMotSection = motByMotSection;
    }
}
