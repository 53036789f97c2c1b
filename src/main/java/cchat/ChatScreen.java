/*
 * Builds one chat window as a Form whose last item is always the input line, with received and
 * sent messages inserted above it. The mode field, fixed at construction, decides which commands
 * the window has and how many menu entries it offers. commandAction handles the window's own keys
 * and those of the lists and forms it puts up through show(). Text dialogs opened through open()
 * get a ChatCommandListener instead, which reaches back into the window through the static
 * accessors. Outgoing lines go to cChat.writeLine, and every display change goes through the
 * shared ChatState.
 */
package cchat;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// The window of one target: the status window (no target), a channel or a query. It shows the messages and the input line.
final class ChatScreen extends Form implements CommandListener
{

    ChatScreen(ChatState state, String target)
    {
        super(target == null ? "Status" : target);
        this.state = state;
        this.target = target;
        // Example: target "#chan" gives 1, "bob" gives 2 and null gives 0; isChannelName only
        // looks at the first character.
        mode = target == null ? 0 : Validator.isChannelName(target) ? 1 : 2;
        // The input line is appended before any message, so the insert at size() - 1 in addMessage
        // keeps it as the last item.
        append(input);
        addCommand(writeCommand);
        addCommand(sendCommand);
        addCommand(menuCommand);
        // The status window gets no Back, since Back from a window leads to the status window.
        if (mode != 0)
            addCommand(backCommand);
        setCommandListener(this);
        // Only channel windows build a names list, which cChat fills from 353 replies. They also
        // build their own ban list, which the Favourites entry shows in place of the shared
        // favourite list.
        if (mode == 1)
        {
            names = list("Names", new Command[] {kickCommand, banCommand, messageCommand, backCommand});
            bans = list(kinds[0], editCommands);
        }
    }

    /**
     * ChatState also uses this to build its four shared lists.
     */
    static List list(String title, Command commands[])
    {
        return (List)add(new List(title, Choice.IMPLICIT), commands);
    }

    /**
     * Returns its argument, so a caller can create, equip and cast a displayable in one
     * expression.
     */
    private static Displayable add(Displayable displayable, Command commands[])
    {
        for (int i = 0; i < commands.length; i++)
            displayable.addCommand(commands[i]);
        return displayable;
    }

    /**
     * Commands are told apart by identity against the shared static Command objects, and a menu
     * choice by its index into menu.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        // Only the Menu list is matched by title. A SELECT on any other list, such as Names, falls
        // through every branch and only changes that list's selection.
        if (command == List.SELECT_COMMAND && displayable.getTitle().equals("Menu"))
        {
            int i = ((List)displayable).getSelectedIndex();
            // Index 17 is Names, and 4 to 7 are the four lists in kinds order; for example index
            // 5, Ignore, shows state.lists[1]. The list field remembers the shown list for Add and
            // Edit.
            if (i == 17)
                show(names);
            else if (i >= 4 && i < 8)
                show(list = i == 4 && mode == 1 ? bans : state.lists[i - 4]);
            else
                open(menu[i], "", dialogCommands);
        }
        else if (command == writeCommand)
            open("Write text", writeText, writeCommands);
        else if (command == menuCommand)
        {
            List list = list("Menu", new Command[] {backCommand});
            // Cutting the menu short keeps every index meaning the same entry in each mode, so the
            // selection branch above needs no mapping per mode.
            for (int i = 0; i < (mode == 0 ? 8 : mode == 2 ? 13 : menu.length); i++)
                list.append(menu[i], null);
            show(list);
        }
        else if (command == sendCommand)
        {
            // Send on the window sends the kept pending text; Send from a Write box sends the
            // box's current string.
            String text = displayable == this ? pending : box.getString();
            // In the status window the text goes out as a raw server line. Anywhere else it
            // becomes a PRIVMSG to the target and is echoed locally with the current nick, e.g.
            // <me> hi.
            if (mode == 0)
                cChat.writeLine(text);
            else
            {
                privmsg(target, text);
                addMessage((new StringBuffer()).append("<").append(state.nick).append("> ").append(text).toString());
            }
            // Only a send made from the window itself clears the kept text and the input line.
            if (displayable == this)
            {
                pending = "";
                input.setText(defaultInput(this));
            }
            state.setDisplay(this);
        }
        else if (command == backCommand)
        {
            // Leaving the Auto-Join list rewrites the record store, so added channels are there
            // after a restart.
            if (displayable == state.lists[3])
                state.save();
            choice = null;
            form = null;
            // Back from the window goes to the status window; Back from anything else returns to
            // this window.
            state.setDisplay(displayable == this ? state.status : this);
        }
        else if (command == addCommand)
            open((new StringBuffer()).append("Add ").append(list.getTitle()).toString(), "", dialogCommands);
        else if (command == editCommand && list.size() > 0)
        {
            // the entry on show becomes the chosen one, which the Edit dialog changes
            list.setSelectedIndex(list.getSelectedIndex(), true);
            // As with Add above, the title is the action plus the list title, e.g. "Edit Ignore".
            // Here the dialog also starts with the chosen entry's text.
            open((new StringBuffer()).append("Edit ").append(list.getTitle()).toString(), list.getString(list.getSelectedIndex()), dialogCommands);
        }
        else if ((command == kickCommand || command == banCommand) && names.size() > 0)
            open(command == kickCommand ? "Kick Message" : "Kick Message + Ban", "", dialogCommands);
        else if (command == messageCommand)
        {
            // The form offers every name in a multiple-choice group. form and choice stay set
            // until Back clears them, and isMultiSelect tests for the group.
            form = new Form("Message");
            choice = new ChoiceGroup("To", Choice.MULTIPLE);
            for (int i = 0; i < names.size(); i++)
                choice.append(names.getString(i), null);
            form.append(choice);
            show(add(form, new Command[] {writeCommand, backCommand}));
        }
    }

    private void show(Displayable displayable)
    {
        // Taking over the listener makes the shown list or form report its commands to this
        // window's commandAction.
        displayable.setCommandListener(this);
        state.setDisplay(displayable);
    }

    private void open(String title, String text, Command commands[])
    {
        // The box takes up to 400 characters of any kind. It is kept in a field so that Send can
        // read it later and the dialog listener can reach it through inputBox.
        box = (TextBox)add(new TextBox(title, text, 400, TextField.ANY), commands);
        // Dialog commands go to a ChatCommandListener built on this window and the shared state,
        // not to commandAction.
        box.setCommandListener(new ChatCommandListener(this, state));
        state.setDisplay(box);
    }

    void addMessage(String message)
    {
        // Each message becomes its own StringItem ending in separator, placed just above the input
        // line.
        insert(size() - 1, new StringItem(null, (new StringBuffer()).append(message).append(separator).toString()));
    }

    void setEditing(boolean editing)
    {
        this.editing = editing;
    }

    static void setEditing(ChatScreen screen, boolean editing)
    {
        screen.editing = editing;
    }

    static ChatState state(ChatScreen screen)
    {
        return screen.state;
    }

    /**
     * The screen argument of these command accessors is not read. All windows share one set of
     * Command objects, which is what lets listeners compare commands by identity.
     */
    static Command backCommand(ChatScreen screen)
    {
        return backCommand;
    }

