/*
 * Converts underscore-separated identifiers into capitalized, space-separated display text, and
 * prints an entity's name component for inspection.
 */
package com.telvador.injection.systems;

import com.telvador.injection.EntityManager;
import com.telvador.injection.components.NameComp;

public class NameSystem {

	/**
	 * Turns mind_transfer_device into Mind Transfer Device. Every underscore-separated part must
	 * be non-empty, because substring(0, 1) needs at least one character.
	 */
	public static String convertToDisplayName(String name) {
		String displayName = "";
		boolean first = true;
		for(String word : name.split("_")) {
			if(!first) {
				displayName += " ";
			}
			first = false;
			displayName += word.substring(0,  1).toUpperCase() + word.substring(1);
		}
		return displayName;
	}
	
	public static void printName(int entity, EntityManager entityManager) {
		System.out.println(entityManager.getComponent(entity, NameComp.class));
	}
	
}
