/*
 * Plays a scripted session against MainActivity under Robolectric: run resumes the activity, then
 * turns each line of the calls file into a Dart call, a listen, a key-down, a broadcast, a new tag
 * field, a close or a sleep. After every step it drains the main looper, then printWhatTheAppDid
 * reports activities started and broadcasts sent since the last report, so output sits under the
 * step that caused it.
 */
package com.torvatix.zhuyiyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start, as the README runs it: launches MainActivity under Robolectric, then plays the
 * Dart side and the terminal's other apps from a calls file (-Dcalls=FILE), one step a line:
 * <pre>
 * call CHANNEL METHOD [ARGUMENT]   a method call from Dart; ARGUMENT is JSON, a number or text
 * listen CHANNEL                   Dart listens on an event channel
 * key KEYCODE [REPEAT]             a hardware key-down
 * broadcast ACTION [KEY=VALUE...]  a broadcast as another app on the terminal sends it
 * wait MS                          lets background work run for MS milliseconds
 * tags EPC:RSSI...                 places these tags (only) in the UHF module's field
 * close                            finishes and destroys MainActivity (the app closes)
 * </pre>
 * It prints each reply, event, call that native code makes on Dart, activity started and broadcast
 * the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Entries of the shadow's broadcast list already accounted for, printed or sent by the script
     * itself; only entries past this index get printed.
     */
    private int broadcastsSeen;

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor();
        messenger.setDartHandler((channel, call) -> System.out.println("  dart <- " + channel + " " + call.method + " " + call.arguments));
        // All steps are read up front; without -Dcalls the file is example/app.calls.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/app.calls")))) {
            // A limit of four keeps a call's ARGUMENT whole with its spaces: call ch m {"a": 1}
            // gives words[3] = {"a": 1}. A blank line trims to empty and splits to one empty word,
            // so the check below skips it.
            String[] words = line.trim().split("\\s+", 4);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (words[0]) {
                case "call":
                    messenger.callFromDart(words[1], new MethodCall(words[2], words.length > 3 ? argument(words[3]) : null), new PrintedResult());
                    break;
                case "listen":
                    if (!messenger.listenFromDart(words[1], null, new PrintedEvents(words[1]))) {
                        System.out.println("  no stream handler");
                    }
                    break;
                case "key":
                    // Only a key-down with down and event times of 0 is sent, never a key-up;
                    // REPEAT defaults to 0.
                    activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, Integer.parseInt(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 0));
                    break;
                case "broadcast":
                    Intent intent = new Intent(words[1]);
                    // Re-splits without the four-word limit so every extra is seen; each word
                    // holding = becomes a string extra split at its first =, so x=a=b gives key x,
                    // value a=b.
                    for (String extra : line.trim().split("\\s+")) {
                        if (extra.contains("=")) {
                            intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                        }
                    }
                    app.sendBroadcast(intent);
                    // The script's own broadcast lands in the shadow's list too; counting it here
                    // keeps printWhatTheAppDid from reporting it as one the app sent.
                    broadcastsSeen++;
                    break;
                case "tags":
                    // Each word after tags is EPC:RSSI split at the colon, so E200:-52 gives EPC
                    // E200 and RSSI -52; tags with no words gives an empty field.
                    String[] tags = line.trim().split("\\s+");
                    UHFTAGInfo[] field = new UHFTAGInfo[tags.length - 1];
                    for (int i = 1; i < tags.length; i++) {
                        String[] tag = tags[i].split(":");
                        field[i - 1] = new UHFTAGInfo(tag[0], tag[1]);
                    }
                    RFIDWithUHFUART.getInstance().setTagsInField(field);
                    break;
                case "close":
                    activity.finish();
                    controller.pause().stop().destroy();
                    break;
                case "wait":
                    Thread.sleep(Long.parseLong(words[1]));
                    break;
                default:
                    System.out.println("  unknown step");
            }
            // Runs everything queued on the main looper, such as posted replies and broadcast
            // deliveries, before the report.
            shadowOf(Looper.getMainLooper()).idle();
            printWhatTheAppDid();
        }
    }

    /**
     * Text starting with { is parsed as a JSONObject, anything else as an Integer; if that parse
     * throws, the raw text is passed instead, so 42 gives Integer 42 while 1.5, [1,2] or a
     * malformed {x gives the text.
     */
    private static Object argument(String text) {
        try {
            return text.startsWith("{") ? new JSONObject(text) : Integer.valueOf(text);
        } catch (Exception e) {
            return text;
        }
    }

    private void printWhatTheAppDid() {
        // getNextStartedActivity removes each intent it returns, so every started activity prints
        // once.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  activity started: " + started + " data=" + started.getData());
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            Intent sent = broadcasts.get(broadcastsSeen);
            System.out.println("  broadcast sent: " + sent.getAction() + (sent.getExtras() == null ? "" : " " + sent.getExtras()));
        }
    }

    private static class PrintedResult implements MethodChannel.Result {
        @Override
        public void success(Object result) {
            System.out.println("  reply: " + result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            System.out.println("  error: " + errorCode + " " + errorMessage);
        }

        @Override
        public void notImplemented() {
            System.out.println("  not implemented");
        }
    }

    private static class PrintedEvents implements EventChannel.EventSink {
        private final String channel;

        PrintedEvents(String channel) {
            this.channel = channel;
        }

        @Override
        public void success(Object event) {
            System.out.println("  event " + channel + ": " + event);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            System.out.println("  event error " + channel + ": " + errorCode + " " + errorMessage);
        }

        @Override
        public void endOfStream() {
            System.out.println("  end of stream " + channel);
        }
    }
}
