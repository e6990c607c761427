// Stand-in of the Paper server's plug-in base class, not the server: config file, command and log.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private Path configFile;
    private Logger logger;
    private FileConfiguration config = new FileConfiguration();

    /** The stand-in Server calls this first; logs go to its console. */
    public final void init(Server server, String name, Path dataFolder) {
        this.server = server;
        this.configFile = dataFolder.resolve("config.yml");
        this.logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                server.getConsole().receive(record.getLevel().getName(), "[" + name + "] " + record.getMessage());
            }
        };
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return this.server;
    }

    public PluginCommand getCommand(String name) {
        return this.server.getPluginCommand(name);
    }

    public Logger getLogger() {
        return this.logger;
    }

    /**
     * Empty until reloadConfig runs; Bukkit's getConfig loads the file on first use and falls back
     * to the jar's config.yml for missing keys, which this stub never does.
     */
    public FileConfiguration getConfig() {
        return this.config;
    }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            if (!Files.exists(this.configFile)) {
                Files.createDirectories(this.configFile.getParent());
                Files.copy(in, this.configFile);
            }
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public void reloadConfig() {
        this.config = new FileConfiguration();
        this.config.load(this.configFile);
    }

    public void saveConfig() {
        this.config.save(this.configFile);
    }
}
