/*
 * Stand-in for Paper's Player: name, UUID, operator and online flags, vanilla level, bar and
 * total, and a data container. Messages and sounds go to standard output as plain text and are
 * kept for tests.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Paper's Player is an interface backed by the server. Here it is a plain class whose fields hold
 * all state, with a random UUID per object and a location fixed at 0, 64, 0.
 */
public class Player implements OfflinePlayer, CommandSender {
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private final Location location = new Location(0, 64, 0);
    private final PersistentDataContainer persistentDataContainer = new PersistentDataContainer();
    private final List<String> messages = new ArrayList<>();
    private final List<String> sounds = new ArrayList<>();
    private boolean op;
    private boolean online;
    private int level;
    private float exp;
    private int totalExperience;

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /**
     * Paper's Player has no such setter. Here online state is only this flag, false until it is
     * set.
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public void setTotalExperience(int totalExperience) {
        this.totalExperience = totalExperience;
    }

    /** Vanilla's XP gain, with vanilla's cost for each level. */
    public void giveExp(int amount) {
        totalExperience += amount;
        exp += (float) amount / getExpToLevel();
        while (exp >= 1) {
            exp = (exp - 1) * getExpToLevel();
            level++;
            exp /= getExpToLevel();
        }
    }

    private int getExpToLevel() {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    public Location getLocation() {
        return location;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    /** A registered TRUE permission is everyone's, any other only an operator's. */
    @Override
    public boolean hasPermission(String name) {
        Permission permission = Bukkit.getServer().getPluginManager().getPermission(name);
        return op || permission != null && permission.getDefault() == PermissionDefault.TRUE;
    }

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        System.out.println("[to " + name + "] " + text);
    }

    /**
     * The location and category are ignored; only the key, volume and pitch are recorded, as in
     * minecraft:entity.player.levelup 0.75 1.0.
     */
    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        String text = sound.getKey() + " " + volume + " " + pitch;
        sounds.add(text);
        System.out.println("[sound to " + name + "] " + text);
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getSounds() {
        return sounds;
    }
}
