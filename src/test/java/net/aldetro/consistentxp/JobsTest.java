/*
 * Drives the ConsistentXP plugin end to end on a StandInServer rooted in a fresh temporary folder.
 * Each test writes an optional config.yml, starts the server and joins players. It then gives XP,
 * kills players, dispatches commands, or asks for suggestions and placeholders, and checks the
 * levels, totals, messages and sounds that result. The start helper must run first in every test,
 * while reload rewrites the file and sends the console's reload command, so settings change
 * mid-test without a restart. The plugin's static instance decides whether the teardown still has
 * a server to stop.
 */
package net.aldetro.consistentxp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import me.clip.placeholderapi.PlaceholderAPI;

import net.aldetro.consistentxp.config.ConsistentXPConfig;
import net.aldetro.consistentxp.config.DeathDropStrategy;
import net.aldetro.consistentxp.config.MigrationMode;
import net.aldetro.consistentxp.service.ExperienceManager;
import net.aldetro.consistentxp.service.ExperienceSnapshot;

import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each job of the plug-in, played through the stand-in server as a user would. */
class JobsTest {
    /**
     * Every reply starts with this prefix once the message is flattened to plain text.
     */
    private static final String PREFIX = "[Consistent XP] ";

    /**
     * JUnit supplies a new folder for each test, so no server starts with files left by an earlier
     * test.
     */
    @TempDir
    Path folder;
    StandInServer server;
    ConsistentXP plugin;
    CommandSender console;
    Player steve;

    /**
     * The file is written before start because the plugin reads it while enabling; with null, the
     * plugin writes its default, as the first test checks. Steve joins at level 0 with an empty
     * bar and the flag false, and later tests show he lacks the admin permissions.
     */
    private void start(boolean placeholderApi, String config) throws Exception {
        if (config != null) {
            writeConfig(config);
        }
        server = new StandInServer(folder, placeholderApi);
        plugin = (ConsistentXP) server.start();
        console = server.getConsoleSender();
        steve = server.join("Steve", 0, 0, false);
    }

    private void writeConfig(String config) throws Exception {
        Path dir = Files.createDirectories(folder.resolve("plugins/ConsistentXP"));
        Files.writeString(dir.resolve("config.yml"), config);
    }

    /**
     * Each call replaces the whole file, not just the keys given.
     */
    private void reload(String config) throws Exception {
        writeConfig(config);
        server.dispatch(console, "cxp reload");
    }

    private String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    /**
     * Stopping clears the instance, so this check skips a second stop after a test has already
     * stopped the server itself.
     */
    @AfterEach
    void stop() {
        if (ConsistentXP.getInstance() != null) {
            server.stop();
        }
    }

    @Test
    void enableRegistersEverythingAndDisableClearsTheInstance() throws Exception {
        start(true, null);
        assertTrue(Files.exists(folder.resolve("plugins/ConsistentXP/config.yml")));
        for (String permission : List.of("consistentxp.check", "consistentxp.check.others", "consistentxp.admin")) {
            assertNotNull(server.getPluginManager().getPermission(permission));
        }
        server.dispatch(console, "consistentxp");
        server.dispatch(console, "cxp");
        // Two help listings of five lines each: the heading, plus the check, add, set and reload
        // lines shown to the console.
        assertEquals(10, server.getConsoleMessages().size());
        assertTrue(PlaceholderAPI.isRegistered("consistentxp"));
        assertSame(plugin, ConsistentXP.getInstance());
        server.stop();
        assertNull(ConsistentXP.getInstance());

        // A second server without PlaceholderAPI must not find the expansion registered by the
        // first.
        start(false, null);
        assertFalse(PlaceholderAPI.isRegistered("consistentxp"));
    }

    @Test
    void pickedUpXpCostsTheSameEveryLevel() throws Exception {
        start(true, null);
        // 120 points at 50 per level are level 2 with 20 left over, and the two levels gained
        // bring a single sound at volume 0.75 and pitch 1.0.
        server.giveExp(steve, 120);
        assertEquals(2, steve.getLevel());
        assertEquals(20, plugin.getExperienceManager().getPointsInCurrentLevel(steve));
        assertEquals(List.of("minecraft:entity.player.levelup 0.75 1.0"), steve.getSounds());

        // Reloaded sound settings apply to the next gain: 170 points reach level 3 with the new
        // volume and pitch. Once the sound is disabled, reaching level 4 at 220 plays nothing, so
        // the count stays at two.
        reload("sound:\n  level-up:\n    volume: 0.5\n    pitch: 2\n");
        server.giveExp(steve, 50);
        assertEquals("minecraft:entity.player.levelup 0.5 2.0", last(steve.getSounds()));
        reload("sound:\n  level-up:\n    enabled: false\n");
        server.giveExp(steve, 50);
        assertEquals(4, steve.getLevel());
        assertEquals(2, steve.getSounds().size());
    }

