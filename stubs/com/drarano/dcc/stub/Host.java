/*
 * Runs the app as an interactive session under Robolectric. main runs Session through JUnitCore
 * with standard error sent to target/host.log, prints any failure traces to the real standard
 * error, and exits with 0 or 1 by the result. Session reads stdin on a daemon thread into a queue
 * and steps the app while that queue is empty. It hands each line to Phone or Router, then idles
 * the app and reprints the screen. An unknown command or a bad router argument reprints only the
 * usage. End of input becomes quit.
 */
package com.drarano.dcc.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stands in for the phone that hosts the app (the start): Robolectric is its Android. It starts the
 * router stand-in (its settings are the dcc.router.* system properties, see Router) and the phone's
 * Wi-Fi stand-in (PhoneWifi), launches MainActivity, and then reads commands on standard input,
 * one a line, so that a person can use the app as on a phone. After each command it runs the app
 * until it is idle and shows the screen again; between commands the app runs on.
 *
 * <pre>
 * show                  the screen: each visible view's id name, type and text
 * tap ID|TEXT           tap a view (a list row is an item click)
 * long ID|TEXT          long-press a view
 * type ID TEXT          type into a field
 * pick ID ITEM          pick an item of a list or spinner, by its text or position
 * menu KEY              open the drawer and tap a menu key (dev_info, wan...) or group (home, devices)
 * notification          tap the notification the app posted last
 * router off|on|reset   switch the router off or on, or press its reset button
 * router cable off|on   pull the WAN cable out of the router, or plug it back in
 * back                  the back key
 * wait SECONDS          let the app run a while
 * shot FILE.png         save a screenshot
 * quit
 * </pre>
 */
public class Host {
    public static void main(String[] args) throws IOException {
        // Robolectric reports each broadcast on standard error: keep it off the screen.
        new File("target").mkdirs();
        PrintStream err = System.err;
        System.setErr(new PrintStream(new FileOutputStream("target/host.log"), true));
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(f -> err.println(f.getTrace()));
        // Robolectric leaves threads behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The session, run as a Robolectric test so that the app has its Android. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void use() throws Exception {
            Router.reset();
            Phone phone = Phone.start();
            System.out.print(phone.screen());
            // The app runs on while the person reads the screen and types: a thread reads the lines.
            LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(line);
                    }
                } catch (IOException e) {
                    System.out.println("! " + e.getMessage());
                }
                lines.add("quit");
            });
            reader.setDaemon(true);
            reader.start();
            while (true) {
                phone.waitFor(() -> !lines.isEmpty(), Long.MAX_VALUE / 2);
                String line = lines.poll();
                String[] cmd = line.trim().split("\\s+", 3);
                String arg = line.trim().contains(" ") ? line.trim().substring(cmd[0].length()).trim() : "";
                try {
                    switch (cmd[0]) {
                        case "":
                        case "show":
                            break;
                        case "tap":
                            phone.tap(arg);
                            break;
                        case "long":
                            phone.longTap(arg);
                            break;
                        case "type":
                            phone.type(cmd[1], cmd.length > 2 ? cmd[2] : "");
                            break;
                        case "pick":
                            phone.pick(cmd[1], cmd[2]);
                            break;
                        case "menu":
                            phone.menu(arg);
                            break;
                        case "notification":
                            phone.tapNotification();
                            break;
                        case "router":
                            if (arg.equals("reset")) {
                                Router.factoryReset();
                            } else if (arg.equals("off") || arg.equals("on")) {
                                Router.setOff(arg.equals("off"));
                            } else if (arg.equals("cable off") || arg.equals("cable on")) {
                                Router.setWanCable(arg.equals("cable on"));
                            } else {
                                System.out.println("router off, router on, router reset, router cable off or router cable on");
                                continue;
                            }
                            break;
                        case "back":
                            phone.back();
                            break;
                        case "wait":
                            phone.waitFor(() -> false, (long) (Double.parseDouble(arg) * 1000));
                            break;
                        case "shot":
                            phone.screenshot(new File(arg));
                            System.out.println("saved " + arg);
                            break;
                        case "quit":
                            phone.quit();
                            return;
                        default:
                            System.out.println("commands: show, tap, long, type, pick, menu, notification, router, back,"
                                    + " wait, shot, quit");
                            continue;
                    }
                    phone.idle();
                } catch (RuntimeException e) {
                    System.out.println("! " + e.getMessage());
                }
                System.out.print(phone.screen());
            }
        }
    }
}
