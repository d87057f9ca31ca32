/*
 * Checks ResourceLoader on local files. The api type reads text and the image type decodes a
 * Drawable. The unknow type or a null request returns the URI itself, and a missing file gives
 * null.
 */
package com.baidu.android.pay.cache.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.baidu.android.pay.cache.LoadRequest;
import com.baidu.android.pay.cache.ResType;
import com.baidu.android.pay.cache.ResourceProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ResourceProvider loader = new ResourceLoader();

    /**
     * Only resType is set, so every other request field stays at its default.
     */
    private Object load(ResType type, Uri uri) {
        LoadRequest request = new LoadRequest();
        request.resType = type;
        return loader.load(context, request, uri);
    }

    @Test
    public void apiTextComesBackJoinedAndMissingFileGivesNull() throws Exception {
        File json = new File(context.getCacheDir(), "data.json");
        // Two lines with a trailing newline. The expected result joins them with nothing between,
        // so line breaks are dropped and the text is not otherwise changed.
        Files.write(json.toPath(), "{\"a\":1,\n\"b\":2}\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("{\"a\":1,\"b\":2}", load(ResType.api, Uri.fromFile(json)));
        // A missing file gives null, not an exception.
        assertNull(load(ResType.api, Uri.fromFile(new File(context.getCacheDir(), "none.json"))));
    }

    @Test
    public void imageComesBackAsDrawableOfItsSizeAndMissingImageGivesNull() throws Exception {
        File png = new File(context.getCacheDir(), "icon.png");
        // A 3x2 PNG checks that the Drawable keeps the image's pixel size.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        Drawable drawable = (Drawable) load(ResType.image, Uri.fromFile(png));
        assertEquals(3, drawable.getIntrinsicWidth());
        assertEquals(2, drawable.getIntrinsicHeight());
        assertNull(load(ResType.image, Uri.fromFile(new File(context.getCacheDir(), "none.png"))));
    }

    @Test
    public void unknownTypeAndMissingRequestGiveTheUri() {
        Uri uri = Uri.parse("file:///nowhere/x");
        // assertSame requires the very Uri object passed in, not an equal copy.
        assertSame(uri, load(ResType.unknow, uri));
        // A null request also returns the URI.
        assertSame(uri, loader.load(context, null, uri));
    }
}