    @Test
    void firstJoinConvertsVanillaXpOnce() throws Exception {
        start(true, null);
        // Vanilla level 30 with half a bar is 1395 + 56 = 1451 points, which at 50 per level is
        // level 29 with 1 left over.
        Player alex = server.join("Alex", 30, 0.5F, false);
        assertEquals(29, alex.getLevel());
        assertEquals(1451, plugin.getExperienceManager().getTotalExperience(alex));
        // Rejoining with level 0 does not convert again, so the total stays 1451.
        alex.setOnline(false);
        server.join("Alex", 0, 0, false);
        assertEquals(1451, plugin.getExperienceManager().getTotalExperience(alex));
    }

    @Test
    void keepLevelMigrationAndDisabledMigration() throws Exception {
        start(true, "migration:\n  mode: keep_level\n");
        Player alex = server.join("Alex", 30, 0.5F, false);
        // keep_level keeps level 30 and turns the half bar into 25 of the 50 points.
        assertEquals(30, alex.getLevel());
        assertEquals(25, plugin.getExperienceManager().getPointsInCurrentLevel(alex));

        reload("migration:\n  enabled: false\n");
        // With migration off, Bob's vanilla bar stays at 0.5. Once migration is on again, his next
        // join converts him as Alex was converted, to level 29.
        Player bob = server.join("Bob", 30, 0.5F, false);
        assertEquals(0.5F, bob.getExp());
        bob.setOnline(false);
        reload("migration:\n  enabled: true\n");
        server.join("Bob", 0, 0, false);
        assertEquals(29, bob.getLevel());
    }

    @Test
    void deathDropsFollowTheRule() throws Exception {
        // 10 percent of 1234 is 123.4, which is dropped as 123, and the player is left at level 0.
        start(true, "death:\n  drop-calculation: percentage\n  drop-percentage: 10\n  max-dropped-xp: -1\n");
        plugin.getExperienceManager().setExperience(steve, 1234);
        assertEquals(123, server.die(steve).getDroppedExp());
        assertEquals(0, steve.getLevel());

        // With keep-xp-on-death set, nothing drops and the 120 points stay at level 2.
        reload("death:\n  keep-xp-on-death: true\n");
        plugin.getExperienceManager().setExperience(steve, 120);
        PlayerDeathEvent kept = server.die(steve);
        assertEquals(0, kept.getDroppedExp());
        assertEquals(2, steve.getLevel());
    }

    /**
     * LOW runs before handlers at NORMAL or later priorities. The test expects the plugin to leave
     * this handler's keepLevel and its 3 dropped points in place.
     */
    public static final class EarlierKeepLevel implements Listener {
        @EventHandler(priority = EventPriority.LOW)
        public void onDeath(PlayerDeathEvent event) {
            event.setKeepLevel(true);
            event.setDroppedExp(3);
        }
    }

    @Test
    void deathLeavesAnEarlierKeepLevelAlone() throws Exception {
        start(true, null);
        server.getPluginManager().registerEvents(new EarlierKeepLevel(), plugin);
        plugin.getExperienceManager().setExperience(steve, 120);
        assertEquals(3, server.die(steve).getDroppedExp());
        assertEquals(2, steve.getLevel());
    }

    @Test
    void checkShowsOwnAndOtherStats() throws Exception {
        start(true, null);
        // Alex joins with the flag true and may read another player's stats through the info
        // subcommand.
        Player alex = server.join("Alex", 0, 0, true);
        plugin.getExperienceManager().setExperience(steve, 120);
        server.dispatch(steve, "cxp");
        // 120 points give level 2, 20 of 50 points (40.0%), and 30 points to the next level.
        assertEquals(PREFIX + "Level: 2 | Progress: 20/50 XP (40.0%) | Next level: 30 XP | Total: 120 XP", last(steve.getMessages()));
        server.dispatch(alex, "cxp info Steve");
        assertEquals(PREFIX + "Steve's Level: 2 | Progress: 20/50 XP (40.0%) | Next level: 30 XP | Total: 120 XP", last(alex.getMessages()));
    }

