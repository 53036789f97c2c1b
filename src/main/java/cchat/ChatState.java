/*
 * Holds what every window and the network thread share: the nick from the Nick property, the
 * Display, the status window, one window per target and four shared lists. The constructor builds
 * those lists and reloads favourites and auto-join channels from a record store. save() rewrites
 * that store, and ChatScreen calls it on leaving the Auto-Join list.
 */
package cchat;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// What the program keeps while it runs: the nick, the windows, the lists, and the saved favourites and auto-join channels.
final class ChatState
{

    ChatState(MIDlet midlet)
    {
        nick = midlet.getAppProperty("Nick");
        display = Display.getDisplay(midlet);
        // The favourite and Ignore lists get Add and Edit; Contact and Auto-Join get only Add.
        for (int i = 0; i < lists.length; i++)
            lists[i] = ChatScreen.list(ChatScreen.kinds[i], i < 2 ? ChatScreen.editCommands : ChatScreen.addCommands);
        // Any failure, such as a missing record or an empty one, ends the loading and keeps the
        // entries read so far.
        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // Record IDs start at 1. Each record is a kind letter followed by the text, 'f' for a
            // favourite and any other letter for an auto-join channel, e.g. "j#auto".
            for (int i = 1; i < store.getNextRecordID(); i++)
            {
                String entry = new String(store.getRecord(i), "UTF-8");
                if (entry.charAt(0) == 'f')
                {
                    addFavourite(entry.substring(1));
                    lists[0].append(entry.substring(1), null);
                }
                else
                    lists[3].append(entry.substring(1), null);
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    void setBusy(boolean busy)
    {
        this.busy = busy;
    }

    void setDisplay(Displayable displayable)
    {
        display.setCurrent(displayable);
    }

    ChatScreen openQuery(String name)
    {
        // Windows are keyed by target name, so a second call with the same name returns the same
        // window.
        ChatScreen screen = (ChatScreen)windows.get(name);
        if (screen == null)
        {
            screen = new ChatScreen(this, name);
            windows.put(name, screen);
        }
        return screen;
    }

    void addFavourite(String entry)
    {
        favourites.addElement(entry);
    }

    void setFavourite(int i, String entry)
    {
        favourites.setElementAt(entry, i);
    }

    Vector getFavourites()
    {
        return favourites;
    }

    // Writes the favourites and the auto-join channels anew, one record each.
    void save()
    {
        try
        {
            // Deleting the store first makes record IDs start again at 1, so the constructor reads
            // records back in the order written. A missing store is ignored.
            RecordStore.deleteRecordStore(STORE);
        }
        catch (Exception e)
        {
        }
        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            for (int i = 0; i < favourites.size(); i++)
                put(store, "f", (String)favourites.elementAt(i));
            for (int i = 0; i < lists[3].size(); i++)
                put(store, "j", lists[3].getString(i));
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    private static void put(RecordStore store, String kind, String entry) throws Exception
    {
        // Example: kind "f" and entry "fav2" are stored as the UTF-8 bytes of "ffav2".
        byte data[] = (new StringBuffer()).append(kind).append(entry).toString().getBytes("UTF-8");
        store.addRecord(data, 0, data.length);
    }

    private static final String STORE = "cchat";
    String nick;
    /**
     * Set by cChat.startApp before the network thread starts.
     */
    ChatScreen status;
    final Display display;
    // favourite, Ignore, Contact and Auto-Join, as ChatScreen.kinds
    final List lists[] = new List[4];
    private final Vector favourites = new Vector();
    private final Hashtable windows = new Hashtable();
    private boolean busy;
}
