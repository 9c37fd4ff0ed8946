package app.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import android.util.Pair;

public class MapsKt {
    /**
     * No pairs give the shared empty map, one pair an immutable singleton map, and more a
     * LinkedHashMap in pair order. Callers must not rely on the result being mutable.
     */
    public static final Map toMap(ArrayList arrayList) {
        Map emptyMap = Collections.emptyMap();
        int size = arrayList.size();
        if (size == 0) {
            return emptyMap;
        }
        if (size != 1) {
            // Sized from the pair count up front.
            LinkedHashMap linkedHashMap = new LinkedHashMap(kotlin.collections.MapsKt.mapCapacity(arrayList.size()));
            putPairs(arrayList, linkedHashMap);
            return linkedHashMap;
        }
        Pair pair = (Pair) arrayList.get(0);
        Intrinsics.checkNotNullParameter(pair, "pair");
        Map singletonMap = Collections.singletonMap(pair.first, pair.second);
        Intrinsics.checkNotNullExpressionValue(singletonMap, "singletonMap(pair.first, pair.second)");
        return singletonMap;
    }

    public static final void putPairs(ArrayList arrayList, LinkedHashMap linkedHashMap) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Pair pair = (Pair) it.next();
            // A repeated key keeps the value of its last pair.
            linkedHashMap.put(pair.first, pair.second);
        }
    }
}
