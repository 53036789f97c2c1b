/*
 * Checks registration, the PING answer, the keys of the Write box, query windows and the routing
 * of incoming messages, all through the headless Phone.
 */
package cchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

// Jobs 1 to 4: start, write and send, query, incoming messages.
public class ChatTest
{
    @Before
    public void start() throws Exception
    {
        Phone.start();
    }

    @Test
    public void registersAnswersPingAndShowsServerLines() throws Exception
    {
        // hello holds the first two lines the client sent, which must be the registration.
        assertEquals("NICK me|USER me 0 * :me", Phone.hello);
        Phone.serve("PING :x1");
        Phone.expect("PONG :x1");
        Phone.serve(":srv 372 me :- hello");
        Phone.hasMessage(Phone.midlet.state.status, ":srv 372 me :- hello");
    }

    @Test
    public void writeBoxKeepsTextAndSends() throws Exception
    {
        ChatScreen window = Phone.join("#write");
        // The input line is the last item of the window.
        StringItem input = (StringItem)window.get(window.size() - 1);
        Phone.write("#write", " raw ", "Back");
        assertEquals(" raw ", input.getText());
        Phone.write("#write", "", "OK");
        assertEquals("", input.getText());
        // Done keeps a draft that the next Write box opens with, and OK then shows it trimmed in
        // the input line.
        Phone.write("#write", "  draft  ", "Done");
        assertEquals("  draft  ", Phone.write("#write", null, "OK").getString());
        assertEquals("draft", input.getText());
        TextBox box = Phone.write("#write", "x", "Insert");
        Phone.press("Write text", "More");
        // Insert and More leave the typed text followed by the kept draft in the box.
        assertEquals("xdraft ", box.getString());
        Phone.press("Write text", "Send");
        Phone.expect("PRIVMSG #write :xdraft ");
        Phone.hasMessage(window, "<me> xdraft ");
        // Send on the window itself sends the kept text.
        Phone.press("#write", "Send");
        Phone.expect("PRIVMSG #write :draft");
        Phone.write("#write", null, "Help");
        Phone.shows("Help");
    }

    @Test
    public void queryOpensOneWindowAndSendInsertsTheNick() throws Exception
    {
        Phone.dialog("Query", "bob");
        ChatScreen bob = (ChatScreen)Phone.shows("bob");
        // Send in a query's box leaves "hibob " in it and writes nothing to the server.
        assertEquals("hibob ", Phone.write("bob", "hi", "Send").getString());
        Phone.sendsNothing();
        Phone.press("Write text", "Done");
        Phone.press("bob", "Back");
        Phone.shows("Status");
        Phone.dialog("Query", "bob");
        // A second Query for the same name shows the same window.
        assertSame(bob, Phone.shows("bob"));
    }

    @Test
    public void incomingMessagesShowInTheirWindows() throws Exception
    {
        ChatScreen channel = Phone.join("#in");
        Phone.serve(":ann!a@h PRIVMSG #in :hello all");
        Phone.hasMessage(channel, "<ann> hello all");
        // A message to our nick opens the sender's query window.
        Phone.serve(":zed!z@h PRIVMSG me :psst");
        Phone.hasMessage(Phone.midlet.state.openQuery("zed"), "<zed> psst");
    }
}
