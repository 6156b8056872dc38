/*
 * Drives SetRingtoneService the way a screen's menu would, with an Intent carrying an AudioItem,
 * an assets folder and a RingtoneManager type, then checks which of its two broadcast actions
 * comes back and what the system default sound is afterwards. setUp registers one receiver for
 * both actions, and it records only the action strings into received. setAsSound starts the
 * service, settles the host until a broadcast lands and demands exactly one. An asset item must
 * become the default ringtone, with content equal to the asset byte for byte. A stream item must
 * give ERROR and leave the alarm default unset.
 */
package com.calteto.bladi.nouvelle.version;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SetRingtoneService started as a screen's set-as-sound menu starts it, its outcome observed as
 * the screens' SetRingtoneReceivers observe it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Every extra and action is the service's full class name plus a dot plus a suffix, so these
     * strings must match the service's exactly or nothing is found or received.
     */
    private static final String PREFIX = "com.calteto.bladi.nouvelle.version.SetRingtoneService.";

    private final List<String> received = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(PREFIX + "RINGTONE_SET");
        filter.addAction(PREFIX + "ERROR");
        // A filter with a category still matches intents that carry no categories; adding DEFAULT
        // also lets broadcasts that carry CATEGORY_DEFAULT through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Not exported, so only broadcasts sent from within the app reach this receiver.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private String setAsSound(AudioItem item, String folder, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(PREFIX + "AUDIO_ITEM", item);
        intent.putExtra(PREFIX + "AUDIO_FOLDER", folder);
        intent.putExtra(PREFIX + "RINGTONE_TYPE", type);
        app.startService(intent);
        Host.settleUntil(() -> !received.isEmpty(), 20000);
        // Exactly one broadcast is allowed, so a service that sent both RINGTONE_SET and ERROR
        // fails here.
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void assetBecomesTheDefaultRingtone() throws Exception {
        // Precondition: no default ringtone yet, so a non-null URI later can only come from the
        // service.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        AudioItem tone = new AudioItem("tone.wav", "Tone", null, PlayerType.ASSET);

        assertEquals(PREFIX + "RINGTONE_SET", setAsSound(tone, "ringtones", RingtoneManager.TYPE_RINGTONE));

        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        // The ringtone URI is opened through the content resolver and compared with the asset at
        // folder/name, here ringtones/tone.wav.
        try (InputStream copy = app.getContentResolver().openInputStream(ringtone);
                InputStream asset = app.getAssets().open("ringtones/tone.wav")) {
            assertArrayEquals(asset.readAllBytes(), copy.readAllBytes());
        }
    }

    @Test
    public void streamHasNoFileToCopy() {
        // A STREAM item holds a URL rather than an asset name, and the folder is empty; the alarm
        // type checks that the failure path leaves that default null too.
        AudioItem stream = new AudioItem("http://localhost:" + Host.PORT + "/station1", "Station", null, PlayerType.STREAM);

        assertEquals(PREFIX + "ERROR", setAsSound(stream, "", RingtoneManager.TYPE_ALARM));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
