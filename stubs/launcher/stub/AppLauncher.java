/*
 * The start: Robolectric is the host that runs the app here. This does the host's part and no
 * more: it starts the stand-in server on stubs/data, launches MainActivity, runs its main looper
 * for a few seconds, prints what the screen shows (the category labels and the rows of the
 * current page) and saves a PNG of the window as target/start-screen.png.
 * Run it with the README's start command.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jp.co.branenia.gentoshacomics.smartboys.MainActivity;
import jp.co.branenia.gentoshacomics.smartboys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StubServer.start(new File(System.getProperty("stub.data")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a device the main looper runs by itself, but under Robolectric its queued and delayed
        // tasks run only when the test idles it. Each pass therefore sleeps 100 ms to give other
        // threads time to work, then advances the looper by 100 ms; 50 passes make about 5
        // seconds.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("labels: " + text(activity, R.id.cattextView1) + " | "
                + text(activity, R.id.cattextView2) + " | " + text(activity, R.id.cattextView3));
        ListView page = currentPage((ViewGroup) activity.findViewById(R.id.home_head));
        if (page != null) {
            for (int i = 0; i < page.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                collectTexts(page.getChildAt(i), row);
                System.out.println("row " + i + ":" + row);
            }
        }
        View root = activity.getWindow().getDecorView();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("screen: target/start-screen.png");
        } catch (RuntimeException | LinkageError e) {
            System.out.println("screen: native graphics cannot draw here (" + e + ")");
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list of the pager's page that lies in view. */
    private static ListView currentPage(ViewGroup head) {
        if (head.getChildCount() == 0) {
            return null;
        }
        ViewGroup pager = (ViewGroup) head.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return findList(page);
            }
        }
        return null;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
