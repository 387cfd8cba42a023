/*
 * Stores entities as integer IDs and their components in a two-level map, keyed first by the
 * component's runtime class and then by entity ID, so an entity holds at most one component per
 * class. Single-type queries read one per-class map, while combination queries scan the entity
 * list. killEntity drops an ID from the list and from every per-class map. getNextDrawOrderForTile
 * uses these queries to stack ground pickups on one tile.
 */
package com.telvador.injection;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectMap.Entry;
import com.telvador.injection.components.Component;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PickupComp;
import com.telvador.injection.components.RenderComp;
import com.telvador.injection.components.TileComp;

public class EntityManager
{
	/**
	 * Live IDs; createEntity reuses the lowest free value, so a killed entity's ID can be handed
	 * to the next new one.
	 */
	private Array<Integer> entities;
	/**
	 * Keyed by exact runtime class, so a subclass component is stored and found under its own
	 * class, not under its parent's.
	 */
	private ObjectMap<Class<?>, ObjectMap<Integer, Component>> componentMap;
	
	public EntityManager()
	{
		super();
		this.entities = new Array<Integer>();
		this.componentMap = new ObjectMap<Class<?>, ObjectMap<Integer, Component>>();
	}
	
	public Array<Integer> getEntities()
	{
		return entities;
	}
	
	public ObjectMap<Class<?>, ObjectMap<Integer, Component>> getComponentMap()
	{
		return componentMap;
	}
	
	public int createEntity()
	{
		// Find first unused ID
		int id = 0;
		// Scans the list for each candidate; for example, with 0, 1 and 3 in use this returns 2.
		while (entities.contains(id, false))
		{
			id++;
		}
		entities.add(id);
		return id;
	}
	
