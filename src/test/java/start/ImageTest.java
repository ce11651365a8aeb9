/*
 * Covers ImageHandler. One test downloads a picture from the server through the launched game,
 * checks its size and the compressed size, then captions it and saves the result. The other calls
 * addText2Bitmap directly and walks through its false cases: no storage, no source picture, and a
 * source that doesn't decode. It ends with the true case where the captioned file already exists.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.alvador.ro.ImageHandler;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

/** A picture downloaded through Glide from the server, compressed, captioned and saved. */
public class ImageTest extends GameCase {

    @Test
    public void downloadedPictureGetsACaption() throws Exception {
        launch();
        // External storage must be mounted before the download; the second test shows that
        // addText2Bitmap returns false without it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        play("call com.alvador.ro.ImageHandler.downloadImg " + System.getProperty("nohttp.baseUrl") + "/menu/share.jpg");
        ImageHandler images = ImageHandler.getInstance();
        File source = new File(images.getLocalOrgImagePath("share"));
        // Glide fetches and encodes on its own threads, then hands the bytes over on the main looper
        for (int i = 0; i < 250 && !source.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // This log line shows that the request really reached the server.
        assertTrue(serverLog().contains("-> /menu/share.jpg dt="));
        Bitmap picture = BitmapFactory.decodeFile(source.getPath());
        assertEquals(48, picture.getWidth());
        // A 48-pixel picture keeps a height of 48 after compressImage.
        assertEquals(48, images.compressImage(picture).getHeight());

        play("call com.alvador.ro.ImageHandler.addText2Bitmap Hero");
        Bitmap captioned = BitmapFactory.decodeFile(images.getLocalDstImagePath("Hero"));
        assertEquals(48, captioned.getWidth());
    }

    @Test
    public void captionNeedsItsSourceUnlessAlreadyMade() throws Exception {
        ImageHandler images = ImageHandler.getInstance();
        assertFalse(images.addText2Bitmap("Hero")); // no storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertFalse(images.addText2Bitmap("Hero")); // no source picture
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as a device does
        // The file is named after the URL's last segment, so it already holds the "broken" copy
        // that the downloadImg call below finds.
        Files.write(new File(images.getLocalOrgImagePath("broken")).toPath(), "not a picture".getBytes());
        images.downloadImg(null, "http://127.0.0.1/broken.jpg"); // a copy is there: no download
        assertFalse(images.addText2Bitmap("Hero")); // a source that does not decode
        // Creates an empty file at the destination. The length of 0 checked below proves
        // addText2Bitmap didn't rewrite it.
        assertTrue(new File(images.getLocalDstImagePath("Hero")).createNewFile());
        assertTrue(images.addText2Bitmap("Hero")); // made before: left as it is
        assertEquals(0, new File(images.getLocalDstImagePath("Hero")).length());
    }
}
