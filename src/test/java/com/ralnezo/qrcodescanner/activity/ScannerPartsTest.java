/*
 * Checks small pieces the scanner relies on by calling them directly: the permission and
 * plain-intent result contracts, the startup initializer that runs components named in
 * manifest-style metadata, and CombinedContext, a chained coroutine context. The Initializer
 * classes record the order of their create calls in the shared static created list, and Named
 * elements with their own keys let the order and lookups of CombinedContext be read.
 */
package com.ralnezo.qrcodescanner.activity;

import static androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.*;
import android.os.Bundle;
import androidx.activity.result.ActivityResult;
import app.context.CombinedContext;
import app.contract.*;
import app.startup.*;
import java.util.*;
import kotlin.coroutines.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ScannerPartsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resultContractsPairPermissionsAndPassIntents() {
        MultiplePermissionsContract contract = new MultiplePermissionsContract();
        String[] names = {"a", null, "b", "c"};
        Intent request = contract.createIntent(context, names);
        assertEquals(ACTION_REQUEST_PERMISSIONS, request.getAction());
        // The null name is passed into the request unchanged.
        assertArrayEquals(names, request.getStringArrayExtra(EXTRA_PERMISSIONS));
        // Four names but two grant results: null names are dropped before pairing, so a gets 0
        // (granted), b gets -1 (denied), and c, with no result left, is left out.
        Intent data = new Intent().putExtra(EXTRA_PERMISSIONS, names).putExtra(EXTRA_PERMISSION_GRANT_RESULTS, new int[] {0, -1});
        Map<String, Boolean> expected = new HashMap<>();
        expected.put("a", true);
        expected.put("b", false);
        assertEquals(expected, contract.parseResult(Activity.RESULT_OK, data));
        // Any result other than RESULT_OK, or data without the arrays, gives an empty map.
        assertEquals(Collections.emptyMap(), contract.parseResult(Activity.RESULT_CANCELED, data));
        assertEquals(Collections.emptyMap(), contract.parseResult(Activity.RESULT_OK, new Intent()));

        Intent intent = new Intent("pick");
        // The plain contract passes the caller's own intent through, and wraps the result code and
        // data in an ActivityResult.
        assertSame(intent, new SimpleIntentContract().createIntent(context, intent));
        ActivityResult result = (ActivityResult) new SimpleIntentContract().parseResult(Activity.RESULT_CANCELED, intent);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        assertSame(intent, result.getData());
    }

    static final List<String> created = new ArrayList<>();

    /**
     * Declares Second as a dependency, so Second is created first even though First comes first in
     * the metadata.
     */
    public static class First implements Initializer<String> {
        public String create(Context c) { created.add("first"); return "first done"; }
        public List<Class<? extends Initializer<?>>> dependencies() { return Collections.singletonList(Second.class); }
    }

    public static class Second implements Initializer<String> {
        public String create(Context c) { created.add("second"); return "second done"; }
        public List<Class<? extends Initializer<?>>> dependencies() { return Collections.emptyList(); }
    }

    /**
     * Depends on itself, the smallest cycle; initializing it must throw StartupException.
     */
    public static class Loop implements Initializer<String> {
        public String create(Context c) { return "never"; }
        public List<Class<? extends Initializer<?>>> dependencies() { return Collections.singletonList(Loop.class); }
    }

    private static Bundle metadata(Object... classes) {
        Bundle bundle = new Bundle();
        // Only entries whose value is "androidx.startup" name initializers; the extra entry with
        // another value must be ignored, and plain strings allow a class name that doesn't exist.
        for (Object name : classes) bundle.putString(name instanceof Class ? ((Class) name).getName() : (String) name, "androidx.startup");
        bundle.putString("not.an.Initializer", "something else");
        return bundle;
    }

    @Test
    public void appInitializerRunsEachOnceDependenciesFirst() {
        AppInitializer initializer = new AppInitializer(context);
        initializer.initializeFromMetadata(metadata(First.class, Second.class));
        assertEquals(Arrays.asList("second", "first"), created);
        // A second request for an already created class returns the stored result without calling
        // create again, so created keeps two entries.
        assertEquals("first done", initializer.doInitialize(First.class, new HashSet()));
        assertEquals(2, created.size());
        assertThrows(StartupException.class, () -> initializer.initializeFromMetadata(metadata(Loop.class)));
        // An unknown class name is reported as StartupException too.
        assertThrows(StartupException.class, () -> initializer.initializeFromMetadata(metadata("com.example.Missing")));
    }

    static final class Named extends AbstractCoroutineContextElement {
        final String name;
        Named(CoroutineContext.Key<Named> key, String name) { super(key); this.name = name; }
        @Override public String toString() { return name; }
    }

    /**
     * Each call returns a new anonymous key; keys compare by identity, so keys from two calls
     * never match.
     */
    static CoroutineContext.Key<Named> key() { return new CoroutineContext.Key<Named>() {}; }

    @Test
    public void combinedContextKeepsNewestAndFoldsOldestFirst() {
        CoroutineContext.Key<Named> k1 = key(), k2 = key();
        Named a = new Named(k1, "a"), b = new Named(k2, "b"), c = new Named(key(), "c"), a2 = new Named(k1, "a2");
        // The constructor takes the newest element first and the older context second, so abc
        // holds a, then b, then c.
        CombinedContext ab = new CombinedContext(b, a), abc = new CombinedContext(c, ab);
        assertSame(b, abc.get(k2));
        assertNull(ab.get(key()));
        // Looking up k1 finds the outer a2 before the older a.
        assertSame(a2, new CombinedContext(a2, ab).get(k1));
        List<String> order = new ArrayList<>();
        // fold visits the oldest element first, so the names come out a, b, c.
        abc.fold(order, (list, element) -> { list.add(element.toString()); return list; });
        assertEquals(Arrays.asList("a", "b", "c"), order);
        assertEquals("[a, b, c]", abc.toString());
        // Removing a key that isn't present returns the same instance.
        assertSame(abc, abc.minusKey(key()));
        // Removing b from the middle rebuilds the chain from c over a.
        assertEquals(new CombinedContext(c, a), abc.minusKey(k2));
        // Removing from a two-element context leaves the remaining element itself, not a wrapper.
        assertSame(a, ab.minusKey(k2));
        assertSame(b, ab.minusKey(k1));
        // Equality ignores order: a over b equals b over a.
        assertEquals(ab, new CombinedContext(a, b));
        assertNotEquals(ab, abc);
    }
}