	public boolean killEntity(int id)
	{
		// Components are cleared even if the ID was not in the list; the return value reports only
		// the list removal.
		boolean success = entities.removeValue(id, false);
		
		// Remove components of this entity from the component map
		for (ObjectMap<Integer, Component> compMap : componentMap.values())
		{
			compMap.remove(id);
		}
		
		return success;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Component> T getComponent(int entity, Class<T> componentType)
	{
		ObjectMap<Integer, Component> comps = componentMap.get(componentType);
		return comps == null ? null : (T) comps.get(entity);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Component> Array<T> getAllComponentsOfType(Class<? extends Component> componentType)
	{
		// Returns a new array of that type's components in map order, or an empty array if no
		// component of that class was ever added.
		return componentMap.containsKey(componentType) ? (Array<T>) componentMap.get(componentType).values().toArray() : new Array<T>();
	}
	
	/**
	 * Replaces any component of the same class already on this entity; unlike addAllComponents, it
	 * does not set the component's entity field.
	 */
	public <T extends Component> void addComponent(int entity, T component)
	{
		ObjectMap<Integer, Component> comps = componentMap.get(component.getClass());
		if (comps == null)
		{
			comps = new ObjectMap<Integer, Component>();
			componentMap.put(component.getClass(), comps);
		}
		comps.put(entity, component);
	}
	
	public void removeComponent(int entity, Class<? extends Component> componentType)
	{
		ObjectMap<Integer, Component> comps = componentMap.get(componentType);
		if (comps != null)
		{
			comps.remove(entity);
		}
	}
	
	public Array<Integer> getEntitiesWithComponent(Class<? extends Component> componentType)
	{
		ObjectMap<Integer, Component> comps = componentMap.get(componentType);
		// Returns a new array of the IDs in that type's map, or an empty one if the type was never
		// added.
		return comps == null ? new Array<Integer>() : comps.keys().toArray();
	}
	
	/**
	 * Keeps an entity only if it has every listed type; an empty type list matches every entity,
	 * and results follow the entity list's order.
	 */
	public Array<Integer> getEntitiesWithAllComponents(Array<Class<? extends Component>> componentTypes)
	{
		Array<Integer> validEntities = new Array<Integer>();
		
		for (int entity : entities)
		{
			boolean addIt = true;
			
			for (Class<? extends Component> componentType : componentTypes)
			{
				if (getComponent(entity, componentType) == null)
				{
					addIt = false;
					break;
				}
			}
			
			if (addIt)
			{
				validEntities.add(entity);
			}
		}
		
		return validEntities;
	}
	
	/**
	 * Same check as the Array overload, taking the types as varargs.
	 */
	public Array<Integer> getEntitiesWithAllComponents(Class<? extends Component>... componentTypes)
	{
		Array<Integer> validEntities = new Array<Integer>();
		
		for (int entity : entities)
		{
			boolean addIt = true;
			
			for (Class<? extends Component> componentType : componentTypes)
			{
				if (getComponent(entity, componentType) == null)
				{
					addIt = false;
					break;
				}
			}
			
			if (addIt)
			{
				validEntities.add(entity);
			}
		}
		
		return validEntities;
	}
	
	public Array<Component> getAllComponentsForEntity(int entity)
	{
		Array<Component> components = new Array<Component>();
		
		// Walks every per-class map, so the cost grows with the number of component types in use.
		for (Entry<Class<?>, ObjectMap<Integer, Component>> kvp : componentMap)
		{
			if (kvp.value.containsKey(entity))
			{
				components.add(kvp.value.get(entity));
			}
		}
		
		return components;
	}
	
	public void addAllComponents(int id, Array<Component> comps)
	{
		for (Component c : comps)
		{
			ObjectMap<Integer, Component> componentsMap = componentMap.get(c.getClass());
			if (componentsMap == null)
			{
				componentsMap = new ObjectMap<Integer, Component>();
				componentMap.put(c.getClass(), componentsMap);
			}
			// Stamps each component with its owner's ID before storing it.
			c.entity = id;
			componentsMap.put(id, c);
		}
	}
	
	@Override
	public String toString()
	{
		// Lists all IDs but only entity 0's components.
		return entities.toString() + ": " + getAllComponentsForEntity(0);
	}
	
	public String toBigString()
	{
		String ret = "";
		for (Entry<Class<?>, ObjectMap<Integer, Component>> kvp : componentMap)
		{
			ret += "Comp type: " + kvp.key + "\n";
			for (Entry<Integer, Component> kvp2 : kvp.value)
			{
				ret += "\t" + kvp2.key + ": " + kvp2.value + "\n";
			}
		}
		return ret;
	}
	
	public String toNameString()
	{
		String ret = "NameComps:\n";
		ObjectMap<Integer, Component> nameMap = componentMap.get(NameComp.class);
		// No name component at all leaves the map absent, and the listing empty.
		if (nameMap != null)
			for (Entry<Integer, Component> kvp2 : nameMap)
			{
				ret += "\t" + kvp2.key + ": " + kvp2.value + "\n";
			}
		return ret;
	}
	
	public int getNextDrawOrderForTile(int x, int y)
	{
		// Floor of 5, so a tile with no ground pickup gives 6.
		int currentHighest = 5;
		
		// Only entities with render, tile and pickup components take part.
		Array<Integer> entities = getEntitiesWithAllComponents(new Class[] { RenderComp.class, TileComp.class, PickupComp.class });
		for (Integer ent : entities)
		{
			RenderComp renderComp = getComponent(ent, RenderComp.class);
			TileComp tileComp = getComponent(ent, TileComp.class);
			PickupComp pickupComp = getComponent(ent, PickupComp.class);
			
			if (tileComp.x == x && tileComp.y == y)
			{
				if (renderComp.drawOrder > currentHighest)
				{
					// Pickups not on the ground are skipped; for example, ground pickups at draw
					// orders 7 and 9 give 10, while a single one at 4 still gives 6.
					if (pickupComp.onGround)
					{
						currentHighest = renderComp.drawOrder;
					}
				}
			}
		}
		
		return currentHighest+1;
	}
}
