/*
 * Runs Lasthero interactively. main starts play through JUnit so that Robolectric can host the
 * activity. play then reads commands line by line and drives the back key, dialogs, lifecycle,
 * connectivity and SIM operator. Any command it does not know falls to call, which invokes a
 * public Lasthero method by name and argument count. After each line the main looper runs idle,
 * and report prints only what is new, using toastsSeen and dialogSeen, which persist across lines.
 */
package com.velmeza.lasthero;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Robolectric hosts Lasthero as Android starts a launcher activity, then typed commands,
 * one a line on standard input, stand in for the game's Lua scripts and the player's hands.
 * It needs Robolectric's runner, so it runs as a JUnit request; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class LastheroStart {

    public static void main(String[] args) {
        // Request.method runs only play under the class's RobolectricTestRunner; anything that
        // escapes play is collected in the Result rather than thrown.
        Result result = new JUnitCore().run(Request.method(LastheroStart.class, "play"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exit status 1 on any failure lets a calling script tell a failed session from a normal
        // end of input.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<Lasthero> controller = Robolectric.buildActivity(Lasthero.class).setup();
        Lasthero activity = controller.get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that network on can restore this network after network off has replaced it with
        // null.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        report(activity);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            // Leading spaces are trimmed first, so words[0] is the command; an empty line splits
            // into one empty word, which is skipped below.
            String[] words = line.trim().split("\\s+");
            String command = words[0];
            String arg = words.length > 1 ? words[1] : "";
            // Read before the command runs, so click acts on the dialog that was on screen when
            // the line was typed.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            try {
                if (command.isEmpty()) {
                    // continue inside the try also skips the looper idle and the report for this
                    // line.
                    continue;
                }
                if (command.equals("back") && words.length == 1) {
                    // Both down and up are sent, as a key press would be; LastheroTest shows the
                    // exit dialog coming from onKeyUp.
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else if (command.equals("click") && (arg.equals("positive") || arg.equals("negative"))) {
                    if (dialog == null || !dialog.isShowing()) {
                        System.out.println("no dialog on screen");
                        continue;
                    }
                    dialog.getButton(arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                } else if (Arrays.asList("pause", "resume", "stop", "destroy").contains(command) && words.length == 1) {
                    // The command word is itself the ActivityController method name: pause calls
                    // controller.pause() through reflection.
                    ActivityController.class.getMethod(command).invoke(controller);
                } else if (command.equals("network") && (arg.equals("off") || arg.equals("on"))) {
                    // Off leaves no active network, so connectivity checks fail; on puts back the
                    // network captured at launch.
                    shadowOf(connectivity).setActiveNetworkInfo(arg.equals("on") ? network : null);
                } else if (command.equals("sim") && words.length == 2) {
                    shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(arg);
                } else if (!call(activity, words)) {
                    System.out.println("unknown command: " + line.trim());
                }
            } catch (Exception e) {
                // Reflection wraps what a method throws in InvocationTargetException, so its cause
                // is printed when there is one; the session goes on.
                System.out.println(command + " failed: " + (e.getCause() != null ? e.getCause() : e));
            }
            // Runs work posted to the main thread, such as shown toasts and dialogs, before the
            // report reads them.
            ShadowLooper.idleMainLooper();
            report(activity);
        }
    }

    /**
     * Index of the next toast to print in the application's shown-toast list; it only grows.
     */
    private int toastsSeen;
    /**
     * The last dialog printed, compared by identity, so each dialog is printed once however many
     * lines follow.
     */
    private AlertDialog dialogSeen;

    /** Prints each new toast, and a new dialog's title, message and buttons. */
    private void report(Lasthero activity) {
        List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != dialogSeen) {
            dialogSeen = dialog;
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                    + " [" + text(dialog.getButton(AlertDialog.BUTTON_POSITIVE)) + "] [" + text(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)) + "]");
        }
    }

    /** Calls Lasthero's public method of that name and number of parameters, as the Lua scripts do. */
    private static boolean call(Lasthero activity, String[] words) throws Exception {
        // The first public declared method with the command's name and one parameter per remaining
        // word is invoked; inherited methods are not searched. For example, getVer 3 calls
        // Lasthero.getVer(3).
        for (Method method : Lasthero.class.getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!Modifier.isPublic(method.getModifiers()) || !method.getName().equals(words[0]) || types.length != words.length - 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // int parameters are parsed from the word, and a NumberFormatException reaches
                // play's catch. View parameters get null, as login(null) does in the tests. Any
                // other type gets the raw word.
                args[i] = types[i] == int.class ? (Object) Integer.parseInt(words[i + 1])
                        : types[i] == View.class ? null : words[i + 1];
            }
            Object value = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, args);
            if (method.getReturnType() != void.class) {
                System.out.println(words[0] + " returned " + value);
            }
            return true;
        }
        return false;
    }

    private static String text(Button button) {
        return button == null ? "" : button.getText().toString();
    }
}
