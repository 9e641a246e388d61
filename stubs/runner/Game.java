// Stand-in for the device and its user: starts the game under Robolectric, runs the game's Lua, plays Android's activity stack and a finger.
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game as a user runs it: start() launches AppActivity with the SDK's server stand-in, run()
 * plays the game's Lua, and tap/type/back act on the views of the top window by their id name.
 * Each activity that the program starts is created as Android would, and each new screen is
 * written as target/screens/NN-Activity.png. Each action first lets what is due run, as a user acts
 * on what is shown. Call everything from the test's (main) thread.
 */
public class Game {

    /** Every string that reached Lua, in order. */
    public final List<String> strings = Collections.synchronizedList(new ArrayList<String>());
    /** Every intent started that no activity on this device answers (another app's, such as the installer). */
    public final List<Intent> unanswered = new ArrayList<Intent>();

    private final File screens;
    private final List<Screen> stack = new ArrayList<Screen>();
    /** Every activity built, finished ones too. */
    private final List<ActivityController<? extends Activity>> built = new ArrayList<ActivityController<? extends Activity>>();
    /** The device's gallery, made by start(). */
    public Media media;
    private int shots;
    private View lastShot;

    /** An activity on the stack, with the intent and request code it was started with. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        Screen caller;
    }

    /** Writes the screens to target/screens. */
    public Game() {
        this(new File("target/screens"));
    }

    /** Writes the screens to the folder, or none when it is null. */
    public Game(File screens) {
        this.screens = screens;
    }

