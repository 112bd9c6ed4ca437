/*
 * Runs the campaign as a game state. The constructor makes this engine the global instance and the
 * sector, then sets up the viewport, music, accident risk, default intel and minimap. Each advance
 * call first applies the result of a battle just fought. Input then goes only to the first open
 * overlay: the dialog, then the intel screen, then the fleet screen. When none is open, advance
 * handles hotkeys, the minimap, Escape, clicks and zoom, moves the engine, keeps the course, runs
 * logistics and arrival dialogs, and switches to a CombatState when a pending combat appears.
 * render draws the location, then the messages, minimap and overlays on top.
 */
package com.fs.starfarer.campaign;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.GameState;
import com.fs.starfarer.StarfarerLauncher;
import com.fs.starfarer.String.CampaignMusicTrack;
import com.fs.starfarer.String.MusicTrack;
import com.fs.starfarer.String.NamedCampaignMusicTrack;
import com.fs.starfarer.String.SoundFilters;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.combat.CombatState;
import com.fs.starfarer.campaign.accidents.AccidentReport;
import com.fs.starfarer.campaign.accidents.AccidentRisk;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.comms.v2.CommsIntelPlugin;
import com.fs.starfarer.campaign.ui.InteractionDialog;
import com.fs.starfarer.campaign.ui.intel.IntelScreen;
import com.fs.starfarer.campaign.ui.minimap.Minimap;
import com.fs.starfarer.coreui.FleetScreen;
import com.fs.starfarer.ui.impl.StandardTooltipV2;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

/**
 * The campaign on screen: advances the engine, draws the current location around the player's
 * fleet, sends the fleet where the left mouse button clicks, plays the campaign music and keeps
 * the messages. The minimap at the upper right sets a course to the star system clicked: the
 * fleet heads for the jump points on the way. Key F opens the fleet screen.
 */
public class CampaignState implements GameState, Minimap.MinimapDelegate {

	private static Logger log = Logger.getLogger(CampaignState.class);

	/** A message with the colour it is shown in. */
	public static class Message {
		private final java.lang.String text;
		private final Color color;

		public Message(java.lang.String text, Color color) {
			this.text = text;
			this.color = color;
		}

		public java.lang.String getText() {
			return text;
		}

		public Color getColor() {
			return color;
		}
	}

	public static final java.lang.String MESSAGE_FONT = "graphics/fonts/victor14.fnt";
	/**
	 * All messages are kept, and renderMessages draws only the newest MESSAGES_SHOWN of them.
	 */
	public static final int MESSAGES_SHOWN = 5;

	private final GameState returnTo;
	private final CampaignEngine engine;
	private final List<Message> messages = new ArrayList<Message>();
	private MusicTrack music;
	private final TextRenderer messageText = new TextRenderer(MESSAGE_FONT, "");
	/**
	 * combat and combatEncounter are set together when a battle starts and cleared together on the
	 * next advance.
	 */
	private CombatState combat;
	private FleetEncounterContext combatEncounter;
	private final AccidentRisk accidentRisk;
	private InteractionDialog dialog = null;
	private IntelScreen intelScreen = null;
	private FleetScreen fleetScreen = null;
	private final Minimap minimap;
	/**
	 * courseTarget is null when no course is set. courseLocation is the location where
	 * steerOnCourse last ran, and advance compares against it to steer again after a jump.
	 */
	private StarSystem courseTarget = null;
	private BaseLocation courseLocation = null;

	public CampaignState(GameState returnTo, CampaignEngine engine) {
		this.returnTo = returnTo;
		this.engine = engine;
		// Both global handles point at this engine from here on, replacing any earlier one.
		CampaignEngine.setInstance(engine);
		Global.setSector(engine);
		// Without a display the viewport falls back to 1280 × 1024, as the minimap placement below
		// does.
		engine.setViewport(new CombatViewport(Display.isCreated() ? Display.getWidth() : 1280, Display.isCreated() ? Display.getHeight() : 1024));
		music = new CampaignMusicTrack(this);
		music.setState(this);
		accidentRisk = new AccidentRisk(engine.getPlayerFleet(), null);
		// The default intel items are added only when the engine has none, so an engine that
		// already has intel gets no duplicates.
		if (engine.getIntel().isEmpty()) {
			for (CommsIntelPlugin.IntelType type : CommsIntelPlugin.IntelType.values()) engine.addIntel(new CommsIntelPlugin(type));
		}
		minimap = new Minimap(engine, new Minimap.Config(), this);
		float w = Display.isCreated() ? Display.getWidth() : 1280;
		float h = Display.isCreated() ? Display.getHeight() : 1024;
		// The minimap is placed 20 units in from the far edges given by the screen width and
		// height.
		minimap.getPosition().setLocation(w - Minimap.SIZE - 20f, h - Minimap.SIZE - 20f);
		if (Display.isCreated()) {
			GpuInfo.printGraphicsReport(this, StarfarerSettings.getBoolean("devMode"));
		}
	}

