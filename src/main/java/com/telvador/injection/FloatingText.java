/*
 * Holds a coloured text at a position. The first constructor starts it active with the full 2-unit
 * timer, and the second starts it inactive with the timer set to a given delay.
 */
package com.telvador.injection;

import com.badlogic.gdx.graphics.Color;

public class FloatingText
{
	public final float totalDuration = 2;
	public final float textVel = 2;
	
	public String text;
	public Color color;
	public float timer;
	public float x, y;
	public boolean active = true;
	
	public FloatingText(String text, Color color, float x, float y)
	{
		this.text = text;
		this.color = color;
		this.timer = totalDuration;
		this.x = x;
		this.y = y;
	}
	
	public FloatingText(String text, Color color, float delay, float x, float y)
	{
		this.text = text;
		this.color = color;
		this.timer = delay;
		this.x = x;
		this.y = y;
		this.active = false;
	}
}
