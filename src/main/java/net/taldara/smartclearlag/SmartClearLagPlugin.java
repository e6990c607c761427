/*
 * Runs a repeating one-second countdown that, at the end of each interval, removes dropped item
 * entities from the configured worlds (all worlds if none are listed), with chat warnings, action
 * bar and title countdowns, and sounds along the way. Player death drops are taken out of the
 * death event and dropped again by the plugin with a persistent-data tag, so every counting and
 * clearing pass skips them. The countdown state (remaining seconds, interval, enabled flag) is
 * shared by the scheduler tick and the clearlag command. Messages are looked up per language from
 * the config with placeholder substitution.
 */
package net.taldara.smartclearlag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class SmartClearLagPlugin extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {
    /**
     * Marks item entities dropped from a player death; it is only set in onPlayerDeath, and any
     * entity carrying it is skipped by the count and clear passes.
     */
    private NamespacedKey protectedDeathDropKey;

    private BukkitTask countdownTask;
    private int intervalSeconds;
    /**
     * Seconds left before the next clear; the tick counts it down to 0 and performs the clear on
     * the following tick, then refills it from intervalSeconds.
     */
    private int remainingSeconds;
    private int actionbarLastSeconds;
    private int titleLastSeconds;
    private boolean autoClearEnabled;
    private String language;

    /**
     * Only the exact remaining-second values in this set trigger a chat warning and sound;
     * loadSettings replaces it with a mutable, filtered set.
     */
    private Set<Integer> warningTimes = Set.of();

    @Override
    public void onEnable() {
        // The config must be loaded before the key, settings, command and timer are set up, since
        // all of them read it.
        saveDefaultConfig();

        this.protectedDeathDropKey = new NamespacedKey(this, "protected_death_drop");

        loadSettings();

        getServer().getPluginManager().registerEvents(this, this);

        PluginCommand command = getCommand("clearlag");
        if (command != null) {
            command.setExecutor(this);
            command.setTabCompleter(this);
        }

        // Called after loadSettings so the timer starts from the freshly read interval.
        startCountdown();

        getLogger().info("SmartClearLag enabled. Language: " + language + ", interval: " + intervalSeconds + " seconds.");
    }

    @Override
    public void onDisable() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    private void loadSettings() {
        // Re-reads the file from disk, so a reload command picks up manual edits.
        reloadConfig();

        // Unsupported languages fall back to English, so later lookups under messages.<language>
        // only ever use ar or en.
        language = getConfig().getString("language", "ar").toLowerCase(Locale.ROOT);
        if (!language.equals("ar") && !language.equals("en")) {
            language = "en";
        }

        // At least one minute, so the interval is never zero; for example 10 minutes becomes 600
        // seconds.
        int minutes = Math.max(1, getConfig().getInt("auto-clear.interval-minutes", 10));
        intervalSeconds = minutes * 60;

        actionbarLastSeconds = Math.max(0, getConfig().getInt("auto-clear.actionbar-last-seconds", 10));
        titleLastSeconds = Math.max(0, getConfig().getInt("auto-clear.title-last-seconds", 5));
        autoClearEnabled = getConfig().getBoolean("auto-clear.enabled", true);

        warningTimes = new HashSet<>(getConfig().getIntegerList("auto-clear.warning-times-seconds"));
        // Drops times that could never be reached; with a 600-second interval, a list of 900, 60
        // and 0 leaves only 60.
        warningTimes.removeIf(seconds -> seconds <= 0 || seconds > intervalSeconds);

        // Keeps an in-progress count if it still fits the new interval; startCountdown resets it
        // to the full interval regardless.
        if (remainingSeconds <= 0 || remainingSeconds > intervalSeconds) {
            remainingSeconds = intervalSeconds;
        }
    }

    private void startCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
        }

        remainingSeconds = intervalSeconds;

        // A 20-tick delay and period gives one tick per second at the normal server rate.
        countdownTask = Bukkit.getScheduler().runTaskTimer(this, this::countdownTick, 20L, 20L);
    }

    private void countdownTick() {
        // While disabled the task keeps running but the count freezes; toggling back on resets it
        // to the full interval.
        if (!autoClearEnabled) {
            return;
        }

        // The clear happens one tick after the count reaches 0, so with a 600-second interval it
        // runs on the 601st tick.
        if (remainingSeconds <= 0) {
            performClear();
            remainingSeconds = intervalSeconds;
            return;
        }

        if (warningTimes.contains(remainingSeconds)) {
            broadcastWarning(remainingSeconds);
        }

        // With the default of 10, the action bar shows from 10 down to 1; colour codes are
        // translated and then stripped, so players see plain text.
        if (remainingSeconds <= actionbarLastSeconds && getConfig().getBoolean("broadcast.actionbar", true)) {
            String actionbar = messageBody("actionbar", Map.of("seconds", String.valueOf(remainingSeconds)));
            String plainText = ChatColor.stripColor(color(actionbar));

            for (Player player : Bukkit.getOnlinePlayers()) {
                player.sendActionBar(Component.text(plainText));
            }
        }

        // Title fade-in and fade-out are 0 ticks and stay is 20 ticks, so each title lasts exactly
        // until the next second's title replaces it.
        if (remainingSeconds <= titleLastSeconds && remainingSeconds > 0 && getConfig().getBoolean("broadcast.title", true)) {
            String title = messageBody("title", Map.of("seconds", String.valueOf(remainingSeconds)));
            String subtitle = messageBody("subtitle", Map.of("seconds", String.valueOf(remainingSeconds)));

            for (Player player : Bukkit.getOnlinePlayers()) {
                player.sendTitle(title, subtitle, 0, 20, 0);
            }
        }

        remainingSeconds--;
    }

    private void broadcastWarning(int seconds) {
        String warning = message("warning", Map.of("time", formatTime(seconds)));

        if (getConfig().getBoolean("broadcast.warning-chat", true)) {
            broadcast(warning);
        }

        // The sound key is the second count itself, so a warning at 60 seconds reads sounds.60 and
        // falls back to the pling.
        playMilestoneSound(String.valueOf(seconds), Sound.BLOCK_NOTE_BLOCK_PLING);
    }

    private void performClear() {
        if (getConfig().getBoolean("broadcast.clear-messages", true)) {
            broadcast(message("clearing", Map.of()));
        }

        // Clearing happens between the two broadcasts so the result message can report the number
        // actually removed.
        int removed = clearDroppedItems();

        if (getConfig().getBoolean("broadcast.clear-messages", true)) {
            // A count of zero picks the none message instead of cleared.
            broadcast(message(removed == 0 ? "none" : "cleared", Map.of("items", String.valueOf(removed))));
        }

        playMilestoneSound("complete", Sound.ENTITY_PLAYER_LEVELUP);

        getLogger().info("Cleanup finished. Removed " + removed + " dropped item entities.");
    }

    /**
     * Names are lower-cased on both sides of the match, so world names are compared
     * case-insensitively.
     */
    private Set<String> configuredWorlds() {
        return getConfig().getStringList("worlds")
                .stream()
                .map(name -> name.toLowerCase(Locale.ROOT))
                .collect(Collectors.toSet());
    }

    private boolean isTargetWorld(World world, Set<String> configuredWorlds) {
        return configuredWorlds.isEmpty() || configuredWorlds.contains(world.getName().toLowerCase(Locale.ROOT));
    }

    /**
     * Uses the same filters as clearDroppedItems but removes nothing, so preview reports what a
     * clear would take right now.
     */
    private int clearableItemCount() {
        Set<String> configuredWorlds = configuredWorlds();
        int count = 0;

        for (World world : Bukkit.getWorlds()) {
            if (!isTargetWorld(world, configuredWorlds)) {
                continue;
            }

            for (Item item : world.getEntitiesByClass(Item.class)) {
                if (!item.isValid() || item.isDead()) {
                    continue;
                }

                if (item.getPersistentDataContainer().has(protectedDeathDropKey, PersistentDataType.BYTE)) {
                    continue;
                }

                count++;
            }
        }

        return count;
    }

    private int protectedDeathDropCount() {
        Set<String> configuredWorlds = configuredWorlds();
        int count = 0;

        for (World world : Bukkit.getWorlds()) {
            if (!isTargetWorld(world, configuredWorlds)) {
                continue;
            }

            for (Item item : world.getEntitiesByClass(Item.class)) {
                if (item.isValid() && !item.isDead() && item.getPersistentDataContainer().has(protectedDeathDropKey, PersistentDataType.BYTE)) {
                    count++;
                }
            }
        }

        return count;
    }

    private int clearDroppedItems() {
        Set<String> configuredWorlds = configuredWorlds();
        int removed = 0;

        for (World world : Bukkit.getWorlds()) {
            if (!isTargetWorld(world, configuredWorlds)) {
                continue;
            }

            // Iterates over a copy of the list, so removing entities does not alter the collection
            // being walked.
            Collection<Item> items = new ArrayList<>(world.getEntitiesByClass(Item.class));

            for (Item item : items) {
                if (!item.isValid() || item.isDead()) {
                    continue;
                }

                if (item.getPersistentDataContainer().has(protectedDeathDropKey, PersistentDataType.BYTE)) {
                    continue;
                }

                item.remove();
                removed++;
            }
        }

        return removed;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (!getConfig().getBoolean("protect-player-death-drops", true)) {
            return;
        }

        // With keep inventory on, whatever is still in the drop list is discarded rather than
        // re-dropped.
        if (event.getKeepInventory()) {
            event.getDrops().clear();
            return;
        }

        // Clones every non-air stack before the event's list is cleared, so the copies stay
        // independent of it.
        List<ItemStack> deathDrops = event.getDrops().stream()
                .filter(stack -> stack != null && !stack.getType().isAir())
                .map(ItemStack::clone)
                .toList();

        if (deathDrops.isEmpty()) {
            return;
        }

        event.getDrops().clear();

        Location deathLocation = event.getEntity().getLocation().clone();
        World world = deathLocation.getWorld();

        // Without a world the items cannot be spawned here, so they go back into the event for the
        // normal death drop.
        if (world == null) {
            event.getDrops().addAll(deathDrops);
            return;
        }

        // Drop the items ourselves so they can be tagged and skipped by the cleanup.
        for (ItemStack stack : deathDrops) {
            Item dropped = world.dropItemNaturally(deathLocation, stack);
            dropped.getPersistentDataContainer().set(protectedDeathDropKey, PersistentDataType.BYTE, (byte) 1);
            // 40 ticks, about two seconds, before anyone can pick the item up.
            dropped.setPickupDelay(40);
        }
    }

    private void playMilestoneSound(String key, Sound fallback) {
        if (!getConfig().getBoolean("broadcast.sounds", true)) {
            return;
        }

        String configured = getConfig().getString("sounds." + key, fallback.name());
        Sound sound;

        try {
            // Config names are upper-cased to match the enum constants; an unknown name is logged
            // and the fallback sound is used.
            sound = Sound.valueOf(configured.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException | NullPointerException exception) {
            getLogger().warning("Invalid sound in config at sounds." + key + ": " + configured + ". Using " + fallback.name());
            sound = fallback;
        }

        // Only the final one-second warning (key 1) plays at a higher pitch.
        float pitch = key.equals("1") ? 1.7F : 1.0F;

        for (Player player : Bukkit.getOnlinePlayers()) {
            player.playSound(player.getLocation(), sound, 0.75F, pitch);
        }
    }

    private String message(String key, Map<String, String> placeholders) {
        // The prefix is coloured separately and prepended to the already coloured body.
        String prefix = getConfig().getString("messages." + language + ".prefix", "&8[&bSmartClearLag&8] &r");
        return color(prefix) + messageBody(key, placeholders);
    }

    private String messageBody(String key, Map<String, String> placeholders) {
        // Lookup order is the active language, then English, then a Missing message text naming
        // the key.
        String template = getConfig().getString("messages." + language + "." + key);

        if (template == null) {
            template = getConfig().getString("messages.en." + key, "Missing message: " + key);
        }

        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Placeholders are written as %name% in templates; for example %seconds% becomes 7 on
            // the tick with seven seconds left.
            template = template.replace("%" + entry.getKey() + "%", entry.getValue());
        }

        return color(template);
    }

    private void broadcast(String alreadyFormattedMessage) {
        Bukkit.broadcastMessage(alreadyFormattedMessage);
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    private String formatTime(int seconds) {
        // The Arabic branch uses one unit word for any count, while the English branch picks
        // singular or plural.
        if (language.equals("ar")) {
            if (seconds >= 60) {
                int minutes = seconds / 60;
                int rest = seconds % 60;
                // Whole minutes print with the unit word, and anything else prints as minutes and
                // zero-padded seconds, so 90 gives 1:30.
                return rest == 0 ? minutes + " دقيقة" : minutes + ":" + String.format(Locale.ROOT, "%02d", rest);
            }

            return seconds + " ثانية";
        }

        if (seconds >= 60) {
            int minutes = seconds / 60;
            int rest = seconds % 60;
            // For example 120 gives 2 minutes, 60 gives 1 minute, and 125 gives 2:05.
            return rest == 0 ? minutes + (minutes == 1 ? " minute" : " minutes") : minutes + ":" + String.format(Locale.ROOT, "%02d", rest);
        }

        return seconds + (seconds == 1 ? " second" : " seconds");
    }

    private void send(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(message(key, placeholders));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            send(sender, "usage", Map.of());
            return true;
        }

        String subcommand = args[0].toLowerCase(Locale.ROOT);

        // Status needs only the use permission and is checked before the admin permission gate
        // below, which covers every other subcommand.
        if (subcommand.equals("status")) {
            if (!sender.hasPermission("smartclearlag.use")) {
                send(sender, "no-permission", Map.of());
                return true;
            }

            String stateKey = autoClearEnabled ? "state-enabled" : "state-disabled";
            String state = getConfig().getString("messages." + language + "." + stateKey, autoClearEnabled ? "Enabled" : "Disabled");

            send(sender, "status", Map.of(
                    "state", state,
                    "time", autoClearEnabled ? formatTime(remainingSeconds) : "--",
                    "interval", formatTime(intervalSeconds)
            ));
            return true;
        }

        if (!sender.hasPermission("smartclearlag.admin")) {
            send(sender, "no-permission", Map.of());
            return true;
        }

        switch (subcommand) {
            case "clear" -> {
                performClear();
                // A manual clear restarts the full interval so an automatic clear does not follow
                // shortly after.
                remainingSeconds = intervalSeconds;
            }
            case "preview" -> send(sender, "preview", Map.of(
                    "items", String.valueOf(clearableItemCount()),
                    "protected", String.valueOf(protectedDeathDropCount())
            ));
            case "reload" -> {
                loadSettings();
                // startCountdown cancels the old task and resets the count to the full new
                // interval.
                startCountdown();
                send(sender, "reloaded", Map.of());
            }
            case "toggle" -> {
                autoClearEnabled = !autoClearEnabled;
                // The toggle is written back to the config file, so it persists across reloads and
                // restarts.
                getConfig().set("auto-clear.enabled", autoClearEnabled);
                saveConfig();

                if (autoClearEnabled) {
                    remainingSeconds = intervalSeconds;
                    send(sender, "enabled", Map.of());
                } else {
                    send(sender, "disabled", Map.of());
                }
            }
            default -> send(sender, "unknown", Map.of());
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed; for example, a partial of cl returns clear, and
        // later arguments get an empty list.
        List<String> options = args.length == 1 ? List.of("clear", "preview", "status", "toggle", "reload") : List.of();
        String partial = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);

        return options.stream()
                .filter(option -> option.startsWith(partial))
                .toList();
    }
}
