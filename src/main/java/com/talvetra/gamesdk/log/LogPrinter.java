/*
 * Formats objects into Android log messages and writes them at one of five levels. Each public
 * level method routes through logObject, which turns strings, collections, maps or other objects
 * into text, then hands it to logMessage. logMessage optionally prepends the caller's position and
 * calls the matching android.util.Log method. The static enabled flag is shared by all instances:
 * while it is false only Error-level messages are written and printJson does nothing.
 */
package com.talvetra.gamesdk.log;

import android.util.Log;

import com.talvetra.gamesdk.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LogPrinter {

    /**
     * Gates output: logMessage checks it for every level except Error, which is written either
     * way, and printJson returns at once while it is false.
     */
    private static boolean enabled = false;

    private enum LogLevel {
        Verbose, Debug, Info, Warn, Error
    }

    // 是否在日志前输出日志所在位置
    private boolean showPosition = false;


    /**
     * Type names, compared case-insensitively with Class.getName(), of the fields describe reads;
     * fields of any other type, such as arrays, boxed numbers or nested objects, are left out.
     */
    private static final String[] TYPE_NAMES = {"int", "java.lang.String", "boolean", "char", "float",
            "double", "long", "short", "byte"};


    /**
     * The five level methods differ only in the LogLevel they pass on; position is used only when
     * showPosition is set.
     */
    public void debug(final String tag, final StackTraceElement position, final Object object) {

        logObject(LogLevel.Debug, tag, position, object);

    }

    public void error(final String tag, final StackTraceElement position, final Object object) {

        logObject(LogLevel.Error, tag, position, object);

    }

    public void warn(final String tag, final StackTraceElement position, final Object object) {

        logObject(LogLevel.Warn, tag, position, object);

    }

    public void info(final String tag, final StackTraceElement position, final Object object) {

        logObject(LogLevel.Info, tag, position, object);

    }

    public void verbose(final String tag, final StackTraceElement position, final Object object) {

        logObject(LogLevel.Verbose, tag, position, object);

    }

    /**
     * Pretty-prints a JSON string with four-space indentation at Info level. Only text whose first
     * character is { or [ is parsed; anything else, including text with leading whitespace,
     * produces no output.
     */
    public void printJson(final String tag, final StackTraceElement position, final String jsonStr) {

        if (!enabled) {
            return;
        }


        if (StringUtils.isEmpty(jsonStr)) {
            return;
        }

        final int JSON_INDENT = 4;
        try {
            if (jsonStr.startsWith("{")) {
                final JSONObject jsonObject = new JSONObject(jsonStr);
                final String message = jsonObject.toString(JSON_INDENT);
                info(tag, position, message);
            } else if (jsonStr.startsWith("[")) {
                final JSONArray jsonArray = new JSONArray(jsonStr);
                final String message = jsonArray.toString(JSON_INDENT);
                info(tag, position, message);
            }
        } catch (final JSONException e) {
            // A parse failure is logged as the exception object at Error level, which goes through
            // describe and so prints the exception's own toString.
            error(tag, position, e);
        }

    }

    /**
     * Null input writes nothing. An empty collection also writes nothing, whereas a map always
     * reaches logMessage, even when it is empty.
     */
    private void logObject(final LogLevel type, final String tag, final StackTraceElement position,
                           final Object object) {

        if (object != null) {
            if (object instanceof String) {
                logMessage(type, tag, position, (String) object);

            } else if (object instanceof Collection) {
                final Collection<?> collection = (Collection<?>) object;
                String logString = "";
                if (!collection.isEmpty()) {
                    int i = 0;
                    // Walks the collection with an index so the last element can be told apart
                    // from the others.
                    for (final Iterator<?> it = collection.iterator(); it.hasNext(); i++) {
                        logString +=
                                String.format("", i, describe(it.next()),
                                        (i < collection.size() - 1) ? ",\n" : "\n");
                    }
                    logMessage(type, tag, position, logString + "");
                }
            } else if (object instanceof Map<?, ?>) {
                String logString = "";
                final Map<?, ?> map = (Map<?, ?>) object;
                final Set<?> set = map.keySet();
                // describe turns a null key or value into the text null.
                for (final Object key : set) {
                    final Object value = map.get(key);
                    logString += String.format("", describe(key), describe(value));
                }
                logMessage(type, tag, position, logString + "");
            } else {
                logMessage(type, tag, position, describe(object));
            }
        }
    }

    /**
     * Returns toString when the class provides its own; only when the text matches Object's
     * default form, class name plus @, does it fall back to reflecting over the declared fields.
     * Example: an instance of com.a.Item without its own toString yields text starting
     * com.a.Item@, so the builder starts with Item{.
     */
    private <T> String describe(final T object) {
        if (object == null) { // a null element or map value
            return "null";
        }

        if (object.toString().startsWith(object.getClass().getName() + "@")) {
            final StringBuilder sb =
                    new StringBuilder(object.getClass().getSimpleName() + "{");
            final Field[] fields = object.getClass().getDeclaredFields();
            for (final Field field : fields) {
                // Lets field.get read private fields. It sits outside the try, so only failures of
                // get itself reach the catch blocks.
                field.setAccessible(true);
                for (final String TYPE_NAME : TYPE_NAMES) {
                    if (field.getType().getName().equalsIgnoreCase(TYPE_NAME)) {

                        Object value = null;
                        // Stays false unless get returned, so the Throwable handler never calls
                        // toString on an unread value.
                        boolean continueMethod = false;
                        try {
                            value = field.get(object);
                            continueMethod = true;
                        } catch (final IllegalAccessException e) {
                            sb.append(String.format("", field.getName(), e == null ? "null" : e.toString()));
                            break;

                        } catch (final Throwable throwable) {
                            sb.append(String.format("", field.getName(), continueMethod ? value.toString() : "null"));
                            break;
                        }

                        sb.append(String.format("", field.getName(), value == null ? "null" : value.toString()));
                        break;
                    }
                }
            }
            final int size = sb.length();
            return sb.replace(size - 2, size - 1, "}").toString();
        }
        return object.toString();
    }

    private void logMessage(final LogLevel type, final String tag, final StackTraceElement position,
                            final String message) {

        String positionStr = "";
        if (showPosition) {
            positionStr = "日志所在位置:" + formatPosition(position) + "\n";
        }
        if (enabled) {
            switch (type) {
                case Verbose:
                    Log.v(tag, positionStr + "" + message);
                    break;
                case Debug:
                    Log.d(tag, positionStr + "" + message);
                    break;
                case Info:
                    Log.i(tag, positionStr + "" + message);
                    break;
                case Warn:
                    Log.w(tag, positionStr + "" + message);
                    break;
                case Error:
                    Log.e(tag, positionStr + "" + message);
                    break;
            }
        } else {
            switch (type) {
                case Error:
                    Log.e(tag, positionStr + "" + message);
                    break;
            }
        }
    }

    /**
     * 格式化输出日志所在位置(类名、方法名、行号)
     */
    private String formatPosition(final StackTraceElement position) {
        // 去掉包名，只保留类名
        String clazzName = position.getClassName();
        // Drops the package: lastIndexOf returns -1 when there is no dot, so +1 keeps the whole
        // name. Example: com.a.Foo$Bar becomes Foo$Bar.
        clazzName = clazzName.substring(clazzName.lastIndexOf(".") + 1);
        final String methodName = position.getMethodName();
        final int line = position.getLineNumber();
        final String result =
                "" + clazzName + "" + methodName
                        + "" + line;

        return result;
    }
}
