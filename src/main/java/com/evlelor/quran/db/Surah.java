/*
 * Plain holder for one SURAHS row: id, display name, a memorized flag, a stream flag and a stream
 * name. SurahsDatabase builds it with the no-arg constructor and setters, turning the integer
 * MEMORIZED and STREAM columns into booleans, where 1 is true and any other value is false.
 */
package com.evlelor.quran.db;

public class Surah {
    private int id;
    private String name;
    private boolean memorized;
    private boolean streamMode;
    /**
     * Filled from the NAMESTREAM column as text, and stays null when that column is null.
     */
    private String nameStream;


    public String getNameStream() {
        return nameStream;
    }

    public void setNameStream(String nameStream) {
        this.nameStream = nameStream;
    }

    public boolean isStreamMode() {
        return streamMode;
    }

    public void setStreamMode(boolean streamMode) {
        this.streamMode = streamMode;
    }

    public Surah() {
    }

    public Surah(int id, String name, boolean memorized, boolean isStreamMode, String nameStream) {
        this.id = id;
        this.name = name;
        this.memorized = memorized;
        this.streamMode=isStreamMode;
        this.nameStream = nameStream;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMemorized() {
        return memorized;
    }

    public void setMemorized(boolean memorized) {
        this.memorized = memorized;
    }
}
