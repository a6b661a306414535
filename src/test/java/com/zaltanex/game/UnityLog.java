/*
 * Captures what the game prints, for tests. install puts this stream in System.out,
 * println(String) echoes every line to the previous stream and keeps the AppChannelManagerCenter
 * ones without their prefix, and sent and last read them back until uninstall restores the old
 * stream.
 */
package com.zaltanex.game;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** What the game sends Unity: the UnitySendMessage lines printed while it is installed. */
public class UnityLog extends PrintStream {
    private final PrintStream original;
    private final List<String> lines = new ArrayList<>();

    private UnityLog(PrintStream original) {
        // print and write calls land in this buffer, which is never read, so they are neither
        // echoed nor kept.
        super(new ByteArrayOutputStream(), true);
        this.original = original;
    }

    public static UnityLog install() {
        UnityLog log = new UnityLog(System.out);
        System.setOut(log);
        return log;
    }

    public void uninstall() {
        System.setOut(original);
    }

    @Override
    public synchronized void println(String line) {
        original.println(line);
        if (line != null && line.startsWith("UnitySendMessage AppChannelManagerCenter ")) {
            lines.add(line.substring("UnitySendMessage AppChannelManagerCenter ".length()));
        }
    }

    /** The texts of the messages sent to the method, oldest first. */
    public synchronized List<String> sent(String method) {
        List<String> texts = new ArrayList<>();
        // The method must be followed by a space, so a kept "onLogin ok" gives "ok" for onLogin
        // but nothing for on.
        for (String l : lines) if (l.startsWith(method + " ")) texts.add(l.substring(method.length() + 1));
        return texts;
    }

    public String last(String method) {
        List<String> texts = sent(method);
        if (texts.isEmpty()) throw new AssertionError("Unity got no " + method);
        return texts.get(texts.size() - 1);
    }
}
