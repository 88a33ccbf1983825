/*
 * Stand-in server, not Paper: it loads the plug-in as Paper would (paper-plugin.yml, bootstrapper,
 * loader, main class, then the COMMANDS lifecycle event), fires the player events and runs
 * commands typed at its console. Usage: StandInServer [FOLDER] [no-placeholderapi].
 */
package standin;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import io.papermc.paper.plugin.loader.PluginClasspathBuilder;
import io.papermc.paper.plugin.loader.PluginLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server {
    private static final String USAGE = "Usage: join NAME [LEVEL [EXP]] [op] | quit NAME | /LINE | NAME /LINE"
            + " | tab [NAME] /LINE | xp NAME AMOUNT | die NAME | papi NAME TEXT | stop";

    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, BasicCommand> commands = new HashMap<>();
    private final List<String> consoleMessages = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(Component message) {
            String text = PlainTextComponentSerializer.plainText().serialize(message);
            consoleMessages.add(text);
            System.out.println(text);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private final Path folder;
    private JavaPlugin plugin;

    public StandInServer(Path folder, boolean placeholderApi) {
        this.folder = folder;
        pluginManager.setPluginEnabled("PlaceholderAPI", placeholderApi);
        PlaceholderAPI.unregisterAll();
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        List<String> options = new ArrayList<>(List.of(args));
        boolean placeholderApi = !options.remove("no-placeholderapi");
        StandInServer server = new StandInServer(Path.of(options.isEmpty() ? "run" : options.get(0)), placeholderApi);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.handle(line.stripLeading());
        }
        server.stop();
    }

    /** Reads paper-plugin.yml, bootstraps, loads and enables the plug-in, then registers its commands. */
    @SuppressWarnings("unchecked")
    public JavaPlugin start() throws ReflectiveOperationException, IOException {
        Map<String, Object> yaml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("paper-plugin.yml")) {
            yaml = new Yaml().load(in);
        }
        ((PluginBootstrap) create(yaml.get("bootstrapper"))).bootstrap(new BootstrapContext() { });
        ((PluginLoader) create(yaml.get("loader"))).classloader(new PluginClasspathBuilder() { });
        PluginMeta meta = new PluginMeta((String) yaml.get("name"), (String) yaml.get("version"),
                (List<String>) yaml.get("authors"));
        plugin = (JavaPlugin) create(yaml.get("main"));
        plugin.init(this, meta, folder.resolve("plugins").resolve(meta.getName()));
        plugin.onEnable();
        // The plug-in is marked enabled only after onEnable returns, unlike Paper, where
        // isPluginEnabled already gives true inside onEnable.
        pluginManager.setPluginEnabled(meta.getName(), true);
        Commands registrar = (label, aliases, command) -> {
            commands.put(label, command);
            aliases.forEach(alias -> commands.put(alias, command));
        };
        plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, () -> registrar);
        return plugin;
    }

    private static Object create(Object className) throws ReflectiveOperationException {
        Constructor<?> constructor = Class.forName((String) className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    public void stop() {
        plugin.onDisable();
        // The plug-in still counts as enabled during onDisable, unlike Paper.
        pluginManager.setPluginEnabled(plugin.getName(), false);
    }

    /** A new player comes with its vanilla level and bar; a known one comes back as it left. */
    public Player join(String name, int level, float exp, boolean op) {
        Player player = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> {
            Player created = new Player(name);
            created.setLevel(level);
            created.setExp(exp);
            return created;
        });
        player.setOp(player.isOp() || op);
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The player picks up XP; vanilla then gives what the event's amount still says. */
    public void giveExp(Player player, int amount) {
        PlayerExpChangeEvent event = new PlayerExpChangeEvent(player, amount);
        pluginManager.callEvent(event);
        player.giveExp(event.getAmount());
    }

    /** The drop is preset as vanilla does; unless the level is kept, the player respawns with none. */
    public PlayerDeathEvent die(Player player) {
        PlayerDeathEvent event = new PlayerDeathEvent(player, Math.min(player.getLevel() * 7, 100));
        pluginManager.callEvent(event);
        System.out.println(player.getName() + " died and dropped " + event.getDroppedExp() + " XP"
                + (event.getKeepLevel() ? ", keeping the level" : ""));
        // The player always goes back to zero here, whereas Paper applies the event's new level
        // and XP, which default to zero.
        if (!event.getKeepLevel()) {
            player.setLevel(0);
            player.setExp(0);
            player.setTotalExperience(0);
        }
        return event;
    }

    /** Runs a command line without its slash, e.g. "cxp check Steve". */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        BasicCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            // This goes to standard output, not to the sender as Paper's unknown-command reply
            // does.
            System.out.println("Unknown command /" + words[0] + "; registered: " + commands.keySet());
            return;
        }
        command.execute(() -> sender, Arrays.copyOfRange(words, 1, words.length));
    }

    /** The suggestions for the last word of a command line; a line ending in a space asks for the next word. */
    public Collection<String> suggest(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        BasicCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.suggest(() -> sender, Arrays.copyOfRange(words, 1, words.length));
    }

    /** Runs one console line. */
    public void handle(String line) {
        String[] words = line.split(" +");
        try {
            switch (words[0]) {
                case "join" -> {
                    String name = words[1];
                    List<String> rest = new ArrayList<>(List.of(words).subList(2, words.length));
                    boolean op = rest.remove("op");
                    join(name, rest.isEmpty() ? 0 : Integer.parseInt(rest.get(0)),
                            rest.size() < 2 ? 0 : Float.parseFloat(rest.get(1)), op);
                }
                // No quit event is fired, unlike Paper.
                case "quit" -> online(words[1]).setOnline(false);
                case "xp" -> giveExp(online(words[1]), Integer.parseInt(words[2]));
                case "die" -> die(online(words[1]));
                case "papi" -> System.out.println(PlaceholderAPI.setPlaceholders(
                        players.get(words[1].toLowerCase(Locale.ROOT)), line.split(" +", 3)[2]));
                case "tab" -> System.out.println(String.join(" ", suggest(
                        words[1].startsWith("/") ? console : online(words[1]), line.substring(line.indexOf('/') + 1))));
                default -> {
                    if (line.startsWith("/")) {
                        dispatch(console, line.substring(1));
                    } else if (words.length > 1 && words[1].startsWith("/")) {
                        dispatch(online(words[0]), line.substring(line.indexOf('/') + 1));
                    } else {
                        System.out.println(USAGE);
                    }
                }
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            System.out.println(USAGE);
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
    }

    private Player online(String name) {
        Player player = getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online.");
        }
        return player;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public List<String> getConsoleMessages() {
        return consoleMessages;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Player getPlayerExact(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }
}
