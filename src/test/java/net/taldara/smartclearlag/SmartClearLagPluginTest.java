// The stand-in server loads the plug-in from target/classes as the host does.
package net.taldara.smartclearlag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test gets a fresh Server over its own temp folder, with the plug-in enabled and a non-op
 * player Sara joined; assertions read the lines senders recorded, prefixed chat, actionbar, title
 * or sound.
 */
class SmartClearLagPluginTest {
    /**
     * JUnit makes a new empty folder for each test, so the config.yml saved under it never carries
     * one test's edits into the next.
     */
    @TempDir
    Path root;
    Server server;
    Player sara;

    @BeforeEach
    void start() throws Exception {
        this.server = new Server(this.root);
        this.server.load(Path.of("target/classes"));
        this.sara = this.server.join("Sara", false);
    }

    /**
     * Returns only the newest line the sender received, so the command must answer with at least
     * one message or get(-1) throws.
     */
    private String run(CommandSender sender, String line) {
        this.server.dispatch(sender, line);
        return sender.received.get(sender.received.size() - 1);
    }

    private String console(String arguments) {
        return run(this.server.getConsole(), "clearlag " + arguments);
    }

    private void seconds(int seconds) {
        // At 20 ticks a second, seconds(600) runs 12000 scheduler ticks.
        this.server.tick(20 * seconds);
    }

    /** Edits the data folder's config.yml as an owner would, then reloads. */
    private String set(String path, Object value) {
        // Server.load names the data folder after plugin.yml's name, so the file sits under
        // plugins/SmartClearLag.
        Path file = this.root.resolve("plugins/SmartClearLag/config.yml");
        // A separate FileConfiguration edits the file, so the change reaches the plug-in only
        // through the reload command; a null value is saved as null and then reads as missing.
        FileConfiguration config = new FileConfiguration();
        config.load(file);
        config.set(path, value);
        config.save(file);
        return console("reload");
    }

    private long count(String kind) {
        return this.sara.received.stream().filter(line -> line.startsWith(kind)).count();
    }

    @Test
    void enableLogsAndDisableStopsTheCountdown() {
        // After stop the clock runs 700 seconds, past the 600-second interval, and Sara must get
        // nothing, so onDisable itself has to end the countdown.
        assertEquals("INFO: [SmartClearLag] SmartClearLag enabled. Language: ar, interval: 600 seconds.", this.server.getConsole().received.get(0));
        this.server.stop();
        seconds(700);
        assertEquals(List.of(), this.sara.received);
    }

    @Test
    void countdownWarnsThenClearsOneTickAfterZero() {
        this.server.drop("world", Material.STONE, 2);
        seconds(600);
        // At exactly 600 seconds both stones are still there, after ten chat and ten action-bar
        // warnings and five titles; the clear lands within the following 20 ticks.
        assertEquals(2, this.server.items().size());
        assertEquals(List.of(10L, 10L, 5L), List.of(count("chat"), count("actionbar"), count("title")));
        assertTrue(this.sara.received.contains("chat: §8[§bSmartClearLag§8] §r§eحذف العناصر الملقاة بعد §c5 دقيقة"));
        assertTrue(this.sara.received.contains("sound: ENTITY_EXPERIENCE_ORB_PICKUP 1.7"));
        seconds(1);
        assertEquals(List.of(), this.server.items());
        assertTrue(this.sara.received.contains("chat: §8[§bSmartClearLag§8] §r§aحُذف §f2 §aعنصر."));
        assertEquals("sound: ENTITY_PLAYER_LEVELUP 1.0", this.sara.received.get(this.sara.received.size() - 1));
        // After the clear the remaining time is back to the full 10-minute interval.
        assertTrue(console("status").contains("المتبقي: §f10 دقيقة"));
    }

    @Test
    void deathDropsAreTaggedAndKeptThroughAClear() throws Exception {
        // AIR yields no item; the BREAD drop must come out tagged, with a pickup delay of 40
        // instead of the default 10, and survive the clear.
        this.server.die("Sara", false, Material.BREAD, Material.AIR);
        console("clear");
        assertEquals(List.of("world BREAD tagged pickup-delay=40"), this.server.items());
    }

    @Test
    void commandsAnswerThroughTheirMessages() throws Exception {
        assertTrue(run(this.server.getConsole(), "clearlag").endsWith("/clearlag <status|clear|preview|reload|toggle>"));
        assertTrue(run(this.sara, "/clearlag status").endsWith("§aمفعّل§e، المتبقي: §f10 دقيقة§e، الفترة: §f10 دقيقة"));
        this.server.drop("world", Material.STONE, 2);
        this.server.die("Sara", false, Material.BREAD);
        assertTrue(console("preview").endsWith("سيُحذف §f2§e، ومحمي: §f1"));
        assertTrue(console("bogus").endsWith("أمر غير معروف."));
        assertTrue(run(this.sara, "clearlag clear").endsWith("لا تملك الصلاحية."));
        seconds(30);
        // Omar joins as op and so gets op-default permissions; his clear removes the two stones
        // and keeps the protected bread, and status shows the full 10 minutes again although 30
        // seconds had passed.
        run(this.server.join("Omar", true), "clearlag clear");
        assertEquals(1, this.server.items().size());
        assertTrue(console("status").contains("المتبقي: §f10 دقيقة"));
    }

