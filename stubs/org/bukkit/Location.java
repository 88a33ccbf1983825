// Stand-in for Paper's Location: a point, with no world.
package org.bukkit;

public record Location(double x, double y, double z) {
}