	public CampaignEngine getEngine() {
		return engine;
	}

	public void addMessage(java.lang.String text) {
		addMessage(text, Color.white);
	}

	public void addMessage(java.lang.String text, Color color) {
		messages.add(new Message(text, color));
		log.info("Message: " + text);
	}

	public List<Message> getMessages() {
		return messages;
	}

	/** The open interaction dialog, or null. */
	public InteractionDialog getDialog() {
		return dialog;
	}

	/** The intel screen while it is open, or null. */
	public IntelScreen getIntelScreen() {
		return intelScreen;
	}

	/** Opens the intel screen, or closes it when open. */
	public void toggleIntelScreen() {
		intelScreen = intelScreen == null ? new IntelScreen(engine.getIntel()) : null;
	}

	/** The fleet screen while it is open, or null. */
	public FleetScreen getFleetScreen() {
		return fleetScreen;
	}

	/** Opens the fleet screen, or closes it when open. */
	public void toggleFleetScreen() {
		fleetScreen = fleetScreen == null ? new FleetScreen(engine.getPlayerFleet(), null) : null;
		// The showing tooltip is hidden so it does not stay on screen across the switch.
		StandardTooltipV2.hideShowing();
	}

	public Minimap getMinimap() {
		return minimap;
	}

	/** The star system the course leads to, or null. */
	public StarSystem getCourseTarget() {
		return courseTarget;
	}

	public void onStarClicked(CampaignPlanet star) {
		// The star's containing location must be a StarSystem, because the cast throws otherwise.
		setCourse((StarSystem) star.getContainingLocation());
	}

	/** A course from the system the fleet is in (or whose anchor is nearest in hyperspace) to the target. */
	public void setCourse(StarSystem target) {
		StarSystem from = null;
		if (engine.getCurrentLocation() instanceof StarSystem) {
			from = (StarSystem) engine.getCurrentLocation();
		} else {
			// In hyperspace the start is the system whose hyperspace anchor is nearest the
			// player's fleet. If there are no StarSystem locations, from stays null.
			float best = Float.MAX_VALUE;
			for (BaseLocation location : engine.getLocations()) {
				if (!(location instanceof StarSystem)) continue;
				float dist = Misc.getDistance(((StarSystem) location).getHyperspaceAnchor(), engine.getPlayerFleet());
				if (dist < best) {
					best = dist;
					from = (StarSystem) location;
				}
			}
		}
		courseTarget = target;
		minimap.setCourse(from, target);
		steerOnCourse();
	}

	/**
	 * Sends the fleet to the jump point on the way: out of the system it is in, or in hyperspace
	 * into the target; the course ends in the target system.
	 */
	private void steerOnCourse() {
		// courseLocation is recorded before the early return, so advance steers again only after
		// the location changes.
		BaseLocation location = engine.getCurrentLocation();
		courseLocation = location;
		// Reaching the target system ends the course and clears the minimap's route.
		if (location == courseTarget) {
			courseTarget = null;
			minimap.endCourse();
			return;
		}
		for (JumpPoint point : location.getEntities(JumpPoint.class)) {
			for (com.fs.starfarer.api.campaign.JumpPointAPI.JumpDestination d : point.getDestinations()) {
				// Inside a system this picks the first jump point that leads to hyperspace, and in
				// hyperspace the first one that leads into the target. If no point matches, no
				// target is set and the course stays open.
				if (d.getDestination().getContainingLocation() == (location.isHyperspaceMode() ? courseTarget : engine.getHyperspace())) {
					engine.getPlayerFleet().setInteractionTarget(point);
					return;
				}
			}
		}
	}

	public MusicTrack getMusic() {
		return music;
	}

