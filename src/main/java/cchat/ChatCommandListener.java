package cchat;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

// Referenced classes of package cchat:
//            ChatScreen, cChat, Validator, ChatState

final class ChatCommandListener implements CommandListener
{

    public final void commandAction(Command command, Displayable displayable)
    {
        ChatScreen.state(ChatListener).setBusy(false);
        
        if (command == ChatScreen.backCommand(ChatListener) || command == ChatScreen.cancelCommand(ChatListener))
        {
            if (ChatScreen.isMultiSelect(ChatListener))
            {
                String text = ChatScreen.inputBox(ChatListener).getString();
                boolean selected[] = new boolean[ChatScreen.choiceGroup(ChatListener).size()];
                ChatScreen.choiceGroup(ChatListener).getSelectedFlags(selected);
                for (int i = 0; i < selected.length; i++)
                    if (selected[i])
                        ChatScreen.applyToItem(ChatListener, ChatScreen.choiceGroup(ChatListener).getString(i), text);

                ChatScreen.setChoiceGroup(ChatListener, null);
                ChatScreen.setForm(ChatListener, null);
                ChatScreen.state(ChatListener).setBusy(false);
                ChatScreen.closeInput(ChatListener);
                ChatScreen.setEditing(ChatListener, false);
            }
            
            if (!ChatScreen.inputBox(ChatListener).getString().equals(""))
            {
                ChatScreen.setPendingInput(ChatListener, ChatScreen.inputBox(ChatListener).getString());
                ChatScreen.setInputText(ChatListener, ChatScreen.currentInput(ChatListener));
            	ChatScreen.setWriteText(ChatListener, "");
            }
            else
            {
    	    	ChatScreen.setWriteText(ChatListener, "");
                ChatScreen.setInputText(ChatListener, ChatScreen.defaultInput(ChatListener));
            }

            return;
        }
        if (command == ChatScreen.okCommand(ChatListener))
        {
            String text;
            if ((text = ChatScreen.inputBox(ChatListener).getString()).equals(""))
            {
                ChatScreen.setInputText(ChatListener, "");
                return;
            }

            ChatScreen.setPendingInput(ChatListener, ChatScreen.formatInput(ChatListener, text));
            ChatScreen.setInputText(ChatListener, ChatScreen.currentInput(ChatListener));
            return;
        }
        
        if (command == ChatScreen.insertCommand(ChatListener))
        {
            ChatScreen.inputBox(ChatListener).insert(ChatScreen.currentInput(ChatListener), ChatScreen.inputBox(ChatListener).getCaretPosition());
            return;
        }
        
        if (command == ChatScreen.deleteCommand(ChatListener))
        {
            ChatScreen.showHelp(ChatListener);
            return;
        }
        
        if (command == ChatScreen.moreCommand(ChatListener))
        {
            if (ChatScreen.separator.length() > 2)
            {
                int length = ChatScreen.separator.length();
                ChatScreen.inputBox(ChatListener).insert(ChatScreen.separator.substring(0, length - 2), ChatScreen.inputBox(ChatListener).getCaretPosition());
            }
            return;
        }
        
        if (command == ChatScreen.sendCommand(ChatListener))
        {
            if (ChatScreen.mode(ChatListener) == 2)
            {
                ChatScreen.inputBox(ChatListener).insert((new StringBuffer()).append(ChatListener.target).append(" ").toString(), ChatScreen.inputBox(ChatListener).getCaretPosition());
                ChatListener.setEditing(false);
                return;
            }
            
            ChatScreen.handleCommand(ChatListener, command, displayable);
            return;
        }

        if (command == ChatScreen.doneCommand(ChatListener))
        {
            if (((Displayable)ChatScreen.inputBox(ChatListener)).getTitle().equals("Add favourite"))
            {
                ChatScreen.state(ChatListener).setDisplay(ChatScreen.listScreen(ChatListener));
            } else
            {
                if (((Displayable)ChatScreen.inputBox(ChatListener)).getTitle().equals("Write text"))
                    ChatScreen.setWriteText(ChatListener, ChatScreen.inputBox(ChatListener).getString());
                ChatScreen.closeInput(ChatListener);
            }
            ChatScreen.setInputBox(ChatListener, null);
            return;
        }
        if (command == ChatScreen.submitCommand(ChatListener))
        {
            if (ChatScreen.inputBox(ChatListener).getString().trim().equals(""))
                return;
            
            String title = ((Displayable)ChatScreen.inputBox(ChatListener)).getTitle();
            if (title.equals("Join channel"))
            {
                String channelName;
                if (!Validator.isChannelName(channelName = ChatScreen.inputBox(ChatListener).getString()))
                    channelName = (new StringBuffer()).append("#").append(channelName).toString();
                ChatScreen.closeInput(ChatListener);
                cChat.writeLine((new StringBuffer()).append("JOIN ").append(channelName).toString());
                ChatScreen.setInputBox(ChatListener, null);
                return;
            }
            if (title.equals("Change nick"))
            {
                String nick = ChatScreen.inputBox(ChatListener).getString();
                cChat.writeLine((new StringBuffer()).append("NICK ").append(nick).toString());
                ChatScreen.state(ChatListener).nick = nick;
                ChatScreen.closeInput(ChatListener);
                ChatScreen.setInputBox(ChatListener, null);
                return;
            }
            if (title.equals("Query"))
            {
                String nick = ChatScreen.inputBox(ChatListener).getString();
                ChatScreen.state(ChatListener).setDisplay(ChatScreen.state(ChatListener).openQuery(nick));
                ChatScreen.setInputBox(ChatListener, null);
                return;
            }
            if (title.equals("Add Contact") || title.equals("Add Auto-Join"))
            {
            	String entry;
                if (Validator.isValidContact(entry = ChatScreen.inputBox(ChatListener).getString()))
                {
                
                	ChatScreen.itemList(ChatListener).append(entry, null);
                    ChatScreen.setInputBox(ChatListener, null);
                    if (!ChatScreen.isWatching(ChatListener))
                        cChat.writeLine((new StringBuffer()).append("WATCH +").append(entry).toString());
                }
                ChatScreen.state(ChatListener).setDisplay(ChatScreen.itemList(ChatListener));
                
                return;
            }
            if (title.equals("Kick Message"))
            {
                String reason = ChatScreen.inputBox(ChatListener).getString();
                
                cChat.writeLine((new StringBuffer()).append("KICK ").append(ChatScreen.currentChannel(ChatListener)).append(" ").append(ChatScreen.selectedItem(ChatListener).substring(1)).append(" :").append(reason).toString());
                ChatScreen.closeInput(ChatListener);
                ChatScreen.setInputBox(ChatListener, null);
                ChatScreen.setKickTarget(ChatListener, null);
                ChatScreen.setKickReason(ChatListener, null);
                return;
            }

            if (title.equals("Edit Topic"))
            {
                ChatScreen.setTopic(ChatListener, ChatScreen.inputBox(ChatListener).getString());
                ChatScreen.closeInput(ChatListener);
                ChatScreen.setInputBox(ChatListener, null);
                return;
            }
            
            if (title.equals("Quit Message"))
            {
                cChat.writeLine((new StringBuffer()).append("QUIT :").append(ChatScreen.inputBox(ChatListener).getString()).toString());
                ChatScreen.closeInput(ChatListener);
                ChatScreen.setInputBox(ChatListener, null);
                return;
            }

            // Styled text: sets the topic in topic mode, otherwise is sent and echoed locally
            if (title.equals("Exclimation") || title.equals("Rainbow") || title.equals("Roses") || title.equals("Techno") || title.equals("Squares"))
            {
                String text = ChatScreen.inputBox(ChatListener).getString();

                if (title.equals("Exclimation"))
                {
                    if (ChatScreen.isChannel(ChatListener))
                        cChat.writeLine((new StringBuffer()).append("TOPIC ").append(ChatScreen.channel(ChatListener)).append(" :").append("").append(text).append("").toString());
                    else
                    {
                        ChatListener.addMessage((new StringBuffer()).append("<").append(ChatScreen.state(ChatListener).nick).append("> ").append("").append(text).append("").toString());
                        cChat.writeLine((new StringBuffer()).append("PRIVMSG ").append(ChatScreen.channel(ChatListener)).append(" :").append("").append(text).append("").toString());
                    }
                } else
                if (title.equals("Rainbow"))
                {
                    if (ChatScreen.isChannel(ChatListener))
                        cChat.writeLine((new StringBuffer()).append("TOPIC ").append(ChatScreen.channel(ChatListener)).append(" :").append("").append(text).append("").toString());
                    else
                    {
                        cChat.writeLine((new StringBuffer()).append("PRIVMSG ").append(ChatScreen.channel(ChatListener)).append(" :").append("").append(text).append("").toString());
                        ChatListener.addMessage((new StringBuffer()).append("<").append(ChatScreen.state(ChatListener).nick).append("> ").append("").append(text).append("").toString());
                    }
                } else
                if (title.equals("Roses"))
                {
                    if (ChatScreen.isChannel(ChatListener))
                        cChat.writeLine((new StringBuffer()).append("TOPIC ").append(ChatScreen.channel(ChatListener)).append(" :").append("").append(text).append("").toString());
                    else
                    {
                        cChat.writeLine((new StringBuffer()).append("PRIVMSG ").append(ChatScreen.channel(ChatListener)).append(" :").append("").append(text).append("").toString());
                        ChatListener.addMessage((new StringBuffer()).append("<").append(ChatScreen.state(ChatListener).nick).append("> ").append("").append(text).append("").toString());
                    }
                } else
                if (title.equals("Techno"))
                {
                    if (ChatScreen.isChannel(ChatListener))
                        cChat.writeLine((new StringBuffer()).append("TOPIC ").append(ChatScreen.channel(ChatListener)).append(" :").append("").append(text).append("").toString());
                    else
                    {
                        cChat.writeLine((new StringBuffer()).append("PRIVMSG ").append(ChatScreen.channel(ChatListener)).append(" :").append("").append(text).append("").toString());
                        ChatListener.addMessage((new StringBuffer()).append("<").append(ChatScreen.state(ChatListener).nick).append("> ").append("").append(text).append("").toString());
                    }
                } else
                if (title.equals("Squares"))
                {
                    if (ChatScreen.isChannel(ChatListener))
                        cChat.writeLine((new StringBuffer()).append("TOPIC ").append(ChatScreen.channel(ChatListener)).append(" :").append("").append(text).append("").toString());
                    else
                    {
                        cChat.writeLine((new StringBuffer()).append("PRIVMSG ").append(ChatScreen.channel(ChatListener)).append(" :").append("").append(text).append("").toString());
                        ChatListener.addMessage((new StringBuffer()).append("<").append(ChatScreen.state(ChatListener).nick).append("> ").append("").append(text).append("").toString());
                    }
                }
                
                ChatScreen.closeInput(ChatListener);
                ChatScreen.setPendingFlag(ChatListener, false);
                ChatScreen.setUnbanTarget(ChatListener, null);
                ChatScreen.setInputBox(ChatListener, null);
                return;
            }
            if (title.equals("Kick Message + Ban"))
            {
                String reason = ChatScreen.inputBox(ChatListener).getString();

                cChat.writeLine((new StringBuffer()).append("MODE ").append(ChatScreen.currentChannel(ChatListener)).append("").append(ChatScreen.selectedItem(ChatListener).substring(1)).append(" ").append(ChatScreen.selectedItem(ChatListener).substring(1)).toString());
                cChat.writeLine((new StringBuffer()).append("KICK ").append(ChatScreen.currentChannel(ChatListener)).append(" ").append(ChatScreen.selectedItem(ChatListener).substring(1)).append(" :").append(reason).toString());                
                ChatScreen.closeInput(ChatListener);
                ChatScreen.setInputBox(ChatListener, null);
                ChatScreen.setKickTarget(ChatListener, null);
                ChatScreen.setKickReason(ChatListener, null);
                return;
            }

            if (title.equals("Unban Nick"))
            {
                cChat.writeLine((new StringBuffer()).append("MODE ").append(ChatScreen.channel(ChatListener)).append("").append(ChatScreen.inputBox(ChatListener).getString()).toString());
                ChatScreen.closeInput(ChatListener);
                ChatScreen.setUnbanTarget(ChatListener, null);
                ChatScreen.setInputBox(ChatListener, null);
                return;
            }
            
            if (title.equals("Notice to Channel Ops"))
            {
                cChat.writeLine((new StringBuffer()).append("NOTICE @").append(ChatScreen.channel(ChatListener)).append(" :").append(ChatScreen.inputBox(ChatListener).getString()).toString());
                ChatScreen.closeInput(ChatListener);
                ChatScreen.setInputBox(ChatListener, null);
                ChatScreen.setUnbanTarget(ChatListener, null);
                return;
            }
            
            if (title.equals("Message to Channel Ops"))
            {
                cChat.writeLine((new StringBuffer()).append("PRIVMSG @").append(ChatScreen.channel(ChatListener)).append(" :").append(ChatScreen.inputBox(ChatListener).getString()).toString());
                ChatScreen.closeInput(ChatListener);
                ChatScreen.setInputBox(ChatListener, null);
                ChatScreen.setUnbanTarget(ChatListener, null);
                return;
            }
            
            if (title.equals("Add favourite") || title.equals(""))
            {
                String entry = ChatScreen.inputBox(ChatListener).getString();
                if (ChatScreen.isInChannel(ChatListener))
                {
                    cChat.writeLine((new StringBuffer()).append("MODE ").append(ChatListener.target).append("").append(entry).toString());
                    ChatScreen.favourites(ChatListener).append(entry, null);
                } else
                {
                    ChatScreen.state(ChatListener).addFavourite(entry);
                    ChatScreen.state(ChatListener).save();
                    Vector vector = ChatScreen.state(ChatListener).getFavourites();
                    for (; ChatScreen.favourites(ChatListener).size() > 0; ChatScreen.favourites(ChatListener).delete(0));
                    for (int i = 0; i < vector.size(); i++)
                        ChatScreen.favourites(ChatListener).append((String)vector.elementAt(i), null);

                }
                ChatScreen.state(ChatListener).setDisplay(ChatScreen.listScreen(ChatListener));
                return;
            }
            
            if (title.equals("Add Ignore"))
            {
                String entry = ChatScreen.inputBox(ChatListener).getString();
                
                cChat.writeLine((new StringBuffer()).append("SILENCE +").append(entry).toString());
                ChatScreen.favourites(ChatListener).append(entry, null);
            } else
            if (title.equals("Edit favourite"))
            {
                String entry;
                if (!(entry = ChatScreen.inputBox(ChatListener).getString()).trim().equals(""))
                {
                    boolean selected[] = new boolean[ChatScreen.favourites(ChatListener).size()];
                    ChatScreen.favourites(ChatListener).getSelectedFlags(selected);
                    for (int i = 0; i < selected.length; i++)
                        if (selected[i])
                        {
                            if (ChatScreen.isInChannel(ChatListener))
                            {
                                cChat.writeLine((new StringBuffer()).append("MODE ").append(ChatListener.target).append("").append(ChatScreen.favourites(ChatListener).getString(i)).toString());
                                cChat.writeLine((new StringBuffer()).append("MODE ").append(ChatListener.target).append("").append(entry).toString());
                                ChatScreen.favourites(ChatListener).set(i, entry, null);
                            } else
                            {
                                ChatScreen.favourites(ChatListener).set(i, entry, null);
                                ChatScreen.state(ChatListener).setFavourite(i, entry);
                                ChatScreen.state(ChatListener).save();
                            }
                            break;
                        }

                }
                ChatScreen.state(ChatListener).setDisplay(ChatScreen.listScreen(ChatListener));
                return;
            } else
            if (title.equals("Edit Ignore"))
            {
                String entry;
                if (!(entry = ChatScreen.inputBox(ChatListener).getString()).trim().equals(""))
                {
                    boolean selected[] = new boolean[ChatScreen.favourites(ChatListener).size()];
                    ChatScreen.favourites(ChatListener).getSelectedFlags(selected);
                    for (int i = 0; i < selected.length; i++)
                        if (selected[i])
                        {
                            cChat.writeLine((new StringBuffer()).append("SILENCE -").append(ChatScreen.favourites(ChatListener).getString(i)).toString());
                            cChat.writeLine((new StringBuffer()).append("SILENCE +").append(entry).toString());
                            ChatScreen.favourites(ChatListener).set(i, entry, null);
                            break;
                        }

                }
            } else
            {
                return;
            }
            
            ChatScreen.state(ChatListener).setDisplay(ChatScreen.listScreen(ChatListener));
            return;
        }
        
    }

    private ChatCommandListener(ChatScreen chatscreen)
    {
        ChatListener = chatscreen;
    }

    ChatCommandListener(ChatScreen chatscreen, ChatState chatstate)
    {
        this(chatscreen);
    }

    private final ChatScreen ChatListener;

}
