package com.evlelor.quran;

/**
 * One entry of the language spinner: its name and its flag image.
 */
public class SpinnerData {
    private final String countryName;
    private final int imageId;

    public SpinnerData(String countryName, int imageId) {
        this.countryName = countryName;
        this.imageId = imageId;
    }

    public String getCountryName() {
        return countryName;
    }

    public int getImageId() {
        return imageId;
    }
}
