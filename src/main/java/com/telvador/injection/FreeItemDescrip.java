/*
 * Plain data holder for an item's name and type strings.
 */
package com.telvador.injection;

public class FreeItemDescrip
{
	public String name, type;
}
