/*
 * Drives each station screen through the user's jobs and the shared rules under Robolectric,
 * against a radio server that Host starts once per class and that some tests stop and restart.
 * Every test begins with open, which launches the screen and waits until the list holds as many
 * rows as expectedTitles. Helpers then tap rows, click controls, build the options menu and pick
 * context menu entries. await settles the app until the single AudioService reaches the wanted
 * state. The controller and screen fields are the shared state: open, recreate and setup replace
 * them, and the hooks read them.
 */
package com.calteto.bladi.nouvelle.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The eight jobs every station screen does (its issue lists them), each driven the way a user
 * does it: the screen is launched through Host, rows are tapped and long-pressed, the control
 * views clicked and the screen's own menus used, with the stand-in radio server serving the
 * stations. Each screen has a subclass that names its activity:
 *
 * <pre>
 * public class Radio1657NNTest extends RadioScreenTest&lt;Radio1657NN&gt; {
 *     public Radio1657NNTest() {
 *         super(Radio1657NN.class);
 *     }
 * }
 * </pre>
 *
 * and overrides a hook (the protected methods under "Hooks") only where its code does otherwise.
 * The rules the jobs rest on that every screen has (the service bound once, the blinking time, the
 * failed status page remembered, the tag lookup of a file) are checked here for all of them; a rule
 * of one screen alone is tested in its subclass.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioScreenTest<T extends SherlockListActivity> {
    /** The settings file where the screens store the shuffle and repeat modes. */
    static final String MODES = "com.calteto.bladi.nouvelle.version.AudioActivity";
    /**
     * This bounds every await and the wait for the refresh spinner: 20000 ms, or 20 seconds,
     * before a wait reports a timeout.
     */
    static final long TIMEOUT_MS = 20000;

    /**
     * This is the activity under test. Its simple name prefixes the resource arrays and the saved
     * playlist file, e.g. Radio165757_track_titles.
     */
    private final Class<T> screenClass;
    /**
     * Replaced by each open, by recreate and by setup with a saved state; tests drive the
     * lifecycle through it, e.g. pause().stop() to unbind.
     */
    protected ActivityController<T> controller;
    /**
     * Reassigned whenever controller is replaced, so the helpers read the live instance and not a
     * destroyed one.
     */
    protected T screen;

    protected RadioScreenTest(Class<T> screenClass) {
        this.screenClass = screenClass;
    }

    /**
     * Runs once, before any test of the class; a test that stops the server starts it again in a
     * finally block so that later tests still find it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Host.startRadioServer();
    }

    /**
     * Runs after the last test of the class.
     */
    @AfterClass
    public static void stopServer() {
        Host.stopRadioServer();
    }

    // ---------------------------------------------------------------------------------------
    // The eight jobs

    /** 1. Open: the stations of the arrays, resolved by the manager; controls and background. */
    @Test
    public void opensWithTheStationsTheControlsAndTheBackground() {
        open();
        // open has already waited for the row count, so the titles are compared in full and in
        // order.
        assertEquals(expectedTitles(), titles());
        // A row still typed PLAYLIST means the manager did not expand it.
        for (AudioItem item : rows()) {
            assertNotEquals("a playlist row is left unexpanded", PlayerType.PLAYLIST, item.getPlayerType());
        }
        for (int id : new int[] {R.id.play, R.id.stop, R.id.prev, R.id.next, R.id.track_title, R.id.time_current}) {
            // isShown needs the view and all its ancestors to be visible, so a hidden control bar
            // fails here as well.
            assertTrue(screen.findViewById(id).isShown());
        }
        // Only checks that some drawable is set, not which one.
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
    }

    /**
     * 2. Play: the play button, then a tapped row, play through AudioService; the time runs. The
     * screen binds the service once (playing does not bind it again) and unbinds it when stopped.
     */
    @Test
    public void playsFromThePlayButtonAndATappedRowThroughTheServiceBoundOnce() {
        open();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Counted after open, so the screen's own binding is already included; playing must leave
        // this count unchanged.
        int bound = app.getBoundServiceConnections().size();
        // The play button, pressed with no row chosen, must start row 0.
        click(R.id.play);
        awaitPlaying(0);
        tapRow(1);
        awaitPlaying(1);
        assertEquals(rows().get(1).getTitle(), text(R.id.track_title));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        // Three seconds must move the clock away from 0:00, which shows that the time display runs
        // while playing.
        Host.waitFor(Duration.ofSeconds(3));
        assertNotEquals("0:00", text(R.id.time_current));
        assertEquals("bound again", bound, app.getBoundServiceConnections().size());
        // Stopping the activity must remove exactly one connection, from bound to bound - 1.
        controller.pause().stop();
        Host.settle();
        assertEquals("not unbound", bound - 1, app.getBoundServiceConnections().size());
    }

    /**
     * 3. Pause, play again, next, prev and stop from the controls, and stop from the menu. The
     * time blinks while paused, also once the screen binds the paused service again, and shows
     * steadily when playing again and after stop; stopping
     * blanks the now-playing title.
     */
    @Test
    public void pausesStepsAndStopsFromTheControlsAndTheMenu() {
        open();
        tapRow(0);
        awaitPlaying(0);
        // Pausing must swap the buttons, so that play is shown and pause is gone.
        click(R.id.pause);
        await(() -> service().isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
        assertTrue("the time does not blink while paused", timeBlinks());
        // Stopping and starting the activity binds the paused service again, so the blink must now
        // come from the new connection and not from the pause click.
        controller.pause().stop();
        controller.start().resume();
        Host.settle();
        assertTrue("the time does not blink while paused after binding again", timeBlinks());
        click(R.id.play);
        awaitPlaying(0);
        assertFalse("the time blinks while playing", timeBlinks());
        // next and prev step through the sequential playlist, from row 0 to row 1 and back.
        click(R.id.next);
        awaitPlaying(1);
        click(R.id.prev);
        awaitPlaying(0);
        // After stop, the clock goes back to 0:00, the title is blanked and the play button
        // returns.
        click(R.id.stop);
        await(() -> service().isStopped());
        assertEquals("0:00", text(R.id.time_current));
        assertEquals("", text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertFalse("the time blinks after stop", timeBlinks());
        // Plays again so the menu stop has something to stop; menu does not settle, hence the
        // await that follows.
        tapRow(1);
        awaitPlaying(1);
        menu(R.id.stop);
        await(() -> service().isStopped());
    }

    /**
     * 4. Shuffle and repeat: each indicator box steps from the current mode with a toast, the
     * menu items set a mode; the playlist takes it and the settings store it.
     */
    @Test
    public void shuffleAndRepeatFromTheBoxesAndTheMenu() {
        open();
        // The box steps assume the screen opens sequential with repeat off: the shuffle box
        // toggles between two orders, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and
        // back to OFF.
        clickBox(R.id.indicator_shuffle_box, R.string.audio_shuffle_is_on, "PLAYLIST_MODE", PlayOrder.SHUFFLE);
        clickBox(R.id.indicator_shuffle_box, R.string.audio_shuffle_is_off, "PLAYLIST_MODE", PlayOrder.SEQUENTIAL);
        clickBox(R.id.indicator_repeat_box, R.string.repeating_current_song, "REPEAT_MODE", RepeatMode.ONE_TRACK);
        clickBox(R.id.indicator_repeat_box, R.string.repeating_all_songs, "REPEAT_MODE", RepeatMode.ALL_TRACKS);
        clickBox(R.id.indicator_repeat_box, R.string.repeat_is_off, "REPEAT_MODE", RepeatMode.OFF);
        // The menu items set a mode directly, whatever the current one is, so only the stored mode
        // is checked and no toast.
        menu(R.id.shuffle_mode_on);
        assertMode("PLAYLIST_MODE", PlayOrder.SHUFFLE);
        menu(R.id.shuffle_mode_off);
        assertMode("PLAYLIST_MODE", PlayOrder.SEQUENTIAL);
        menu(R.id.repeat_mode_single);
        assertMode("REPEAT_MODE", RepeatMode.ONE_TRACK);
        menu(R.id.repeat_mode_all);
        assertMode("REPEAT_MODE", RepeatMode.ALL_TRACKS);
        menu(R.id.repeat_mode_off);
        assertMode("REPEAT_MODE", RepeatMode.OFF);
    }

    /** 5. Track info of a stream: the dialog shows its server's status, as the server reports it. */
    @Test
    public void trackInfoShowsTheServerStatus() throws Exception {
        open();
        // Track info shows a status only for a stream row, so the first such row is used.
        int row = firstStreamRow();
        // The page is read before and after the dialog, because the last field the server reports
        // may change between fetches.
        String[] before = statusPage();
        chooseFromContextMenu(row, R.string.audio_context_menu_track_info);
        Dialog dialog = awaitTrackInfo();
        String[] after = statusPage();
        String separator = System.getProperty("line.separator");
        String title = text(dialog, R.id.title_text);
        // The title is the row title, two line separators, then the seventh status field from
        // either snapshot.
        String heading = rows().get(row).getTitle() + separator + separator;
        assertTrue(title, title.equals(heading + before[6]) || title.equals(heading + after[6]));
        // The status text comes from the first snapshot only: a nonzero field 1 picks online, then
        // come listeners (fields 0 and 4), peak (2), max (3) and bitrate (5), joined by line
        // separators.
        assertEquals(String.join(separator,
                screen.getString(Integer.parseInt(before[1]) != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline),
                screen.getString(R.string.metadata_current_listeners, Integer.parseInt(before[0]), Integer.parseInt(before[4])),
                screen.getString(R.string.metadata_peak_listeners, Integer.parseInt(before[2])),
                screen.getString(R.string.metadata_max_listeners, Integer.parseInt(before[3])),
                screen.getString(R.string.metadata_bitrate, Integer.parseInt(before[5]))),
                text(dialog, R.id.shoutcast_text));
    }

    /**
     * 5. Track info of a stream whose status page can't be had (the server is down). OK closes the
     * dialog for good, and the stream is kept as "LastBad7Html" with the screen's state: after the
     * screen is recreated, with the server back, its status page is not looked up again.
     */
    @Test
    public void trackInfoWithoutTheStatusPageIsNotLookedUpAgain() throws Exception {
        open();
        int row = firstStreamRow();
        // With the server down the status page can't be fetched, so the dialog has to fall back to
        // title and description.
        Host.stopRadioServer();
        try {
            chooseFromContextMenu(row, R.string.audio_context_menu_track_info);
            Dialog dialog = awaitTrackInfo();
            assertTrackInfoWithoutStatus(dialog, rows().get(row));
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            // Restarted even when an assertion fails, so that later tests and stopServer find it
            // running.
            Host.startRadioServer();
        }
        // Lets the dialog's dismissal and the failed lookup finish before the state is saved.
        Host.settle();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertFalse("the track info shows again", state.getBoolean("ShowingTrackInfo"));
        assertEquals(rows().get(row).getUri(), state.getString("LastBad7Html"));
        // recreate carries the saved state into a new instance; screen must point to that
        // instance, and the list reload is awaited as in open.
        screen = controller.recreate().get();
        int count = expectedTitles().size();
        await(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == count);
        // The server is running again, yet the dialog must still lack the status, which shows that
        // the remembered URI skips the lookup.
        chooseFromContextMenu(row, R.string.audio_context_menu_track_info);
        assertTrackInfoWithoutStatus(awaitTrackInfo(), rows().get(row));
    }

    /**
     * 5. Track info of a file goes through the tag lookup, not a status page: the dialog shows the
     * item's title and description, and the lookup is over, so none is saved with the screen.
     */
    @Test
    public void trackInfoOfAFileShowsItsDescriptionAndEndsTheLookup() {
        open();
        // The last row is taken as the file row, and the next line fails the test if it is not
        // one.
        int row = rows().size() - 1;
        assertEquals(PlayerType.FILE, rows().get(row).getPlayerType());
        chooseFromContextMenu(row, R.string.audio_context_menu_track_info);
        assertTrackInfoWithoutStatus(awaitTrackInfo(), rows().get(row));
        // Saved after the dialog shows, so a GettingTrackInfo entry would mean the screen still
        // holds a lookup in progress.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertFalse("a lookup is still pending", state.containsKey("GettingTrackInfo"));
    }

    /**
     * 5. Track info of an asset, pending when the screen is recreated: the screen comes back
     * before its list has loaded, and shows the info.
     */
    @Test
    public void trackInfoPendingAtRecreationShowsBeforeTheListLoads() {
        open();
        // Starts from the screen's real saved state, so only the lookup entries are added to it.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        AudioItem file = rows().get(rows().size() - 1);
        // An ASSET item built from the file row's title and description, so the dialog's expected
        // text is known.
        AudioItem asset = new AudioItem("jingle.mp3", file.getTitle(), file.getDescription(), PlayerType.ASSET);
        // The state a screen saves during the lookup: the item, and its progress dialog (id 3),
        // which Android keeps with the screen and Robolectric does not.
        state.putParcelable("GettingTrackInfo", asset);
        Bundle dialogs = new Bundle();
        dialogs.putIntArray("android:savedDialogIds", new int[] {3});
        dialogs.putBundle("android:dialog_3", new Bundle());
        state.putBundle("android:savedDialogs", dialogs);
        // The old instance is destroyed first so its dialogs can't satisfy awaitTrackInfo;
        // setup(state) then creates, starts and resumes a new one from the built bundle.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(screenClass).setup(state);
        screen = controller.get();
        Dialog dialog = awaitTrackInfo();
        // An identity check: the dialog must belong to the new instance, not to the destroyed one.
        assertTrue("not the recreated screen's dialog", dialog.getOwnerActivity() == screen);
        assertTrackInfoWithoutStatus(dialog, asset);
    }

    /** 6. Share from the context menu: ACTION_SEND with the "listening to" text of the row. */
    @Test
    public void sharesARowFromTheContextMenu() {
        open();
        // Row 1 is used, so the screen needs at least two rows.
        chooseFromContextMenu(1, R.string.audio_context_menu_share);
        // getNextStartedActivity takes the next recorded intent, so the intent started by the
        // share shows up here.
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nothing was shared", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(expectedShareText(rows().get(1)), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * 7. Refresh: the spinner shows while the manager expands, the resolved stations are listed
     * and saved; the screen opened again (here with the server down, so nothing can be expanded)
     * loads the saved list.
     */
    @Test
    public void refreshExpandsAndSavesAndTheNextOpeningLoadsTheSavedList() throws Exception {
        open();
        // The URIs before the refresh are the expected result, since the refresh must resolve to
        // the same stations.
        List<String> uris = uris();
        String saved = screenClass.getSimpleName() + "_playlist.json";
        // Deleted first, so that the existence check below shows this refresh wrote the file.
        screen.deleteFile(saved);
        MenuItem refresh = menu(R.id.refresh);
        // menu does not settle, so the spinner action view is seen before the expansion runs.
        assertNotNull("no spinner", refresh.getActionView());
        // The spinner's removal marks the end of the expansion, and it must come within
        // TIMEOUT_MS.
        assertTrue("the spinner stays", Host.settleUntil(() -> refresh.getActionView() == null, TIMEOUT_MS));
        Host.settle();
        assertEquals(expectedTitles(), titles());
        assertEquals(uris, uris());
        assertTrue("not saved", screen.getFileStreamPath(saved).exists());

        // Destroys the screen before the server stops, so the next open starts a new instance that
        // can expand nothing.
        controller.pause().stop().destroy();
        Host.settle();
        Host.stopRadioServer();
        try {
            // open still waits for the full row count, which with the server down has to come from
            // the saved file.
            open();
            assertEquals(uris, uris());
        } finally {
            Host.startRadioServer();
        }
    }

    /** 8. Go to current track from the menu, while a station plays. */
    @Test
    public void goesToTheCurrentTrackFromTheMenu() {
        open();
        tapRow(1);
        awaitPlaying(1);
        // The playing row is passed to the hook; the default hook ignores it and expects the
        // toast.
        menu(R.id.goto_current_track);
        assertWentToCurrentTrack(1);
    }

    // ---------------------------------------------------------------------------------------
    // Hooks: override where the screen's own code does otherwise

    /** The row titles after opening: the titles array (each .pls lists one stream). */
    protected List<String> expectedTitles() {
        // The titles come from the array that array() looks up; a screen whose rows differ from
        // its titles array overrides this hook.
        return Arrays.asList(screen.getResources().getStringArray(array("_track_titles")));
    }

    /** The shared text of a row: "listening to" its title, then a web link's URI. */
    protected String expectedShareText(AudioItem item) {
        // E.g. a web link titled Station 2 shares listening_to filled with Station 2, a space and
        // its URI; any other item shares the title alone.
        return screen.getString(R.string.listening_to,
                item.getTitle() + (item.isWebLink() ? " " + item.getUri() : ""));
    }

    /** Track info without statistics: the title and description, no station status. */
    protected void assertTrackInfoWithoutStatus(Dialog dialog, AudioItem item) {
        // The title stands alone here, with no separators or status field appended as in the
        // stream case.
        assertEquals(item.getTitle(), text(dialog, R.id.title_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals(item.getDescription(), text(dialog, R.id.description_text));
    }

    /** What "go to current track" shows: the no_current_track toast. */
    protected void assertWentToCurrentTrack(int playingRow) {
        // The default ignores playingRow and checks only the text of the latest toast.
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    /** Launches the screen and waits until its list shows as many rows as expected. */
    protected T open() {
        // Host.launch returns a controller, and screen is taken from it so that every helper reads
        // this instance.
        controller = Host.launch(screenClass);
        screen = controller.get();
        // The count is read first; the wait ends once the adapter exists and holds that many rows,
        // e.g. three titles need three rows.
        int count = expectedTitles().size();
        await(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == count);
        return screen;
    }

    /** The service the screens play through (the one instance they bind). */
    protected static AudioService service() {
        // Looked up through Host on each call, so a test sees the instance the screens bound.
        return Host.service(AudioService.class);
    }

    /** Settles the app until the condition holds, or fails after TIMEOUT_MS. */
    protected static void await(java.util.function.BooleanSupplier condition) {
        // Fails with timed out after TIMEOUT_MS; the extra settle runs work posted as the
        // condition became true, such as view updates.
        assertTrue("timed out", Host.settleUntil(condition, TIMEOUT_MS));
        Host.settle();
    }

    /** Waits until the service plays the station of the given row. */
    protected void awaitPlaying(int row) {
        // The URI is read once, before the wait; the null check keeps the condition from throwing
        // before the service has an item.
        String uri = rows().get(row).getUri();
        await(() -> service().isPlaying() && service().getCurrentItem() != null
                && uri.equals(service().getCurrentItem().getUri()));
    }

    /**
     * Reads each adapter item as an AudioItem; before the list loads, a null adapter gives an
     * empty list.
     */
    protected List<AudioItem> rows() {
        List<AudioItem> rows = new ArrayList<>();
        ListAdapter adapter = screen.getListAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add((AudioItem) adapter.getItem(i));
        }
        return rows;
    }

    protected List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (AudioItem item : rows()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /**
     * URIs in row order; the refresh test compares them to show that the same stations come back.
     */
    protected List<String> uris() {
        List<String> uris = new ArrayList<>();
        for (AudioItem item : rows()) {
            uris.add(item.getUri());
        }
        return uris;
    }

    /**
     * Relies on the player type's isStream; the AssertionError fails a screen that has no stream
     * instead of letting it use a wrong row.
     */
    protected int firstStreamRow() {
        List<AudioItem> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getPlayerType().isStream()) {
                return i;
            }
        }
        throw new AssertionError("no stream row");
    }

    /** The id of this screen's resource array, e.g. Radio165757_track_titles. */
    protected int array(String suffix) {
        // getIdentifier returns 0 when there is no such array; e.g. for Radio165757 with suffix
        // _track_titles it looks up Radio165757_track_titles.
        return screen.getResources().getIdentifier(screenClass.getSimpleName() + suffix, "array", screen.getPackageName());
    }

    protected void tapRow(int position) {
        ListView list = screen.getListView();
        // A fresh row view from the adapter serves as the clicked view, so the row need not be
        // laid out, and the item id comes from the list.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    protected void click(int viewId) {
        // performClick returns true only when the view has a click listener, so a control without
        // one fails here.
        assertTrue(screen.findViewById(viewId).performClick());
    }

    protected String text(int viewId) {
        // Assumes the view is a TextView; the cast fails otherwise.
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    protected static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    /**
     * Builds the screen's options menu as the action bar does, and selects the item; returns it
     * (an action view on it is the spinner). Does not settle.
     */
    protected MenuItem menu(int itemId) {
        // The screen's own onCreateOptionsMenu fills the menu, so findItem sees exactly the items
        // the screen adds.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        assertNotNull("no such menu item", item);
        // The return value is ignored; the caller checks the effect.
        screen.onOptionsItemSelected(item);
        return item;
    }

    /** Long-presses a row and picks the entry with the given title from its context menu. */
    protected void chooseFromContextMenu(int position, int titleRes) {
        ListView list = screen.getListView();
        // lets a layout pass place the rows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt counts only laid-out rows, so the position is shifted by the first visible
        // one; a row off screen has no child to press.
        assertTrue(list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick());
        // The long press shows the context menu as an AlertDialog, taken here as the latest
        // dialog.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        String title = screen.getString(titleRes);
        // Entries are matched by their text against the string resource, and the first match is
        // clicked.
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
                return;
            }
        }
        // Reached only when no entry matched.
        fail("no context menu entry " + title);
    }

    /** Waits for the track info dialog (the one holding title_text) to show, and returns it. */
    protected static Dialog awaitTrackInfo() {
        // Only the latest dialog is checked, and it must contain title_text, so the context menu
        // or a progress dialog does not count.
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null;
        });
        // Returns the latest dialog again, which is the one the condition accepted unless another
        // has opened since.
        return ShadowDialog.getLatestDialog();
    }

    /** The seven fields of the stand-in's status page, fetched as the app does. */
    protected static String[] statusPage() throws Exception {
        // A plain HTTP request for /7.html on Host.PORT.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new URL("http://localhost:" + Host.PORT + "/7.html").openConnection();
        // The header must be set before getInputStream connects.
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        try (InputStream in = connection.getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Takes the text between <body> (six characters) and </body> and splits it on commas
            // into at most seven fields, so commas in the last field stay, e.g. 1,2,3,4,5,6,a,b
            // gives a,b as field 6.
            return page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>")).split(",", 7);
        } finally {
            // Runs even when reading fails.
            connection.disconnect();
        }
    }

    /**
     * Watches the time for three seconds: true if it blinked (hid, then showed again), false if it
     * stayed shown; anything else fails.
     */
    private boolean timeBlinks() {
        View time = screen.findViewById(R.id.time_current);
        List<Integer> seen = new ArrayList<>();
        // Four samples are taken, at 0, 1, 2 and 3 seconds.
        seen.add(time.getVisibility());
        for (int i = 0; i < 3; i++) {
            Host.waitFor(Duration.ofSeconds(1));
            seen.add(time.getVisibility());
        }
        int hidden = seen.indexOf(View.INVISIBLE);
        // Blinked means an INVISIBLE sample followed later by a VISIBLE one, e.g. VISIBLE,
        // INVISIBLE, VISIBLE, VISIBLE gives true.
        boolean blinked = hidden >= 0 && seen.subList(hidden, seen.size()).contains(View.VISIBLE);
        // Otherwise every sample must be VISIBLE; e.g. VISIBLE, VISIBLE, VISIBLE, INVISIBLE is
        // neither, and it fails, as does a time that stays hidden.
        assertTrue("the time neither blinks nor shows: " + seen,
                blinked || Collections.frequency(seen, View.VISIBLE) == seen.size());
        return blinked;
    }

    /**
     * Clicks an indicator box, settles so the toast is posted, checks the toast's text and then
     * the stored mode.
     */
    private void clickBox(int boxId, int toastRes, String key, Enum<?> mode) {
        click(boxId);
        Host.settle();
        assertEquals(screen.getString(toastRes), ShadowToast.getTextOfLatestToast());
        assertMode(key, mode);
    }

    /** The mode is stored in the settings, and the service's playlist has it. */
    private void assertMode(String key, Enum<?> mode) {
        // Settles first so that the preference write and the playlist change have run.
        Host.settle();
        SharedPreferences modes = screen.getSharedPreferences(MODES, Context.MODE_PRIVATE);
        // Modes are stored by their enum name under PLAYLIST_MODE or REPEAT_MODE.
        assertEquals(mode.name(), modes.getString(key, null));
        Playlist playlist = service().getPlaylist();
        // A PlayOrder is compared with the playlist's play order, and any other enum with its
        // repeat mode.
        assertEquals(mode, mode instanceof PlayOrder ? playlist.getPlayOrder() : playlist.getRepeatMode());
    }
}
