/*
 * Launches the activity whose simple class name is in the screen system property (Radio165757 when
 * none is given), with the radio server started through Host. It prints the activity title, each
 * row of its android.R.id.list adapter flattened to text, and the track_title text. It then writes
 * a PNG of the decor view to target/<screen>.png. Native graphics mode makes the draw call produce
 * real pixels. The server is stopped in finally even when the launch or a lookup throws.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (./start SCREEN): with the stand-in radio server running, it launches the named
 * screen on Robolectric's host, lets it settle, prints what the screen shows and writes a screenshot
 * to target/SCREEN.png. Not one of the tests: Maven runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "Radio165757");
        Host.startRadioServer();
        try {
            // An unknown name throws ClassNotFoundException, and a class that is not an Activity
            // makes asSubclass throw ClassCastException.
            Activity activity = Host.launch(Class.forName(getClass().getPackage().getName() + "." + screen)
                    .asSubclass(Activity.class)).get();
            System.out.println("Screen: " + screen + " - " + activity.getTitle());
            ListView list = activity.findViewById(android.R.id.list);
            ListAdapter adapter = list.getAdapter();
            // A null adapter prints no rows instead of failing.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // A null convertView makes the adapter build a fresh row view for each index.
                System.out.println("Row " + i + ": " + texts(adapter.getView(i, null, list)));
            }
            TextView nowPlaying = activity.findViewById(R.id.track_title);
            System.out.println("Now playing: " + (nowPlaying == null ? "" : nowPlaying.getText()));
            View root = activity.getWindow().getDecorView();
            // The decor view must already be laid out; a zero width or height makes createBitmap
            // throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/" + screen + ".png")) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/" + screen + ".png");
        } finally {
            Host.stopRadioServer();
        }
    }

    /**
     * Walks the view tree depth first: a TextView gives its text, a ViewGroup joins its children's
     * non-empty texts, and any other view gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty()) {
                    // The separator comes only before the second and later non-empty texts, so
                    // children "A", "" and "B" give "A | B".
                    all.append(all.length() == 0 ? "" : " | ").append(text);
                }
            }
        }
        return all.toString();
    }
}
