/*
 * Stand-in for Paper's JavaPlugin: the host calls init before onEnable. The config is
 * <data folder>/config.yml, copied from the plug-in's jar when absent.
 */
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private final LifecycleEventManager lifecycleManager = new LifecycleEventManager();
    private final Logger logger = Logger.getAnonymousLogger();
    private Server server;
    private PluginMeta pluginMeta;
    private Path dataFolder;
    private FileConfiguration config;

    public final void init(Server server, PluginMeta pluginMeta, Path dataFolder) {
        this.server = server;
        this.pluginMeta = pluginMeta;
        this.dataFolder = dataFolder;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Prints only the raw message, so parameters are not filled in and a logged
                // exception's stack trace is dropped, unlike Paper's plug-in logger.
                System.out.println("[" + pluginMeta.getName() + "] " + record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() {
        return pluginMeta.getName();
    }

    public PluginMeta getPluginMeta() {
        return pluginMeta;
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public LifecycleEventManager getLifecycleManager() {
        return lifecycleManager;
    }

    public void saveDefaultConfig() {
        Path file = dataFolder.resolve("config.yml");
        if (Files.exists(file)) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder);
            // A jar without config.yml makes this throw NullPointerException, where Paper throws
            // IllegalArgumentException.
            Files.copy(in, file);
        } catch (IOException e) {
            // Paper logs a failed save instead of throwing.
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = new FileConfiguration(dataFolder.resolve("config.yml"));
    }
}
