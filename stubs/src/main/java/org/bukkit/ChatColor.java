// Stand-in of the Paper server's colour codes, not the server: '§' followed by a code character.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    public static String translateAlternateColorCodes(char altChar, String text) {
        return text.replaceAll(Pattern.quote(String.valueOf(altChar)) + "(?=[0-9A-FK-ORXa-fk-orx])", "§");
    }

    public static String stripColor(String text) {
        return text.replaceAll("§[0-9A-FK-ORXa-fk-orx]", "");
    }
}
