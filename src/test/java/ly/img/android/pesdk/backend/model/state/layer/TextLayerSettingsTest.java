/*
 * Checks TextLayerSettings against a StateHandler that logs every event name: the values and event
 * order that setters and setPosition produce, how an out-of-range text size is corrected with the
 * width scaled alike, that parcel and clone keep the state, and that a layer needs an attached
 * handler.
 */
package ly.img.android.pesdk.backend.model.state.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.img.android.pesdk.backend.layer.TextGlLayer;
import ly.img.android.pesdk.backend.model.config.TextStickerConfig;
import ly.img.android.pesdk.backend.model.state.StateHandler;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings.Event;

@RunWith(RobolectricTestRunner.class)
public class TextLayerSettingsTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Records first and then handles as usual, so events keeps the exact dispatch order.
     */
    private final StateHandler handler = new StateHandler() {
        @Override
        public void dispatchEvent(String event) {
            events.add(event);
            super.dispatchEvent(event);
        }
    };

    private TextLayerSettings attached() {
        TextLayerSettings settings = new TextLayerSettings(new TextStickerConfig("Hi"));
        settings.setSettingsHandler(handler);
        return settings;
    }

    @Test
    public void setsStateAndDispatchesItsEvents() {
        TextLayerSettings settings = attached();
        // Changing the width alone dispatches BOUNDING_BOX, then PLACEMENT_INVALID.
        settings.setStickerWidth(0.8);
        settings.setPosition(0.2, 0.3, 45f, 3.0);
        assertEquals(0.2, settings.getNormalizedXValue(), 0);
        assertEquals(0.3, settings.getNormalizedYValue(), 0);
        assertEquals(45f, settings.getRotationValue(), 0);
        assertTrue(settings.getHasInitialPosition());
        // A text size of 3.0 comes back as 1.5, and the width set before is scaled by the same 1.5
        // / 3.0 = 0.5, from 0.8 to 0.4.
        assertEquals(1.5, settings.getStickerTextSize(), 0);
        assertEquals(0.4, settings.getStickerWidth(), 1e-9);

        settings.setStickerConfig(new TextStickerConfig("Ho"));
        settings.refreshConfig();
        // The four-argument setPosition dispatches TEXT_SIZE, POSITION, PLACEMENT_INVALID, with no
        // BOUNDING_BOX although the width changed; setting the config and refreshing it each
        // dispatch CONFIG.
        assertEquals(Arrays.asList(Event.BOUNDING_BOX, Event.PLACEMENT_INVALID,
                Event.TEXT_SIZE, Event.POSITION, Event.PLACEMENT_INVALID,
                Event.CONFIG, Event.CONFIG), events);
    }

    @Test
    public void setPositionWithWidthCorrectsTheGivenWidth() {
        TextLayerSettings settings = attached();
        settings.setPosition(0.5, 0.5, 0f, 0.001, 0.3);
        // 0.001 is raised to 0.01, a factor of 10, which takes the given width from 0.3 to 3.0;
        // here the width does add BOUNDING_BOX.
        assertEquals(0.01, settings.getStickerTextSize(), 0);
        assertEquals(3.0, settings.getStickerWidth(), 1e-9);
        assertEquals(Arrays.asList(Event.TEXT_SIZE, Event.POSITION, Event.BOUNDING_BOX, Event.PLACEMENT_INVALID), events);

        events.clear();
        settings.setPosition(0.5, 0.5, 0f, 0.1, 0.3);
        // A size already in range leaves the given width alone, and repeating that size without a
        // width dispatches no TEXT_SIZE.
        settings.setPosition(0.5, 0.5, 0f, 0.1);
        assertEquals(0.3, settings.getStickerWidth(), 1e-9);
        assertEquals(Arrays.asList(Event.TEXT_SIZE, Event.POSITION, Event.BOUNDING_BOX, Event.PLACEMENT_INVALID,
                Event.POSITION, Event.PLACEMENT_INVALID), events);
    }

    @Test
    public void keepsItsStateThroughParcelAndClone() {
        TextLayerSettings settings = attached();
        settings.setPosition(0.2, 0.3, 45f, 0.1, 0.6);

        Parcel parcel = Parcel.obtain();
        settings.writeToParcel(parcel, 0);
        // Reading starts at the current position, which is the end after writing.
        parcel.setDataPosition(0);
        TextLayerSettings restored = TextLayerSettings.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(0.2, restored.getNormalizedXValue(), 0);
        assertEquals(0.3, restored.getNormalizedYValue(), 0);
        assertEquals(45f, restored.getRotationValue(), 0);
        assertEquals(0.1, restored.getStickerTextSize(), 0);
        assertEquals(0.6, restored.getStickerWidth(), 0);
        assertEquals(new TextStickerConfig("Hi"), restored.getStickerConfig());

        // Changes to the clone, including a new config, must leave the original's values and
        // config as they were.
        TextLayerSettings clone = (TextLayerSettings) settings.clone();
        clone.setPosition(0.7, 0.8, 0f, 0.2, 0.9);
        clone.setStickerConfig(new TextStickerConfig("Ho"));
        assertEquals(0.2, settings.getNormalizedXValue(), 0);
        assertEquals(0.1, settings.getStickerTextSize(), 0);
        assertEquals(0.6, settings.getStickerWidth(), 0);
        assertEquals(new TextStickerConfig("Hi"), settings.getStickerConfig());
        assertEquals(0.7, clone.getNormalizedXValue(), 0);
    }

    @Test
    public void makesItsLayerOnTheAttachedHandler() {
        // Without an attached handler, createLayer throws.
        assertThrows(NullPointerException.class, () -> new TextLayerSettings().createLayer());

        TextGlLayer layer = attached().createLayer();
        handler.getStateModel(TransformSettings.class).setHorizontalFlipped(true);
        assertTrue(layer.isImageFlipped());
        assertFalse(attached().isAllowedWithLicensed());
    }
}
