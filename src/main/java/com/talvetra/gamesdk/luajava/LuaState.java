package com.talvetra.gamesdk.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;
import org.luaj.vm2.lib.jse.LuajavaLib;

import java.util.ArrayList;
import java.util.List;

/**
 * A Lua state driven through a stack, as the C API does: values are pushed, a function and its
 * arguments are called, and the results are left on the stack. The Lua VM is LuaJ's.
 */
public class LuaState {

    /** The pseudo-index of the table of globals. */
    public final static int LUA_GLOBALSINDEX = -10002;

    private final Globals globals = new Globals();
    private List<LuaValue> stack = new ArrayList<LuaValue>();

    LuaState() {
        LoadState.install(globals);
        LuaC.install(globals);
    }

    /** Opens the standard libraries, and luajava for reaching Java from Lua. */
    public synchronized void openLibs() {
        globals.load(new JseBaseLib());
        globals.load(new PackageLib());
        globals.load(new Bit32Lib());
        globals.load(new TableLib());
        globals.load(new StringLib());
        globals.load(new JseMathLib());
        globals.load(new JseIoLib());
        globals.load(new JseOsLib());
        globals.load(new AppLuajavaLib());
    }

    /** luajava that finds classes through the SDK's own class loader, not the system one. */
    public static class AppLuajavaLib extends LuajavaLib {
        public AppLuajavaLib() {
        }

        @Override
        protected Class classForName(String name) throws ClassNotFoundException {
            return Class.forName(name, true, LuaState.class.getClassLoader());
        }
    }

    public synchronized void close() {
        stack.clear();
    }

    /** Runs a chunk of Lua source: 0 when it ran, else 1 with the error message pushed. */
    public synchronized int LdoString(String str) {
        try {
            globals.load(str, "=string").call();
            return 0;
        } catch (LuaError e) {
            push(LuaValue.valueOf(e.getMessage()));
            return 1;
        }
    }

    /** Runs a Lua file: 0 when it ran, else 1 with the error message pushed. */
    public synchronized int LdoFile(String fileName) {
        try {
            globals.loadfile(fileName).call();
            return 0;
        } catch (LuaError e) {
            push(LuaValue.valueOf(e.getMessage()));
            return 1;
        }
    }

    /** Pushes t[k], where t is the value at the given index. */
    public synchronized void getField(int idx, String k) {
        push(valueAt(idx).get(k));
    }

    /** Pops a value and sets it as the global name. */
    public synchronized void setGlobal(String name) {
        globals.set(name, pop());
    }

    public synchronized void pushJavaObject(Object obj) {
        push(CoerceJavaToLua.coerce(obj));
    }

    public synchronized void pushNumber(double number) {
        push(LuaValue.valueOf(number));
    }

    public synchronized void pushBoolean(boolean bool) {
        push(LuaValue.valueOf(bool));
    }

    public synchronized void pushString(String str) {
        push(str == null ? LuaValue.NIL : LuaValue.valueOf(str));
    }

    /**
     * Pushes a function that runs func.execute(): inside it the stack holds the function itself
     * at 1 and the arguments after it, and execute returns how many results it left on top.
     */
    public synchronized void pushJavaFunction(final JavaFunction func) {
        push(new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                synchronized (LuaState.this) {
                    List<LuaValue> caller = stack;
                    stack = new ArrayList<LuaValue>();
                    try {
                        stack.add(this);
                        for (int i = 1; i <= args.narg(); i++) {
                            stack.add(args.arg(i));
                        }
                        int n = func.execute();
                        LuaValue[] results = new LuaValue[n];
                        for (int i = 0; i < n; i++) {
                            results[i] = stack.get(stack.size() - n + i);
                        }
                        return LuaValue.varargsOf(results);
                    } catch (LuaException e) {
                        throw new LuaError(e.getMessage());
                    } finally {
                        stack = caller;
                    }
                }
            }
        });
    }

    /**
     * Calls the function below the nArgs arguments on top of the stack, pops both and pushes
     * nResults results (all of them when nResults is negative).
     */
    public synchronized void call(int nArgs, int nResults) {
        int base = stack.size() - nArgs - 1;
        LuaValue function = stack.get(base);
        LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[0]);
        stack.subList(base, stack.size()).clear();
        Varargs results = function.invoke(args);
        int n = nResults < 0 ? results.narg() : nResults;
        for (int i = 1; i <= n; i++) {
            push(results.arg(i));
        }
    }

    public synchronized LuaObject getLuaObject(int index) {
        return new LuaObject(this, valueAt(index));
    }

    /** A Lua number as the numeric type that Java expects, or null for a type that is not numeric. */
    public static Number convertLuaNumber(Double db, Class retType) {
        if (retType == Integer.TYPE || retType == Integer.class) {
            return db.intValue();
        } else if (retType == Long.TYPE || retType == Long.class) {
            return db.longValue();
        } else if (retType == Float.TYPE || retType == Float.class) {
            return db.floatValue();
        } else if (retType == Double.TYPE || retType == Double.class) {
            return db;
        } else if (retType == Byte.TYPE || retType == Byte.class) {
            return db.byteValue();
        } else if (retType == Short.TYPE || retType == Short.class) {
            return db.shortValue();
        } else if (retType.isAssignableFrom(Number.class)) {
            return db;
        }
        return null;
    }

    void push(LuaValue value) {
        stack.add(value);
    }

    LuaValue pop() {
        return stack.remove(stack.size() - 1);
    }

    /** The value at a stack index: 1 is the bottom, -1 the top; LUA_GLOBALSINDEX the globals. */
    LuaValue valueAt(int idx) {
        if (idx == LUA_GLOBALSINDEX) {
            return globals;
        }
        return stack.get(idx > 0 ? idx - 1 : stack.size() + idx);
    }
}
