/*
 * Starts the MIDlet once per test run in MicroEmulator's headless mode, pointed at a local server
 * socket, then plays both the user and the server. serve writes server lines to the client, and a
 * reader thread queues every line the client sends for expect and sendsNothing. press, select,
 * type and the helpers built on them find screens by title. They poll the current display, since
 * the MIDlet reacts on its own threads.
 */
package cchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the MIDlet once in the headless emulator against a server socket of the test's, and presses its soft keys.
final class Phone
{
    static String hello;
    static final LinkedBlockingQueue<String> sent = new LinkedBlockingQueue<>();
    static cChat midlet;
    private static DisplayAccess display;
    private static OutputStream server;

    static synchronized void start() throws Exception
    {
        // The MIDlet and its connection are made once and kept across all tests; later calls only
        // reset the display and the sent queue.
        if (midlet == null)
        {
            // Port 0 picks any free port, which replaces 6667 in a copy of cchat.jad, along with
            // the nick me.
            ServerSocket listen = new ServerSocket(0);
            File jad = File.createTempFile("cchat", ".jad");
            Files.write(jad.toPath(), new String(Files.readAllBytes(Paths.get("cchat.jad")), "UTF-8")
                .replace("6667", "" + listen.getLocalPort()).replace("Nick: cchat", "Nick: me").getBytes("UTF-8"));
            Thread emulator = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "cchat.cChat", "--propertiesjad", jad.getPath()}));
            // Daemon threads let the JVM exit when the tests end.
            emulator.setDaemon(true);
            emulator.start();
            // Blocks until the MIDlet connects to the Server address.
            Socket peer = listen.accept();
            server = peer.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
            // The first two lines are the registration, read here before the reader thread takes
            // over.
            hello = in.readLine() + "|" + in.readLine();
            Thread reader = new Thread(() ->
            {
                try
                {
                    for (String line; (line = in.readLine()) != null; )
                        sent.add(line);
                }
                catch (Exception e)
                {
                }
            });
            reader.setDaemon(true);
            reader.start();
            midlet = (cChat)MIDletBridge.getCurrentMIDlet();
            display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        }
        display.setCurrent(midlet.state.status);
        shows("Status");
        // Lines left over from an earlier test must not satisfy this test's expect calls.
        sent.clear();
    }

    static void serve(String line) throws Exception
    {
        server.write((line + "\r\n").getBytes("UTF-8"));
        server.flush();
    }

    // Waits for the client to send this line, passing over others.
    static void expect(String line) throws Exception
    {
        // Each wait lasts up to 5 seconds. Lines that don't match are dropped, so expected lines
        // must be checked in the order they are sent.
        for (String got; (got = sent.poll(5, TimeUnit.SECONDS)) != null; )
            if (got.equals(line))
                return;
        fail("not sent: " + line);
    }

    static void sendsNothing() throws Exception
    {
        // Passes only if no line arrives within 300 ms.
        assertEquals(null, sent.poll(300, TimeUnit.MILLISECONDS));
    }

    // Waits until the display shows a screen of this title.
    static Displayable shows(String title) throws Exception
    {
        // Up to 100 tries 50 ms apart, about 5 seconds in all.
        for (int i = 0; i < 100; i++)
        {
            Displayable current = display.getCurrent();
            if (current != null && title.equals(current.getTitle()))
                return current;
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + title);
    }

    // Waits until the window shows this message.
    static void hasMessage(Form window, String message) throws Exception
    {
        // startsWith is used because each message ends with the window's separator.
        for (int i = 0; i < 100; i++, Thread.sleep(50))
            for (int j = 0; j < window.size(); j++)
                if (((StringItem)window.get(j)).getText().startsWith(message))
                    return;
        fail("no message: " + message);
    }

    static void press(String title, String label) throws Exception
    {
        Displayable current = shows(title);
        // The commands of the shown displayable are read through getCommands, reached by
        // reflection. The matching one is then fired as if its key were pressed.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector)commands.invoke(current))
            if (((Command)command).getLabel().equals(label))
            {
                display.commandAction((Command)command, current);
                return;
            }
        fail("no " + label + " on " + current.getTitle());
    }

    static void select(String title, String item) throws Exception
    {
        List list = (List)shows(title);
        for (int i = 0; i < list.size(); i++)
            if (list.getString(i).equals(item))
            {
                list.setSelectedIndex(i, true);
                // Selecting the entry and then firing SELECT_COMMAND is what a press on an
                // IMPLICIT list does.
                display.commandAction(List.SELECT_COMMAND, list);
                return;
            }
        fail("no " + item + " in " + title);
    }

    // Opens an entry of the menu of the window on show.
    static void menu(String item) throws Exception
    {
        // Waits until a chat window, not a list or a dialog, is on show.
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof ChatScreen); i++)
            Thread.sleep(50);
        press(display.getCurrent().getTitle(), "Menu");
        select("Menu", item);
    }

    // Opens a dialog from the window's menu, types the text and submits it.
    static void dialog(String title, String text) throws Exception
    {
        menu(title);
        submit(title, text);
    }

    // Adds or edits an entry of the list on show.
    static void entry(String list, String action, String text) throws Exception
    {
        press(list, action);
        submit(action + " " + list, text);
    }

    // Opens a list from the menu, adds an entry and edits it.
    static void addAndEdit(String item, String list, String entry, String edited) throws Exception
    {
        menu(item);
        entry(list, "Add", entry);
        entry(list, "Edit", edited);
    }

    static void submit(String title, String text) throws Exception
    {
        type(title, text);
        press(title, "Submit");
    }

    static String items(List list)
    {
        String items = "";
        // Each entry is followed by '|', e.g. "@bob|+ann| joe|".
        for (int i = 0; i < list.size(); i++)
            items += list.getString(i) + "|";
        return items;
    }

    // Opens the Write box of the screen on show, types the text (unless null) and presses the key.
    static TextBox write(String title, String text, String key) throws Exception
    {
        press(title, "Write");
        TextBox box = (TextBox)shows("Write text");
        // With null text the box keeps its current contents.
        if (text != null)
            box.setString(text);
        press("Write text", key);
        return box;
    }

    static void type(String title, String text) throws Exception
    {
        ((TextBox)shows(title)).setString(text);
    }

    // Joins a channel as the server confirms it, and returns its window.
    static ChatScreen join(String channel) throws Exception
    {
        // A JOIN from our own nick makes the client open and show the channel window.
        serve(":me!u@h JOIN :" + channel);
        ChatScreen window = (ChatScreen)shows(channel);
        // Drops the lines the join caused, so each test sees only its own.
        sent.clear();
        return window;
    }
}