    static Command cancelCommand(ChatScreen screen)
    {
        return cancelCommand;
    }

    static Command okCommand(ChatScreen screen)
    {
        return okCommand;
    }

    static Command insertCommand(ChatScreen screen)
    {
        return insertCommand;
    }

    static Command deleteCommand(ChatScreen screen)
    {
        return deleteCommand;
    }

    static Command moreCommand(ChatScreen screen)
    {
        return moreCommand;
    }

    static Command sendCommand(ChatScreen screen)
    {
        return sendCommand;
    }

    static Command doneCommand(ChatScreen screen)
    {
        return doneCommand;
    }

    static Command submitCommand(ChatScreen screen)
    {
        return submitCommand;
    }

    static TextBox inputBox(ChatScreen screen)
    {
        return screen.box;
    }

    static void setInputBox(ChatScreen screen, TextBox box)
    {
        screen.box = box;
    }

    static void closeInput(ChatScreen screen)
    {
        screen.state.setDisplay(screen);
    }

    static String currentInput(ChatScreen screen)
    {
        return screen.pending;
    }

    static void setPendingInput(ChatScreen screen, String text)
    {
        screen.pending = text;
    }

    // Shows the text in the input line, and the window with it.
    static void setInputText(ChatScreen screen, String text)
    {
        screen.input.setText(text);
        screen.state.setDisplay(screen);
    }

    static String defaultInput(ChatScreen screen)
    {
        return "";
    }

    static void setWriteText(ChatScreen screen, String text)
    {
        screen.writeText = text;
    }

    static String formatInput(ChatScreen screen, String text)
    {
        // Leading and trailing whitespace are dropped, e.g. "  draft  " becomes "draft".
        return text.trim();
    }

    static void showHelp(ChatScreen screen)
    {
        // Once the alert is dismissed, the display returns to the dialog box on show.
        screen.state.display.setCurrent(new Alert("Help", "Back, OK: keep the text\nInsert: add the kept text\nSend: send it\nDone: keep a draft", null, AlertType.INFO), screen.box);
    }

    static int mode(ChatScreen screen)
    {
        return screen.mode;
    }

    static void handleCommand(ChatScreen screen, Command command, Displayable displayable)
    {
        screen.commandAction(command, displayable);
    }

    static boolean isChannel(ChatScreen screen)
    {
        return screen.mode == 1;
    }

    static boolean isInChannel(ChatScreen screen)
    {
        return screen.mode == 1;
    }

    static String channel(ChatScreen screen)
    {
        return screen.target;
    }

    static String currentChannel(ChatScreen screen)
    {
        return screen.target;
    }

    static void setTopic(ChatScreen screen, String topic)
    {
        // Example: target "#ops" and topic "news" give TOPIC #ops :news.
        cChat.writeLine((new StringBuffer()).append("TOPIC ").append(screen.target).append(" :").append(topic).toString());
    }

