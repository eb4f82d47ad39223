package com.brarevio.explorer;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start. Robolectric is the host here: this class starts ExplorerActivity, then reads one
 * command a line from standard input (tap NAME, hold NAME, back, menu TITLE, type TEXT,
 * button LABEL, png FILE, quit), does what Android would and prints the screen after each.
 * Run it with: mvn -q test-compile exec:java
 * Its static members also drive the app for the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static ExplorerActivity activity;
    static int firstDialog;

    @Test
    public void run() throws Exception {
        start();
        System.out.println(screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            int toasts = ShadowToast.shownToastCount();
            String clip = clipboard();
            String[] command = line.trim().split(" ", 2);
            String arg = command.length > 1 ? command[1] : "";
            System.out.println("> " + line.trim());
            try {
                switch (command[0]) {
                    case "tap": row(arg).performClick(); break;
                    case "hold": hold(row(arg)); break;
                    case "back": back(); break;
                    case "menu": menu(arg); break;
                    case "type": type(arg); break;
                    case "button": button(arg); break;
                    case "png": png(arg); break;
                    default: System.out.println("unknown command");
                }
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
            idle();
            for (String started : follow()) {
                System.out.println("started: " + started);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (!clipboard().equals(clip)) {
                System.out.println("clipboard: " + clipboard());
            }
            System.out.println(screen());
        }
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    //Starts ExplorerActivity as the launcher would
    static ExplorerActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), ExplorerActivity.class));
    }

    static ExplorerActivity start(Intent intent) {
        activity = Robolectric.buildActivity(ExplorerActivity.class, intent).setup().get();
        firstDialog = ShadowDialog.getShownDialogs().size();
        return activity;
    }

    //Starts each new ExplorerActivity the app asked for; returns the other started intents
    static List<String> follow() {
        List<String> others = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ExplorerActivity.class.getName())) {
                start(intent);
            } else {
                others.add(intent.getAction() + " " + intent.getData() + " " + intent.getType());
            }
        }
        return others;
    }

    //The rows, laid out tall enough that every row exists
    static List<View> rows() {
        ViewGroup list = activity.findViewById(R.id.drawerList);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        list.requestLayout();
        return rows;
    }

    static View row(String name) {
        for (View row : rows()) {
            if (((TextView) row.findViewById(R.id.fileName)).getText().toString().equals(name)) {
                return row.findViewById(R.id.linearLayout);
            }
        }
        throw new IllegalArgumentException("no row " + name);
    }

    //A finger held on the row past the long-press timeout, then lifted
    static void hold(View row) {
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    //The back key goes to the dialog on top, if any, else to the activity
    static void back() {
        Window.Callback target = dialog() != null ? dialog() : activity;
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    //Shows the options menu as Android would (created, then prepared) and chooses the item
    static void menu(String title) {
        activity.supportInvalidateOptionsMenu();
        idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                idle();
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + title);
    }

    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= firstDialog; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    static List<View> dialogViews() {
        List<View> views = new ArrayList<>();
        if (dialog() != null) {
            collect(dialog().getWindow().getDecorView(), views);
        }
        return views;
    }

    private static void collect(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    static void type(String text) {
        for (View view : dialogViews()) {
            if (view instanceof EditText) {
                ((EditText) view).setText(text);
                return;
            }
        }
        throw new IllegalArgumentException("no text field");
    }

    static void button(String label) {
        for (View view : dialogViews()) {
            if (view instanceof TextView && view.isClickable() && ((TextView) view).getText().toString().equals(label)) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + label);
    }

    static void png(String file) throws Exception {
        View view = dialog() != null ? dialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getWidth(), view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }

    static String clipboard() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        return clipboard.hasPrimaryClip() ? String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()) : "";
    }

    static String background(View row) {
        Drawable background = row.findViewById(R.id.linearLayout).getBackground();
        return background instanceof ColorDrawable ? String.format("#%08X", ((ColorDrawable) background).getColor()) : "";
    }

    static String screen() {
        StringBuilder out = new StringBuilder("== " + ((TextView) activity.findViewById(R.id.tool_bar_text)).getText() + "\n");
        for (View row : rows()) {
            out.append(String.format("  %s %-24s %-11s %9s  %s%n", ((TextView) row.findViewById(R.id.icon)).getText(),
                    ((TextView) row.findViewById(R.id.fileName)).getText(), ((TextView) row.findViewById(R.id.fileProp)).getText(),
                    ((TextView) row.findViewById(R.id.fileSize)).getText(), background(row)));
        }
        if (dialog() != null) {
            out.append("-- dialog\n");
            for (View view : dialogViews()) {
                if (view instanceof EditText) {
                    out.append("  field: ").append(((EditText) view).getText()).append("\n");
                } else if (view instanceof Button) {
                    out.append("  [").append(((Button) view).getText()).append("]\n");
                } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                    out.append("  ").append(((TextView) view).getText()).append("\n");
                } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
                    Bitmap image = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
                    out.append("  image ").append(image.getWidth()).append("x").append(image.getHeight()).append("\n");
                }
            }
        }
        return out.toString();
    }
}
