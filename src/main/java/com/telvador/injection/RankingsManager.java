package com.telvador.injection;

import com.badlogic.gdx.utils.Array;

/**
 * Holds the best-ranks list and game counters that are stored as JSON in the preferences.
 */
public class RankingsManager
{
    public static final int numSlots = 16;
    public int wonGames = 0;
    public int totalGames = 0;
    public Array<GameRank> ranks = new Array<GameRank>(); //sorted list of the best ranks

    /**
     * Sorts with a GameRank instance as the comparator. If the list then holds more than 16
     * entries, the last one is dropped, so it never ends above 16.
     */
    public void addGameRank(GameRank rank)
    {
        ranks.add(rank);
        ranks.sort(new GameRank());
        if (ranks.size > numSlots)
        {
            ranks.removeIndex(ranks.size-1);
        }
    }

}
