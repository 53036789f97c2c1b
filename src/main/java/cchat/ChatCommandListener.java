/*
 * Handles the commands fired on the chat client's input screens, turning the text in the shared
 * input box into IRC protocol lines sent through cChat.writeLine, into local list changes, or into
 * screen switches. One listener holds one ChatScreen and reaches all of its state through
 * ChatScreen's static accessors. It matches the fired command by identity against the screen's
 * command objects. The submit command is then dispatched on the input box title, so each dialog is
 * recognised only by its exact title string. Most branches end by closing the input and clearing
 * the input box reference.
 */
package cchat;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Stateless apart from the screen it serves; all other data lives behind ChatScreen and its state
 * object.
 */
final class ChatCommandListener implements CommandListener
{

    /**
     * The command is compared by reference against each of the screen's commands in turn, and the
     * first match returns. A command that matches none of them falls through and does nothing.
     * Every call first clears the busy flag on the shared state.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        ChatScreen.state(screen).setBusy(false);
        
        // Back and cancel share one path. In multi-select mode, the typed text is first applied to
        // each checked choice, and the selection UI is torn down.
        if (command == ChatScreen.backCommand(screen) || command == ChatScreen.cancelCommand(screen))
        {
            if (ChatScreen.isMultiSelect(screen))
            {
                // The text is read once before the loop, so every selected item receives the same
                // string.
                String text = ChatScreen.inputBox(screen).getString();
                // getSelectedFlags fills an array sized to the group, and index i of the flags
                // matches index i of getString.
                boolean selected[] = new boolean[ChatScreen.choiceGroup(screen).size()];
                ChatScreen.choiceGroup(screen).getSelectedFlags(selected);
                for (int i = 0; i < selected.length; i++)
                    if (selected[i])
                        ChatScreen.applyToItem(screen, ChatScreen.choiceGroup(screen).getString(i), text);

                // Choice group and form references are dropped here, but the input box itself is
                // kept, because the check below still reads it.
                ChatScreen.setChoiceGroup(screen, null);
                ChatScreen.setForm(screen, null);
                ChatScreen.state(screen).setBusy(false);
                ChatScreen.closeInput(screen);
                ChatScreen.setEditing(screen, false);
            }
            
            // This runs whether or not the multi-select branch ran. Non-empty text is kept as
            // pending input and the input text is reset from currentInput. Empty text restores the
            // default input instead. Write text is cleared in both cases.
            if (!ChatScreen.inputBox(screen).getString().equals(""))
            {
                ChatScreen.setPendingInput(screen, ChatScreen.inputBox(screen).getString());
                ChatScreen.setInputText(screen, ChatScreen.currentInput(screen));
            	ChatScreen.setWriteText(screen, "");
            }
            else
            {
    	    	ChatScreen.setWriteText(screen, "");
                ChatScreen.setInputText(screen, ChatScreen.defaultInput(screen));
            }

            return;
        }
        // OK with an empty box clears the input text and stops. Otherwise the text passes through
        // formatInput before it becomes pending input.
        if (command == ChatScreen.okCommand(screen))
        {
            String text;
            if ((text = ChatScreen.inputBox(screen).getString()).equals(""))
            {
                ChatScreen.setInputText(screen, "");
                return;
            }

            ChatScreen.setPendingInput(screen, ChatScreen.formatInput(screen, text));
            ChatScreen.setInputText(screen, ChatScreen.currentInput(screen));
            return;
        }
        
        if (command == ChatScreen.insertCommand(screen))
        {
            // Inserts the current input at the caret, leaving the rest of the box untouched.
            ChatScreen.inputBox(screen).insert(ChatScreen.currentInput(screen), ChatScreen.inputBox(screen).getCaretPosition());
            return;
        }
        
        if (command == ChatScreen.deleteCommand(screen))
        {
            // The delete command opens the help view through showHelp and changes nothing in the
            // box.
            ChatScreen.showHelp(screen);
            return;
        }
        
        if (command == ChatScreen.moreCommand(screen))
        {
            // Inserts the separator minus its last two characters. For a 5-character separator,
            // the first 3 are inserted. The length test keeps substring from getting a negative
            // end, which would throw for separators shorter than 2.
            if (ChatScreen.separator.length() > 2)
            {
                ChatScreen.inputBox(screen).insert(ChatScreen.separator.substring(0, ChatScreen.separator.length() - 2), ChatScreen.inputBox(screen).getCaretPosition());
            }
            return;
        }
        
        if (command == ChatScreen.sendCommand(screen))
        {
            // In mode 2, sending does not go through handleCommand. Instead the screen's target
            // plus a space is inserted at the caret, e.g. target "bob" gives "bob ", and editing
            // is switched off.
            if (ChatScreen.mode(screen) == 2)
            {
                ChatScreen.inputBox(screen).insert((new StringBuffer()).append(screen.target).append(" ").toString(), ChatScreen.inputBox(screen).getCaretPosition());
                screen.setEditing(false);
                return;
            }
            
            ChatScreen.handleCommand(screen, command, displayable);
            return;
        }

        if (command == ChatScreen.doneCommand(screen))
        {
            // The done command is told apart by the box title. "Add favourite" returns to the list
            // screen without closing input. Any other title closes input, and "Write text" first
            // copies the box text into the write text. The box reference is cleared either way.
            if (ChatScreen.inputBox(screen).getTitle().equals("Add favourite"))
            {
                ChatScreen.state(screen).setDisplay(ChatScreen.listScreen(screen));
            } else
            {
                if (ChatScreen.inputBox(screen).getTitle().equals("Write text"))
                    ChatScreen.setWriteText(screen, ChatScreen.inputBox(screen).getString());
                ChatScreen.closeInput(screen);
            }
            ChatScreen.setInputBox(screen, null);
            return;
        }
        if (command == ChatScreen.submitCommand(screen))
        {
            // Blank or whitespace-only input is ignored, and the dialog stays open so the user can
            // keep typing.
            if (ChatScreen.inputBox(screen).getString().trim().equals(""))
                return;
            
            String title = ChatScreen.inputBox(screen).getTitle();
            if (title.equals("Join channel"))
            {
                String channelName;
                // A name the Validator rejects gets a leading "#". Typing "foo" sends "JOIN #foo",
                // while an accepted name is sent as typed.
                if (!Validator.isChannelName(channelName = ChatScreen.inputBox(screen).getString()))
                    channelName = (new StringBuffer()).append("#").append(channelName).toString();
                ChatScreen.closeInput(screen);
                cChat.writeLine((new StringBuffer()).append("JOIN ").append(channelName).toString());
                ChatScreen.setInputBox(screen, null);
                return;
            }
            if (title.equals("Change nick"))
            {
                String nick = ChatScreen.inputBox(screen).getString();
                cChat.writeLine((new StringBuffer()).append("NICK ").append(nick).toString());
                // The local nick is replaced as soon as the NICK line is written.
                ChatScreen.state(screen).nick = nick;
                ChatScreen.closeInput(screen);
                ChatScreen.setInputBox(screen, null);
                return;
            }
            if (title.equals("Query"))
            {
                String nick = ChatScreen.inputBox(screen).getString();
                // openQuery returns the displayable for that nick, which becomes the current
                // display. Input is not closed here, only the box reference is dropped.
                ChatScreen.state(screen).setDisplay(ChatScreen.state(screen).openQuery(nick));
                ChatScreen.setInputBox(screen, null);
                return;
            }
            if (title.equals("Add Contact") || title.equals("Add Auto-Join"))
            {
            	String entry;
                // Only an entry the Validator accepts is appended and the box cleared. A WATCH
                // line is written for it only when the screen is not already watching. Rejected
                // input leaves the box set. The item list is shown in both cases.
                if (Validator.isValidContact(entry = ChatScreen.inputBox(screen).getString()))
                {
                
                	ChatScreen.itemList(screen).append(entry, null);
                    ChatScreen.setInputBox(screen, null);
                    if (!ChatScreen.isWatching(screen))
                        cChat.writeLine((new StringBuffer()).append("WATCH +").append(entry).toString());
                }
                ChatScreen.state(screen).setDisplay(ChatScreen.itemList(screen));
                
                return;
            }
            if (title.equals("Kick Message"))
            {
                String reason = ChatScreen.inputBox(screen).getString();
                
                // The selected item loses its first character before use as the kick target.
                // Channel "#chan", item "@bob" and reason "bye" give "KICK #chan bob :bye".
                cChat.writeLine((new StringBuffer()).append("KICK ").append(ChatScreen.currentChannel(screen)).append(" ").append(ChatScreen.selectedItem(screen).substring(1)).append(" :").append(reason).toString());
                ChatScreen.closeInput(screen);
                ChatScreen.setInputBox(screen, null);
                ChatScreen.setKickTarget(screen, null);
                ChatScreen.setKickReason(screen, null);
                return;
            }

            if (title.equals("Edit Topic"))
            {
                ChatScreen.setTopic(screen, ChatScreen.inputBox(screen).getString());
                ChatScreen.closeInput(screen);
                ChatScreen.setInputBox(screen, null);
                return;
            }
            
            if (title.equals("Quit Message"))
            {
                cChat.writeLine((new StringBuffer()).append("QUIT :").append(ChatScreen.inputBox(screen).getString()).toString());
                ChatScreen.closeInput(screen);
                ChatScreen.setInputBox(screen, null);
                return;
            }

            // Styled text: sets the topic in topic mode, otherwise is sent and echoed locally
            if (title.equals("Exclimation") || title.equals("Rainbow") || title.equals("Roses") || title.equals("Techno") || title.equals("Squares"))
            {
                // When isChannel is true, each of the five titles writes a TOPIC line for
                // channel(screen). Otherwise it writes a PRIVMSG to it and adds a local "<nick> "
                // line, so the sender sees their own message. The titles differ only in the fixed
                // text wrapped around the input.
                String text = ChatScreen.inputBox(screen).getString();

                if (title.equals("Exclimation"))
                {
                    if (ChatScreen.isChannel(screen))
                        cChat.writeLine((new StringBuffer()).append("TOPIC ").append(ChatScreen.channel(screen)).append(" :").append("").append(text).append("").toString());
                    else
                    {
                        // Under this title the local echo is added before the line is written. The
                        // other four titles write first and echo after.
                        screen.addMessage((new StringBuffer()).append("<").append(ChatScreen.state(screen).nick).append("> ").append("").append(text).append("").toString());
                        cChat.writeLine((new StringBuffer()).append("PRIVMSG ").append(ChatScreen.channel(screen)).append(" :").append("").append(text).append("").toString());
                    }
                } else
                if (title.equals("Rainbow"))
                {
                    if (ChatScreen.isChannel(screen))
                        cChat.writeLine((new StringBuffer()).append("TOPIC ").append(ChatScreen.channel(screen)).append(" :").append("").append(text).append("").toString());
                    else
                    {
                        cChat.writeLine((new StringBuffer()).append("PRIVMSG ").append(ChatScreen.channel(screen)).append(" :").append("").append(text).append("").toString());
                        screen.addMessage((new StringBuffer()).append("<").append(ChatScreen.state(screen).nick).append("> ").append("").append(text).append("").toString());
                    }
                } else
                if (title.equals("Roses"))
                {
                    if (ChatScreen.isChannel(screen))
                        cChat.writeLine((new StringBuffer()).append("TOPIC ").append(ChatScreen.channel(screen)).append(" :").append("").append(text).append("").toString());
                    else
                    {
                        cChat.writeLine((new StringBuffer()).append("PRIVMSG ").append(ChatScreen.channel(screen)).append(" :").append("").append(text).append("").toString());
                        screen.addMessage((new StringBuffer()).append("<").append(ChatScreen.state(screen).nick).append("> ").append("").append(text).append("").toString());
                    }
                } else
                if (title.equals("Techno"))
                {
                    if (ChatScreen.isChannel(screen))
                        cChat.writeLine((new StringBuffer()).append("TOPIC ").append(ChatScreen.channel(screen)).append(" :").append("").append(text).append("").toString());
                    else
                    {
                        cChat.writeLine((new StringBuffer()).append("PRIVMSG ").append(ChatScreen.channel(screen)).append(" :").append("").append(text).append("").toString());
                        screen.addMessage((new StringBuffer()).append("<").append(ChatScreen.state(screen).nick).append("> ").append("").append(text).append("").toString());
                    }
                } else
                if (title.equals("Squares"))
                {
                    if (ChatScreen.isChannel(screen))
                        cChat.writeLine((new StringBuffer()).append("TOPIC ").append(ChatScreen.channel(screen)).append(" :").append("").append(text).append("").toString());
                    else
                    {
                        cChat.writeLine((new StringBuffer()).append("PRIVMSG ").append(ChatScreen.channel(screen)).append(" :").append("").append(text).append("").toString());
                        screen.addMessage((new StringBuffer()).append("<").append(ChatScreen.state(screen).nick).append("> ").append("").append(text).append("").toString());
                    }
                }
                
                // Shared clean-up for all five styles: close input, clear the pending flag and
                // unban target, and drop the box.
                ChatScreen.closeInput(screen);
                ChatScreen.setPendingFlag(screen, false);
                ChatScreen.setUnbanTarget(screen, null);
                ChatScreen.setInputBox(screen, null);
                return;
            }
            if (title.equals("Kick Message + Ban"))
            {
                String reason = ChatScreen.inputBox(screen).getString();

                // The MODE line is written before the KICK line, both built from the selected item
                // minus its first character. The KICK line has the same shape as in "Kick
                // Message".
                cChat.writeLine((new StringBuffer()).append("MODE ").append(ChatScreen.currentChannel(screen)).append("").append(ChatScreen.selectedItem(screen).substring(1)).append(" ").append(ChatScreen.selectedItem(screen).substring(1)).toString());
                cChat.writeLine((new StringBuffer()).append("KICK ").append(ChatScreen.currentChannel(screen)).append(" ").append(ChatScreen.selectedItem(screen).substring(1)).append(" :").append(reason).toString());                
                ChatScreen.closeInput(screen);
                ChatScreen.setInputBox(screen, null);
                ChatScreen.setKickTarget(screen, null);
                ChatScreen.setKickReason(screen, null);
                return;
            }

            if (title.equals("Unban Nick"))
            {
                // The typed text is appended to the MODE line for channel(screen) unchanged.
                // Nothing is validated beyond the non-blank check above.
                cChat.writeLine((new StringBuffer()).append("MODE ").append(ChatScreen.channel(screen)).append("").append(ChatScreen.inputBox(screen).getString()).toString());
                ChatScreen.closeInput(screen);
                ChatScreen.setUnbanTarget(screen, null);
                ChatScreen.setInputBox(screen, null);
                return;
            }
            
            if (title.equals("Notice to Channel Ops"))
            {
                // Prefixing the channel with "@" addresses its operators. Channel "#x" and text
                // "hi" give "NOTICE @#x :hi". The message branch below has the same shape with
                // PRIVMSG.
                cChat.writeLine((new StringBuffer()).append("NOTICE @").append(ChatScreen.channel(screen)).append(" :").append(ChatScreen.inputBox(screen).getString()).toString());
                ChatScreen.closeInput(screen);
                ChatScreen.setInputBox(screen, null);
                ChatScreen.setUnbanTarget(screen, null);
                return;
            }
            
            if (title.equals("Message to Channel Ops"))
            {
                cChat.writeLine((new StringBuffer()).append("PRIVMSG @").append(ChatScreen.channel(screen)).append(" :").append(ChatScreen.inputBox(screen).getString()).toString());
                ChatScreen.closeInput(screen);
                ChatScreen.setInputBox(screen, null);
                ChatScreen.setUnbanTarget(screen, null);
                return;
            }
            
            // An empty title is handled like "Add favourite". Inside a channel, the entry goes
            // into a MODE line for the screen's target and is appended to the list. Otherwise it
            // is stored in the state, saved, and the list is rebuilt from the stored favourites.
            if (title.equals("Add favourite") || title.equals(""))
            {
                String entry = ChatScreen.inputBox(screen).getString();
                if (ChatScreen.isInChannel(screen))
                {
                    cChat.writeLine((new StringBuffer()).append("MODE ").append(screen.target).append("").append(entry).toString());
                    ChatScreen.favourites(screen).append(entry, null);
                } else
                {
                    ChatScreen.state(screen).addFavourite(entry);
                    ChatScreen.state(screen).save();
                    Vector vector = ChatScreen.state(screen).getFavourites();
                    // Deleting index 0 until size is 0 empties the list, so the following loop
                    // leaves it in the same order as the stored vector with no duplicates from
                    // earlier contents.
                    for (; ChatScreen.favourites(screen).size() > 0; ChatScreen.favourites(screen).delete(0));
                    for (int i = 0; i < vector.size(); i++)
                        ChatScreen.favourites(screen).append((String)vector.elementAt(i), null);

                }
                ChatScreen.state(screen).setDisplay(ChatScreen.listScreen(screen));
                return;
            }
            
            if (title.equals("Add Ignore"))
            {
                // Sends SILENCE +entry and appends the entry locally. There is no return, so
                // control reaches the list-screen switch at the end.
                String entry = ChatScreen.inputBox(screen).getString();
                
                cChat.writeLine((new StringBuffer()).append("SILENCE +").append(entry).toString());
                ChatScreen.favourites(screen).append(entry, null);
            } else
            if (title.equals("Edit favourite"))
            {
                String entry;
                // Only the first checked item is edited, because of the break. Blank text leaves
                // the list unchanged, and the list screen is still shown.
                if (!(entry = ChatScreen.inputBox(screen).getString()).trim().equals(""))
                {
                    boolean selected[] = new boolean[ChatScreen.favourites(screen).size()];
                    ChatScreen.favourites(screen).getSelectedFlags(selected);
                    for (int i = 0; i < selected.length; i++)
                        if (selected[i])
                        {
                            if (ChatScreen.isInChannel(screen))
                            {
                                // Two MODE lines are written, first with the old entry and then
                                // with the new one, before the list row is replaced.
                                cChat.writeLine((new StringBuffer()).append("MODE ").append(screen.target).append("").append(ChatScreen.favourites(screen).getString(i)).toString());
                                cChat.writeLine((new StringBuffer()).append("MODE ").append(screen.target).append("").append(entry).toString());
                                ChatScreen.favourites(screen).set(i, entry, null);
                            } else
                            {
                                // The list row and the stored favourite are both set at index i,
                                // so this relies on list order matching the stored order, as the
                                // rebuild in the add branch arranges. The state is then saved.
                                ChatScreen.favourites(screen).set(i, entry, null);
                                ChatScreen.state(screen).setFavourite(i, entry);
                                ChatScreen.state(screen).save();
                            }
                            break;
                        }

                }
                ChatScreen.state(screen).setDisplay(ChatScreen.listScreen(screen));
                return;
            } else
            if (title.equals("Edit Ignore"))
            {
                String entry;
                if (!(entry = ChatScreen.inputBox(screen).getString()).trim().equals(""))
                {
                    boolean selected[] = new boolean[ChatScreen.favourites(screen).size()];
                    ChatScreen.favourites(screen).getSelectedFlags(selected);
                    for (int i = 0; i < selected.length; i++)
                        if (selected[i])
                        {
                            // Replaces an ignore entry by removing the old one with SILENCE - and
                            // adding the new one with SILENCE +, then overwriting the first
                            // checked row.
                            cChat.writeLine((new StringBuffer()).append("SILENCE -").append(ChatScreen.favourites(screen).getString(i)).toString());
                            cChat.writeLine((new StringBuffer()).append("SILENCE +").append(entry).toString());
                            ChatScreen.favourites(screen).set(i, entry, null);
                            break;
                        }

                }
            } else
            {
                // A submit from a box whose title matches none of the branches does nothing and
                // leaves the current display in place.
                return;
            }
            
            // Reached only by "Add Ignore" and "Edit Ignore"; the other titles return earlier.
            ChatScreen.state(screen).setDisplay(ChatScreen.listScreen(screen));
            return;
        }
        
    }

    /**
     * Only stores the screen. All later lookups go through it, so it must not be null when a
     * command fires.
     */
    private ChatCommandListener(ChatScreen chatscreen)
    {
        screen = chatscreen;
    }

    /**
     * Delegates to the private constructor with the screen.
     */
    ChatCommandListener(ChatScreen chatscreen, ChatState chatstate)
    {
        this(chatscreen);
    }

    /**
     * The screen whose commands, input box and lists this listener reads and changes. It is fixed
     * for the listener's lifetime.
     */
    private final ChatScreen screen;

}
