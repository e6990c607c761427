// Stand-in of the Paper server (the Minecraft host), not the server: plug-ins, ticks, commands, deaths, a console.
package org.bukkit;

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final List<World> worlds = List.of(new World("world"), new World("world_nether"), new World("world_the_end"));
    final Map<String, Player> players = new LinkedHashMap<>();
    final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    /** Permission to its plugin.yml default: true, op or false. */
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = new CommandSender("CONSOLE", null);
    private final Path root;

    public Server(Path root) {
        this.root = root;
        // Each new Server replaces the one Bukkit reaches, so every test can build its own; Bukkit
        // itself refuses to set its server a second time.
        Bukkit.server = this;
    }

    public CommandSender getConsole() {
        return this.console;
    }

    public PluginManager getPluginManager() {
        return this.pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return this.commands.get(name);
    }

    /** Loads a jar or class folder by its plugin.yml, data folder plugins/NAME. */
    @SuppressWarnings("unchecked")
    public void load(Path location) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {location.toUri().toURL()}, getClass().getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
        ((Map<String, ?>) description.get("commands")).keySet().forEach(name -> this.commands.put(name, new PluginCommand(name)));
        ((Map<String, Map<String, Object>>) description.get("permissions")).forEach((name, node) -> this.permissionDefaults.put(name, node.get("default")));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.init(this, name, this.root.resolve("plugins/" + name));
        this.plugins.add(plugin);
        // onEnable follows init directly; this stub has no onLoad step, which Bukkit calls before
        // enabling a plug-in.
        plugin.onEnable();
    }

    public Player join(String name, boolean op, String... permissions) {
        HashSet<String> granted = new HashSet<>(List.of(permissions));
        this.permissionDefaults.forEach((permission, value) -> {
            // Only defaults true and op grant a permission here; a plugin.yml default of "not op"
            // grants nothing in this stub, whereas Bukkit gives such a permission to every non-op.
            if (Boolean.TRUE.equals(value) || op && "op".equals(value)) {
                granted.add(permission);
            }
        });
        this.players.put(name, new Player(name, granted, new Location(this.worlds.get(0))));
        return this.players.get(name);
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = this.commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** A line ending in a space completes an empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = this.commands.get(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void drop(String worldName, Material material, int count) {
        World world = this.worlds.stream().filter(candidate -> candidate.getName().equals(worldName)).findFirst().orElseThrow();
        for (int i = 0; i < count; i++) {
            world.dropItemNaturally(new Location(world), new ItemStack(material));
        }
    }

    /** The host drops what the listeners leave in the drop list. */
    public void die(String name, boolean keepInventory, Material... materials) throws ReflectiveOperationException {
        Player player = this.players.get(name);
        List<ItemStack> drops = new ArrayList<>(Arrays.stream(materials).map(ItemStack::new).toList());
        this.pluginManager.callEvent(new PlayerDeathEvent(player, drops, keepInventory));
        drops.forEach(stack -> player.getLocation().getWorld().dropItemNaturally(player.getLocation(), stack));
    }

    public List<String> items() {
        List<String> lines = new ArrayList<>();
        for (World world : this.worlds) {
            for (Item item : world.getEntitiesByClass(Item.class)) {
                String tag = item.getPersistentDataContainer().isEmpty() ? "" : " tagged";
                lines.add(world.getName() + " " + item.getItemStack().getType() + tag + " pickup-delay=" + item.getPickupDelay());
            }
        }
        return lines;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            this.scheduler.tick();
        }
    }

    public void stop() {
        // Only onDisable runs and the scheduler is left alone, unlike Bukkit, which cancels a
        // disabled plug-in's tasks.
        this.plugins.forEach(JavaPlugin::onDisable);
    }

    /** Loads ROOT/plugins/*.jar (ROOT is the first argument, else run). */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Server server = new Server(Path.of(args.length > 0 ? args[0] : "run"));
        for (Path jar : Files.newDirectoryStream(Files.createDirectories(server.root.resolve("plugins")), "*.jar")) {
            server.load(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            String[] words = line.split(" ");
            String rest = line.substring(Math.min(line.length(), words[0].length() + 1));
            boolean flag = words.length > 2 && (words[2].equals("op") || words[2].equals("keep"));
            int from = flag ? 3 : 2;
            try {
                switch (words[0]) {
                    case "" -> {
                    }
                    case "join" -> server.join(words[1], flag, Arrays.copyOfRange(words, from, words.length));
                    case "as" -> server.dispatch(server.players.get(words[1]), rest.substring(words[1].length() + 1));
                    case "tab" -> System.out.println(server.players.containsKey(words[1])
                            ? server.tabComplete(server.players.get(words[1]), rest.substring(words[1].length() + 1))
                            : server.tabComplete(server.console, rest));
                    case "drop" -> server.drop(words[1], Material.valueOf(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1);
                    case "die" -> server.die(words[1], flag, Arrays.stream(words, from, words.length).map(Material::valueOf).toArray(Material[]::new));
                    case "items" -> server.items().forEach(System.out::println);
                    case "tick" -> server.tick(Integer.parseInt(words[1]));
                    default -> server.dispatch(server.console, line);
                }
            } catch (Exception exception) {
                System.out.println("Error: " + exception);
            }
        }
        server.stop();
    }
}
