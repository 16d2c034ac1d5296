// The start command's launcher: opens the app at its launcher activity against the stand-in backend,
// prints the texts on screen and writes the window to target/screen-main.png.
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.zbcool.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Polls up to 200 times, 100 ms apart (about 20 s), idling the main looper, until the newest blog
 * title shows on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        String newest;
        // Reads under the backend state's lock.
        synchronized (Backend.state()) {
            newest = String.valueOf(Backend.newest(Backend.list("blogs")).get(0).get("title"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 200 && !texts.contains(newest); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            collect(decor, texts);
        }
        // A little longer for the images, which load on their own threads.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        texts.clear();
        collect(decor, texts);
        System.out.println("== screen (" + (texts.contains(newest) ? "news list filled" : "news list NOT filled") + ")");
        for (String t : texts) System.out.println(t);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote target/screen-main.png (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }

    static void collect(View v, List<String> texts) {
        // A hidden view is skipped together with all its children.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