    static String selectedItem(ChatScreen screen)
    {
        // The entry keeps its single leading character, '@', '+' or a space, just as cChat stored
        // it.
        return screen.names.getString(screen.names.getSelectedIndex());
    }

    static void setForm(ChatScreen screen, Form form)
    {
        screen.form = form;
    }

    static ChoiceGroup choiceGroup(ChatScreen screen)
    {
        return screen.choice;
    }

    static void setChoiceGroup(ChatScreen screen, ChoiceGroup choice)
    {
        screen.choice = choice;
    }

    static boolean isMultiSelect(ChatScreen screen)
    {
        return screen.choice != null;
    }

    static void applyToItem(ChatScreen screen, String item, String text)
    {
        // Drops that leading character, so "+ann" becomes ann.
        privmsg(item.substring(1), text);
    }

    private static void privmsg(String to, String text)
    {
        cChat.writeLine((new StringBuffer()).append("PRIVMSG ").append(to).append(" :").append(text).toString());
    }

    static List listScreen(ChatScreen screen)
    {
        return screen.list;
    }

    static List favourites(ChatScreen screen)
    {
        return screen.list;
    }

    static List itemList(ChatScreen screen)
    {
        return screen.list;
    }

    static boolean isWatching(ChatScreen screen)
    {
        // True when the list last shown from the menu is the Auto-Join list, state.lists[3].
        return screen.list == screen.state.lists[3];
    }

    static void setKickTarget(ChatScreen screen, String nick)
    {
        screen.kickTarget = nick;
    }

    static void setKickReason(ChatScreen screen, String reason)
    {
        screen.kickReason = reason;
    }

    static void setUnbanTarget(ChatScreen screen, String nick)
    {
        screen.unbanTarget = nick;
    }

    static void setPendingFlag(ChatScreen screen, boolean flag)
    {
        screen.pendingFlag = flag;
    }

    /**
     * Ends every message, so each StringItem stands on its own line.
     */
    static final String separator = " \r\n";
    // The menu: the status window shows the first 8 entries, a query the first 13, a channel all.
    static final String menu[] = {"Join channel", "Change nick", "Query", "Quit Message", "Favourites", "Ignore", "Contacts", "Auto-Join",
        "Exclimation", "Rainbow", "Roses", "Techno", "Squares", "Edit Topic", "Unban Nick", "Notice to Channel Ops", "Message to Channel Ops", "Names"};
    /**
     * Titles of the four shared lists, in the order of state.lists and of menu entries 4 to 7.
     */
    static final String kinds[] = {"favourite", "Ignore", "Contact", "Auto-Join"};
    private static final Command backCommand = new Command("Back", Command.BACK, 1),
        cancelCommand = new Command("Cancel", Command.CANCEL, 1),
        okCommand = new Command("OK", Command.OK, 1),
        insertCommand = new Command("Insert", Command.SCREEN, 2),
        deleteCommand = new Command("Help", Command.HELP, 3),
        moreCommand = new Command("More", Command.SCREEN, 2),
        sendCommand = new Command("Send", Command.SCREEN, 1),
        doneCommand = new Command("Done", Command.SCREEN, 2),
        submitCommand = new Command("Submit", Command.OK, 1),
        writeCommand = new Command("Write", Command.SCREEN, 1),
        menuCommand = new Command("Menu", Command.SCREEN, 2),
        addCommand = new Command("Add", Command.SCREEN, 1),
        editCommand = new Command("Edit", Command.SCREEN, 1),
        kickCommand = new Command("Kick", Command.SCREEN, 1),
        banCommand = new Command("Ban", Command.SCREEN, 1),
        messageCommand = new Command("Message", Command.SCREEN, 1);
    /**
     * The Contact and Auto-Join lists offer only Add; the favourite and Ignore lists and a
     * channel's ban list also offer Edit.
     */
    static final Command addCommands[] = {addCommand, backCommand};
    static final Command editCommands[] = {addCommand, editCommand, backCommand};
    /**
     * Commands of the menu dialogs, the Add and Edit dialogs and the kick dialogs.
     */
    private static final Command dialogCommands[] = {submitCommand, doneCommand};
    private static final Command writeCommands[] = {backCommand, cancelCommand, okCommand, insertCommand, deleteCommand, moreCommand, sendCommand, doneCommand};
    final ChatState state;
    final String target;
    /**
     * 0 is the status window, 1 a channel, 2 a query.
     */
    final int mode;
    // channel only: the names, and the ban list that stands for the favourites
    List names;
    private List bans;
    private final StringItem input = new StringItem("> ", "");
    /**
     * The text box opened most recently by open(), or the one set through setInputBox.
     */
    private TextBox box;
    /**
     * Text kept for the window's own Send, emptied once it is sent.
     */
    private String pending = "";
    /**
     * Starting text of the next Write box.
     */
    private String writeText = "";
    private boolean editing;
    private Form form;
    private ChoiceGroup choice;
    /**
     * The list last shown from the menu; Add and Edit act on it.
     */
    private List list;
    private String kickTarget;
    private String kickReason;
    private String unbanTarget;
    private boolean pendingFlag;
}
