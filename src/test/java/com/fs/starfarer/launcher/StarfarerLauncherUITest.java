/*
 * Tests run in name order because a1 to a3 share the one launcher window that start opens, and
 * each builds on the state the previous one leaves: the serial screen, a refused serial, then the
 * launch screen, the game run and a reopened window. Stored settings are reset before the window
 * opens, and its listener records the window's resolution at each launch. Helpers wait for the
 * Swing event thread and search the showing component tree, and every change to components goes
 * through invokeAndWait. The last three tests are independent: the limited document's insert
 * rules, the display mode filter and the settings store's defaults.
 */
package com.fs.starfarer.launcher;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.PlainDocument;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

import com.fs.graphics.DisplayManager;
import com.fs.starfarer.StarfarerLauncher;
import com.fs.starfarer.launcher.opengl.LauncherWindow;

/** The launcher as the start builds it, under Xvfb: the serial screen, then the launch screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StarfarerLauncherUITest {

	/**
	 * Shared by a1 to a3; a3 disposes of it.
	 */
	private static LauncherWindow window;
	/**
	 * One entry per launch, added by the listener given to the shared window; a3 expects exactly
	 * one.
	 */
	private static final List<String> launches = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		// Reset before the window is created, so it opens with these values and a3 can check its
		// own writes to them.
		SettingsStore.getInstance().setString("resolution", "");
		SettingsStore.getInstance().setBoolean("fullscreen", false);
		SettingsStore.getInstance().setBoolean("sound", false);
		// The lambda reads window only when a launch happens, by which time open has returned and
		// the field is set.
		window = open(e -> launches.add(window.getResolution()));
	}

	private static LauncherWindow open(ActionListener listener) throws Exception {
		LauncherWindow w = StarfarerLauncherUI.createLauncherWindow(listener, false, null, 0f);
		// Centring comes before show and the focus request after it; sync then lets the queued
		// focus and layout work settle before any test looks.
		w.preCenter();
		w.show();
		w.focusOnFirstInputField();
		sync();
		return w;
	}

	private static void sync() throws Exception {
		// Drains the event thread, sleeps 200 ms for asynchronous work such as focus transfers,
		// then drains again so that anything it queued has run too.
		SwingUtilities.invokeAndWait(() -> {});
		Thread.sleep(200);
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static JFrame frame() {
		for (Frame f : Frame.getFrames()) {
			// The first showing JFrame; without one it returns null and the caller's assertions
			// fail with an exception.
			if (f instanceof JFrame && f.isShowing()) return (JFrame) f;
		}
		return null;
	}

	private static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			// A component counts only while showing, which hides the children of panels not on
			// screen; the result follows the depth-first order of the tree, which a2's field
			// indices depend on.
			if (type.isInstance(c) && c.isShowing()) result.add(type.cast(c));
			if (c instanceof Container) result.addAll(find((Container) c, type));
		}
		return result;
	}

	private static AbstractButton button(Container root, String text) {
		for (AbstractButton b : find(root, AbstractButton.class)) {
			if (text.equals(b.getText())) return b;
		}
		// Fails the test with the missing button's text instead of returning null.
		throw new AssertionError("no button " + text);
	}

	@Test
	public void a1StartShowsSerialScreenWithFocusInFirstField() throws Exception {
		JFrame f = frame();
		assertTrue(f.isUndecorated());
		// The undecorated frame's content pane is expected at exactly 597 by 373.
		assertEquals(597, f.getContentPane().getWidth());
		assertEquals(373, f.getContentPane().getHeight());
		List<JTextField> fields = find(f.getContentPane(), JTextField.class);
		assertEquals(4, fields.size());
		assertTrue(fields.get(0).isFocusOwner());
		// The glass pane stays hidden on the serial screen; a3 expects it to be visible once the
		// launch panel is shown.
		assertFalse(f.getGlassPane().isVisible());
	}

	@Test
	public void a2SerialEntryFillsFieldsAndIsRefused() throws Exception {
		JFrame f = frame();
		List<JTextField> fields = find(f.getContentPane(), JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			for (JTextField field : fields) field.setText("");
			fields.get(0).requestFocus();
		});
		sync();
		// Each character goes into whichever field owns the focus at that moment, so the test
		// watches focus move on its own: each field takes five upper-cased characters, and the
		// tenth leaves the focus in the third field.
		for (char ch : "abcde12345".toCharArray()) {
			SwingUtilities.invokeAndWait(() -> {
				JTextField owner = null;
				for (JTextField field : fields) if (field.isFocusOwner()) owner = field;
				// owner would be null if no field owned the focus, which the earlier sync is there
				// to prevent.
				owner.replaceSelection(String.valueOf(ch));
			});
			sync();
		}
		assertEquals("ABCDE", fields.get(0).getText());
		assertEquals("12345", fields.get(1).getText());
		assertTrue(fields.get(2).isFocusOwner());

		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
				new StringSelection("Your code:\nold-code abcde-12345-fghij-klmno thanks"), null);
		// The pasted text has words around the code; the four dashed groups land one per field,
		// upper-cased.
		SwingUtilities.invokeAndWait(() -> button(f.getContentPane(), "click here to paste code").doClick());
		assertEquals(Arrays.asList("ABCDE", "12345", "FGHIJ", "KLMNO"),
				Arrays.asList(fields.get(0).getText(), fields.get(1).getText(), fields.get(2).getText(), fields.get(3).getText()));

		// The first round submits the full but invalid code and the second submits empty fields;
		// both must show the refusal labels and keep the four fields on screen.
		for (boolean empty : new boolean[] {false, true}) {
			if (empty) SwingUtilities.invokeAndWait(() -> { for (JTextField field : fields) field.setText(""); });
			SwingUtilities.invokeAndWait(() -> button(f.getContentPane(), "Activate!").doClick());
			sync();
			List<String> texts = new ArrayList<String>();
			for (JLabel l : find(f.getContentPane(), JLabel.class)) texts.add(l.getText());
			assertTrue(texts.toString(), texts.contains("The serial number you entered appears to"));
			assertTrue(texts.contains("code in your confirmation email and try again."));
			assertEquals(4, find(f.getContentPane(), JTextField.class).size());
		}
		// After the refused entries, the stored serial is expected to be "---".
		assertEquals("---", SettingsStore.getInstance().getString("serial"));
	}

	@Test
	public void a3LaunchScreenBehindTheLicence() throws Exception {
		StarfarerLauncherUI.switchToLaunchPanel();
		sync();
		JFrame f = frame();
		assertTrue(f.getGlassPane().isVisible());
		// The box's items must be the filtered display modes, formatted as width x height and in
		// the same order.
		JComboBox box = StarfarerLauncherUI.getSettingsPanel().getResolutionBox();
		List<DisplayMode> expected = StarfarerLauncherUI.filterDisplayModes(DisplayManager.getInstance().getDisplayModes());
		assertEquals(expected.size(), box.getItemCount());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i).getWidth() + "x" + expected.get(i).getHeight(), box.getItemAt(i));
		}
		assertTrue(find(f.getContentPane(), JCheckBox.class).size() >= 2);

		// The Mods... button sits on the glass pane, not the content pane, so the search starts
		// there.
		SwingUtilities.invokeAndWait(() -> button((Container) f.getGlassPane(), "Mods...").doClick());
		sync();
		boolean dialog = false;
		for (Window w : Window.getWindows()) dialog |= w instanceof ModsDialog && w.isShowing();
		assertTrue(dialog);

		SwingUtilities.invokeAndWait(() -> {
			StarfarerLauncherUI.getSettingsPanel().getFullscreenBox().setSelected(true);
			StarfarerLauncherUI.getSettingsPanel().getSoundBox().setSelected(true);
			for (AbstractButton b : find(f.getContentPane(), AbstractButton.class)) {
				// The launch button is picked out by having exactly two action listeners; the test
				// expects no other button to have two, and the doClick triggers the listener that
				// records into launches.
				if (b.getActionListeners().length == 2) b.doClick();
			}
		});
		String res = (String) box.getSelectedItem();
		// The launch recorded the selected resolution once and stored it along with the two
		// checked boxes.
		assertEquals(Arrays.asList(res), launches);
		assertEquals(res, SettingsStore.getInstance().getString("resolution"));
		assertTrue(SettingsStore.getInstance().getBoolean("fullscreen"));
		assertTrue(SettingsStore.getInstance().getBoolean("sound"));

		window.dispose();
		// A new window is expected to read back the stored fullscreen, sound and resolution.
		LauncherWindow next = open(e -> {});
		assertTrue(next.isFullscreen());
		assertTrue(next.isSoundOn());
		assertEquals(res, next.getResolution());
		next.dispose();

		// The game runs on its own thread, so this thread can poll its state and then stop it.
		Thread game = new Thread(() -> {
			try {
				StarfarerLauncher.runGame(res, false, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		game.start();
		// Polls every 100 ms for up to 10 seconds before the assertion.
		for (int i = 0; i < 100 && !StarfarerLauncher.isRunning(); i++) Thread.sleep(100);
		assertTrue(StarfarerLauncher.isRunning());
		assertEquals(res, Display.getWidth() + "x" + Display.getHeight());
		StarfarerLauncher.stopGame();
		// Waits at most 10 seconds; the display must be destroyed once the game has stopped.
		game.join(10000);
		assertFalse(Display.isCreated());
	}

	@Test
	public void limitedDocumentRules() throws Exception {
		JTextField next = new JTextField();
		// A limit of 5 characters.
		PlainDocument doc = new StarfarerLauncherUI.LimitedDocument(5, next);
		doc.insertString(0, null, null);
		// Six characters exceed the limit, and the whole insert is rejected rather than cut.
		doc.insertString(0, "abcdef", null);
		assertEquals(0, doc.getLength());
		doc.insertString(0, "ab", null);
		doc.insertString(2, "c1", null);
		// Inserts are upper-cased, so "ab" then "c1" give ABC1.
		assertEquals("ABC1", doc.getText(0, doc.getLength()));
		// Two more would make six, so nothing is added.
		doc.insertString(4, "zz", null);
		assertEquals("ABC1", doc.getText(0, doc.getLength()));
	}

	@Test
	public void filterDisplayModesKeepsOneLargeModePerResolutionSorted() {
		List<DisplayMode> modes = new ArrayList<DisplayMode>();
		for (DisplayMode m : DisplayManager.getInstance().getDisplayModes()) modes.add(m);
		// Adds modes below the filter's limits, a duplicate 1920 by 1080 and an unsorted order on
		// top of the real ones.
		modes.addAll(Arrays.asList(new DisplayMode(1024, 768), new DisplayMode(1280, 700),
				new DisplayMode(1920, 1080), new DisplayMode(1280, 800), new DisplayMode(1920, 1080)));
		List<DisplayMode> filtered = StarfarerLauncherUI.filterDisplayModes(modes);
		List<String> names = new ArrayList<String>();
		for (DisplayMode m : filtered) {
			// Only modes of at least 1280 wide and 768 high remain, so 1024x768 and 1280x700 are
			// dropped while 1280x800 stays.
			assertTrue(m.getWidth() >= 1280 && m.getHeight() >= 768);
			names.add(m.getWidth() + "x" + m.getHeight());
		}
		// Any duplicate name would make the set smaller than the list.
		assertEquals(names.size(), new java.util.HashSet<String>(names).size());
		assertTrue(names.contains("1920x1080"));
		List<String> sorted = new ArrayList<String>(names);
		// Orders by width, then by height, and the filter's output must already be in that order.
		sorted.sort((a, b) -> {
			String [] x = a.split("x"), y = b.split("x");
			int d = Integer.parseInt(x[0]) - Integer.parseInt(y[0]);
			return d != 0 ? d : Integer.parseInt(x[1]) - Integer.parseInt(y[1]);
		});
		assertEquals(sorted, names);
	}

	@Test
	public void storeDefaults() {
		// An unknown key gives null as a string and false as a boolean.
		assertNull(SettingsStore.getInstance().getString("neverSetKey"));
		assertFalse(SettingsStore.getInstance().getBoolean("neverSetKey"));
		SettingsStore.getInstance().setSerialCode("ABCDE-12345-FGHIJ-KLMNO");
		// The stored code is not accepted as a valid serial.
		assertFalse(SettingsStore.getInstance().isSerialCodeValid());
	}
}
