/*
 * Drives channel and query windows through the headless Phone and checks the lines the client
 * sends to the fake server. It also checks the names list the client builds from the server's
 * replies. All tests share one running MIDlet, so each starts from the status window with an empty
 * sent queue.
 */
package cchat;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

// Jobs 5 to 14: the channel dialogs and the names list.
public class ChannelTest
{
    /**
     * The five style entries, at menu indexes 8 to 12, which both channel and query menus offer.
     */
    static final String styles[] = {"Exclimation", "Rainbow", "Roses", "Techno", "Squares"};

    @Before
    public void start() throws Exception
    {
        Phone.start();
    }

    @Test
    public void joinAddsTheHashAndNamesFillTheList() throws Exception
    {
        Phone.dialog("Join channel", "chan");
        Phone.expect("JOIN #chan");
        // The 353 reply fills the names list with one prefix character per entry.
        Phone.serve(":srv 353 me = #chan :@bob +ann joe");
        assertEquals("@bob|+ann| joe|", Phone.items(Phone.join("#chan").names));
    }

    @Test
    public void nickChangeShowsInTheEcho() throws Exception
    {
        Form window = Phone.join("#nick");
        Phone.dialog("Change nick", "you");
        Phone.expect("NICK you");
        Phone.write("#nick", "hi", "Send");
        Phone.hasMessage(window, "<you> hi");
        // Restores the nick me, which later tests that share the MIDlet expect.
        Phone.dialog("Change nick", "me");
    }

    @Test
    public void dialogsSendTheirLines() throws Exception
    {
        Phone.join("#ops");
        // A blank topic sends nothing, and Done then leaves the dialog.
        Phone.dialog("Edit Topic", " ");
        Phone.sendsNothing();
        Phone.press("Edit Topic", "Done");
        Phone.dialog("Edit Topic", "news");
        Phone.expect("TOPIC #ops :news");
        Phone.dialog("Unban Nick", "bob");
        Phone.expect("MODE #opsbob");
        Phone.dialog("Notice to Channel Ops", "n");
        Phone.expect("NOTICE @#ops :n");
        Phone.dialog("Message to Channel Ops", "m");
        Phone.expect("PRIVMSG @#ops :m");
        Phone.dialog("Quit Message", "bye");
        Phone.expect("QUIT :bye");
    }

    @Test
    public void styledTextSetsTheTopicInAChannelAndIsSentInAQuery() throws Exception
    {
        Phone.join("#sty");
        for (String style : styles)
        {
            Phone.dialog(style, style);
            Phone.expect("TOPIC #sty :" + style);
        }
        // Back leads to the status window, whose menu offers Query.
        Phone.press("#sty", "Back");
        Phone.dialog("Query", "amy");
        for (String style : styles)
        {
            Phone.dialog(style, style);
            Phone.expect("PRIVMSG amy :" + style);
            Phone.hasMessage((Form)Phone.shows("amy"), "<me> " + style);
        }
    }

    @Test
    public void namesListKicksBansAndMessagesTheChosen() throws Exception
    {
        // The names arrive before the JOIN. openQuery makes the window at that point, and join
        // then shows the same window.
        Phone.serve(":srv 353 me = #k :@bob +ann joe");
        Phone.join("#k");
        Phone.menu("Names");
        Phone.select("Names", "+ann");
        Phone.press("Names", "Kick");
        Phone.submit("Kick Message", "out");
        // The chosen "+ann" is sent without its prefix.
        Phone.expect("KICK #k ann :out");
        Phone.menu("Names");
        Phone.press("Names", "Ban");
        Phone.submit("Kick Message + Ban", "out");
        Phone.expect("MODE #kann ann");
        Phone.expect("KICK #k ann :out");
        Phone.menu("Names");
        Phone.press("Names", "Message");
        ChoiceGroup choice = (ChoiceGroup)((Form)Phone.shows("Message")).get(0);
        // Chooses @bob and joe; only those two must receive the message.
        choice.setSelectedIndex(0, true);
        choice.setSelectedIndex(2, true);
        Phone.write("Message", "hey", "Back");
        Phone.expect("PRIVMSG bob :hey");
        Phone.expect("PRIVMSG joe :hey");
    }
}
