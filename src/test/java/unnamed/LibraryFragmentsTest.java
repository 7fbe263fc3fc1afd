/*
 * JUnit tests that drive small library fragments through direct calls and reflection, and check
 * only the results those fragments return or leave behind. The encoder test loads every encoder in
 * its own class loader so that each static initializer registers into a separate copy of
 * EncoderRegistry. The proto tests share the static ProtoLiteBase.defaultInstances map, and the
 * coroutine tests build continuations by hand. Each test stands alone and needs no order of runs.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static unnamed.ArrayIndexFinder.indexOf;
import static unnamed.ArrayUtils.*;
import static unnamed.CloseHelper.closeFinally;
import static unnamed.LifecycleEvent.*;
import static unnamed.LifecycleState.*;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.util.*;
import java.util.function.Consumer;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.*;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Ref;
import org.junit.Test;

public class LibraryFragmentsTest {
    /**
     * A lambda can be cast to Body only if the two interfaces together leave a single abstract
     * method, which the cast in launch relies on.
     */
    interface Body extends SuspendBlock, CoroutineFactory {}

    /**
     * getDeclaredField finds only fields declared on the object's own class, so an inherited field
     * throws NoSuchFieldException here.
     */
    static Object field(Object o, String name) throws Exception {
        var f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void encodersRegisterAndReject() throws Exception {
        // The folder or jar that holds the compiled classes, so that each loader below can read
        // the same classes again from it.
        var classes = EncoderRegistry.class.getProtectionDomain().getCodeSource().getLocation();
        // The last digit of each name is the registry size expected after that encoder loads, and
        // the rest plus "Encoder" names the class: "Config3" loads unnamed.ConfigEncoder and
        // expects 3 entries.
        for (String n : "UnsupportedEvent3 UnsupportedData3 ThreeField3 ClientInfo3 Config3 Fallback3 FourField4 Model4 SessionEvent4".split(" ")) {
            // With a null parent the loader does not share the test's own copies, so every pass
            // gets a fresh EncoderRegistry and the count holds only what this loader's
            // initialization added.
            var fresh = new URLClassLoader(new URL[]{classes}, null);
            // Passing true runs the class's static initializer now, before the registry is read.
            var c = Class.forName("unnamed." + n.substring(0, n.length() - 1) + "Encoder", true, fresh);
            var registered = fresh.loadClass("unnamed.EncoderRegistry").getField("registered").get(null);
            // Subtracting '0' from the last character turns '3' into 3, and n becomes the failure
            // message.
            assertEquals(n, n.charAt(n.length() - 1) - '0', ((List) registered).size());
            for (Object v : new Object[]{"text", null}) {
                // Reflection wraps whatever encode throws in InvocationTargetException, so
                // getCause yields the encoder's own exception.
                var e = assertThrows(InvocationTargetException.class, () -> c.getMethod("encode", Object.class, Object.class)
                        .invoke(c.getField("INSTANCE").get(null), v, null)).getCause();
                // For null the message must end in " null"; for the String it must end in
                // ".String", the tail of java.lang.String.
                assertTrue(e.getMessage().endsWith(v == null ? " null" : ".String"));
            }
        }
    }

    @Test
    public void protoMessages() throws Exception {
        // Both message types must answer the same codes: 6 gives the default instance held in
        // defaultInstances, 1 gives byte 1, 3 gives struct info carrying that default, 4 gives a
        // new instance, and 2 and 7 give null.
        for (ProtoLiteBase m : new ProtoLiteBase[]{new DynamicProtoMessage(), new SecondProtoMessage()}) {
            var def = m.dynamicMethod(6, null);
            assertSame(def, ProtoLiteBase.defaultInstances.get(m.getClass()));
            assertEquals((byte) 1, m.dynamicMethod(1, null));
            assertSame(def, ((ProtoStructInfo) m.dynamicMethod(3, null)).defaultInstance);
            var fresh = m.dynamicMethod(4, null);
            assertTrue(fresh.getClass() == m.getClass() && fresh != def);
            assertTrue(m.dynamicMethod(2, null) == null && m.dynamicMethod(7, null) == null);
        }
        // Code 5 must give a ProtoMethodValue of kind 6 that wraps the registered default.
        var b = (ProtoMethodValue) new DynamicProtoMessage().dynamicMethod(5, null);
        assertTrue(b.kind == 6 && b.message == ProtoLiteBase.defaultInstances.get(DynamicProtoMessage.class));
        assertSame(ProtoLiteBase.defaultInstances.get(SecondProtoMessage.class), SecondProtoMessage.newBuilder().message);
        var m = new SecondProtoMessage();
        var two = new ProtoSubmessageTwo();
        // setSecond must set bitField0 to 2, and setFirst must then raise it to 3 (2 | 1) even for
        // a null value, while leaving the second submessage in place.
        SecondProtoMessage.setSecond(m, two);
        assertEquals(2, field(m, "bitField0"));
        SecondProtoMessage.setFirst(m, null);
        assertEquals(3, field(m, "bitField0"));
        assertSame(two, field(m, "second"));
    }

    /**
     * The body records the receiver and completion it is given and returns a continuation that
     * hands each resumed value to start.
     */
    static LaunchedCoroutine launch(List<Object> seen, Consumer<Object> start) {
        return new LaunchedCoroutine(null, (Body) (receiver, completion) -> {
            seen.addAll(asList(receiver, completion));
            return new Continuation() {
                public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
                public void resumeWith(Object v) { start.accept(v); }
            };
        });
    }

    @Test
    public void launchedCoroutineRun() {
        var seen = new ArrayList<>();
        var ok = launch(seen, seen::add);
        // run must pass the coroutine itself as both receiver and completion and then resume with
        // Unit, which gives seen = [ok, ok, Unit].
        ok.run();
        assertEquals(asList(ok, ok, Unit.INSTANCE), seen);
        var boom = new IllegalStateException();
        // A plain exception and one wrapped in CoroutineWrapper must both leave run as the bare
        // boom and store a failure of boom in result.
        for (RuntimeException thrown : new RuntimeException[]{boom, new CoroutineWrapper(boom)}) {
            var bad = launch(seen, v -> { throw thrown; });
            assertSame(boom, assertThrows(IllegalStateException.class, bad::run));
            assertEquals(ResultKt.createFailure(boom), bad.result);
        }
    }

    @Test
    public void resumingContinuation() {
        var k = new ResumingContinuation((in, c) -> c.state + ":" + c.result, null);
        // The expected state is Integer.MIN_VALUE, shown by string concatenation as -2147483648,
        // and the expected result is the value passed in.
        assertEquals(Integer.MIN_VALUE + ":r", k.invokeSuspend("r"));
    }

    @Test
    public void mutexLockFunction() {
        var suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // COROUTINE_SUSPENDED from the mutex must come back unchanged; any other answer, such as
        // "held", must turn into Unit.
        assertSame(suspended, MutexLockFunction.LOCK_WITHOUT_OWNER.invoke((SuspendMutex) k -> suspended, null));
        assertSame(Unit.INSTANCE, MutexLockFunction.LOCK_WITHOUT_OWNER.invoke((SuspendMutex) k -> "held", null));
    }

    @Test
    public void cleanupFunction() {
        var got = new ArrayList<>();
        var owner = new ScopeOwner();
        owner.handler = got::add;
        // For the DeferredDefaults.EMPTY value invoke returns Unit and must not call the handler,
        // which the single-entry list at the end proves.
        assertSame(Unit.INSTANCE, new CleanupFunction(DeferredDefaults.EMPTY, owner, new Ref.ObjectRef()).invoke(null, null, null));
        new CleanupFunction("v", owner, new Ref.ObjectRef()).invoke(null, null, null);
        assertEquals(asList("v"), got);
    }

    @Test
    public void lifecycleAdapterForwardsSource() throws Exception {
        var calls = new ArrayList<>();
        var source = new Chunk() {};
        // The adapter is built with one Chunk, yet each callback must receive the source passed to
        // the on* method, not that first Chunk.
        var a = new LifecycleObserverAdapter(new Chunk() {}, new LifecycleCallbacks() {
            public void onOwnerDestroyed(Chunk c) { calls.addAll(asList("D", c)); }
            public void onOwnerStarted(Chunk c) { calls.addAll(asList("S", c)); }
            public void onOwnerStopped(Chunk c) { calls.addAll(asList("T", c)); }
        });
        a.onStart(source);
        a.onStop(source);
        a.onDestroy(source);
        assertEquals(asList("S", source, "T", source, "D", source), calls);
        // Each on* method must carry OnLifecycleEvent with its matching event, such as onStop with
        // ON_STOP; this can be read only if the annotation is kept at runtime.
        for (String m : new String[]{"Start", "Stop", "Destroy"}) {
            assertEquals(LifecycleEvent.valueOf("ON_" + m.toUpperCase()),
                    a.getClass().getMethod("on" + m, Chunk.class).getAnnotation(OnLifecycleEvent.class).value());
        }
    }

    @Test
    public void lifecycleStateMap() {
        assertArrayEquals(new int[]{4, 5, 1, 2, 3}, LifecycleStateMap.LIFECYCLE_STATE_SWITCH_MAP);
    }

    @Test
    public void chainedAggregatorAccept() {
        var ca = new ChainedAggregator();
        var seen = new ArrayList<>();
        // The sink records minTimestamp at the moment it is called, so seen alternates between the
        // value the sink saw and the value left after accept returns.
        ca.sink = (o, e) -> seen.add(ca.minTimestamp);
        ca.minTimestamp = STARTED;
        ca.accept(null, ON_STOP);
        seen.add(ca.minTimestamp);
        ca.minTimestamp = STARTED;
        ca.accept(null, ON_RESUME);
        seen.add(ca.minTimestamp);
        ca.accept(null, ON_ANY);
        seen.add(ca.minTimestamp);
        // From STARTED, ON_STOP shows CREATED to the sink and leaves CREATED; ON_RESUME shows
        // STARTED and leaves RESUMED; ON_ANY shows RESUMED and leaves null.
        assertEquals(asList(CREATED, CREATED, STARTED, RESUMED, RESUMED, null), seen);
        // With minTimestamp left null by ON_ANY, ON_START must throw NullPointerException.
        assertThrows(NullPointerException.class, () -> ca.accept(null, ON_START));
    }

    @Test
    public void indexOfEqualHashRuns() {
        var h = new HashCollection();
        h.hashes = new int[]{1, 5, 5, 5, 9};
        h.keys = new Object[]{"a", "b", "c", "d", "e"};
        // size is still 0, so the lookup must give -1 even though the arrays hold entries.
        assertEquals(-1, indexOf(h, "c", 5));
        h.size = 5;
        int[] found = {indexOf(h, "c", 5), indexOf(h, "d", 5), indexOf(h, "b", 5),
                indexOf(h, "e", 9), indexOf(h, "z", 5), indexOf(h, "z", 7)};
        // Keys are found anywhere in the run of equal hashes at indexes 1 to 3; both misses give
        // -5, which is ~4, the index just past the hash-5 run and also the first hash above 7.
        assertArrayEquals(new int[]{2, 3, 1, 4, -5, -5}, found);
        h.hashes = new int[]{1};
        // A hashes array shorter than size must be reported as ConcurrentModificationException.
        assertThrows(ConcurrentModificationException.class, () -> indexOf(h, "z", 99));
    }

    @Test
    public void arrayUtils() {
        Object[] arr = {"x", null, "y"};
        // The list must write through to arr, so arr[0] becomes "w", which filterNotNullList shows
        // further down.
        asFixedList(arr).set(0, "w");
        assertTrue(containsInt(3, new int[]{1, 3}) && !containsInt(2, new int[]{1}));
        assertTrue(containsObject(arr, null) && containsObject(arr, "y"));
        assertFalse(containsObject(new Object[]{"y"}, null) || containsObject(arr, "q"));
        Object[] dst = new Object[3];
        copyObjectsWithDefaults(new Object[]{"a", "b", "c"}, dst, 2, 2, 4);
        copyObjectsWithDefaults(new Object[]{"a", "b", "c"}, dst, 2, 3, 0);
        assertArrayEquals(new Object[]{"c", "b", null}, dst);
        Object[] src = {1, 2};
        assertArrayEquals(src, copyRange(src, 0, 2));
        // An end past the source length must throw IndexOutOfBoundsException.
        assertThrows(IndexOutOfBoundsException.class, () -> copyRange(src, 0, 3));
        assertEquals(asList("w", "y"), filterNotNullList(arr));
        assertArrayEquals(new byte[]{1, 4, 32}, concatBytes(new byte[]{1, 4}, new byte[]{32}));
        var list = listOfArray(src);
        // listOfArray must copy, so changing src afterwards leaves the list as [1, 2].
        src[0] = 3;
        assertEquals(asList(1, 2), list);
        // Duplicates are dropped and the first-seen order kept, so [b, a, b] becomes [b, a].
        assertEquals(asList("b", "a"), new ArrayList<>(setOfArray(new Object[]{"b", "a", "b"})));
    }

    @Test
    public void closeHelper() throws IOException {
        var closeFails = new IOException();
        Closeable failing = () -> { throw closeFails; };
        // A null closeable must do nothing, even when a cause is given.
        closeFinally(null, closeFails);
        // With no earlier exception the close failure itself is thrown.
        assertSame(closeFails, assertThrows(IOException.class, () -> closeFinally(failing, null)));
        var first = new RuntimeException();
        // With an earlier exception the close failure is added to it as suppressed and not thrown.
        closeFinally(failing, first);
        assertArrayEquals(new Throwable[]{closeFails}, first.getSuppressed());
        // When both are the same exception nothing is suppressed; Throwable.addSuppressed would
        // reject adding an exception to itself.
        closeFinally(failing, closeFails);
        assertEquals(0, closeFails.getSuppressed().length);
    }

    @Test
    public void persistedEventAndStateError() {
        var e = new PersistedEvent(3, new TransportContext("t"), new EventData("p"));
        var same = new PersistedEvent(3, new TransportContext("t"), new EventData("p"));
        assertTrue(e.equals(same) && e.hashCode() == same.hashCode());
        assertFalse(e.equals(new PersistedEvent(4, same.transportContext, same.event)) || e.equals("x"));
        assertEquals("PersistedEvent{id=3, transportContext=TransportContext(t), event=EventData(p)}", e.toString());
        var s = new StateError(7);
        assertTrue(s.equals(new StateError(7)) && !s.equals(new StateError(8)) && !s.equals(7));
        // The expected hash is 1000003 xor 7, multiplied by 1000003 with int overflow.
        assertEquals((7 ^ 1000003) * 1000003, s.hashCode());
        assertEquals("StateError{code=7, cause=null}", s.toString());
    }

    @Test
    public void valueUnwrapper() {
        var e = new IllegalStateException();
        // A ValueWrapper of a throwable must become a kotlin Result failure, while other values,
        // null included, pass through unchanged.
        assertEquals(ResultKt.createFailure(e), ValueUnwrapper.unwrap(new ValueWrapper(e)));
        assertEquals("x", ValueUnwrapper.unwrap("x"));
        assertNull(ValueUnwrapper.unwrap(null));
    }

    static Resource resource(String url, Object state) {
        var r = new Resource();
        r.location = new ResourceLocation(url);
        r.state = state;
        return r;
    }

    @Test
    public void requestBuilder() {
        var state = new RequestState();
        state.options = new RequestOptions();
        // The pair must take both URLs in order and the options of the first resource's state.
        var pair = RequestBuilder.createFromPair(resource("u1", state), resource("u2", null));
        assertEquals(asList("u1", "u2"), pair.urls);
        assertSame(state.options, pair.options);
        assertEquals(asList("u1"), RequestBuilder.createFromPair(resource("u1", state), null).urls);
        // A first state that is not a RequestState must fail with ClassCastException.
        assertThrows(ClassCastException.class, () -> RequestBuilder.createFromPair(resource("u1", "x"), null));
    }
}
