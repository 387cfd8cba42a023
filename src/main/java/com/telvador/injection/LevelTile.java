package com.telvador.injection;

/**
 * Types of tile that make up a level grid.
 */
public enum LevelTile {
    /**
     * Only FLOOR, DOOR_CLOSED and DOOR_OPEN pass LevelManager.canMove.
     */
    EMPTY,
    FLOOR,
    WALL,
    DOOR_CLOSED,
    DOOR_OPEN,
    DOOR_LOCKED,
    STAIRS_UP,
    STAIRS_DOWN
}
