/*
 * Turns a list of android Pair objects into a map whose type depends on size: empty, single-entry,
 * or an insertion-ordered LinkedHashMap filled by putPairs.
 */
package app.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import android.util.Pair;

public class MapsKt {
    public static final Map toMap(ArrayList pairs) {
        int size = pairs.size();
        if (size == 0) {
            return Collections.emptyMap();
        }
        // Only two or more pairs give a mutable map, since the Collections results reject changes;
        // with duplicate keys the last pair wins.
        if (size != 1) {
            LinkedHashMap map = new LinkedHashMap(kotlin.collections.MapsKt.mapCapacity(pairs.size()));
            putPairs(pairs, map);
            return map;
        }
        Pair pair = (Pair) pairs.get(0);
        Intrinsics.checkNotNullParameter(pair, "pair");
        return Collections.singletonMap(pair.first, pair.second);
    }

    public static final void putPairs(ArrayList pairs, LinkedHashMap map) {
        Iterator it = pairs.iterator();
        while (it.hasNext()) {
            Pair pair = (Pair) it.next();
            map.put(pair.first, pair.second);
        }
    }
}