	/** Plays the music set of that name until playLocationMusic is called. */
	public void playNamedMusic(java.lang.String name) {
		// The old track is reset before it is replaced.
		music.reset();
		music = new NamedCampaignMusicTrack(this, name);
		music.setState(this);
	}

	/** Plays the set of the current location again. */
	public void playLocationMusic() {
		music.reset();
		music = new CampaignMusicTrack(this);
		music.setState(this);
	}

	/** Sends the player's fleet to the entity under the world point, or to the point itself. */
	public void clickAt(Vector2f world) {
		BaseCampaignEntity target = null;
		for (BaseCampaignEntity entity : engine.getCurrentLocation().getAllEntities()) {
			if (entity == engine.getPlayerFleet()) continue;
			float dist = Vector2f.sub(entity.getLocation(), world, null).length();
			// The last entity in the list within range wins, not the nearest. The range is at
			// least 30, so a click 20 units from an entity of radius 10 still picks it.
			if (dist <= Math.max(entity.getRadius(), 30f)) target = entity;
		}
		if (target != null) {
			engine.getPlayerFleet().setInteractionTarget(target);
		} else {
			engine.getPlayerFleet().setMoveDestination(world.x, world.y);
		}
	}

	/** The battle of the last encounter with the player's fleet, while it runs or until it is applied. */
	public CombatState getCombat() {
		return combat;
	}

	public void advance(float amount) {
		// A battle started last frame switched the launcher to combat, so its result is applied on
		// the first advance after control comes back here.
		if (combat != null) {
			combatEncounter.applyCombatResult(combat.getEngine());
			addMessage("The battle is over: your fleet has " + engine.getPlayerFleet().getFleetData().getNumMembers() + " ships");
			combat = null;
			combatEncounter = null;
		}
		InputEventList events = InputEventList.poll();
		if (dialog != null) {
			// the campaign waits while the dialog is open; Escape closes it, or the screen over it
			if (dialog.getPanel() == null && events.isKeyDown(Keyboard.KEY_ESCAPE)) dialog.dismiss();
			dialog.processInput(events);
			dialog.advance(amount);
			// The music check runs before the dialog is dropped, so market music gives way to the
			// location's music when the dialog closes.
			if (dialog.isDismissed() && music instanceof NamedCampaignMusicTrack) playLocationMusic();
			if (dialog.isDismissed()) dialog = null;
			music.advance(amount);
			return;
		}
		if (intelScreen != null) {
			// the campaign waits while the intel screen is open; I or Escape closes it
			intelScreen.processInput(events);
			if (events.isKeyDown(Keyboard.KEY_I) || events.isKeyDown(Keyboard.KEY_ESCAPE)) intelScreen = null;
			music.advance(amount);
			return;
		}
		if (fleetScreen != null) {
			// the campaign waits while the fleet screen is open; F or Escape closes it
			fleetScreen.processInput(events);
			fleetScreen.advance(amount);
			if (events.isKeyDown(Keyboard.KEY_F) || events.isKeyDown(Keyboard.KEY_ESCAPE)) toggleFleetScreen();
			music.advance(amount);
			return;
		}
		// The intel and fleet keys return at once, so the key press does nothing else this frame.
		if (events.isKeyDown(Keyboard.KEY_I)) {
			toggleIntelScreen();
			return;
		}
		if (events.isKeyDown(Keyboard.KEY_F)) {
			toggleFleetScreen();
			return;
		}
		// The minimap gets input before clicks are handled, and events it consumes are skipped by
		// the click loop below.
		minimap.processInput(events);
		minimap.advance(amount);
		if (events.isKeyDown(Keyboard.KEY_ESCAPE)) {
			// The music is reset before the launcher switches back to the earlier state.
			music.reset();
			StarfarerLauncher.setState(returnTo);
			return;
		}
		CombatViewport viewport = engine.getViewport();
		for (InputEvent event : events) {
			// Button 0 is the left mouse button.
			if (!event.isConsumed() && event.getType() == InputEvent.Type.MOUSE_DOWN && event.getValue() == 0) {
				clickAt(viewport.convertScreenToWorld(event.getX(), event.getY()));
			}
		}
		if (Mouse.isCreated()) {
			int wheel = Mouse.getDWheel();
			// Example: a wheel step of 120 lowers the zoom by 0.1, and setZoomFactor keeps the
			// result between 1 and 3.
			if (wheel != 0) engine.getCampaignUI().setZoomFactor(engine.getCampaignUI().getZoomFactor() - wheel / 1200f);
		}
		viewport.setCenter(engine.getPlayerFleet().getLocation());
		engine.advance(amount);
		// A jump that changed the current location sends the fleet on to the next jump point of
		// the course.
		if (courseTarget != null && engine.getCurrentLocation() != courseLocation) steerOnCourse();
		// The logistics call returns how many days ended in this frame, and each of those days
		// runs the accident risk once. Each accident adds three messages: severity and cause,
		// text, and advice.
		advanceLogistics(engine.getClock().convertToDays(amount));
		openDialogOnArrival();
		// In the frame a battle starts, the music and sound filters are not advanced.
		FleetEncounterContext encounter = engine.takePendingCombat();
		if (encounter != null) {
			addMessage("Your fleet is engaged in battle");
			combatEncounter = encounter;
			combat = new CombatState(this, encounter.getSideMembers(true), encounter.getSideMembers(false), false);
			StarfarerLauncher.setState(combat);
			return;
		}
		music.advance(amount);
		SoundFilters.update(amount);
	}