    @Test
    void commandsRefuseWhatTheyMust() throws Exception {
        start(true, null);
        server.join("Alex", 0, 0, false);
        // Checking another player and every admin subcommand are refused to Steve.
        for (String line : List.of("cxp check Alex", "cxp add Alex 5", "cxp set Alex 5", "cxp reload")) {
            server.dispatch(steve, line);
            assertEquals(PREFIX + "You do not have permission to execute this command.", last(steve.getMessages()));
        }
        List<String> console = server.getConsoleMessages();
        server.dispatch(this.console, "cxp check");
        assertEquals(PREFIX + "Usage: /cxp check <player>", last(console));
        // An unknown player name is reported the same way for get as for add.
        server.dispatch(this.console, "cxp get Nobody");
        assertEquals(PREFIX + "Player 'Nobody' not found or is offline.", last(console));
        server.dispatch(this.console, "cxp add Nobody 5");
        assertEquals(PREFIX + "Player 'Nobody' not found or is offline.", last(console));
        server.dispatch(this.console, "cxp add Steve");
        assertEquals(PREFIX + "Usage: /cxp add <player> <amount> [points|levels]", last(console));
        // Zero, a word and a negative number are all rejected, and none of the refused commands
        // changed Steve's total.
        for (String line : List.of("cxp add Steve 0", "cxp add Steve five", "cxp set Steve -1")) {
            server.dispatch(this.console, line);
            assertEquals(PREFIX + "Amount must be a positive integer.", last(console));
        }
        assertEquals(0, plugin.getExperienceManager().getTotalExperience(steve));
    }

    @Test
    void addGivesPointsOrLevels() throws Exception {
        start(true, null);
        // 30 points plus 2 levels of 50 make 130, which is level 2 with the 30 points kept.
        server.dispatch(console, "cxp add Steve 30");
        server.dispatch(console, "cxp add Steve 2 levels");
        assertEquals(PREFIX + "Added 2 level(s) to Steve.", last(server.getConsoleMessages()));
        assertEquals(2, steve.getLevel());
        assertEquals(130, plugin.getExperienceManager().getTotalExperience(steve));
    }

    @Test
    void setTakesTotalPointsOrLevelAndZero() throws Exception {
        start(true, null);
        // Setting 3 levels after 75 points keeps the 25 points within the level, giving 3 × 50 +
        // 25 = 175. Unlike add, set accepts 0.
        server.dispatch(console, "cxp set Steve 75");
        server.dispatch(console, "cxp set Steve 3 levels");
        assertEquals(175, plugin.getExperienceManager().getTotalExperience(steve));
        server.dispatch(console, "cxp set Steve 0");
        assertEquals(PREFIX + "Set total experience points of Steve to 0.", last(server.getConsoleMessages()));
        assertEquals(0, plugin.getExperienceManager().getTotalExperience(steve));
    }

    @Test
    void reloadAppliesTheFileToTheSameConfig() throws Exception {
        start(true, null);
        ConsistentXPConfig config = plugin.getPluginConfig();
        // The reload updates the existing config object instead of replacing it. At 100 points per
        // level, 150 points are level 1.
        reload("xp-per-level: 100\nmessages:\n  reloaded: Done\n");
        assertEquals(PREFIX + "Done", last(server.getConsoleMessages()));
        assertSame(config, plugin.getPluginConfig());
        assertEquals(100, config.getXpPerLevel());
        server.giveExp(steve, 150);
        assertEquals(1, steve.getLevel());
    }

    @Test
    void helpShowsAdminLinesOnlyToAdmins() throws Exception {
        start(true, null);
        // An unknown subcommand shows help. Steve sees only the heading and the check line, while
        // the console also sees the admin lines, ending with reload.
        server.dispatch(steve, "cxp nonsense");
        assertEquals(List.of(PREFIX + "ConsistentXP Commands:", PREFIX + "/cxp check [player] - Check consistent XP statistics"),
                steve.getMessages());
        server.dispatch(console, "cxp");
        assertEquals(PREFIX + "/cxp reload - Reload plugin configuration", last(server.getConsoleMessages()));
    }

    @Test
    void tabCompletesWhatTheSenderMayUse() throws Exception {
        start(true, null);
        server.join("Alex", 0, 0, false);
        // Suggestions depend on the sender's permissions and on the typed prefix, ignoring case: a
        // lowercase a matches Alex and an uppercase L matches levels. Nothing is suggested after
        // reload.
        assertEquals(List.of("check"), server.suggest(steve, "cxp "));
        assertEquals(List.of("check", "add", "set", "reload"), server.suggest(console, "cxp "));
        assertEquals(List.of("set"), server.suggest(console, "cxp s"));
        assertEquals(List.of("Alex"), server.suggest(console, "cxp add a"));
        assertEquals(List.of("5", "50"), server.suggest(console, "cxp set Alex 5"));
        assertEquals(List.of("levels"), server.suggest(console, "cxp add Alex 5 L"));
        assertEquals(List.of(), server.suggest(console, "cxp reload x"));
    }

