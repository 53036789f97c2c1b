/*
 * Runs the client: startApp builds the shared state and the status window once, then starts a
 * thread that connects to the address in the Server property. That thread registers with NICK and
 * USER lines, splits the input into lines and passes each one to handle. handle answers PING,
 * routes JOIN, 353 name lists and PRIVMSG to their windows, and shows every other line in the
 * status window. writeLine is the single output path, shared with the UI thread through the static
 * stream.
 */
package cchat;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.midlet.MIDlet;

// The MIDlet: shows the status window, connects to the Server setting and hands each server line on.
public class cChat extends MIDlet implements Runnable
{

    protected void startApp()
    {
        // startApp runs again after a pause; the existing state and connection are kept.
        if (state != null)
            return;
        state = new ChatState(this);
        // The status window must exist before the thread starts, since run and handle write to it.
        state.status = new ChatScreen(state, null);
        state.setDisplay(state.status);
        new Thread(this).start();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public void run()
    {
        try
        {
            StreamConnection connection = (StreamConnection)Connector.open(getAppProperty("Server"));
            out = connection.openOutputStream();
            Reader in = new InputStreamReader(connection.openInputStream(), "UTF-8");
            writeLine((new StringBuffer()).append("NICK ").append(state.nick).toString());
            writeLine((new StringBuffer()).append("USER ").append(state.nick).append(" 0 * :").append(state.nick).toString());
            StringBuffer line = new StringBuffer();
            int c;
            // A line ends at '\n' and every '\r' is dropped, so both CRLF and bare LF line ends
            // work.
            while ((c = in.read()) != -1)
            {
                if (c == '\n')
                {
                    handle(line.toString());
                    line.setLength(0);
                }
                else if (c != '\r')
                    line.append((char)c);
            }
        }
        catch (Exception e)
        {
            // A connect or read failure ends the thread and shows the exception in the status
            // window.
            state.status.addMessage(e.toString());
        }
    }

    private void handle(String line)
    {
        if (line.startsWith("PING "))
        {
            // The PONG carries the rest of the line, so PING :x1 gets PONG :x1.
            writeLine((new StringBuffer()).append("PONG ").append(line.substring(5)).toString());
            return;
        }
        String from = "";
        String head = line;
        if (line.startsWith(":"))
        {
            from = word(line, 0).substring(1);
            // Skips the ':' and the space after the prefix. Example: ":ann!a@h PRIVMSG #in :hi"
            // gives from "ann!a@h", cut below to "ann", and head "PRIVMSG #in :hi".
            head = line.substring(from.length() + 2);
            if (from.indexOf('!') > 0)
                from = from.substring(0, from.indexOf('!'));
        }
        String text = "";
        // Everything after the first " :" is the trailing text; head keeps the command and the
        // middle words.
        int colon = head.indexOf(" :");
        if (colon >= 0)
        {
            text = head.substring(colon + 2);
            head = head.substring(0, colon);
        }
        String command = word(head, 0);
        if (command.equals("JOIN") && from.equals(state.nick))
        {
            // Only our own JOIN opens and shows a window. The channel comes from the trailing
            // text, or else from the second word.
            state.setDisplay(state.openQuery(colon < 0 ? word(head, 1) : text));
        }
        else if (command.equals("353"))
        {
            // head is e.g. "353 me = #chan", so word 3 is the channel.
            ChatScreen channel = state.openQuery(word(head, 3));
            String name;
            // Names without '@' or '+' get a leading space, so every entry has one prefix
            // character, which ChatScreen.applyToItem strips. Empty words from doubled spaces are
            // skipped.
            for (int i = 0; (name = word(text, i)) != null; i++)
                if (name.length() > 0)
                    channel.names.append(name.charAt(0) == '@' || name.charAt(0) == '+' ? name : (new StringBuffer()).append(" ").append(name).toString(), null);
        }
        else if (command.equals("PRIVMSG"))
        {
            String to = word(head, 1);
            // A message to our nick goes to the sender's query window; any other message goes to
            // the target's window.
            state.openQuery(to.equals(state.nick) ? from : to).addMessage((new StringBuffer()).append("<").append(from).append("> ").append(text).toString());
        }
        else
        {
            // On the 001 welcome every auto-join channel is joined. This line, like every
            // unmatched one, is shown raw in the status window.
            if (command.equals("001"))
                for (int i = 0; i < state.lists[3].size(); i++)
                    writeLine((new StringBuffer()).append("JOIN ").append(state.lists[3].getString(i)).toString());
            state.status.addMessage(line);
        }
    }

    // The i-th word of a line, or null past its end.
    private static String word(String line, int i)
    {
        // Each pass moves start past the next space; when none is left, indexOf's -1 becomes 0.
        // Example: word("a b c", 1) gives start 2 and end 3, so "b".
        int start = 0;
        for (; i > 0; i--)
            if ((start = line.indexOf(' ', start) + 1) == 0)
                return null;
        int end = line.indexOf(' ', start);
        return end < 0 ? line.substring(start) : line.substring(start, end);
    }

    /**
     * Synchronized because both the UI thread and the network thread write. Writing before run
     * opens the stream throws into the catch, and that line is lost.
     */
    static synchronized void writeLine(String line)
    {
        try
        {
            out.write((new StringBuffer()).append(line).append("\r\n").toString().getBytes("UTF-8"));
            out.flush();
        }
        catch (Exception e)
        {
        }
    }

    private static OutputStream out;
    ChatState state;
}
