/*
 * Robolectric tests of the ad banner and the purchase check in both readers. A reader either uses
 * the result stored in ADS_PREFS under IS_BUY_CHECKED and IS_BUYED, or, with none stored,
 * registers a connectivity receiver, asks billing for purchases once a network is up and stores
 * the answer. The tests check that file, the banner and the number of registered receivers.
 * TestStore seeds owned purchases, and the @After hook empties them.
 */
package com.evlelor.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences ads = app.getSharedPreferences("ADS_PREFS", Context.MODE_PRIVATE);

    @Before
    public void hostMedia() {
        // Reuses ReaderTest's player setup, so readers get one-second sounds and the recorded
        // lists start empty.
        new ReaderTest().hostMedia();
    }

    @After
    public void unpaid() {
        // Owned purchases sit in a static list, so without this one test's purchase would reach
        // the next.
        TestStore.clear();
    }

    /** Lets the purchase check, which finishes on the main thread, run to its end. */
    private void awaitCheck() throws InterruptedException {
        // Polls at most 200 times, 10 ms apart (about 2 s), idling the main looper each round so
        // the part of the check that finishes there can run; on timeout it returns quietly and
        // leaves the failure to the assertions after it.
        for (int i = 0; i < 200 && !ads.contains("IS_BUY_CHECKED"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int networkReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size();
    }

    private static TextView banner(Activity reader) {
        return reader.findViewById(R.id.adView);
    }

    private void assertUnpaidPath(ActivityController<? extends Activity> screen) throws InterruptedException {
        // One receiver is registered while the check is pending, and after destroy none remains,
        // so teardown unregisters it.
        assertEquals(1, networkReceivers());
        awaitCheck();
        assertTrue(ads.getBoolean("IS_BUY_CHECKED", false));
        // The default is true, so a missing key fails here as well as a stored true.
        assertFalse(ads.getBoolean("IS_BUYED", true));
        assertEquals("Advertisement", banner(screen.get()).getText().toString());
        assertTrue(banner(screen.get()).isShown());
        screen.pause().stop().destroy();
        assertEquals(0, networkReceivers());
    }

    @Test
    public void localReaderRecordsNotBoughtAndRequestsAnAd() throws InterruptedException {
        assertUnpaidPath(Robolectric.buildActivity(ReaderActivityLocal.class, ReaderTest.tapOnHome(0)).setup());
    }

    @Test
    public void streamingReaderRecordsNotBoughtAndRequestsAnAd() throws InterruptedException {
        assertUnpaidPath(Robolectric.buildActivity(ReaderActivityStreaming.class,
                StreamingReaderTest.intent(1, "Al-Fatiha")).setup());
    }

    @Test
    public void recordedPurchaseHidesTheBannerInBothReaders() {
        ads.edit().putBoolean("IS_BUY_CHECKED", true).putBoolean("IS_BUYED", true).commit();
        assertFalse(banner(ReaderTest.openFromHome(0)).isShown());
        ads.edit().putBoolean("IS_BUYED", true).commit();
        assertFalse(banner(StreamingReaderTest.open(1, "Al-Fatiha")).isShown());
        // With a stored result neither reader registers a receiver.
        assertEquals(0, networkReceivers());
    }

    @Test
    public void recordedNotBoughtRequestsAnAdWithoutAsking() {
        ads.edit().putBoolean("IS_BUY_CHECKED", true).putBoolean("IS_BUYED", false).commit();
        assertEquals("Advertisement", banner(StreamingReaderTest.open(1, "Al-Fatiha")).getText().toString());
        assertEquals(0, networkReceivers());
    }

    @Test
    public void purchaseFromBillingIsRecordedAndHidesTheBanner() throws Exception {
        // Added before the reader opens, so the first purchase query already sees it.
        TestStore.buy("com.evlelor.quran.adsremovalfeature");
        ReaderActivityStreaming reader = StreamingReaderTest.open(1, "Al-Fatiha");
        awaitCheck();
        assertTrue(ads.getBoolean("IS_BUYED", false));
        assertFalse(banner(reader).isShown());
    }

    @Test
    public void checkWaitsForTheNetwork() throws InterruptedException {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check must not run: awaitCheck waits its full 2 s and the key
        // stays absent.
        shadowOf(network).setActiveNetworkInfo(null);
        StreamingReaderTest.open(1, "Al-Fatiha");
        awaitCheck();
        assertFalse(ads.contains("IS_BUY_CHECKED"));

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network plus the connectivity broadcast reaches the receiver the
        // reader left registered, which then runs the check.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitCheck();
        assertTrue(ads.getBoolean("IS_BUY_CHECKED", false));
    }
}
