/*
 * Sets up and runs one battle as a GameState. The constructor builds a CombatEngine whose viewport
 * matches the display, registers it as the shared engine instance, deploys both fleets, picks the
 * player ship and, in a simulation, places objectives. Each frame, advance reads input, toggles
 * and advances the tactical map and steers the player ship while the map is hidden. It then
 * advances the engine and the sound, and ends the battle on Escape or when a side is defeated.
 * render draws the world, then the HUD in screen pixels, then the map on top. end clears the
 * shared instance before handing control back to returnTo, so code that reads
 * CombatEngine.getInstance afterwards gets null.
 */
package com.fs.starfarer.combat;

import java.awt.Color;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.Colors;
import com.fs.starfarer.GameState;
import com.fs.starfarer.StarfarerLauncher;
import com.fs.starfarer.String.SoundFilters;
import com.fs.starfarer.String.SoundPlayer;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.hud.TacticalMap;
import com.fs.starfarer.loading.WeightedItem;
import com.fs.starfarer.combat.systems.BaseShipSystem;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.BattleObjectiveGroup;
import com.fs.starfarer.loading.specs.BattleObjectiveSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.renderers.HudRenderer;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.ui.status.ShipStatusInfo;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

/**
 * A battle: two fleets deployed facing each other, the player flying the first ship of side 0.
 * Escape, or one side left with no ships, returns to the state it came from.
 */
public class CombatState implements GameState {

	private static Logger log = Logger.getLogger(CombatState.class);

	/**
	 * The state that end switches back to, both on Escape and on defeat.
	 */
	private final GameState returnTo;
	private final CombatEngine engine;
	/**
	 * One renderer reused for every HUD line: renderLine swaps its text and color before each
	 * draw.
	 */
	private final TextRenderer statusText = new TextRenderer(CampaignState.MESSAGE_FONT, "");
	/**
	 * A translucent fill behind the two bars; the constructor positions it once.
	 */
	private final ShapeRenderer.FillPanel statusPanel = new ShapeRenderer.FillPanel(new Color(20, 40, 60, 160));
	private final TacticalMap map;

	public CombatState(GameState returnTo, List<FleetMember> playerFleet, List<FleetMember> enemyFleet, boolean simulation) {
		this.returnTo = returnTo;
		// The viewport takes the display's size when a window exists, else a fixed 1280 by 1024,
		// so the state can be built without an open display.
		engine = new CombatEngine(new CombatViewport(Display.isCreated() ? Display.getWidth() : 1280, Display.isCreated() ? Display.getHeight() : 1024));
		// Registered before deployment as the instance that FogOfWar and AIUtils read through
		// CombatEngine.getInstance; end sets it back to null.
		CombatEngine.setInstance(engine);
		engine.setSimulation(simulation);
		engine.setCombatUI(this);
		// The player line sits at y -300 facing 90 and the enemy line at y 300 facing 270, so the
		// two sides start 600 units apart.
		deploy(engine.getFleetManager(CombatEngine.PLAYER_ID), playerFleet, -300f, 90f);
		deploy(engine.getFleetManager(CombatEngine.ENEMY_ID), enemyFleet, 300f, 270f);
		// Needs at least one player ship: the first deployed member of side 0, which is the first
		// entry of playerFleet, becomes the ship the player flies.
		engine.setPlayerShip(engine.getFleetManager(CombatEngine.PLAYER_ID).getDeployed().get(0));
		// Objectives are placed only in simulations.
		if (simulation) placeObjectives();
		map = new TacticalMap(Display.isCreated() ? Display.getWidth() : 1280, Display.isCreated() ? Display.getHeight() : 1024);
		// HUD textures are loaded before the first render draws bars.
		HudRenderer.loadTextures();
		// In HUD pixels with the origin at the lower left, the panel spans y 10 to 80 and holds
		// the bars at y 25 and 50.
		statusPanel.setPosition(10, 10, 320, 70);
		log.info("Combat started: " + playerFleet.size() + " ships against " + enemyFleet.size());
	}

	/** The simulation of data/config/simulation.json: the variants of each side. */
	public static CombatState createSimulation(GameState returnTo) throws Exception {
		// The file holds a "player" and an "enemy" array of variant ids; org.json throws if either
		// key is missing, and the exception passes to the caller.
		JSONObject json = LoadingUtils.loadJSON("data/config/simulation.json");
		return new CombatState(returnTo, members(json.getJSONArray("player")), members(json.getJSONArray("enemy")), true);
	}

