package com.talvetra.gamesdk.luajava;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

/**
 * A Lua value held from Java, such as a table or a function of a state.
 */
public class LuaObject {

    protected LuaState L;
    private final LuaValue value;

    LuaObject(LuaState L, LuaValue value) {
        this.L = L;
        this.value = value;
    }

    /** The field of this table (nil when it has none). */
    public LuaObject getField(String field) {
        synchronized (L) {
            return new LuaObject(L, value.get(field));
        }
    }

    public boolean isNil() {
        return value.isnil();
    }

    /**
     * Calls this function with the Java arguments (null for none) and returns nres results:
     * numbers as Double, strings, booleans, Java objects as themselves, nil as null, other
     * values as LuaObject.
     */
    public Object[] call(Object[] args, int nres) throws LuaException {
        synchronized (L) {
            int n = args == null ? 0 : args.length;
            LuaValue[] luaArgs = new LuaValue[n];
            for (int i = 0; i < n; i++) {
                luaArgs[i] = CoerceJavaToLua.coerce(args[i]);
            }
            Varargs results;
            try {
                results = value.invoke(luaArgs);
            } catch (RuntimeException e) {
                throw new LuaException(e);
            }
            Object[] out = new Object[nres];
            for (int i = 0; i < nres; i++) {
                out[i] = toJava(results.arg(i + 1));
            }
            return out;
        }
    }

    private Object toJava(LuaValue v) {
        if (v.isnil()) {
            return null;
        } else if (v.type() == LuaValue.TNUMBER) {
            return v.todouble();
        } else if (v.type() == LuaValue.TSTRING) {
            return v.tojstring();
        } else if (v.isboolean()) {
            return v.toboolean();
        } else if (v.isuserdata()) {
            return v.touserdata();
        }
        return new LuaObject(L, v);
    }
}
