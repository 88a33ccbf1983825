/*
 * Handles the consistentxp command. execute lower-cases the first argument and sends it to the
 * handler for check (or its aliases info, get and query), add, set or reload; anything else shows
 * help. suggest gives tab completions for the same argument positions. Each handler checks
 * permissions first. It then finds an online player by exact name, checks the amount, and calls
 * the shared ExperienceManager. Finally it replies with a config message template filled with
 * placeholders. The config is fetched from the manager on every call rather than kept in a field.
 */
package net.aldetro.consistentxp.command;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.SequencedCollection;

import net.aldetro.consistentxp.ConsistentXP;
import net.aldetro.consistentxp.config.ConsistentXPConfig;
import net.aldetro.consistentxp.service.ExperienceManager;
import net.aldetro.consistentxp.service.ExperienceSnapshot;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class ConsistentXPCommand implements BasicCommand {

    /**
     * Tab-completion lists, shown in this order. The amounts are only hints: execution accepts any
     * valid integer, and any type word that does not start with level is treated as points.
     */
    private static final SequencedCollection<String> ROOT_SUBCOMMANDS = List.of("check", "add", "set", "reload");
    private static final SequencedCollection<String> SUGGESTED_AMOUNTS = List.of("1", "5", "10", "50", "100");
    private static final SequencedCollection<String> SUGGESTED_TYPES = List.of("points", "levels");

    private final ConsistentXP plugin;
    private final ExperienceManager experienceManager;

    public ConsistentXPCommand(ConsistentXP plugin, ExperienceManager experienceManager) {
        this.plugin = plugin;
        this.experienceManager = experienceManager;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        CommandSender sender = stack.getSender();
        ConsistentXPConfig config = experienceManager.getConfig();

        // With no arguments, a player sees their own stats if they have consistentxp.check, while
        // a non-player sender gets the help text instead.
        if (args.length == 0) {
            if (sender instanceof Player player) {
                if (!sender.hasPermission("consistentxp.check")) {
                    sender.sendMessage(config.getNoPermissionMessage());
                    return;
                }
                sendPlayerXpInfo(sender, player, true);
            } else {
                sendHelp(sender);
            }
            return;
        }

        // Locale.ROOT keeps the lower-casing independent of the server's default locale, so CHECK
        // and Check both reach the check handler.
        String subCommand = args[0].toLowerCase(Locale.ROOT);
        switch (subCommand) {
            case "check", "info", "get", "query" -> handleCheck(sender, args);
            case "add" -> handleAdd(sender, args);
            case "set" -> handleSet(sender, args);
            case "reload" -> handleReload(sender);
            default -> sendHelp(sender);
        }
    }

    private void handleCheck(CommandSender sender, String[] args) {
        ConsistentXPConfig config = experienceManager.getConfig();
        // A bare check reports on the sender. A non-player has no stats of its own, so it gets a
        // usage line asking for a player name.
        if (args.length == 1) {
            if (sender instanceof Player player) {
                if (!sender.hasPermission("consistentxp.check")) {
                    sender.sendMessage(config.getNoPermissionMessage());
                    return;
                }
                sendPlayerXpInfo(sender, player, true);
            } else {
                sender.sendMessage(config.parseMessage("<red>Usage: /cxp check <player>"));
            }
        } else {
            // Viewing another player accepts either check.others or admin, so admins need no
            // separate grant.
            if (!sender.hasPermission("consistentxp.check.others") && !sender.hasPermission("consistentxp.admin")) {
                sender.sendMessage(config.getNoPermissionMessage());
                return;
            }
            // getPlayerExact matches only online players by their full name, so offline players
            // and partial names give the not-found message.
            Player target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                sender.sendMessage(config.getPlayerNotFoundMessage(args[1]));
                return;
            }
            // Naming yourself still picks the self template: Steve running /cxp check Steve gets
            // the same message as a bare /cxp check.
            boolean isSelf = sender instanceof Player player && player.getUniqueId().equals(target.getUniqueId());
            sendPlayerXpInfo(sender, target, isSelf);
        }
    }

    private void handleAdd(CommandSender sender, String[] args) {
        ConsistentXPConfig config = experienceManager.getConfig();
        // Permission is checked before any argument, so a sender without admin sees only the
        // no-permission message, never a usage or not-found error.
        if (!sender.hasPermission("consistentxp.admin")) {
            sender.sendMessage(config.getNoPermissionMessage());
            return;
        }

        if (args.length < 3) {
            sender.sendMessage(config.parseMessage("<red>Usage: /cxp add <player> <amount> [points|levels]"));
            return;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(config.getPlayerNotFoundMessage(args[1]));
            return;
        }

        int amount;
        try {
            // Zero and negative numbers are rejected here. So is anything Integer.parseInt cannot
            // read, such as 1.5 or a value above 2147483647.
            amount = Integer.parseInt(args[2]);
            if (amount <= 0) {
                sender.sendMessage(config.getInvalidAmountMessage());
                return;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(config.getInvalidAmountMessage());
            return;
        }

        // The type defaults to points. Any word starting with level, such as level or levels,
        // selects levels; every other word, typos included, falls through to points.
        String type = args.length >= 4 ? args[3].toLowerCase(Locale.ROOT) : "points";
        if (type.startsWith("level")) {
            experienceManager.addLevels(target, amount);
            // Placeholder.unparsed inserts each value as literal text, so a player name is never
            // read as MiniMessage tags.
            sender.sendMessage(config.parseMessage(config.getRawXpAdded(),
                    Placeholder.unparsed("amount", String.valueOf(amount)),
                    Placeholder.unparsed("type", "level(s)"),
                    Placeholder.unparsed("player", target.getName())));
        } else {
            experienceManager.addExperience(target, amount);
            sender.sendMessage(config.parseMessage(config.getRawXpAdded(),
                    Placeholder.unparsed("amount", String.valueOf(amount)),
                    Placeholder.unparsed("type", "experience point(s)"),
                    Placeholder.unparsed("player", target.getName())));
        }
    }

    private void handleSet(CommandSender sender, String[] args) {
        ConsistentXPConfig config = experienceManager.getConfig();
        if (!sender.hasPermission("consistentxp.admin")) {
            sender.sendMessage(config.getNoPermissionMessage());
            return;
        }

        if (args.length < 3) {
            sender.sendMessage(config.parseMessage("<red>Usage: /cxp set <player> <amount> [points|levels]"));
            return;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(config.getPlayerNotFoundMessage(args[1]));
            return;
        }

        int amount;
        try {
            amount = Integer.parseInt(args[2]);
            // Unlike add, zero passes this check, so set can bring a player down to level 0 or
            // zero experience.
            if (amount < 0) {
                sender.sendMessage(config.getInvalidAmountMessage());
                return;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(config.getInvalidAmountMessage());
            return;
        }

        String type = args.length >= 4 ? args[3].toLowerCase(Locale.ROOT) : "points";
        if (type.startsWith("level")) {
            experienceManager.setLevel(target, amount);
            sender.sendMessage(config.parseMessage(config.getRawXpSet(),
                    Placeholder.unparsed("amount", String.valueOf(amount)),
                    Placeholder.unparsed("type", "level"),
                    Placeholder.unparsed("player", target.getName())));
        } else {
            experienceManager.setExperience(target, amount);
            sender.sendMessage(config.parseMessage(config.getRawXpSet(),
                    Placeholder.unparsed("amount", String.valueOf(amount)),
                    Placeholder.unparsed("type", "total experience points"),
                    Placeholder.unparsed("player", target.getName())));
        }
    }

    private void handleReload(CommandSender sender) {
        ConsistentXPConfig config = experienceManager.getConfig();
        if (!sender.hasPermission("consistentxp.admin")) {
            sender.sendMessage(config.getNoPermissionMessage());
            return;
        }

        // Goes through the plugin so that the shared config object is reloaded in place, not
        // replaced.
        plugin.reloadPluginConfig();
        sender.sendMessage(config.getReloadedMessage());
    }

    private void sendPlayerXpInfo(CommandSender sender, Player target, boolean isSelf) {
        ConsistentXPConfig config = experienceManager.getConfig();
        // All figures come from one snapshot, so the level, points, percent and total in a single
        // message describe the same moment.
        ExperienceSnapshot snapshot = experienceManager.getSnapshot(target);

        String template = isSelf ? config.getRawXpCheckSelf() : config.getRawXpCheckOther();

        // The percent is formatted to one decimal with Locale.ROOT, so the separator is always a
        // dot, e.g. 37.5 rather than 37,5 on a German-locale server.
        Component msg = config.parseMessage(template,
                Placeholder.unparsed("player", target.getName()),
                Placeholder.unparsed("level", String.valueOf(snapshot.level())),
                Placeholder.unparsed("points", String.valueOf(snapshot.pointsInCurrentLevel())),
                Placeholder.unparsed("max_points", String.valueOf(snapshot.xpPerLevel())),
                Placeholder.unparsed("percent", String.format(Locale.ROOT, "%.1f", snapshot.progressPercentage())),
                Placeholder.unparsed("needed", String.valueOf(snapshot.pointsNeededForNextLevel())),
                Placeholder.unparsed("total", String.valueOf(snapshot.totalExperience()))
        );

        sender.sendMessage(msg);
    }

    private void sendHelp(CommandSender sender) {
        ConsistentXPConfig config = experienceManager.getConfig();
        sender.sendMessage(config.parseMessage("<aqua><b>ConsistentXP Commands:</b></aqua>"));
        sender.sendMessage(config.parseMessage("<dark_aqua>/cxp check [player]<gray> - Check consistent XP statistics"));
        // The add, set and reload lines are listed only to senders who hold admin.
        if (sender.hasPermission("consistentxp.admin")) {
            sender.sendMessage(config.parseMessage("<dark_aqua>/cxp add <player> <amount> [points|levels]<gray> - Add XP or levels"));
            sender.sendMessage(config.parseMessage("<dark_aqua>/cxp set <player> <amount> [points|levels]<gray> - Set XP or level"));
            sender.sendMessage(config.parseMessage("<dark_aqua>/cxp reload<gray> - Reload plugin configuration"));
        }
    }

    @Override
    public @NotNull Collection<String> suggest(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        CommandSender sender = stack.getSender();

        // At the first position, or when no argument has been typed yet, non-admins are offered
        // only check. The typed prefix is lower-cased first, so CH still suggests check.
        if (args.length <= 1) {
            String current = args.length == 1 ? args[0].toLowerCase(Locale.ROOT) : "";
            return ROOT_SUBCOMMANDS.stream()
                    .filter(cmd -> cmd.equals("check") || sender.hasPermission("consistentxp.admin"))
                    .filter(cmd -> cmd.startsWith(current))
                    .toList();
        }

        String sub = args[0].toLowerCase(Locale.ROOT);
        // Player names are completed only after check, add or set, not after the aliases info, get
        // or query. Both sides are compared in lower case, so st matches Steve.
        if (args.length == 2 && (sub.equals("check") || sub.equals("add") || sub.equals("set"))) {
            String current = args[1].toLowerCase(Locale.ROOT);
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(current))
                    .toList();
        }

        if (args.length == 3 && (sub.equals("add") || sub.equals("set"))) {
            // The amount prefix is compared exactly as typed, so 5 suggests 5 and 50.
            String current = args[2];
            return SUGGESTED_AMOUNTS.stream()
                    .filter(amt -> amt.startsWith(current))
                    .toList();
        }

        if (args.length == 4 && (sub.equals("add") || sub.equals("set"))) {
            String current = args[3].toLowerCase(Locale.ROOT);
            return SUGGESTED_TYPES.stream()
                    .filter(t -> t.startsWith(current))
                    .toList();
        }

        // Any other position or subcommand gets no suggestions.
        return List.of();
    }
}