	/** A fleet sent to an entity opens the dialog with it on reaching it. */
	private void openDialogOnArrival() {
		CampaignFleet player = engine.getPlayerFleet();
		// fleets meet otherwise: the dialog is for planets, jump points and custom entities
		if (!(player.getInteractionTarget() instanceof BaseCampaignEntity) || player.getInteractionTarget() instanceof CampaignFleet) return;
		BaseCampaignEntity target = (BaseCampaignEntity) player.getInteractionTarget();
		float dist = Vector2f.sub(target.getLocation(), player.getLocation(), null).length();
		// Arrival means the centres are within the sum of the radii. Example: a target of radius
		// 100 and a fleet of radius 20 count as reached within 120.
		if (dist > target.getRadius() + player.getRadius()) return;
		// The target is cleared before the dialog opens, so arriving opens the dialog only once.
		player.setInteractionTarget(null);
		dialog = new InteractionDialog(target);
		dialog.open();
		// The dialog may dismiss itself while opening, and then no dialog is kept and no market
		// music starts.
		if (dialog.isDismissed()) dialog = null;
		else if (target.getMemoryWithoutUpdate().getBoolean("$hasMarket")) playNamedMusic("music_market");
	}

	/** The player's fleet uses its supplies; each day that ends brings its accidents. */
	private void advanceLogistics(float days) {
		for (int i = engine.getPlayerFleet().getLogistics().advance(days); i > 0; i--) {
			for (AccidentReport report : accidentRisk.runDay()) {
				addMessage(report.getSeverity() + " accident: " + report.getCause(), Misc.getNegativeHighlightColor());
				addMessage(report.getText());
				addMessage(report.getAdvice(), Color.gray);
			}
		}
	}

	public void render() {
		CombatViewport viewport = engine.getViewport();
		// The zoom factor is doubled, so the default of 1.5 gives a viewport zoom of 3.
		viewport.setZoom(engine.getCampaignUI().getZoomFactor() * 2f);
		viewport.setCenter(engine.getPlayerFleet().getLocation());
		viewport.applyProjection();
		engine.getCurrentLocation().render(viewport);
		renderMessages();
		minimap.render(1f);
		if (dialog != null) dialog.render(1f);
		if (intelScreen != null) intelScreen.render(1f);
		if (fleetScreen != null) fleetScreen.render(1f);
		StandardTooltipV2.renderShowing(1f);
	}

	/** The latest messages, oldest on top, at the screen's lower left. */
	private void renderMessages() {
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, Display.getWidth(), 0, Display.getHeight(), -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		// Example: with five messages they are drawn at y = 100, 84, 68, 52 and 36, with the
		// oldest at the top.
		float y = 20f + MESSAGES_SHOWN * 16f;
		// With fewer than MESSAGES_SHOWN messages, the start index stays at 0 and all of them are
		// drawn.
		for (Message message : messages.subList(Math.max(0, messages.size() - MESSAGES_SHOWN), messages.size())) {
			messageText.setText(message.getText());
			messageText.setColor(message.getColor());
			messageText.render(1f);
			messageText.renderAt(20f, y);
			y -= 16f;
		}
	}
}
