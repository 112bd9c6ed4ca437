/*
 * Checks that a title state, advanced and rendered for three 1/60 s frames, draws a starfield
 * reaching every part of the window and starts its title music. Class setup captures every root
 * log message into a shared list, opens a 600x400 window and loads resources, and teardown
 * destroys the window.
 */
package com.fs.starfarer.title;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;

import com.fs.graphics.anim.AnimationManager;
import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.starfarer.loading.ResourceLoaderState;

/** The title state as the frame loop runs it, in a GL window under Xvfb, sound off. */
public class TitleStateTest {

	/**
	 * Filled by the appender and read by the test; it is never cleared.
	 */
	private static final List<String> log = new ArrayList<String>();

	@BeforeClass
	public static void open() throws Exception {
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				log.add(event.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		});
		Display.setDisplayMode(new DisplayMode(600, 400));
		Display.create(new PixelFormat().withAlphaBits(8));
		new ResourceLoaderState().load();
	}

	@AfterClass
	public static void close() {
		Display.destroy();
	}

	@Test
	public void titleDrawsTheStarfieldAndNamesItsMusic() {
		TitleState title = new TitleState();
		// Assumes the title's particle group is the first animation the manager holds.
		DynamicParticleGroup group = (DynamicParticleGroup) AnimationManager.getInstance().getAnimations().get(0);
		assertEquals(100, group.getParticles().size());
		for (int frame = 0; frame < 3; frame++) {
			title.advance(1 / 60f);
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
			title.render();
		}
		ByteBuffer pixels = BufferUtils.createByteBuffer(600 * 400 * 4);
		GL11.glReadPixels(0, 0, 600, 400, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
		int lit = 0;
		int [] quarters = new int[4];
		for (int i = 0; i < 600 * 400; i++) {
			// Only the red byte of each RGBA pixel is tested, against 40 of 255.
			if ((pixels.get(i * 4) & 0xff) > 40) {
				lit++;
				// Column is i % 600 and row is i / 600, so i = 600*250+450 lands in quarter 1+2 =
				// 3; glReadPixels starts at the bottom row, so quarters 0 and 1 are the lower
				// half.
				quarters[(i % 600 < 300 ? 0 : 1) + (i / 600 < 200 ? 0 : 2)]++;
			}
		}
		assertTrue("lit pixels " + lit, lit >= 50);
		for (int q : quarters) assertTrue(q > 0);
		// Needs an exact match of the whole rendered message.
		assertTrue(log.toString(), log.contains("Playing music set [music_title], track [sounds/music/title.wav]"));
		assertEquals("music_title", title.getMusic().getCurrentMusicSet().getId());
	}
}
