package com.fenneLin.views;

/**
 * A point or vector in view coordinates.
 */
public class Vec2 {
	public float x;
	public float y;

	public Vec2() {
	}

	public Vec2(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
