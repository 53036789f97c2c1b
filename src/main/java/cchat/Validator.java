package cchat;

// Checks the names that the dialogs take.
final class Validator
{

    static boolean isChannelName(String name)
    {
        return name.startsWith("#") || name.startsWith("&");
    }

    /**
     * A name with a space or a comma is refused, as either would split it in a server command.
     */
    static boolean isValidContact(String name)
    {
        return name.indexOf(' ') < 0 && name.indexOf(',') < 0;
    }
}