	/**
	 * Builds one FleetMember per variant id, in array order. That order sets the deployment order
	 * from left to right and makes the first player id the player's ship.
	 */
	private static List<FleetMember> members(JSONArray variants) {
		List<FleetMember> result = new java.util.ArrayList<FleetMember>();
		for (int i = 0; i < variants.length(); i++) {
			result.add(new FleetMember(SpecStore.getSpec(HullVariantSpec.class, variants.getString(i))));
		}
		return result;
	}

	/**
	 * Puts every member in the reserves before deploying any, then lays them out 400 apart centred
	 * on x 0. For example, three ships go to x -400, 0 and 400, and a single ship goes to 0.
	 */
	private void deploy(CombatFleetManager manager, List<FleetMember> members, float y, float facing) {
		float spacing = 400f;
		float x = -spacing * (members.size() - 1) / 2f;
		for (FleetMember member : members) {
			manager.addToReserves(member);
		}
		for (FleetMember member : members) {
			manager.deploy(member, new Vector2f(x, y), facing);
			x += spacing;
		}
	}

	/** Three objectives of the standard group between the fleets, each unlike the one before. */
	private void placeObjectives() {
		// The standard objective group supplies the kinds of objective.
		BattleObjectiveGroup group = SpecStore.getSpec(BattleObjectiveGroup.class, "standard");
		WeightedItem item = null;
		// i of -1, 0 and 1 puts the objectives at x -1500, 0 and 1500 on y 0, midway between the
		// fleet lines.
		for (int i = -1; i <= 1; i++) {
			// Only the first pick is unrestricted; each later one must differ from the one just
			// before it, so the first and third can still match.
			item = item == null ? group.pick() : group.pickDifferent(item);
			new BattleObjective(SpecStore.getSpec(BattleObjectiveSpec.class, item.getId()), new Vector2f(i * 1500f, 0f)).place(engine);
		}
	}

	public TacticalMap getMap() {
		return map;
	}

	/** The ship the view follows: the player's. */
	public Ship getEntityToFollow() {
		return engine.getPlayerShip();
	}

	public CombatEngine getEngine() {
		return engine;
	}

	/**
	 * Polls input once per frame; the same event list feeds the map and the ship controls.
	 */
	public void advance(float amount) {
		InputEventList events = InputEventList.poll();
		// Escape ends the battle at once, without advancing the engine for that frame.
		if (events.isKeyDown(Keyboard.KEY_ESCAPE)) {
			end();
			return;
		}
		// Tab toggles the map before map.advance runs, so the map already sees this frame's
		// events.
		if (events.isKeyDown(Keyboard.KEY_TAB)) map.toggle();
		map.advance(amount, events);
		Ship player = engine.getPlayerShip();
		// No player commands are given without a keyboard or while the map is showing, but the
		// engine keeps running underneath.
		if (player != null && Keyboard.isCreated() && !map.isShowing()) {
			controlPlayerShip(player, events);
		}
		engine.advance(amount);
		SoundFilters.update(amount);
		SoundPlayer.advanceLoops();
		// -1 means neither side is defeated yet; any other value is the side left with no ships,
		// and the battle ends.
		int defeated = engine.getDefeatedSide();
		if (defeated != -1) {
			log.info("Combat over: side " + defeated + " has no ships left");
			end();
		}
	}

