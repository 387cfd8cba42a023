/*
 * Tracks the buffs from boots and gloves, plus per-buff maps of maximum time, remaining time and
 * value. The maps start empty for each instance.
 */
package com.telvador.injection.components;

import com.badlogic.gdx.utils.ObjectMap;
import com.telvador.injection.Buff;

public class BuffComp extends Component {

	public Buff bootBuff;
	public Buff gloveBuff;
	
	public ObjectMap<Buff, Integer> maxTimes = new ObjectMap<Buff, Integer>();
	public ObjectMap<Buff, Integer> buffTimes = new ObjectMap<Buff, Integer>();
	public ObjectMap<Buff, Integer> buffValues = new ObjectMap<Buff, Integer>();

	public BuffComp() {
		
	}
	
	public BuffComp(int entity) {
		super(entity);
	}

}
