/*
 * Holds one door cell and the floor cell beside it, each as {x, y}.
 */
package com.telvador.injection.levelgeneration;

public class RoomInfo
{
    public RoomInfo(int doorX, int doorY, int insideX, int insideY)
    {

    }

    public RoomInfo()
    {

    }

    public int[] doorCoords = new int[2];
    public int[] insideCoords = new int[2];
}