	/**
	 * Movement reads the held-key state, so it gives a command on every frame a key is down.
	 * Shield, vent and system come from key-down events, so holding the key acts only once.
	 */
	private void controlPlayerShip(Ship ship, InputEventList events) {
		if (Keyboard.isKeyDown(Keyboard.KEY_W)) ship.giveCommand(Ship.ShipCommand.ACCELERATE);
		if (Keyboard.isKeyDown(Keyboard.KEY_S)) ship.giveCommand(Ship.ShipCommand.ACCELERATE_BACKWARDS);
		if (Keyboard.isKeyDown(Keyboard.KEY_A)) ship.giveCommand(Ship.ShipCommand.TURN_LEFT);
		if (Keyboard.isKeyDown(Keyboard.KEY_D)) ship.giveCommand(Ship.ShipCommand.TURN_RIGHT);
		if (Keyboard.isKeyDown(Keyboard.KEY_Q)) ship.giveCommand(Ship.ShipCommand.STRAFE_LEFT);
		if (Keyboard.isKeyDown(Keyboard.KEY_E)) ship.giveCommand(Ship.ShipCommand.STRAFE_RIGHT);
		if (Keyboard.isKeyDown(Keyboard.KEY_X)) ship.giveCommand(Ship.ShipCommand.DECELERATE);
		for (InputEvent event : events) {
			// F or a mouse-down event with value 1 toggles the shield.
			if (event.isKeyDown(Keyboard.KEY_F) || (event.getType() == InputEvent.Type.MOUSE_DOWN && event.getValue() == 1)) {
				ship.giveCommand(Ship.ShipCommand.TOGGLE_SHIELD);
			}
			if (event.isKeyDown(Keyboard.KEY_V)) ship.giveCommand(Ship.ShipCommand.VENT_FLUX);
			if (event.isKeyDown(Keyboard.KEY_T)) ship.giveCommand(Ship.ShipCommand.USE_SYSTEM);
		}
		// Fire repeats for as long as mouse button 0 is held.
		if (Mouse.isCreated() && Mouse.isButtonDown(0)) ship.giveCommand(Ship.ShipCommand.FIRE);
		if (Mouse.isCreated()) {
			// The cursor position is converted through the viewport every frame, so the aim
			// follows the view as it moves and zooms.
			ship.setMouseTarget(engine.getViewport().convertScreenToWorld(Mouse.getX(), Mouse.getY()));
		}
	}

	private void end() {
		// The instance is cleared first so that nothing reaching CombatEngine.getInstance after
		// the switch sees this finished battle.
		CombatEngine.setInstance(null);
		StarfarerLauncher.setState(returnTo);
	}

	/**
	 * The drawing order puts the HUD over the world and the map over both.
	 */
	public void render() {
		engine.render();
		renderHud();
		if (map.isShowing()) map.render();
	}

	private void renderHud() {
		// Replaces the projection with one in screen pixels, origin at the lower left, so the HUD
		// ignores the world view's center and zoom.
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, Display.getWidth(), 0, Display.getHeight(), -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		Ship ship = engine.getPlayerShip();
		// With no player ship, nothing of the HUD is drawn.
		if (ship == null) return;
		statusPanel.render(1f);
		// flux, then hull, each a bar over its dark track
		renderBar(20, 50, 300, 14, ship.getFluxLevel(), Colors.ALLY_COLOR);
		// Hull is shown as a fraction of the maximum; renderBar draws nothing at or below 0 and
		// caps the bar at full width.
		renderBar(20, 25, 300, 14, ship.getHitpoints() / ship.getMaxHitpoints(), Colors.FRIEND_COLOR);
		renderSystemStatus(ship);
	}

	/** Above the panel: each system's name, state and uses, then its status lines (debuffs in red). */
	private void renderSystemStatus(Ship ship) {
		// Text starts at y 100, above the panel's top edge at 80, and climbs upward line by line.
		float y = 100;
		// Covers both the ship system and the phase cloak, skipping whichever is null.
		for (BaseShipSystem system : new BaseShipSystem[] {ship.getSystem(), ship.getPhaseCloak()}) {
			if (system == null) continue;
			// An ammo-using system shows its count, e.g. " (3 left)"; other systems show nothing
			// here.
			java.lang.String uses = system.usesAmmo() ? " (" + system.getAmmo() + " left)" : "";
			y = renderLine(system.getDisplayName() + ": " + system.getState().name().toLowerCase() + uses, Color.white, y);
			for (ShipStatusInfo.Entry entry : system.getStatusData()) {
				y = renderLine("  " + entry.text, entry.debuff ? Colors.WARNING : Colors.ALLY_COLOR, y);
			}
		}
	}

	/**
	 * Draws one line at x 20 and returns the y for the next line: this y plus the text height plus
	 * 4 pixels.
	 */
	private float renderLine(java.lang.String text, Color color, float y) {
		statusText.setText(text);
		statusText.setColor(color);
		statusText.render(1f);
		statusText.renderAt(20, y);
		return y + statusText.getTextHeight() + 4;
	}

	/**
	 * Draws the dark track at full width, then the colored fill over it. For example, a level of
	 * 0.5 at width 300 fills to x + 150.
	 */
	private static void renderBar(float x, float y, float w, float h, float level, Color color) {
		HudRenderer.drawBorder(x, y + h, x + w, y, 4, 4, Color.black, 0.6f);
		if (level > 0) HudRenderer.drawBorder(x, y + h, x + w * Math.min(1f, level), y, 4, 4, color, 0.9f);
	}
}
