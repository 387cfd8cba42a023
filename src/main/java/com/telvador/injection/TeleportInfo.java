package com.telvador.injection;

// stores position and door info about a single teleport
public class TeleportInfo {
    /**
     * Two W/N pairs plus an x, y position, all plain ints with no checks.
     */
    public int relW;
    public int relN;
    public int doorW;
    public int doorN;
    public int x;
    public int y;
}
