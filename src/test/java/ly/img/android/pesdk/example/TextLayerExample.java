/*
 * The text and the layer parts use separate objects. The drawing is offset so that the bounds'
 * corner lands on the bitmap's origin, and the layer part works only because the handler is
 * attached before createLayer.
 */
package ly.img.android.pesdk.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.IOException;

import ly.img.android.pesdk.backend.layer.TextGlLayer;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.state.StateHandler;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.text.TextInBoundsDrawer;

/**
 * What an app does with the library: lays out the text of -Dtext in the width of -Dwidth, prints
 * each line and the bounds, draws the text to target/text.png, then makes a text layer and flips
 * the image. Started by the README's example command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class TextLayerExample {

    @Test
    public void run() throws IOException {
        TextInBoundsDrawer drawer = new TextInBoundsDrawer();
        drawer.setText(System.getProperty("text", "Hello text layer"), false);
        // Integer.getInteger falls back to 4000 when the property is missing or not a number.
        drawer.setWidth(Integer.getInteger("width", 4000));

        MultiRect bounds = drawer.obtainRealRectWithBounds();
        System.out.println("bounds: " + bounds.toShortString());
        // The casts cut the fraction: a width of 412.7 gives a bitmap 412 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap) {
            // Prints each line and still draws it, so the PNG shows the printed lines.
            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                System.out.println("line: " + text.substring(start, end));
                super.drawText(text, start, end, x, y, paint);
            }
        };
        canvas.drawColor(Color.WHITE);
        // Moving by minus the corner puts it at pixel 0, 0, so the margin left of and above the
        // text is not cut off.
        canvas.translate(-bounds.left, -bounds.top);
        drawer.draw(canvas);
        bounds.recycle();
        // try-with-resources closes the stream even when writing fails; the target folder must
        // already exist, or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/text.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn to target/text.png");

        StateHandler stateHandler = new StateHandler();
        TextLayerSettings settings = new TextLayerSettings();
        settings.setSettingsHandler(stateHandler);
        settings.setPosition(0.5, 0.5, 0f, 0.1);
        TextGlLayer layer = settings.createLayer();
        // On the test's main thread, the flip reaches the layer before the next line prints.
        stateHandler.getStateModel(TransformSettings.class).setHorizontalFlipped(true);
        System.out.println("layer received image flipped: " + layer.isImageFlipped());
    }
}
