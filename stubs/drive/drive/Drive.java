package drive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Checkable;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import com.telvefen.lawyerclient.service.PlayService;

import lawserver.LawServer;

/**
 * Plays the phone on Robolectric: starts the server stand-in, points the app's HTTP at it (proxy setting),
 * launches the launcher activity, prints the screen and takes typed commands (not a test: surefire skips
 * the name). Commands: tap <id|text>, type <id> <text>, swipe <id|text> up|down, hold <id|text> <ms>, enter, back, wait <ms>,
 * shot <file.png>, dump, quit. The phone's gallery starts with two plain pictures in its Pictures folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Drive {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(Drive.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** An activity on screen, with the intent and request code it was started with. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();

    @Test
    public void drive() throws Exception {
        LawServer server = LawServer.start(Integer.getInteger("server.port", 0));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        ShadowView.setUseRealDrawTraversals(true);
        RuntimeEnvironment.setQualifiers(System.getProperty("drive.qualifiers", "w360dp-h720dp"));
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // the user allows every permission the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the system binds the app's ring-tone service, and its media player plays the app's sound files
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(pkg,
                PlayService.class.getName()), Robolectric.setupService(PlayService.class).onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        picture("blue.png", Color.rgb(40, 90, 200), 2000);
        picture("orange.png", Color.rgb(240, 150, 30), 1000);
        launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg), -1);
        settle(1000);
        dump();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            String rest = line.trim().substring(w[0].length()).trim();
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            long ms = 1000;
            try {
                // Robolectric's getCurrentFocus does not follow focus: the phone keeps it in step
                Activity top = stack.peek().controller.get();
                shadowOf(top).setCurrentFocus(top.getWindow().getDecorView().findFocus());
                switch (w[0]) {
                    case "tap": tap(find(rest)); break;
                    case "type":   // into the field, which gets the focus as a user's finger gives it
                        TextView field = (TextView) find(w[1]);
                        field.requestFocus();
                        field.setText(w.length > 2 ? w[2] : "");
                        break;
                    case "swipe":
                        if (!rest.matches(".+\\s(up|down)")) throw new IllegalArgumentException("swipe <id|text> up|down");
                        swipe(find(rest.substring(0, rest.lastIndexOf(' ')).trim()), rest.endsWith("down"));
                        break;
                    case "hold":   // a finger held on the view for that long (the app's clock runs with it), then lifted
                        if (!rest.matches(".+\\s\\d+")) throw new IllegalArgumentException("hold <id|text> <ms>");
                        View held = find(rest.substring(0, rest.lastIndexOf(' ')).trim());
                        touch(held, MotionEvent.ACTION_DOWN);
                        long hold = Long.parseLong(rest.substring(rest.lastIndexOf(' ') + 1));
                        Thread.sleep(hold);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
                        touch(held, MotionEvent.ACTION_UP);
                        break;
                    case "enter": enter(); break;
                    case "back": key(KeyEvent.KEYCODE_BACK); break;
                    case "wait": ms = Long.parseLong(rest); Thread.sleep(ms); break;
                    case "shot": shot(rest); break;
                    case "dump": break;
                    case "quit": server.stop(); return;
                    default: System.out.println("! commands: tap <id|text>, type <id> <text>, swipe <id|text> up|down, hold <id|text> <ms>, enter, back, wait <ms>, shot <file.png>, dump, quit");
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle(ms);
            if (stack.isEmpty()) {
                System.out.println("(app finished)");
                server.stop();
                return;
            }
            dump();
        }
        server.stop();
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        if (!stack.isEmpty()) stack.peek().controller.pause();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), intent, requestCode));
    }

    /** Runs what is due on the main looper, advances the clock, follows activity starts and finishes. */
    private void settle(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        while (!stack.isEmpty()) {
            Activity top = stack.peek().controller.get();
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            Intent intent = next == null ? null : next.intent;
            if (intent != null && intent.getComponent() == null) intent.setComponent(intent.resolveActivity(top.getPackageManager()));
            if (intent != null && intent.getComponent() != null) {
                launch(intent, next.requestCode);
                top.getWindow().getDecorView().setVisibility(View.INVISIBLE);
                stack.toArray(new Screen[0])[1].controller.stop();
            } else if (intent != null) {
                System.out.println("(no activity here for " + intent + ")");
            } else if (top.isFinishing()) {
                Screen done = stack.pop();
                done.controller.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    Activity back = stack.peek().controller.get();
                    if (done.requestCode >= 0) {
                        shadowOf(back).receiveResult(done.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                    }
                    stack.peek().controller.restart().resume();
                    back.getWindow().getDecorView().setVisibility(View.VISIBLE);
                }
            } else return;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<View> roots() {
        List<View> r = new ArrayList<>();
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String n : g.getViewRootNames()) if (g.getRootView(n) != null && g.getRootView(n).isShown()) r.add(g.getRootView(n));
        return r;
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private static String label(View v) {
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        return t == null ? "" : t.toString();
    }

    private static void walk(View v, String indent, List<View> out, StringBuilder sb) {
        Rect b = new Rect();
        if (!v.isShown() || !v.getGlobalVisibleRect(b)) return;
        out.add(v);
        String id = idName(v), t = label(v);
        if (sb != null) sb.append(indent).append(v.getClass().getSimpleName()).append(id != null ? " #" + id : "")
                .append(t.isEmpty() ? "" : " \"" + t.replace("\n", "\\n") + "\"")
                .append(v instanceof Checkable && ((Checkable) v).isChecked() ? " [checked]" : "")
                .append(v.isEnabled() ? "" : " [disabled]").append(' ').append(b.toShortString()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), indent + "  ", out, sb);
    }

    /** By id entry name, then whole text, then part of text; topmost window first; one scrolled out of view is scrolled in, as a user would. */
    private View find(String key) throws Exception {
        List<View> all = new ArrayList<>(), rs = roots();
        for (int i = rs.size() - 1; i >= 0; i--) walk(rs.get(i), "", all, null);
        for (View v : all) if (key.equals(idName(v))) return v;
        for (View v : all) if (label(v).equalsIgnoreCase(key)) return v;
        for (View v : all) if (!key.isEmpty() && label(v).toLowerCase().contains(key.toLowerCase())) return v;
        for (int i = rs.size() - 1; i >= 0; i--) {
            View v = hidden(rs.get(i), key);
            if (v != null) {
                v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
                settle(300);
                return v;
            }
        }
        throw new IllegalArgumentException("no visible view '" + key + "'");
    }

    /** A shown view outside the visible part of a scrolling parent, by id entry name or whole text. */
    private static View hidden(View v, String key) {
        if (!v.isShown()) return null;
        if (key.equals(idName(v)) || label(v).equalsIgnoreCase(key)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = hidden(((ViewGroup) v).getChildAt(i), key);
            if (found != null) return found;
        }
        return null;
    }

    /** A real touch (down, up) at the view's centre, sent to its window. */
    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
    }

    private static long downTime;

    /** One finger event at the view's centre, sent to its window; a press starts at its down. */
    private static void touch(View v, int action) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f, 0);
        v.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drag through the view's centre, a third of the screen long, down (finger moves down) or up, sent to its window. */
    private static void swipe(View v, boolean down) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        float half = v.getResources().getDisplayMetrics().heightPixels / 6f * (down ? 1 : -1);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x, y - half + half * i / 5, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The soft keyboard's action key on the focused field: the field's own editor action, through its input connection. */
    private static void enter() {
        List<View> rs = roots();
        View f = rs.get(rs.size() - 1).findFocus();
        if (!(f instanceof TextView)) throw new IllegalStateException("no focused field");
        EditorInfo info = new EditorInfo();
        InputConnection ic = f.onCreateInputConnection(info);
        if (ic == null) throw new IllegalStateException("the focused view takes no typing");
        ic.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
    }

    /** A plain picture of one colour in the device's Pictures folder, modified ago ms before now. */
    private static void picture(String name, int color, long ago) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(dir, name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        f.setLastModified(System.currentTimeMillis() - ago);
    }

    private static void key(int code) {
        List<View> rs = roots();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) rs.get(rs.size() - 1).dispatchKeyEvent(new KeyEvent(action, code));
    }

    private static void shot(String file) throws Exception {
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap b = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        for (View r : roots()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) r.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            int[] xy = new int[2];
            r.getLocationOnScreen(xy);
            c.save();
            c.translate(xy[0], xy[1]);
            r.draw(c);
            c.restore();
        }
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("wrote " + file + " " + b.getWidth() + "x" + b.getHeight());
    }

    private String toast;

    private void dump() {
        StringBuilder sb = new StringBuilder("== " + stack.peek().controller.get().getClass().getSimpleName() + "\n");
        String latest = ShadowToast.getTextOfLatestToast();
        if (latest != null && !latest.equals(toast)) sb.append("-- toast \"").append(toast = latest).append("\"\n");
        for (View r : roots()) walk(r, "", new ArrayList<>(), sb.append("-- window ").append(((WindowManager.LayoutParams) r.getLayoutParams()).getTitle()).append('\n'));
        System.out.print(sb.append("==\n"));
    }
}
