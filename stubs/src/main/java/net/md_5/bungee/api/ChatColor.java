// Stand-in for BungeeCord's ChatColor: the colours the plug-in names, as section-sign codes.
package net.md_5.bungee.api;

public enum ChatColor {
    GOLD('6'), GRAY('7'), RED('c');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
