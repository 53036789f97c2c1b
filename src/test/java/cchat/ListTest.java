/*
 * Checks the four shared lists: what each sends on Add and Edit, what is kept in the record store,
 * and the auto-join that follows the welcome.
 */
package cchat;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.List;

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
        Phone.addAndEdit("Favourites", "favourite", "fav1", "fav2");
        assertEquals("fav2|", Phone.items((List)Phone.shows("favourite")));
        // A fresh ChatState reads the store back, and only the edited entry is there.
        assertEquals(Arrays.asList("fav2"), new ChatState(Phone.midlet).getFavourites());
        Phone.sendsNothing();
        Phone.join("#ban");
        // In a channel the Favourites entry shows the channel's ban list, whose entries produce
        // MODE lines.
        Phone.addAndEdit("Favourites", "favourite", "x", "y");
        Phone.expect("MODE #banx");
        Phone.expect("MODE #banx");
        Phone.expect("MODE #bany");
    }

    @Test
    public void ignoreAddsAndEditsSilence() throws Exception
    {
        Phone.addAndEdit("Ignore", "Ignore", "troll", "troll2");
        Phone.expect("SILENCE +troll");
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
        // A name with a space is neither watched nor added.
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
        // Back from the Auto-Join list saves it, and a fresh ChatState then reads the channel
        // back.
        Phone.press("Auto-Join", "Back");
        Phone.shows("Status");
        assertEquals("#auto|", Phone.items(new ChatState(Phone.midlet).lists[3]));
        Phone.serve(":srv 001 me :Welcome");
        Phone.expect("JOIN #auto");
    }
}
