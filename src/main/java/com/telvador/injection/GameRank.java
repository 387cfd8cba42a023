/*
 * Holds one game's ranking record and orders records so that sorting lists higher maxLevel first
 * and, on ties, lower gameNum first.
 */
package com.telvador.injection;

import java.util.Comparator;

public class GameRank implements Comparator<GameRank>, Comparable<GameRank> {
    public int maxLevel;
    public int gameNum; // game
    public String loadoutName; // loadout name
    public int bestWeaponDamage = 0;
    public String bestWeaponName; // best weapon name

    // Higher maxLevel ranks first; on a tie, lower gameNum ranks first
    @Override
    public int compare(GameRank first, GameRank second) {
        // The default of -1 puts first ahead. For example, maxLevel 12 vs 9 gives -1, and equal
        // levels with gameNum 8 vs 3 gives 1.
        int ret = -1;
        if (first.maxLevel < second.maxLevel) {
            ret = 1;
        }
        else if (first.maxLevel == second.maxLevel) {
            if (first.gameNum > second.gameNum) {
                ret = 1;
            }
            else if (first.gameNum == second.gameNum) {
                ret = 0;
            }
        }
        return ret;
    }

    @Override
    public int compareTo(GameRank o) {
        // Same ordering with this as the first record. The loadout and weapon fields never affect
        // the order.
        int ret = -1;
        if (maxLevel < o.maxLevel) {
            ret = 1;
        }
        else if (maxLevel == o.maxLevel) {
            if (gameNum > o.gameNum) {
                ret = 1;
            }
            else if (gameNum == o.gameNum) {
                ret = 0;
            }
        }
        return ret;
    }
}
