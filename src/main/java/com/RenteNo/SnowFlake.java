/*
 * Mutable data holder for one falling flake: bitmap, position, velocity, angle, type, per-step
 * force values, a timestamp and a recycle flag.
 */
package com.RenteNo;

import android.graphics.Bitmap;

public class SnowFlake 
{
		public float angle;
		public float velocityX;
		public float velocityY;
		public float gravityx = 0.0f;
		public float gravityy = 0.0029166667f; 
		public float airresistancex = 0.0f;
		public float airresistancey = -0.0035f;
		public float windx = 0.0f;
		public float mass= .028f;

		public Bitmap bm;
		public float positionX;
		public float positionY;
		public boolean markedForRecycle = false;
		public int snowType;
		public long lastTime;
		
	
}
