package com.telvador.injection.components;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class RenderComp extends Component {
	
	// Required
	public transient TextureRegion texture;
	public String textureName;
	public int width, height; // offset  from x and y in terms of tiles
	public int drawOrder; // 1 is on top of 0
	
	// If it has a subsection
	public int textureSubRow = -1;
	/**
	 * Both start at -1 until a subsection is chosen; textureSubSize defaults to 64.
	 */
	public int textureSubCol = -1;
	public int textureSubSize = 64;

	// Optional
	public boolean active = true;
	public boolean doHealthImg = false;
	public boolean persistentVisibility = false; // Used for computers
	public boolean hasTransparency = false;
	/**
	 * 1 means fully opaque.
	 */
	public float alpha = 1f;
	public boolean alwaysDraw = false; // regardless of whether explored

	public RenderComp() {
		
	}
	
	public RenderComp(int entity) {
		super(entity);
	}
}
