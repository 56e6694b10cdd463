/*
 * Builds ExoPlayer's extractor array from FlvExtractor's static a(), and sends the Uri-and-Map
 * overload of ExtractorsFactory to e.a along with this factory.
 */
package app.flv;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.e;
import com.google.android.exoplayer2.extractor.flv.FlvExtractor;

import java.util.Map;

public final class FlvExtractorFactory implements ExtractorsFactory {

    @Override
    public final Extractor[] createExtractors() {
        return FlvExtractor.a();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        // The factory itself goes first, followed by the caller's uri and map, unchanged.
        return e.a(this, uri, map);
    }

}
