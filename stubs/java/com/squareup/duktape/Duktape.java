package com.squareup.duktape;

// Stands in for Duktape (com.squareup.duktape:duktape-android), whose JavaScript engine is native Android code
// that cannot load on the JVM: the members the app calls (create, set, evaluate, close) hand on to Rhino
// (org.mozilla:rhino), so the app's scripts really run. Results come back as Duktape gives them: a String,
// Double or Boolean, or null for null and undefined; script errors are thrown as RuntimeExceptions.

import java.io.Closeable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public final class Duktape implements Closeable {
    private final ContextFactory factory = new ContextFactory();
    private ScriptableObject scope;

    private Duktape() {
        scope = factory.call(cx -> cx.initStandardObjects());
    }

    public static Duktape create() {
        return new Duktape();
    }

    /** Binds object to the global name; scripts call the methods of type on it. */
    public synchronized <T> void set(String name, Class<T> type, T object) {
        ScriptableObject.putProperty(scope, name, new NativeJavaObject(scope, object, type));
    }

    public synchronized Object evaluate(String script) {
        if (scope == null) throw new IllegalStateException("closed");
        return factory.call(cx -> {
            cx.setOptimizationLevel(-1);
            Object result = cx.evaluateString(scope, script, "?", 1, null);
            if (result instanceof Wrapper) result = ((Wrapper) result).unwrap();
            if (result == null || result instanceof Undefined) return null;
            if (result instanceof CharSequence) return result.toString();
            if (result instanceof Number) return ((Number) result).doubleValue();
            if (result instanceof Boolean) return result;
            return Context.toString(result);
        });
    }

    @Override
    public synchronized void close() {
        scope = null;
    }
}