    @Test
    void placeholdersAnswerForOnlinePlayersOnly() throws Exception {
        start(true, null);
        plugin.getExperienceManager().setExperience(steve, 120);
        String keys = "%consistentxp_level% %consistentxp_points% %consistentxp_max_points% %consistentxp_xp_per_level% "
                + "%consistentxp_progress_percent% %consistentxp_progress% %consistentxp_total% %consistentxp_needed%";
        // At 120 points the keys give level 2, 20 points, 50 as both the bar size and the cost per
        // level, 40.0 for both progress keys, 120 in total and 30 still needed. An unknown key,
        // and every key for an offline player, stays as typed.
        assertEquals("2 20 50 50 40.0 40.0 120 30", PlaceholderAPI.setPlaceholders(steve, keys));
        assertEquals("%consistentxp_nonsense%", PlaceholderAPI.setPlaceholders(steve, "%consistentxp_nonsense%"));
        steve.setOnline(false);
        assertEquals(keys, PlaceholderAPI.setPlaceholders(steve, keys));
    }

    @Test
    void apiForOtherPlugins() throws Exception {
        start(true, null);
        ExperienceManager api = ConsistentXP.getInstance().getExperienceManager();
        // 120 + 40 = 160 is level 3 with 10 left over, and setLevel 5 keeps the 10, giving 260.
        // addLevels -1 gives level 4, and 99 points in a 50-point level are held to 49, so the
        // total is 249 with 1 point still needed.
        api.setExperience(steve, 120);
        api.addExperience(steve, 40);
        api.setLevel(steve, 5);
        assertEquals(260, api.getTotalExperience(steve));
        api.addLevels(steve, -1);
        api.setPointsInCurrentLevel(steve, 99);
        assertEquals(new ExperienceSnapshot(4, 49, 1, 50, 49 / 50F, 249), api.getSnapshot(steve));
        assertSame(plugin.getPluginConfig(), api.getConfig());
    }

    @Test
    void configurationClampsAndFallsBack() throws Exception {
        start(true, "xp-per-level: 0\nsound:\n  level-up:\n    sound: ENTITY_PLAYER_LEVELUP\n"
                + "death:\n  drop-calculation: nonsense\n  drop-percentage: 150\nmigration:\n  mode: nonsense\n"
                + "messages:\n  prefix: '<red>XP> '\n  reloaded: <b>ok\n");
        // The handler is added after start, so it sees only what later reloads log.
        List<String> warnings = new ArrayList<>();
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        ConsistentXPConfig config = plugin.getPluginConfig();
        // A cost of 0 is raised to 1 and 150 percent is cut to 100. Unknown drop and migration
        // names fall back to Vanilla and CONVERT_TOTAL_XP.
        assertEquals(1, config.getXpPerLevel());
        assertEquals(100.0, config.getDeathDropPercentage());
        assertTrue(config.getDeathDropStrategy() instanceof DeathDropStrategy.Vanilla);
        assertEquals(MigrationMode.CONVERT_TOTAL_XP, config.getMigrationMode());
        assertEquals(Sound.ENTITY_PLAYER_LEVELUP, config.getLevelUpSound());

        // A sound may be given as a namespaced key, as a dotted key in any case, or as an enum
        // name, all without warnings. An unknown sound falls back to ENTITY_PLAYER_LEVELUP with
        // one warning.
        reload("sound:\n  level-up:\n    sound: minecraft:block.note_block.pling\n");
        assertEquals(Sound.BLOCK_NOTE_BLOCK_PLING, config.getLevelUpSound());
        reload("sound:\n  level-up:\n    sound: Block.Note_Block.Pling\n");
        assertEquals(Sound.BLOCK_NOTE_BLOCK_PLING, config.getLevelUpSound());
        reload("sound:\n  level-up:\n    sound: BLOCK_NOTE_BLOCK_PLING\n");
        assertEquals(Sound.BLOCK_NOTE_BLOCK_PLING, config.getLevelUpSound());
        assertTrue(warnings.isEmpty());
        reload("sound:\n  level-up:\n    sound: no.such.sound\n");
        assertEquals(Sound.ENTITY_PLAYER_LEVELUP, config.getLevelUpSound());
        assertEquals(List.of("Unknown sound 'no.such.sound', defaulting to ENTITY_PLAYER_LEVELUP."), warnings);
    }
}
