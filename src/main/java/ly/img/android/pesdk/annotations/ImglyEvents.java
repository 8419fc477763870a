package ly.img.android.pesdk.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a class that holds the names of the events a state model dispatches.
 */
@Target(ElementType.TYPE)
public @interface ImglyEvents {
}
