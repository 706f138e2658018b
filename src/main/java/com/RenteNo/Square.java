package com.RenteNo;

import ci.Animation.Frame;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad that stands alone rather than inside a FrameAnimation: the sky, the village,
 * the snowman and each snow flake.
 */
public class Square extends Frame
{
	public Square(float[] vertices, float[] texture, short[] indices)
	{
		// The fourth Frame argument is its duration, as in FrameAnimationTest; a lone quad gets 0.
		super(vertices, texture, indices, 0);
	}

	public void destroyTexturePointers(GL10 gl)
	{
		dispose(gl);
	}
}
