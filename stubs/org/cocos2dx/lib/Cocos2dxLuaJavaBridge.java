// Stand-in for the cocos2d-x engine's Lua-Java bridge: the engine's Lua state is a LuaJ VM in Java.
package org.cocos2dx.lib;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Cocos2dxLuaJavaBridge {

    // the error codes that luaj.callStaticMethod returns with ok == false
    public static final int INVALID_PARAMETERS = -1;
    public static final int CLASS_NOT_FOUND = -2;
    public static final int METHOD_NOT_FOUND = -3;
    public static final int EXCEPTION_OCCURRED = -4;
    public static final int METHOD_SIGNATURE = -5;

    private static Globals sGlobals;
    private static final Map<Integer, LuaValue> sFunctions = new HashMap<Integer, LuaValue>();
    private static int sNextId = 1;
    /** Told of each string that reaches Lua: a handler's argument or a Java method's string result. */
    public static Consumer<String> sStringListener;

    /** The Lua state, made on first use with the standard libraries and the global table luaj. */
    public static synchronized Globals getGlobals() {
        if (sGlobals == null) {
            sGlobals = JsePlatform.standardGlobals();
            LuaTable luaj = new LuaTable();
            luaj.set("callStaticMethod", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    return callStaticMethod(args);
                }
            });
            sGlobals.set("luaj", luaj);
        }
        return sGlobals;
    }

    /** A fresh Lua state, with no handler left from an earlier run; ids go on counting, so an old id calls nothing. */
    public static synchronized void reset() {
        sGlobals = null;
        sFunctions.clear();
    }

    /** Runs a chunk of Lua (the game's script) on the calling thread, which plays the GL thread. */
    public static Varargs runScript(String chunk, String chunkName) {
        return getGlobals().load(chunk, chunkName).invoke();
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        LuaValue function;
        synchronized (Cocos2dxLuaJavaBridge.class) {
            function = sFunctions.get(luaFunctionId);
        }
        if (function == null) {
            System.err.println("Cocos2dxLuaJavaBridge: no Lua function with id " + luaFunctionId);
            return -1;
        }
        reached(value);
        Varargs result = function.invoke(value == null ? LuaValue.NIL : LuaValue.valueOf(value));
        return result.arg1().isnumber() ? result.arg1().toint() : 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        synchronized (Cocos2dxLuaJavaBridge.class) {
            return sFunctions.remove(luaFunctionId) == null ? 0 : 1;
        }
    }

    /** The id under which a Lua function passed to Java is kept: the same function keeps its id. */
    static synchronized int retainLuaFunction(LuaValue function) {
        for (Map.Entry<Integer, LuaValue> entry : sFunctions.entrySet()) {
            if (entry.getValue().raweq(function)) {
                return entry.getKey();
            }
        }
        int id = sNextId++;
        sFunctions.put(id, function);
        return id;
    }

    private static void reached(String value) {
        Consumer<String> listener = sStringListener;
        if (listener != null) {
            listener.accept(value);
        }
    }

    /** luaj.callStaticMethod(className, methodName, args, sig): returns ok and the result, or false and an error code. */
    static Varargs callStaticMethod(Varargs a) {
        String className = a.checkjstring(1).replace('/', '.');
        String methodName = a.checkjstring(2);
        LuaTable args = a.arg(3).istable() ? a.arg(3).checktable() : new LuaTable();
        String sig = a.isnil(4) ? defaultSignature(args) : a.checkjstring(4);

        int close = sig.indexOf(')');
        List<Class<?>> types = new ArrayList<Class<?>>();
        Class<?> returnType;
        if (!sig.startsWith("(") || close < 0
                || !parseTypes(sig.substring(1, close), types)) {
            return fail(METHOD_SIGNATURE);
        }
        List<Class<?>> ret = new ArrayList<Class<?>>();
        if (!parseTypes(sig.substring(close + 1), ret) || ret.size() != 1) {
            return fail(METHOD_SIGNATURE);
        }
        returnType = ret.get(0);
        if (types.size() != args.length()) {
            return fail(INVALID_PARAMETERS);
        }
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return fail(CLASS_NOT_FOUND);
        }
        Method method;
        try {
            method = cls.getMethod(methodName, types.toArray(new Class<?>[0]));
        } catch (NoSuchMethodException e) {
            return fail(METHOD_NOT_FOUND);
        }
        if (!Modifier.isStatic(method.getModifiers()) || method.getReturnType() != returnType) {
            return fail(METHOD_NOT_FOUND);
        }
        Object[] values = new Object[types.size()];
        for (int i = 0; i < values.length; i++) {
            LuaValue v = args.get(i + 1);
            Class<?> t = types.get(i);
            if (t == int.class) {
                values[i] = v.isfunction() ? retainLuaFunction(v) : v.checkint();
            } else if (t == float.class) {
                values[i] = (float) v.checkdouble();
            } else if (t == double.class) {
                values[i] = v.checkdouble();
            } else if (t == long.class) {
                values[i] = v.checklong();
            } else if (t == boolean.class) {
                values[i] = v.toboolean();
            } else {
                values[i] = v.isnil() ? null : v.tojstring();
            }
        }
        Object result;
        try {
            result = method.invoke(null, values);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            return fail(EXCEPTION_OCCURRED);
        } catch (IllegalAccessException e) {
            return fail(METHOD_NOT_FOUND);
        }
        if (result instanceof String) {
            reached((String) result);
        }
        return LuaValue.varargsOf(LuaValue.TRUE, toLua(result));
    }

    private static Varargs fail(int code) {
        return LuaValue.varargsOf(LuaValue.FALSE, LuaValue.valueOf(code));
    }

    private static LuaValue toLua(Object value) {
        if (value == null) {
            return LuaValue.NIL;
        } else if (value instanceof Boolean) {
            return LuaValue.valueOf((Boolean) value);
        } else if (value instanceof Integer || value instanceof Long) {
            return LuaValue.valueOf(((Number) value).longValue());
        } else if (value instanceof Number) {
            return LuaValue.valueOf(((Number) value).doubleValue());
        }
        return LuaValue.valueOf(value.toString());
    }

    /** The JNI types of a signature part: I, F, D, J, Z, V and Ljava/lang/String; as cocos2d-x Lua passes them. */
    private static boolean parseTypes(String s, List<Class<?>> out) {
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i++);
            switch (c) {
                case 'I': out.add(int.class); break;
                case 'F': out.add(float.class); break;
                case 'D': out.add(double.class); break;
                case 'J': out.add(long.class); break;
                case 'Z': out.add(boolean.class); break;
                case 'V': out.add(void.class); break;
                case 'L':
                    int end = s.indexOf(';', i);
                    if (end < 0 || !s.substring(i, end).equals("java/lang/String")) {
                        return false;
                    }
                    out.add(String.class);
                    i = end + 1;
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    /** With no signature: number is F, boolean Z, function I, anything else a String, and no result. */
    private static String defaultSignature(LuaTable args) {
        StringBuilder sig = new StringBuilder("(");
        for (int i = 1; i <= args.length(); i++) {
            LuaValue v = args.get(i);
            sig.append(v.type() == LuaValue.TNUMBER ? "F" : v.isboolean() ? "Z" : v.isfunction() ? "I" : "Ljava/lang/String;");
        }
        return sig.append(")V").toString();
    }
}
