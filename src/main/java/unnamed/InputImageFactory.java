/*
 * Wraps InputImage.fromMediaImage as a two-argument Kotlin function reference, so code holding a
 * Function2 can build an ML Kit input image from a media Image and a rotation in degrees.
 */
package unnamed;

import android.media.Image;

import com.google.mlkit.vision.common.InputImage;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class InputImageFactory extends FunctionReferenceImpl implements Function2 {
    public static final InputImageFactory FROM_MEDIA_IMAGE = new InputImageFactory(2, InputImage.class, "fromMediaImage",
            "fromMediaImage(Landroid/media/Image;I)Lcom/google/mlkit/vision/common/InputImage;", 0);

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Image image = (Image) obj;
        // The second argument arrives boxed and is unwrapped through Number, so any numeric box
        // works.
        int intValue = ((Number) obj2).intValue();
        return InputImage.fromMediaImage(image, intValue);
    }

    public InputImageFactory(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
