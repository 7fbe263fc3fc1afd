/*
 * Exercises several Android helpers under Robolectric: the main-thread dispatcher, lazily created
 * singletons, a color state list cache keyed by resources and theme, a dead-key character
 * combiner, and a binder stub whose transaction codes are routed to the overridden service
 * methods. The anonymous service records each callback and its arguments into calls, so the binder
 * tests read back the order and identity of what arrived. All binder calls in a test share the one
 * reply parcel.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.*;
import android.util.SparseArray;
import com.garlalin.R;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidFragmentsTest {
    /**
     * JUnit builds a new test instance for every test method, so calls starts empty each time. The
     * strings "i" and "r" mark initialize and release, and every other entry is a received
     * argument, in arrival order.
     */
    final List<Object> calls = new ArrayList<>();
    final Parcel reply = Parcel.obtain();
    final AbstractServiceStub service = new AbstractServiceStub("t") {
        public void initialize() { calls.add("i"); }
        public void release() { calls.add("r"); }
        public void configure(ConnectionParams p) { calls.add(p); }
        // Returns the request twice, which the argument-order test reads back from reply as a
        // two-element list.
        public List process(Callback cb, ParcelableRequest r) { calls.addAll(asList(cb, r)); return asList(r, r); }
        public List processWithOptions(Callback cb, ParcelableRequest r, ParcelableOptions o) { calls.addAll(asList(cb, r, o)); return asList(); }
    };
    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Rewinds data so the stub reads from its start after the test has written into it; otherwise
     * the read position would sit at the end of the written bytes. Returns the dispatch result,
     * which is false for an unhandled code.
     */
    boolean call(int code, Parcel data) {
        data.setDataPosition(0);
        return service.dispatchTransaction(code, data, reply, 0);
    }

    @Test
    public void mainDispatcher() {
        assertSame(Looper.getMainLooper(), MainDispatcherLoader.mainDispatcher.handler.getLooper());
        assertFalse(MainDispatcherLoader.mainDispatcher.immediate);
    }

    @Test
    public void singletonAccessors() {
        // Clearing the static instances makes the accessors build them anew, so the identity
        // checks below compare objects created in this test rather than ones left by another test.
        AppSingleton.instance = null;
        ExecutorHolder.instance = null;
        var app = SingletonAccessors.getAppSingleton();
        assertTrue(app == SingletonAccessors.getAppSingleton() && SingletonAccessors.getResourceManager() == SingletonAccessors.getResourceManager());
        // A preset ConfigHolder instance is handed back as is, shown by its kind of 3. It is
        // cleared afterwards so later tests don't see it.
        ConfigHolder.instance = new ConfigHolder(3);
        assertEquals(3, SingletonAccessors.getConfigHolder().kind);
        ConfigHolder.instance = null;
        var ex = SingletonAccessors.getMainExecutor();
        assertTrue(ex == SingletonAccessors.getMainExecutor() && ex.handler.getLooper() == Looper.getMainLooper());
    }

    @Test
    public void colorCacheHitAndStaleness() {
        var res = ctx.getResources();
        var first = ColorResources.loadColorStateList(ctx, R.color.state_colors);
        assertEquals(0xFF888888, first.getColorForState(new int[]{-android.R.attr.state_enabled}, 0));
        assertSame(first, ColorResources.loadColorStateList(ctx, R.color.state_colors));
        // Raising fontScale changes the resources configuration, and the cache treats its entry as
        // stale: the next load builds a new list, and that new list is then served from the cache.
        var changed = new Configuration(res.getConfiguration());
        changed.fontScale = 2f;
        res.updateConfiguration(changed, res.getDisplayMetrics());
        var refreshed = ColorResources.loadColorStateList(ctx, R.color.state_colors);
        assertNotSame(first, refreshed);
        assertSame(refreshed, ColorResources.loadColorStateList(ctx, R.color.state_colors));
    }

    @Test
    public void colorFrameworkFallbacks() {
        assertEquals(0xFF000000, ColorResources.loadColorStateList(ctx, android.R.color.black).getDefaultColor());
        // A framework color such as black still loads, but it is not stored in the per-resources
        // cache, so that slot is either absent or lacks the id.
        var cached = (SparseArray) ResourcesCache.cache.get(new ResourcesKey(ctx.getResources(), ctx.getTheme()));
        assertTrue(cached == null || cached.get(android.R.color.black) == null);
        // A drawable id cannot be inflated as a color list. The failure is logged under the
        // ResourcesCompat tag before NotFoundException reaches the caller.
        assertThrows(Resources.NotFoundException.class, () -> ColorResources.loadColorStateList(ctx, R.drawable.ic_notification));
        assertTrue(ShadowLog.getLogsForTag("ResourcesCompat").get(0).msg.startsWith("Failed to inflate"));
    }

    @Test
    public void deadKeyCombine() {
        var k = new DeadKeyCombiner();
        assertEquals('a', (char) k.combine('a'));
        // With the high bit set the value is treated as a dead key: combine returns the bare
        // accent (0x60 is the backtick character) and keeps it pending for the next key.
        assertEquals('`', (char) k.combine(0x80000060));
        assertEquals(0x60, k.getPendingKey(null, "x"));
        // The pending backtick combined with 'a' gives 'à' (U+00E0), and the pending key drops
        // back to 0.
        assertEquals('\u00e0', (char) k.combine('a'));
        assertEquals(0, k.getPendingKey(null, "x"));
    }

    @Test
    public void deadKeyStates() {
        // Starts with 0x60 already pending. 'q' has no combination with it, so it passes through
        // unchanged and the state resets to 0.
        var k = new DeadKeyCombiner(0x60);
        assertEquals('q', (char) k.combine('q'));
        assertEquals(0, k.state);
        // Two dead keys in a row leave the accent pending (state 0x60) instead of clearing it. A
        // following dead 'q' then resets the state to 0.
        k.combine(0x80000060);
        k.combine(0x80000060);
        assertEquals(0x60, k.state);
        k.combine(0x80000000 | 'q');
        assertEquals(0, k.state);
    }

    @Test
    public void binderCodes() {
        // Code 1 reaches initialize and code 2 reaches release, both with empty data.
        assertTrue(call(1, Parcel.obtain()) && call(2, Parcel.obtain()));
        var none = Parcel.obtain();
        // Code 5 carries an optional ConnectionParams. A leading 0 marks it absent, so configure
        // receives null; writeTypedObject writes the presence marker followed by the object.
        none.writeInt(0);
        var params = Parcel.obtain();
        params.writeTypedObject(new ConnectionParams(), 0);
        assertTrue(call(5, none) && call(5, params));
        assertEquals(asList("i", "r", null), calls.subList(0, 3));
        assertTrue(calls.get(3) instanceof ConnectionParams);
        // An unknown code is not handled, and dispatch returns false.
        assertFalse(call(99, Parcel.obtain()));
    }

    @Test
    public void binderArgumentOrder() {
        var cb = new Binder();
        // Attaching the local interface lets the stub resolve the binder read from the parcel back
        // to this same Callback object, which the assertSame below relies on.
        Callback local = () -> cb;
        cb.attachInterface(local, Callback.class.getName());
        var data = Parcel.obtain();
        data.writeStrongBinder(cb);
        data.writeTypedObject(new ParcelableRequest(), 0);
        assertTrue(call(3, data));
        reply.setDataPosition(0);
        // The status is read before the typed list that follows it. The list has two entries
        // because process returns the request twice.
        reply.readException();
        assertEquals(2, reply.createTypedArrayList(ParcelableRequest.CREATOR).size());
        var opts = Parcel.obtain();
        // Code 4 reads the callback, request and options in that order. The null binder and the
        // null typed object both arrive as null, so calls ends as local, request, null, request,
        // null.
        opts.writeStrongBinder(null);
        opts.writeTypedObject(new ParcelableRequest(), 0);
        opts.writeTypedObject(null, 0);
        assertTrue(call(4, opts));
        assertSame(local, calls.get(0));
        assertTrue(calls.get(1) instanceof ParcelableRequest && calls.get(3) instanceof ParcelableRequest);
        assertTrue(calls.get(2) == null && calls.get(4) == null);
        // Extra data after a complete code 5 payload is rejected with BadParcelableException
        // rather than ignored.
        var extra = Parcel.obtain();
        extra.writeInt(0);
        extra.writeInt(7);
        assertThrows(BadParcelableException.class, () -> call(5, extra));
    }
}
