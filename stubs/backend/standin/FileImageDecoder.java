// Part of the Robolectric host stand-in: on SDK 35 ImageDecoder opens a picked file through
// nCreate(FileDescriptor, long, boolean, Source), which Robolectric's legacy ImageDecoder shadow leaves
// out (no decoder comes back, so ImageView.setImageURI(file) fails); this decodes the file as a stream.
package standin;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class FileImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }
}