    public Game start() {
        stubserver.SdkServer.start();
        device();
        Cocos2dxLuaJavaBridge.reset();
        Cocos2dxLuaJavaBridge.sStringListener = s -> {
            System.out.println("LUA <- " + s);
            strings.add(s);
        };
        Cocos2dxLuaJavaBridge.getGlobals().set("ui", uiTable());
        if (screens != null) {
            screens.mkdirs();
            File[] old = screens.listFiles((d, n) -> n.endsWith(".png"));
            for (File f : old == null ? new File[0] : old) {
                f.delete();
            }
        }
        Screen first = new Screen();
        first.intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class);
        first.requestCode = -1;
        first.controller = Robolectric.buildActivity(AppActivity.class, first.intent);
        stack.add(first);
        built.add(first.controller);
        System.out.println("START " + AppActivity.class.getSimpleName());
        first.controller.setup();
        settle();
        return this;
    }

    /** What a phone has: its storage card in, bound services created, a gallery with an album and a camera app. */
    private void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.setProperty("robolectric.bindRealServices", "true");
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        try {
            media.put("Camera", "IMG_1.png", Color.RED);
            media.put("Camera", "IMG_2.png", Color.GREEN);
            // Robolectric's native graphics look up their JNI classes once, on the first thread that decodes from a
            // file; a pool thread of the program that does so first may fail the lookup and abort the VM (seen in a
            // full run): the main thread decodes a photo first
            File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_1.png");
            BitmapFactory.decodeFile(photo.getPath());
            try (FileInputStream in = new FileInputStream(photo)) {
                BitmapFactory.decodeFileDescriptor(in.getFD());
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the gallery's photos", e);
        }
        Camera.install();
    }

    /** Runs Lua as the game's script; a Lua error is thrown as a LuaError. */
    public Varargs run(String lua) {
        Varargs result = Cocos2dxLuaJavaBridge.runScript(lua, "=game");
        settle();
        return result;
    }

    public Varargs runFile(String path) throws IOException {
        String lua = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        Varargs result = Cocos2dxLuaJavaBridge.runScript(lua, "@" + path);
        settle();
        return result;
    }

    /** The activity on top, or null once the last one has finished. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The shown view with that id name in the top windows (dialogs and popups first), else null. */
    public View find(String idName) {
        Activity top = top();
        if (top == null) {
            return null;
        }
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        if (id == 0) {
            try {
                id = Class.forName(top.getPackageName() + ".R$id").getField(idName).getInt(null);
            } catch (ReflectiveOperationException e) {
                id = 0;
            }
        }
        int systemId = Resources.getSystem().getIdentifier(idName, "id", "android");
        View hidden = null;
        for (View root : windows()) {
            for (int want : new int[] {id, systemId}) {
                List<View> found = new ArrayList<View>();
                collect(root, want, found);
                View shown = null;
                boolean onScreen = false;
                // drawn last is drawn on top: the last one on screen, else the last one shown
                for (View v : found) {
                    boolean on = v.isShown() && v.getGlobalVisibleRect(new Rect());
                    if (v.isShown() && (on || !onScreen)) {
                        shown = v;
                        onScreen = on;
                    }
                    hidden = hidden == null ? v : hidden;
                }
                if (shown != null) {
                    return shown;
                }
            }
        }
        return hidden;
    }

    /** Taps the middle of the view, as a finger would. */
    public void tap(String idName) {
        View v = shown(idName);
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            v.performClick();
        } else {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            float x = at[0] + v.getWidth() / 2f;
            float y = at[1] + v.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            View root = v.getRootView();
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
            root.dispatchTouchEvent(down);
            down.recycle();
            MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
            root.dispatchTouchEvent(up);
            up.recycle();
        }
        System.out.println("TAP " + idName);
        afterAction();
    }

    /** Puts the text into the text field, as typing would. */
    public void type(String idName, String text) {
        View v = shown(idName);
        if (!(v instanceof TextView)) {
            throw new IllegalStateException(idName + " is no text field");
        }
        v.requestFocus();
        ((TextView) v).setText(text);
        if (v instanceof EditText) {
            ((EditText) v).setSelection(((EditText) v).getText().length());
        }
        System.out.println("TYPE " + idName + " " + text);
        settle();
    }

    /** Presses Back on the top focusable window: a dialog or popup if one is shown, else the top activity. */
    public void back() {
        settle();
        View root = null;
        for (View w : windows()) {
            ViewGroup.LayoutParams lp = w.getLayoutParams();
            if (root == null && !(lp instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) lp).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0)) {
                root = w;
            }
        }
        if (root == null) {
            throw new IllegalStateException("no window to press Back on");
        }
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        System.out.println("BACK");
        afterAction();
    }

    /**
     * Taps a link of the web page (the WebView of that id name) whose script calls "interface.method" of the page's
     * JavaScript interfaces with these arguments: the device's WebView runs no script, so the finger plays it.
     * Returns what the method returns.
     */
    public Object js(String idName, String call, String... args) {
        View page = shown(idName);
        String name = call.substring(0, call.indexOf('.'));
        String method = call.substring(name.length() + 1);
        Object bridge = page instanceof WebView ? shadowOf((WebView) page).getJavascriptInterface(name) : null;
        if (bridge == null) {
            throw new IllegalStateException("no web page " + idName + " with the interface " + name + " on " + describeTop());
        }
        for (Method m : bridge.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (m.getName().equals(method) && types.length == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = types[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
                }
                try {
                    Object result = m.invoke(bridge, values);
                    System.out.println("JS " + idName + " " + call + " " + String.join(" ", args));
                    afterAction();
                    return result;
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException(call + " failed", e);
                }
            }
        }
        throw new IllegalStateException("no method " + method + " with " + args.length + " arguments in " + name);
    }

    /** Lets ms pass, on the clock and for real, while the main looper and background tasks run. */
    public void waitFor(long ms) {
        for (long passed = 0; passed < ms; passed += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            handleActivities();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        settle();
    }

    /** Runs what is due on the main looper and creates or finishes activities until nothing changes. */
    public void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!handleActivities()) {
                break;
            }
        }
        shotIfChanged(false);
    }

    /** A shot when a new window is on top. */
    private void shotIfChanged(boolean acted) {
        List<View> windows = windows();
        if (!windows.isEmpty() && (acted || windows.get(0) != lastShot)) {
            shot(null);
        }
    }

    /** After a tap or Back the screen has changed, mostly: a shot, unless settling took one. */
    private void afterAction() {
        int before = shots;
        settle();
        if (shots == before) {
            shotIfChanged(true);
        }
    }

    /** Writes the top activity with its windows as the next NN-Activity[-label].png; null without one. */
    public File shot(String label) {
        Activity top = top();
        if (screens == null || top == null) {
            return null;
        }
        List<View> windows = windows();
        View decor = top.getWindow().getDecorView();
        if (windows.isEmpty() || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return null;
        }
        lastShot = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View w = windows.get(i);
            if (w.getWidth() == 0 || w.getHeight() == 0) {
                continue;
            }
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            ViewGroup.LayoutParams lp = w.getLayoutParams();
            if (w != decor && lp instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) lp;
                if ((wlp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (wlp.dimAmount * 255), 0, 0, 0));
                }
                // the window manager places a window by its gravity: do so for one that is left at 0,0
                if (at[0] == 0 && at[1] == 0) {
                    int g = wlp.gravity == 0 ? Gravity.CENTER : wlp.gravity;
                    int hg = g & Gravity.HORIZONTAL_GRAVITY_MASK;
                    int vg = g & Gravity.VERTICAL_GRAVITY_MASK;
                    int dx = bitmap.getWidth() - w.getWidth();
                    int dy = bitmap.getHeight() - w.getHeight();
                    at[0] = hg == Gravity.CENTER_HORIZONTAL ? dx / 2 : hg == Gravity.RIGHT ? dx : 0;
                    at[1] = vg == Gravity.CENTER_VERTICAL ? dy / 2 : vg == Gravity.BOTTOM ? dy : 0;
                    at[0] += wlp.x;
                    at[1] += wlp.y;
                }
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            w.draw(canvas);
            canvas.restore();
        }
        String name = String.format("%02d-%s%s.png", ++shots, top.getClass().getSimpleName(),
                label != null ? "-" + label : lastShot != decor ? "-window" : "");
        File file = new File(screens, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
        System.out.println("SHOT " + file.getPath());
        return file;
    }

    /** Starts the activities that were started and finishes those that finished; true if any did. */
    private boolean handleActivities() {
        boolean changed = false;
        Activity any = top();
        while (any != null) {
            ShadowActivity.IntentForResult started = shadowOf(any).getNextStartedActivityForResult();
            if (started == null) {
                break;
            }
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            launch(started.intent, started.requestCode);
            changed = true;
            any = top();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (s.controller.get().isFinishing() || s.controller.get().isDestroyed()) {
                finish(s);
                changed = true;
            }
        }
        return changed;
    }

    private void launch(Intent intent, int requestCode) {
        String className = null;
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null) {
                className = info.activityInfo.name;
            }
        }
        Class<? extends Activity> cls;
        try {
            cls = className == null ? null : Class.forName(className).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        if (cls == null) {
            System.out.println("START (no activity on this device for) " + intent);
            unanswered.add(intent);
            return;
        }
        Screen caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // as Android does: the activity on top, declared singleTop, singleTask or singleInstance, gets the intent as a new one
        if (caller != null && caller.controller.get().getClass() == cls && !caller.controller.get().isFinishing()
                && declared != null && declared.activityInfo.launchMode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
            System.out.println("NEW INTENT " + cls.getSimpleName());
            caller.controller.newIntent(new Intent(intent));
            shadowOf(Looper.getMainLooper()).idle(); // what it posted (a broadcast) comes before a finish takes effect
            return;
        }
        if (caller != null && !caller.controller.get().isFinishing()) {
            caller.controller.pause();
        }
        Screen s = new Screen();
        s.intent = intent;
        s.requestCode = requestCode;
        s.caller = caller;
        System.out.println("START " + cls.getSimpleName() + (requestCode >= 0 ? " for result " + requestCode : ""));
        s.controller = Robolectric.buildActivity(cls, new Intent(intent));
        stack.add(s);
        built.add(s.controller);
        s.controller.setup();
        if (caller != null && !caller.controller.get().isFinishing()) {
            caller.controller.stop();
        }
    }

    private void finish(Screen s) {
        Activity activity = s.controller.get();
        boolean wasTop = stack.indexOf(s) == stack.size() - 1;
        stack.remove(s);
        Screen below = wasTop && !stack.isEmpty() ? stack.get(stack.size() - 1) : null;
        System.out.println("FINISH " + activity.getClass().getSimpleName());
        // Activity's own flag: an activity may override isDestroyed() to mean "finishing" too
        boolean destroyed = org.robolectric.util.ReflectionHelpers.<Boolean>getField(activity, "mDestroyed");
        if (wasTop && !destroyed) {
            s.controller.pause();
        }
        if (below != null) {
            below.controller.restart();
        }
        deliverResult(s);
        if (below != null) {
            below.controller.resume();
        }
        if (!destroyed) {
            s.controller.stop().destroy();
        }
    }

    private void deliverResult(Screen s) {
        if (s.requestCode >= 0 && s.caller != null && stack.contains(s.caller)) {
            ShadowActivity finished = shadowOf(s.controller.get());
            shadowOf(s.caller.controller.get()).receiveResult(s.intent, finished.getResultCode(), finished.getResultIntent());
        }
    }

    /** The windows of the top activity, topmost first, with those that belong to no activity. */
    private List<View> windows() {
        Activity top = top();
        List<View> out = new ArrayList<View>();
        if (top == null) {
            return out;
        }
        View topDecor = top.getWindow().getDecorView();
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = all.size() - 1; i >= 0; i--) {
            View v = all.get(i);
            if (v.getVisibility() != View.VISIBLE) {
                continue;
            }
            // an activity's own window has a context of no activity: know it by its decor
            Activity owner = owner(v.getContext());
            if (v == topDecor || owner == top || (owner == null && !isActivityDecor(v))) {
                out.add(v);
            }
        }
        if (!out.contains(topDecor)) {
            out.add(topDecor);
        }
        return out;
    }

    private boolean isActivityDecor(View v) {
        for (ActivityController<? extends Activity> c : built) {
            if (c.get().getWindow() != null && c.get().getWindow().peekDecorView() == v) {
                return true;
            }
        }
        return false;
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void collect(View v, int id, List<View> out) {
        if (id == 0) {
            return;
        }
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, out);
            }
        }
    }

    private View shown(String idName) {
        settle();
        View v = find(idName);
        if (v == null) {
            throw new IllegalStateException("no view " + idName + " on " + describeTop());
        }
        if (!v.isShown()) {
            throw new IllegalStateException("view " + idName + " is not shown on " + describeTop());
        }
        return v;
    }

    private String describeTop() {
        Activity top = top();
        return top == null ? "(no activity)" : top.getClass().getSimpleName();
    }

    /** The Lua table ui: type, tap, back, js, wait, top and shot, as the script's user. */
    private LuaTable uiTable() {
        LuaTable ui = new LuaTable();
        ui.set("type", action(a -> type(a.checkjstring(1), a.checkjstring(2))));
        ui.set("tap", action(a -> tap(a.checkjstring(1))));
        ui.set("back", action(a -> back()));
        ui.set("js", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs a) {
                String[] args = new String[Math.max(0, a.narg() - 2)];
                for (int i = 0; i < args.length; i++) {
                    args[i] = a.checkjstring(i + 3);
                }
                try {
                    Object result = js(a.checkjstring(1), a.checkjstring(2), args);
                    return result == null ? LuaValue.NIL : LuaValue.valueOf(String.valueOf(result));
                } catch (IllegalStateException e) {
                    throw new LuaError(e.getMessage());
                }
            }
        });
        ui.set("wait", action(a -> waitFor(a.optlong(1, 0))));
        ui.set("shot", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs a) {
                settle();
                File f = shot(a.optjstring(1, null));
                return f == null ? LuaValue.NIL : LuaValue.valueOf(f.getPath());
            }
        });
        ui.set("top", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs a) {
                settle();
                Activity top = top();
                return top == null ? LuaValue.NIL : LuaValue.valueOf(top.getClass().getSimpleName());
            }
        });
        return ui;
    }

    private interface Action {
        void run(Varargs args);
    }

    private static VarArgFunction action(final Action action) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                try {
                    action.run(args);
                } catch (IllegalStateException e) {
                    throw new LuaError(e.getMessage());
                }
                return LuaValue.NONE;
            }
        };
    }
}
