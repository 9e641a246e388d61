/*
 * Wraps Android SharedPreferences to read and write strings, ints, booleans, longs and
 * Java-serialized objects, each by key inside a named preferences file opened in MODE_PRIVATE. The
 * short saveValue and get*Value overloads all target the fixed file "ad_params". The *OfFile and
 * TOFile variants take the file name from the caller, so a key written through one form is visible
 * to the other only when the file names match. Objects are stored as Base64 text of their
 * ObjectOutputStream bytes and read back by reversing both steps.
 */
package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.talvetra.gamesdk.log.MoMoLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SharedPreferencesUtil {
    public static void saveValue(Context context, String key, String value) {
        saveValueTOFile(context, key, value, "ad_params");
    }

    public static void saveValue(Context context, String key, int value) {
        saveValueTOFile(context, key, value, "ad_params");
    }

    public static void saveValue(Context context, String key, boolean value) {
        saveValueTOFile(context, key, value, "ad_params");
    }

    public static String getStringValue(Context context, String key, String defaultValue) {
        return getStringValueOfFile(context, key, defaultValue, "ad_params");
    }

    public static int getIntValue(Context context, String key, int defaultValue) {
        return getIntValueOfFile(context, key, defaultValue, "ad_params");
    }

    public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        return getBooleanValueOfFile(context, key, defaultValue, "ad_params");
    }

    /**
     * A null ctx makes this a no-op apart from the first log line. commit writes synchronously on
     * the calling thread, and its success flag is discarded.
     */
    public static void saveValueTOFile(Context ctx, String key, String value, String fileName) {
        MoMoLog.i("saveValueTOFile 1 key = " + key + ",value = " + value);
        if(ctx != null){
            SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            MoMoLog.i("saveValueTOFile key = " + key + ",value = " + value);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Requires a non-null ctx. Unlike the other writers, this one uses apply, which updates the
     * in-memory preferences at once and writes to disk in the background. A read right after sees
     * the new value, but a process kill before the write finishes can lose it.
     */
    public static void saveValueTOFile(Context ctx, String key, int value, String fileName) {
        SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        MoMoLog.i("saveValueTOFile key = " + key + ",value = " + value);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void saveValueTOFile(Context ctx, String key, boolean value, String fileName) {
        SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void saveValueTOFile(Context ctx, String key, long value, String fileName) {
        SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static String getStringValueOfFile(Context ctx, String key,
                                              String defaultValue, String fileName) {
        // Starting from defaultValue means a null ctx returns the caller's default without opening
        // any preferences file.
        String value = defaultValue;
        if(ctx != null){
            SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            value = sp.getString(key, defaultValue);
        }
        return value;
    }

    /**
     * A key stored with a different type, such as a String under the same name, makes getInt throw
     * ClassCastException instead of returning defaultValue.
     */
    public static int getIntValueOfFile(Context ctx, String key, int defaultValue,
                                        String fileName) {
        SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    public static boolean getBooleanValueOfFile(Context ctx, String key,
                                                boolean defaultValue, String fileName) {
        SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public static long getLongValueOfFile(Context ctx, String key, long defaultValue,
                                          String fileName) {
        SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    /**
     * Removes every key in the named file and returns the result of commit, which is true when the
     * change reached disk.
     */
    public static boolean clearFile(Context ctx, String fileName) {
        SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.edit().clear().commit();
    }

    /**
     * Removing an absent key is not an error; the result reports only whether the commit
     * succeeded.
     */
    public static boolean clearValue(Context ctx, String key, String fileName) {
        SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        boolean result = editor.commit();
        MoMoLog.i("清空token");
        return result;
    }

    /**
     * Same effect as clearFile(ctx, "ad_params"), wiping the file used by all the short saveValue
     * and get*Value overloads.
     */
    public static boolean clearAll(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("ad_params",
                Context.MODE_PRIVATE);
        return sp.edit().clear().commit();
    }

    /**
     * Requires a non-null ctx. The object and everything it references must be Serializable;
     * otherwise writeObject throws NotSerializableException, an IOException, which is only
     * printed, and nothing is stored.
     */
    public static void saveObject(Context ctx, String key,
                                  String fileName, Object object) {
        SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);

	    /*与文件的写入形式一样，
         采用ObjectOutputStream中的writeObject方法，再以Base64字符串保存*/

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // Base64.DEFAULT wraps long output with line breaks, which the Base64.DEFAULT decode
            // in getObject accepts.
            String objectVal = new String(Base64.encode(baos.toByteArray(),
                    Base64.DEFAULT));
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, objectVal);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when ctx is null, when the key is absent, or when deserialization fails with
     * any of the caught exceptions. The cast to T is unchecked, so a stored object of another
     * class fails with ClassCastException only where the caller assigns the result.
     */
    public static <T> T getObject(Context ctx, String key,
                                  String fileName) {
        T t = null;
        if(ctx != null){
            SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            if (sp.contains(key)) {
                // If the key holds a non-String value, getString throws ClassCastException, which
                // is not caught here.
                String objectVal = sp.getString(key, null);
                byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(bais);
                    t = (T) ois.readObject();
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bais != null) {
                            bais.close();
                        }
                        if (ois != null) {
                            ois.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return t;
    }
}
