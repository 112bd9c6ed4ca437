/*
 * Runs the title screen. Each frame, advance reads the keyboard and either hands the launcher a
 * new campaign or combat simulation state, or moves on the animations, the title music and the
 * sound filters. render draws only the starfield, under a fixed orthographic view.
 */
package com.fs.starfarer.title;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

import com.fs.graphics.anim.AnimationManager;
import com.fs.starfarer.GameState;
import com.fs.starfarer.StarfarerLauncher;
import com.fs.starfarer.String.SoundFilters;
import com.fs.starfarer.String.TitleMusicTrack;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.SectorGen;
import com.fs.starfarer.combat.CombatState;
import com.fs.starfarer.util.input.InputEventList;

import zzz.com.fs.starfarer.prototype.junk.StarfieldBackground;

/**
 * The title: the starfield background and the title music.
 */
public class TitleState implements GameState {

	private final StarfieldBackground background;
	private final TitleMusicTrack music;

	public TitleState() {
		background = new StarfieldBackground();
		music = new TitleMusicTrack(this, null);
		music.setState(this);
	}

	public void advance(float amount) {
		InputEventList events = InputEventList.poll();
		// C is checked before S, so with both keys held the campaign starts. Either switch returns
		// at once, so this title state does no further updating that frame.
		if (events.isKeyDown(Keyboard.KEY_C)) {
			try {
				StarfarerLauncher.setState(new CampaignState(this, SectorGen.createSector()));
			} catch (Exception e) {
				// A failure while building or setting the new state is rethrown unchecked, with
				// its message in the text and the exception kept as the cause.
				throw new RuntimeException("Unable to start the campaign: " + e.getMessage(), e);
			}
			return;
		}
		if (events.isKeyDown(Keyboard.KEY_S)) {
			try {
				StarfarerLauncher.setState(CombatState.createSimulation(this));
			} catch (Exception e) {
				throw new RuntimeException("Unable to start the simulation: " + e.getMessage(), e);
			}
			return;
		}
		// Animations, music and filters advance only on frames where no state switch happened.
		AnimationManager.getInstance().advance(amount);
		music.advance(amount);
		SoundFilters.update(amount);
	}

	public void render() {
		// The starfield spans -1000 to 2000 on each axis: the view shows all of it.
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(-1000, 2000, -1000, 2000, -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		background.render();
	}

	public TitleMusicTrack getMusic() {
		return music;
	}
}