    @Test
    void reloadReadsTheFileAndRestartsTheCount() {
        seconds(30);
        // Thirty seconds in, the interval becomes 2 minutes and the remaining time reads 2
        // minutes, so reload restarts the count from the new interval.
        assertTrue(set("auto-clear.interval-minutes", 2).endsWith("أُعيد تحميل الإعدادات."));
        assertTrue(console("status").contains("المتبقي: §f2 دقيقة"));
    }

    @Test
    void toggleFreezesTheCountAndPersists() {
        this.server.drop("world", Material.STONE, 1);
        assertTrue(console("toggle").endsWith("تم إيقاف التنظيف التلقائي."));
        // Seven hundred seconds pass and the stone stays; the later reload still shows disabled,
        // so the switch is written to config.yml.
        seconds(700);
        assertEquals(1, this.server.items().size());
        console("reload");
        assertTrue(console("status").contains("§cمعطّل§e، المتبقي: §f--"));
    }

    @Test
    void tabCompletesTheFirstArgumentOnly() {
        assertEquals(List.of("clear", "preview", "status", "toggle", "reload"), this.server.tabComplete(this.sara, "clearlag "));
        // Matching ignores case: CL completes to clear.
        assertEquals(List.of("clear"), this.server.tabComplete(this.sara, "clearlag CL"));
        assertEquals(List.of(), this.server.tabComplete(this.sara, "clearlag clear "));
    }

    @Test
    void languagesFormatTimeAndFallBackToEnglish() {
        set("language", "fr");
        // fr has no messages, so the English ones are used.
        assertTrue(console("status").endsWith("§r§eAuto clear: §aEnabled§e, left: §f10 minutes§e, interval: §f10 minutes"));
        // 510 of 600 seconds leave 90, shown as 1:30; at 540 one minute remains and at 599 one
        // second, both singular.
        seconds(510);
        assertTrue(console("status").contains("left: §f1:30"));
        seconds(30);
        assertTrue(console("status").contains("left: §f1 minute§e"));
        seconds(59);
        assertTrue(console("status").contains("left: §f1 second§e"));
        set("language", "ar");
        // The reload restarted the count, so 510 seconds again leave 1:30 and 31 more leave 59
        // seconds.
        seconds(510);
        assertTrue(console("status").contains("§f1:30"));
        seconds(31);
        assertTrue(console("status").contains("§f59 ثانية"));
        set("messages.ar.usage", null);
        // Without the Arabic usage line the English one is used; without both, the key is reported
        // missing.
        assertTrue(console("").endsWith("Usage: /clearlag <status|clear|preview|reload|toggle>"));
        set("messages.en.usage", null);
        assertTrue(console("").endsWith("§rMissing message: usage"));
    }

    @Test
    void invalidSoundIsLoggedAndTheFallbackPlayed() {
        set("sounds.complete", "nope");
        // The bad sound name is logged with its path, and the complete sound falls back to
        // ENTITY_PLAYER_LEVELUP.
        console("clear");
        assertTrue(this.server.getConsole().received.contains("WARNING: [SmartClearLag] Invalid sound in config at sounds.complete: nope. Using ENTITY_PLAYER_LEVELUP"));
        assertEquals("sound: ENTITY_PLAYER_LEVELUP 1.0", this.sara.received.get(this.sara.received.size() - 1));
    }

    @Test
    void broadcastSwitchesSilenceTheirParts() {
        for (String part : List.of("warning-chat", "actionbar", "title", "sounds", "clear-messages")) {
            set("broadcast." + part, false);
        }
        this.server.drop("world", Material.STONE, 1);
        // With all five switches off the item is still cleared after 601 seconds, yet Sara
        // receives nothing.
        seconds(601);
        assertEquals(List.of(), this.server.items());
        assertEquals(List.of(), this.sara.received);
    }

    @Test
    void onlyListedWorldsAreClearedWhateverTheCase() {
        set("worlds", List.of("WORLD_Nether"));
        this.server.drop("world", Material.STONE, 1);
        this.server.drop("world_nether", Material.DIRT, 1);
        console("clear");
        // WORLD_Nether matches world_nether despite the case, so only its dirt goes and the stone
        // in world stays untagged.
        assertEquals(List.of("world STONE pickup-delay=10"), this.server.items());
    }

    @Test
    void keepInventoryEmptiesTheDropsAndProtectionOffLeavesThemToAClear() throws Exception {
        this.server.die("Sara", true, Material.BREAD);
        assertEquals(List.of(), this.server.items());
        set("protect-player-death-drops", false);
        this.server.die("Sara", false, Material.BREAD);
        // With protection off the bread drops untagged at the default delay, and the next clear
        // removes it.
        assertEquals(List.of("world BREAD pickup-delay=10"), this.server.items());
        console("clear");
        assertEquals(List.of(), this.server.items());
    }
}
