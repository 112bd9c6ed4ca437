/*
 * Draws a sprite's texture in immediate-mode OpenGL as a 10-by-10 grid of quads, lit by one
 * directional light, whose corners are raised by a fixed 11-by-11 height map. renderLitSprite sets
 * up the light and material, transforms inside a pushed matrix, and gives every quad corner a
 * normal from getSurfaceNormal. getSurfaceNormal averages cross products of edge vectors built by
 * getEdgeVector. Corner indices reach 10, so the height map must keep 11 rows and 11 columns.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.Sprite;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector3f;

public class LitSpriteRenderer {

	private static final int GRID_SIZE = 11;
	
	public static void renderLitSprite(float x, float y, Sprite sprite) {
		
		// height map used to displace the sprite's surface
		float[][] GRID = new float[][] {
			{0f, 0f, 0f, 0f, 0f, 0, 0, 0, 0, 0f, 0f},
			{0f, 0f, 0f, 0f, 0f, 0, 0, 0, 0, 7f, 7f},
			{0f, 0f, 0f, 0f, 0f, 0, 0, 0, 7f, 9f, 7f},
			{0f, 0f, 0f, 0f, 0f, 0, 0, 0, 7f, 9f, 7f},
			{0f, 7f, 7f, 0f, 0f, 0, 0, 7f, 9f, 9f, 9f},
			{5f, 8f, 8f, 5f, 5f, 5, 5, 7f, 9f, 9f, 9f},
			{0f, 7f, 7f, 0f, 0f, 0, 0, 7f, 9f, 9f, 9f},
			{0f, 0f, 0f, 0f, 0f, 0, 0, 0, 7f, 9f, 7f},
			{0f, 0f, 0f, 0f, 0f, 0, 0, 0, 7f, 9f, 7f},
			{0f, 0f, 0f, 0f, 0f, 0, 0, 0, 0, 7f, 7f},
			{0f, 0f, 0f, 0f, 0f, 0, 0, 0, 0, 0f, 0f}
		};
		
		// Bottom-left corner for a centred sprite; e.g. a 64-wide sprite at x = 100 starts at x =
		// 68.
		float lowX = x - sprite.getWidth()/2;
		float lowY = y - sprite.getHeight()/2;
		
		// With GL_COLOR_MATERIAL on, the white set by glColor3ub below becomes the ambient and
		// diffuse material, so only the light shades the texture.
		GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_COLOR_MATERIAL);
        GL11.glShadeModel(GL11.GL_SMOOTH);
       
        FloatBuffer ambient = BufferUtils.createFloatBuffer(4);
        ambient.put(new float[] { 0.25f, 0.25f, 0.25f, 1f } ).flip();
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_AMBIENT, ambient);
        
        FloatBuffer diffuse = BufferUtils.createFloatBuffer(4);
        diffuse.put(new float[] { 1f, 1f, 1f, 1f } ).flip();
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_DIFFUSE, diffuse);
        
        FloatBuffer specular = BufferUtils.createFloatBuffer(4);
        specular.put(new float[] { 1f, 1f, 1f, 1f } ).flip();
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_SPECULAR, specular);
        
        FloatBuffer position = BufferUtils.createFloatBuffer(4);
        // A w of 0 makes LIGHT0 directional along (100, 100, 0), the same direction at every
        // vertex; it is set before the push, so the sprite's rotation does not turn the light.
        position.put(new float[] { 100f, 100f, 0, 0 } ).flip();
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, position);
        
        GL11.glEnable(GL11.GL_LIGHT0);
        FloatBuffer mspecular = BufferUtils.createFloatBuffer(4);
        mspecular.put(new float[] { 1f, 1f, 1f, 1f } ).flip();
        GL11.glMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_SPECULAR, mspecular);

        GL11.glMateriali(GL11.GL_FRONT_AND_BACK, GL11.GL_SHININESS, 128);
        
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glPushMatrix();
		
        
        sprite.getTexture().bind();
        GL11.glColor3ub((byte)0xFF, (byte)0xFF, (byte)0xFF);
        GL11.glTranslatef(lowX + sprite.getOffsetX(), lowY + sprite.getOffsetY(), 0f);
        // This branch is taken only when both offsets differ from -1. It also tilts the grid -45
        // degrees about x so the heights lean out of the screen plane, then shifts by the centre
        // point; otherwise the sprite only spins about its middle.
        if (sprite.getOffsetX() != -1 && sprite.getOffsetY() != -1) {
        // advanced offset code
        GL11.glTranslatef(sprite.getWidth()/2, sprite.getHeight()/2, 0f);
        GL11.glRotatef(-45f, 1f, 0f, 0f);
        GL11.glRotatef(sprite.getAngle(), 0f, 0f, 1f);
        GL11.glTranslatef(-sprite.getCenterX(), sprite.getCenterY() - sprite.getHeight(), 0f);
        } else {
        // simple offset code
        GL11.glTranslatef(sprite.getWidth()/2, sprite.getHeight()/2, 0f);
        GL11.glRotatef(sprite.getAngle(), 0f, 0f, 1f);
        GL11.glTranslatef(-sprite.getWidth()/2, -sprite.getHeight()/2, 0f);
        }
        float MaxU = sprite.getTexture().getMaxU();
        float MaxV = sprite.getTexture().getMaxV();
        float W = sprite.getWidth();
        float H = sprite.getHeight();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        
        
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glBegin(GL11.GL_QUADS);
        // Ten divisions give 11 sample lines per axis, one per height-map row and column; e.g. a
        // 100 by 50 sprite gets cells of 10 by 5.
        float gridDivisions = 10f;
        float gridStepX = W / gridDivisions;
        float gridStepY = H / gridDivisions;
        float gridStepU = MaxU / gridDivisions;
        float gridStepV = MaxV / gridDivisions;
        // Float counters feed the vertex and texture maths; xi and yj index the height map, and xi
        // + 1 and yj + 1 reach 10 on the last quad.
        for (float i = 0; i < gridDivisions; i++) {
        	for (float j = 0; j < gridDivisions; j++) {
        		
        		int xi = (int) i;
        		int yj = (int) j;
        		Vector3f v;
                
        		
        		// Corners go (i, j), (i, j+1), (i+1, j+1), (i+1, j); each gets its own averaged
        		// normal, so GL_SMOOTH blends the lighting across quad edges.
        		v = getSurfaceNormal(GRID, xi, yj);
        		GL11.glNormal3f(v.x, v.y, v.z);
                GL11.glTexCoord2f(gridStepU * i, gridStepV * j);
                // Height-map rows run along x and columns along y; each value becomes the corner's
                // z.
                GL11.glVertex3f(gridStepX * i, gridStepY * j, GRID[xi][yj]);
                
                v = getSurfaceNormal(GRID, xi, yj + 1);
                GL11.glNormal3f(v.x, v.y, v.z);
        		GL11.glTexCoord2f(gridStepU * i, gridStepV * (j + 1));
                GL11.glVertex3f(gridStepX * i, gridStepY * (j + 1), GRID[xi][yj + 1]);
                
                v = getSurfaceNormal(GRID, xi + 1, yj + 1);
                GL11.glNormal3f(v.x, v.y, v.z);
        		GL11.glTexCoord2f(gridStepU * (i + 1), gridStepV * (j + 1));
                GL11.glVertex3f(gridStepX * (i + 1), gridStepY * (j + 1), GRID[xi + 1][yj + 1]);
                
                v = getSurfaceNormal(GRID, xi + 1, yj);
                GL11.glNormal3f(v.x, v.y, v.z);
        		GL11.glTexCoord2f(gridStepU * (i + 1), gridStepV * j);
                GL11.glVertex3f(gridStepX * (i + 1), gridStepY * j, GRID[xi + 1][yj]);
        	}
        }
        GL11.glEnd();
        
        
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_LIGHTING);
        
        GL11.glPopMatrix();
	}
	

	/**
	 * Returns the vector from sample (i0, j0) to (i1, j1), with grid steps scaled by effGridStep
	 * in x and y and the raw height difference in z. It returns null when either sample is outside
	 * the grid. E.g. (4, 0) at height 0 to (4, 1) at height 7 gives (0, 4.5454545, 7).
	 */
	private static Vector3f getEdgeVector(float[][] GRID, float i0, float j0, float i1, float j1) {
		
		if (i0 < 0 || i0 >= GRID.length || j0 < 0 || j0 >= GRID[0].length) return null;
		if (i1 < 0 || i1 >= GRID.length || j1 < 0 || j1 >= GRID[0].length) return null;
		
		float effGridStep = 4.5454545f;
		float z0 = GRID[(int) i0][(int) j0];
		float z1 = GRID[(int) i1][(int) j1];
		
		Vector3f v0 = new Vector3f(i1 * effGridStep, j1 * effGridStep, z1);
		Vector3f v1 = new Vector3f(i0 * effGridStep, j0 * effGridStep, z0);
		
		Vector3f v0Minusv1 = new Vector3f();
		Vector3f.sub(v0, v1, v0Minusv1);
		return v0Minusv1;
	}
	
	/**
	 * Averages the normals of the four quadrants around sample (i, j). A quadrant with a neighbour
	 * outside the grid keeps (0, 0, -1), as a flat quadrant's cross product points.
	 */
	private static Vector3f getSurfaceNormal(float[][] GRID, float i, float j) {
		
		Vector3f sum = new Vector3f(0f, 0f, 1f);
		
		// (i, j-1) - (i, j)
        Vector3f U = getEdgeVector(GRID, i, j, i, j - 1);

        // (i-1 , j) - (i,j)
        Vector3f V = getEdgeVector(GRID, i, j, i - 1, j);

        // U x V
        Vector3f NA = new Vector3f(0f, 0f, -1f);
        // On flat ground U = (0, -s, 0) and V = (-s, 0, 0) cross to (0, 0, -s²), so every flat
        // quadrant normalises to the same (0, 0, -1) as the default.
        if (U != null && V != null) Vector3f.cross(U, V, NA).normalise();
		
        // (i+1, j) - (i, j)
        U = getEdgeVector(GRID, i, j, i + 1, j);

        // (i, j-1) - (i,j)
        V = getEdgeVector(GRID, i, j, i, j - 1);

        // U x V
        Vector3f NB = new Vector3f(0f, 0f, -1f);
        if (U != null && V != null) Vector3f.cross(U, V, NB).normalise();
		
        
        // (i-1, j) - (i, j)
        U = getEdgeVector(GRID, i, j, i - 1, j);

        // (i, j+1) - (i,j)
        V = getEdgeVector(GRID, i, j, i, j + 1);

        // U x V
        Vector3f NC = new Vector3f(0f, 0f, -1f);
        if (U != null && V != null) Vector3f.cross(U, V, NC).normalise();
		
        
        // (i, j+1) - (i, j)
        U = getEdgeVector(GRID, i, j, i, j + 1);

        // (i+1, j) - (i, j)
        V = getEdgeVector(GRID, i, j, i + 1, j);

        // U x V
        Vector3f ND = new Vector3f(0f, 0f, -1f);
        if (U != null && V != null) Vector3f.cross(U, V, ND).normalise();
		
        
        Vector3f.add(NA, NB, sum);
        Vector3f.add(sum, NC, sum);
        Vector3f.add(sum, ND, sum);
        
		// Opposite quadrant normals can cancel out; the zero vector is returned instead of
		// normalising a zero-length sum.
		if (sum.length() == 0) return new Vector3f(0f, 0f, 0f);
		
		sum.normalise();
		// Flat ground sums to (0, 0, -4), normalises to (0, 0, -1) and flips to (0, 0, 1).
		sum.negate();
		return sum;		
	}
	
	/**
	 * Prints the normal at (3, 3), height 5, whose neighbours are 9 at (2, 3) and (3, 4) and 0 at
	 * (4, 3) and (3, 2).
	 */
	public static void main(String[] args) {
		float[][] GRID = new float[][] {
				{0f,0f,0f,0f,9f},
				{0f,0f,0f,5f,9f},
				{9f,9f,9f,9f,9f},
				{0f,0f,0f,5f,9f},
				{0f,0f,0f,0f,9f},
			};
		
		System.out.println(getSurfaceNormal(GRID, 3, 3));
	}
}
