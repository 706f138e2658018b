package ci.Animation;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One textured quad drawn with GL10 client-side arrays, shown for duration milliseconds inside a
 * FrameAnimation.
 */
public class Frame
{
	
	/**
	 * Field defaults describe a 512 by 512 square centred on the origin; the constructor replaces
	 * them.
	 */
	private float[] vertices =
		{ // Vertices for the square
		-256.0f, 256.0f, 0.0f, // 0. left-top
				-256.0f, -256.0f, 0.0f, // 1. left-bottom
				256.0f, -256.0f, 0.0f, // 2. right-bottom
				256.0f, 256.0f, 0.0f // 3. right-top
		};
	private float[] texture = { // Mapping coordinates for the vertices
	0.0f, 0.0f, // top left
			0.0f, 1.0f, // bottom left
			1.0f, 1.0f, // bottom right
			1.0f, 0.0f // top right
	};

	private short[] indices = { 0, 1, 2, 0, 2, 3 }; // Vertex indices

	private FloatBuffer vertexBuffer; // Buffer for vertex coordinates
	private ShortBuffer indexBuffer; // Buffer for vertex indices
	private FloatBuffer textureBuffer; // Buffer for texture coordinates

	private int[] textures = new int[3];
	
	public long duration = 1000;
	private int indicesLength = 0;
	
	/**
	 * The three arrays are copied into direct native-order buffers, because GL10 pointer calls
	 * read native memory and not Java arrays.
	 */
	public Frame(float[] tVertices, float[] tTexture, short[] tIndices, long duration)
	{
		this.duration = duration;
		vertices = tVertices;
		indices = tIndices;
		texture = tTexture;
		// Four bytes per float: twelve vertex floats need a 48-byte buffer.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4); // 4
																			// bytes
																			// per
																			// float
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2); // 2
																		// bytes
																		// per
																		// short
		ibb.order(ByteOrder.nativeOrder());
		indexBuffer = ibb.asShortBuffer();
		indexBuffer.put(indices);
		((Buffer) indexBuffer).position(0);

		vbb = 	ByteBuffer.allocateDirect(texture.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		textureBuffer = vbb.asFloatBuffer();
		textureBuffer.put(texture);
		((Buffer) textureBuffer).position(0);
	}
	
	/**
	 * Only textures[0] is ever generated or deleted; the other two slots stay unused.
	 */
	public void dispose(GL10 gl)
	{
		gl.glDeleteTextures(1, textures, 0);
	}
	
	/**
	 * Deletes any earlier texture before generating a new one, so reloading a bitmap replaces it
	 * rather than leaking it.
	 */
	public void loadGLTexture(GL10 gl, Bitmap bitmap)
	{
		gl.glDeleteTextures(1, textures, 0);
		gl.glGenTextures(1, textures, 0);		
		
		// Bind the new texture and upload the bitmap into it
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		// Magnification is smoothed while minification picks the nearest texel.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

	}
	
	/**
	 * Expects loadGLTexture to have run on this GL context; otherwise texture name 0 is bound.
	 */
	public void draw(GL10 gl)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		// Culling is off, so the quad shows whatever its winding.
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); // Enable vertex-array
														// drawing
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); // Enable texture-coords-array
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer); // Define
																// vertex-array
																// location
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer); // Define
																	// texel-array
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indexBuffer); // Draw
																											// the
																											// vertices
																											// as
																											// triangles
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY); // Disable vertex-array
														// drawing
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
}
