package cchat;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

// Jobs 15 to 18: favourites, ignore, contacts and auto-join.
public class ListTest
{
    @Before
    public void start() throws Exception
    {
        Phone.start();
    }

    @Test
    public void favouritesAreSavedAndInAChannelAreBans() throws Exception
    {
        Phone.menu("Favourites");
        Phone.entry("favourite", "Add", "fav1");
        Phone.select("favourite", "fav1");
        Phone.press("favourite", "Edit");
        assertEquals("fav1", ((TextBox)Phone.shows("Edit favourite")).getString());
        Phone.type("Edit favourite", "fav2");
        Phone.press("Edit favourite", "Submit");
        assertEquals("fav2|", Phone.items((List)Phone.shows("favourite")));
        assertEquals(Arrays.asList("fav2"), new ChatState(Phone.midlet).getFavourites());
        Phone.sendsNothing();
        Phone.join("#ban");
        Phone.menu("Favourites");
        Phone.entry("favourite", "Add", "x");
        Phone.expect("MODE #banx");
        Phone.select("favourite", "x");
        Phone.entry("favourite", "Edit", "y");
        Phone.expect("MODE #banx");
        Phone.expect("MODE #bany");
    }

    @Test
    public void ignoreAddsAndEditsSilence() throws Exception
    {
        Phone.menu("Ignore");
        Phone.entry("Ignore", "Add", "troll");
        Phone.expect("SILENCE +troll");
        Phone.select("Ignore", "troll");
        Phone.entry("Ignore", "Edit", "troll2");
        Phone.expect("SILENCE -troll");
        Phone.expect("SILENCE +troll2");
        assertEquals("troll2|", Phone.items((List)Phone.shows("Ignore")));
    }

    @Test
    public void contactsAreWatchedUnlessTheNameHasASpace() throws Exception
    {
        Phone.menu("Contacts");
        Phone.entry("Contact", "Add", "pal");
        Phone.expect("WATCH +pal");
        Phone.entry("Contact", "Add", "two words");
        Phone.sendsNothing();
        assertEquals("pal|", Phone.items((List)Phone.shows("Contact")));
    }

    @Test
    public void autoJoinChannelsAreSavedAndJoinedAfterTheWelcome() throws Exception
    {
        Phone.menu("Auto-Join");
        Phone.entry("Auto-Join", "Add", "#auto");
        Phone.sendsNothing();
        Phone.press("Auto-Join", "Back");
        Phone.shows("Status");
        assertEquals("#auto|", Phone.items(new ChatState(Phone.midlet).lists[3]));
        Phone.serve(":srv 001 me :Welcome");
        Phone.expect("JOIN #auto");
    }
}
