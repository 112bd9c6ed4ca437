/*
 * Builds the launcher's undecorated Swing window, which first asks for a serial code and then
 * swaps in a settings panel for resolution, fullscreen and sound before launch.
 * createLauncherWindow must run first: it records the read-only flag and forced display values,
 * loads the shared font, creates the frame and builds both panels. All of these are held in static
 * fields that the styling helpers and later callbacks read. A valid code from the activate button,
 * or a call to switchToLaunch on the returned window, replaces the serial panel with the settings
 * panel on the event thread. Pressing launch writes any changed choices to SettingsStore, while
 * the returned LauncherWindow reads the live widget state for the caller.
 */
package com.fs.starfarer.launcher;

import com.fs.graphics.DisplayManager;
import com.fs.starfarer.StarfarerLauncher;
import com.fs.starfarer.launcher.opengl.LauncherWindow;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

public class StarfarerLauncherUI {
	
	private static Logger log = Logger.getLogger(StarfarerLauncher.class);
	
	private static final int FRAME_WIDTH = 597;
	private static final int FRAME_HEIGHT = 373;
	
	
	public static final Color TEXT_COLOR = new Color(147, 203, 251, 255);
	public static final Color HOVER_COLOR = new Color(216, 240, 255, 255);
	
	/**
	 * Static and volatile because createLauncherWindow writes them on the calling thread, and
	 * Runnables that SwingUtilities.invokeLater runs on the event thread read them later.
	 */
	private static volatile SettingsPanel settingsPanel;
	private static volatile JPanel serialWrapperPanel;
	private static volatile JPanel headerPanel;
	private static volatile SerialPanel serialPanel;
	private static volatile JFrame frame;
	private static volatile LauncherPanel contentPanel;
	
	/**
	 * When true, SettingsPanel neither loads nor saves stored settings, so both check boxes start
	 * cleared and the resolution keeps the default picked by createResolutionBox.
	 */
	private static volatile boolean readOnly = false;
	
	/**
	 * Null until createLauncherWindow loads it, so every style helper and panel constructor here
	 * depends on that call having run first.
	 */
	private static volatile Font orbitronFont;
	
	/**
	 * When non-null, createResolutionBox lists only this string instead of the filtered display
	 * modes; a nonzero forcedAspectRatio likewise replaces the aspect computed from the screen
	 * size.
	 */
	private static volatile String forcedResolution = null;
	private static volatile float forcedAspectRatio = 0f;
	
	
	/**
	 * Sets a 16-point copy of the shared font and the normal text colour; the background is fully
	 * transparent, so only the text shows over whatever lies behind.
	 */
	public static void styleLabels(JLabel ... labels) {
		for (JLabel label : labels) {
			label.setFont(orbitronFont.deriveFont(16f));
			label.setBackground(new Color(0, 0, 0, 0));
			label.setForeground(TEXT_COLOR);
		}
	}
	
	/**
	 * Font size is 18 points with small fonts enabled and 20 otherwise. Only check boxes get the
	 * listener that switches to HOVER_COLOR on mouse entry and back on exit.
	 */
	public static void styleComponents(final JComponent ... components) {
		for (final JComponent component : components) {
			
			if (StarfarerSettings.useSmallFonts()) {
				component.setFont(orbitronFont.deriveFont(18f));
			} else {
				component.setFont(orbitronFont.deriveFont(20f));
			}
			
			component.setBackground(new Color(0, 0, 0, 0));
			component.setOpaque(false);
			component.setForeground(TEXT_COLOR);
			if (component instanceof JCheckBox) {
				component.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent e) {
						component.setForeground(HOVER_COLOR);
					}
					public void mouseExited(MouseEvent e) {
						component.setForeground(TEXT_COLOR);
					}
				});
			}
		}
	}
	
	
	/**
	 * makeTransparent also clears the foreground, so the text colour is set again afterwards;
	 * without that the typed text would be invisible. Disabled fields draw their text fully
	 * transparent, and the white selection and caret show against the transparent background.
	 */
	private static void styleTextFields(JTextField ... fields) {
		for (JTextField field : fields) {
			makeTransparent(field);
			field.setFont(orbitronFont.deriveFont(16f));
			field.setBackground(new Color(0, 0, 0, 0));
			field.setForeground(TEXT_COLOR);
			field.setBorder(BorderFactory.createLineBorder(TEXT_COLOR));
			field.setPreferredSize(new Dimension(80, 25));
			field.setSelectionColor(Color.white);
			field.setDisabledTextColor(new Color(0, 0, 0, 0));
			field.setCaretColor(Color.white);
		}
	}
	
	/**
	 * Clears any icon and the content-area fill so only coloured text is drawn, and adds a hover
	 * colour swap. Callers that want an icon, like the launch button, must set it after this call.
	 */
	public static void styleButtons(JButton ... buttons) {
		for (final JButton button : buttons) {
			button.setIcon(null);
			button.setFont(orbitronFont);
			button.setBackground(new Color(0, 0, 0, 0));
			button.setForeground(TEXT_COLOR);
			button.setBorder(null);
			button.setContentAreaFilled(false);
			button.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent e) {
					button.setForeground(HOVER_COLOR);
				}
				public void mouseExited(MouseEvent e) {
					button.setForeground(TEXT_COLOR);
				}
			});
		}
	}
	
	/**
	 * Upper-cases input, limits it to a maximum length and moves focus
	 * to the next field once that length is reached.
	 */
	public static class LimitedDocument extends PlainDocument {
		private static final long serialVersionUID = 1L;
		private int maxLength;
		private boolean uppercase = true;
		private JComponent nextField = null;
		
		LimitedDocument(int max, JComponent nextField) {
			super();
			this.maxLength = max;
			this.nextField = nextField;
		}
		
		/**
		 * The whole insertion is accepted or dropped: with max 5 and 3 characters present, pasting
		 * 3 more gives 6 and nothing is inserted, while one more gives 4 and goes in. Null input
		 * is ignored. Accepted text is upper-cased, and when the length reaches exactly maxLength
		 * focus moves to nextField, so typing flows from one segment to the next.
		 */
		public void insertString(int offset, String strX, AttributeSet outro) throws BadLocationException {
			if (strX == null) return;
			if ((getLength() + strX.length()) <= maxLength) {
				if (uppercase) {
					strX = strX.toUpperCase();
				}
				super.insertString(offset, strX, outro);
				if (nextField != null && getLength() == maxLength) {
					nextField.requestFocus();
				}
			}
		}
	}
	
	/**
	 * GridBagLayout with default constraints keeps the single child at its preferred size and
	 * centred, instead of stretching it as BorderLayout or GridLayout cells would.
	 */
	public static JPanel wrapInPanel(JComponent comp) {
		JPanel panel = new JPanel(new GridBagLayout());
		makeTransparent(panel);
		panel.add(comp);
		return panel;
	}
	
	/**
	 * Same as wrapInPanel but with a northwest anchor, and this wrapper panel is not made
	 * transparent.
	 */
	public static JPanel wrapInPanelTopLeft(JComponent comp) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		panel.add(comp, c);
		return panel;
	}
	
	/**
	 * Holds the resolution, fullscreen and sound controls with the launch button, and installs the
	 * mods and close buttons on the frame's glass pane, so the frame must already exist when it is
	 * constructed.
	 */
	public static class SettingsPanel extends JPanel implements ActionListener {
		private static final long serialVersionUID = 1L;
		
		private JComboBox resolutionBox;
		private JCheckBox fullscreenBox;
		private JCheckBox soundBox;
		private JButton launchButton;
		private JButton closeButton;
		private JButton modsButton;
		
		public SettingsPanel(ActionListener listener) throws IOException {
			makeTransparent(this);
			
			resolutionBox = createResolutionBox();
			
			// The stored resolution wins over the default chosen in createResolutionBox. If it is
			// absent from the list, the last entry is chosen, which after sorting is the widest
			// and then tallest mode, or the single forced resolution.
			if (!readOnly) {
				String res = SettingsStore.getInstance().getString("resolution");
				
				boolean found = false;
				for (int i = 0; i < resolutionBox.getItemCount(); i++) {
					String w = (String) resolutionBox.getItemAt(i);
					if (w != null && w.equals(res)) {
						resolutionBox.setSelectedIndex(i);
						found = true;
						break;
					}
				}
				if (!found) {
					resolutionBox.setSelectedIndex(resolutionBox.getItemCount() - 1);
				}
			}
			
			boolean fullscreen = 
				   !readOnly &&
					SettingsStore.getInstance().getBoolean("fullscreen");
			
			boolean sound = !readOnly && SettingsStore.getInstance().getBoolean("sound");
			// Anti-aliasing is switched on before painting so the check box label is drawn
			// smoothly; the sound box and the Antialiased classes below do the same.
			fullscreenBox = new JCheckBox("fullscreen", fullscreen) {
				public void paint(Graphics g) {
					((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
					super.paint(g);
				}
			};

			
			soundBox = new JCheckBox("sound", sound) {
				public void paint(Graphics g) {
					((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
					super.paint(g);
				}
			};
			
			// The launch button gets both this panel's handler, which saves the chosen settings,
			// and the caller's listener.
			launchButton = new JButton("");
			launchButton.addActionListener(this);
			launchButton.addActionListener(listener);
			
			closeButton = new JButton("X");
			closeButton.addActionListener(this);
			
			modsButton = new JButton("Mods...");
			modsButton.addActionListener(this);
			
			resolutionBox.setPreferredSize(new Dimension(200, 32));
			fullscreenBox.setPreferredSize(new Dimension(150, 32));
			soundBox.setPreferredSize(new Dimension(150, 32));
			launchButton.setPreferredSize(new Dimension(160, 36));
			
			modsButton.setPreferredSize(new Dimension(120, 70));
			closeButton.setPreferredSize(new Dimension(40, 40));
			
			makeTransparent(resolutionBox);
			styleComponents(resolutionBox, fullscreenBox, soundBox);
			styleButtons(launchButton, modsButton, closeButton);
			
			// Same colour as the other text but with alpha 155 of 255, so the close button looks
			// dimmer.
			closeButton.setForeground(new Color(TEXT_COLOR.getRed(), 
											TEXT_COLOR.getGreen(), 
											TEXT_COLOR.getBlue(), 
											155));
			
			// These overrides come after styleComponents and styleButtons, which would otherwise
			// replace the sizes set here.
			resolutionBox.setFont(orbitronFont.deriveFont(16f));
			modsButton.setFont(orbitronFont.deriveFont(16f));
			closeButton.setFont(orbitronFont.deriveFont(16f).deriveFont(Font.BOLD));
			
			// Both images are read before the streams close; icon0 is the normal state and icon1
			// is shown while pressed or hovered. They are set after styleButtons because that call
			// clears the icon.
			final ImageIcon icon0, icon1;
			try (InputStream in0 = LoadingUtils.openStream("graphics/ui/play_button0.png");
					InputStream in1 = LoadingUtils.openStream("graphics/ui/play_button1.png")) {
				icon0 = new ImageIcon(ImageIO.read(in0));
				icon1 = new ImageIcon(ImageIO.read(in1));
			}
			launchButton.setIcon(icon0);
			launchButton.setPressedIcon(icon1);
			
			launchButton.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent e) {
					launchButton.setIcon(icon1);
				}
				public void mouseExited(MouseEvent e) {
					launchButton.setIcon(icon0);
				}
			});
			
			launchButton.setFont(orbitronFont.deriveFont(20f));
			
			// Replaces the transparent background left by makeTransparent and styleComponents with
			// black.
			resolutionBox.setBackground(Color.black);
						
			// Key listeners fire only for the focused component, so each focusable widget gets its
			// own Escape handler.
			addEscapeToExit(resolutionBox, fullscreenBox, soundBox, launchButton, modsButton, closeButton);


			this.setLayout(new BorderLayout());
			
				JPanel panel = new JPanel();
				JPanel row2 = new JPanel();
				
				makeTransparent(panel, row2);
				
				panel.setLayout(new BorderLayout());
				
				// Three equal rows: the resolution box, then fullscreen and sound centred by
				// wrapInPanel; the launch button sits below with a 21-pixel gap.
				row2.setLayout(new GridLayout(3, 1));
				
				row2.add(resolutionBox);
				row2.add(wrapInPanel(fullscreenBox));
				row2.add(wrapInPanel(soundBox));
				
				panel.add(row2, BorderLayout.CENTER);
				
				panel.add(wrapInPanel(launchButton), BorderLayout.SOUTH);
				((BorderLayout) panel.getLayout()).setVgap(21);
				
				add(panel, BorderLayout.CENTER);
				
				JPanel glassPanel = new JPanel();
				makeTransparent(glassPanel);
				
				// The glass pane overlays the whole frame, placing the mods button at the bottom
				// and the close button at the top right over the content. createLauncherWindow
				// hides it again until switchToLaunchPanel shows it.
				frame.setGlassPane(glassPanel);
				glassPanel.setVisible(true);
				glassPanel.setLayout(new BorderLayout(0, 0));
				glassPanel.add(wrapInPanel(modsButton), BorderLayout.SOUTH);
				
				JPanel top = new JPanel(new BorderLayout());
				makeTransparent(top);
				top.add(closeButton, BorderLayout.EAST);
				glassPanel.add(top, BorderLayout.NORTH);
				
		}
		
		public JComboBox getResolutionBox() {
			return resolutionBox;
		}
		
		public JCheckBox getFullscreenBox() {
			return fullscreenBox;
		}
		
		public JCheckBox getSoundBox() {
			return soundBox;
		}
		
		/**
		 * In read-only mode launch saves nothing. Each value is written only when it differs from
		 * the stored one, and a null or empty resolution never replaces the stored one.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == launchButton && !readOnly) {
				String res = (String) resolutionBox.getSelectedItem();
				boolean full = fullscreenBox.getModel().isSelected();
				boolean sound = soundBox.getModel().isSelected();
				
				if (res != null) {
					String oldRes = SettingsStore.getInstance().getString("resolution");
					if (res != null && !res.equals("") &&
							((oldRes == null) || !oldRes.equals(res))) {
						SettingsStore.getInstance().setString("resolution", res);
					}
				}
				
				if (full != SettingsStore.getInstance().getBoolean("fullscreen")) {
					SettingsStore.getInstance().setBoolean("fullscreen", full);
				}
				
				if (sound != SettingsStore.getInstance().getBoolean("sound")) {
					SettingsStore.getInstance().setBoolean("sound", sound);
				}		
			} else if (e.getSource() == modsButton) {
				ModsDialog d = new ModsDialog(frame);
				d.show();
				d.repaint();
			} else if (e.getSource() == closeButton) {
				// The frame is undecorated, so this button and the Escape key are the in-window
				// ways to quit; both end the whole process.
				System.exit(0);
			}
		}
	}
	
	
	/**
	 * Four five-character fields separated by dash labels; each field's LimitedDocument moves
	 * focus to the next field when full, and the last field has no successor.
	 */
	public static class SerialCodePanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private JTextField segment1;
		private JTextField segment2;
		private JTextField segment3;
		private JTextField segment4;
		
		private JLabel dash1;
		private JLabel dash2;
		private JLabel dash3;
		
		public SerialCodePanel() {
			setLayout(new FlowLayout());
			segment1 = new AntialiasedTextField();
			segment2 = new AntialiasedTextField();
			segment3 = new AntialiasedTextField();
			segment4 = new AntialiasedTextField();
			dash1 = new AntialiasedLabel("-");
			dash2 = new AntialiasedLabel("-");
			dash3 = new AntialiasedLabel("-");
			
			makeTransparent(this);
			
			styleLabels(dash1, dash2, dash3);
			styleTextFields(segment1, segment2, segment3, segment4);
			
			addEscapeToExit(segment1, segment2, segment3, segment4, dash1, dash2, dash3);
			selectAllOnFocus(segment1, segment2, segment3, segment4);
			segment1.setDocument(new LimitedDocument(5, segment2));
			segment2.setDocument(new LimitedDocument(5, segment3));
			segment3.setDocument(new LimitedDocument(5, segment4));
			segment4.setDocument(new LimitedDocument(5, null));
			add(segment1); add(dash1); add(segment2); add(dash2);
			add(segment3); add(dash3); add(segment4);
		}
		
		/**
		 * Needs exactly four dash-separated parts, otherwise nothing changes: "ABCDE-FGHIJ" splits
		 * into 2 and is ignored. Text goes through each LimitedDocument, so it is upper-cased, and
		 * a part longer than five characters is dropped, leaving that field empty.
		 */
		public void setCode(String str) {
			String [] s = str.split("-");
			if (s.length != 4) return;
			segment1.setText(s[0]);
			segment2.setText(s[1]);
			segment3.setText(s[2]);
			segment4.setText(s[3]);
		}
		
		/**
		 * Joins the fields with dashes whatever they hold, so four empty fields give "---".
		 */
		public String getCode() {
			return String.format("%s-%s-%s-%s", segment1.getText(), segment2.getText(), segment3.getText(), segment4.getText());
		}
	}
	
	private static class AntialiasedTextField extends JTextField {
		public void paint(Graphics g) {
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			super.paint(g);
		}
	}
	
	
	private static class AntialiasedButton extends JButton {
		public AntialiasedButton(String s) {
			super(s);
		}
		public void paint(Graphics g) {
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			super.paint(g);
		}
	}
	
	private static class AntialiasedLabel extends JLabel {
		public AntialiasedLabel(String s) {
			super(s);
		}
		public void paint(Graphics g) {
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			super.paint(g);
		}
	}
	
	
	/**
	 * Top to bottom: paste button, the code fields, the activate button and three labels used for
	 * a validation message.
	 */
	public static class SerialPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		
		private SerialCodePanel codePanel;
		
		private JButton pasteButton;
		private JButton activateButton;
		
		private JLabel line1;
		private JLabel line2;
		private JLabel line3;
		
		public SerialPanel() {
			setLayout(new BorderLayout());
			makeTransparent(this);
			setPreferredSize(new Dimension(FRAME_WIDTH, 155));
			
			codePanel = new SerialCodePanel();
			pasteButton = new AntialiasedButton("click here to paste code");
			activateButton = new AntialiasedButton("Activate!");
			
			line1 = new JLabel();
			line2 = new JLabel();
			line3 = new JLabel();
			
			styleLabels(line1, line2, line3);
			styleButtons(pasteButton, activateButton);
			
			JPanel bottom = new JPanel(new GridLayout(3, 1));
			makeTransparent(bottom);
			bottom.setPreferredSize(new Dimension(450, 65));
			bottom.add(wrapInPanel(line1));
			bottom.add(wrapInPanel(line2));
			bottom.add(wrapInPanel(line3));
			
			addEscapeToExit(pasteButton, activateButton, bottom, line1, line2, line3);
			
			pasteButton.setFont(orbitronFont.deriveFont(16f));
			activateButton.setFont(orbitronFont.deriveFont(20f));
			
			pasteButton.setPreferredSize(new Dimension(260, 20));
			activateButton.setPreferredSize(new Dimension(150, 25));
			
			add(wrapInPanel(codePanel), BorderLayout.CENTER);
			
			add(wrapInPanel(pasteButton), BorderLayout.NORTH);
			BorderLayout bottomLayout = new BorderLayout();
			bottomLayout.setVgap(5);
			JPanel bleck = new JPanel(bottomLayout);
			makeTransparent(bleck);
			
			bleck.add(wrapInPanel(activateButton), BorderLayout.NORTH);
			bleck.add(wrapInPanel(bottom), BorderLayout.SOUTH);
			add(wrapInPanel(bleck), BorderLayout.SOUTH);
			
			pasteButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String str = getClipboardText();
					// (?is) lets the code be found in multi-line text and in any case, and the
					// leading greedy .* means that when several codes appear the last one is
					// taken. Group 1 is the whole dashed code, e.g. "Key: abcde-fghij-klmno-pqrst
					// thanks" yields "abcde-fghij-klmno-pqrst", which setCode then upper-cases.
					// Empty clipboard text simply fails to match.
					Pattern pattern = Pattern.compile("(?is).*((\\w{5})-(\\w{5})-(\\w{5})-(\\w{5})).*");
					Matcher matcher = pattern.matcher(str);
					if (matcher.find()) {
						String code = matcher.group(1);
						codePanel.setCode(code);
					}
				}
			});
			
			
			activateButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The code is stored before validation, and the messages are set or cleared on
					// each press so an earlier error does not linger after success.
					SettingsStore.getInstance().setSerialCode(codePanel.getCode());
					if (!SettingsStore.getInstance().isSerialCodeValid()) {
						line1.setText("The serial number you entered appears to");
						line2.setText("be invalid. Please ensure that it matches the");
						line3.setText("code in your confirmation email and try again.");
					} else {
						line1.setText("");
						line2.setText("");
						line3.setText("");
						switchToLaunchPanel();
					}
				}
			});
		
		}
	}
	
	/**
	 * Wrapped in invokeLater so the component swap runs on the event thread whatever thread calls
	 * it. Shrinking the header from 75 to 25 pixels and packing resizes the frame to fit the
	 * settings panel, and showing the glass pane reveals the mods and close buttons.
	 */
	public static void switchToLaunchPanel() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				contentPanel.remove(serialWrapperPanel);
				contentPanel.add(wrapInPanel(settingsPanel), BorderLayout.CENTER);
				contentPanel.setLaunchMode(true);
				
				headerPanel.setPreferredSize(new Dimension(FRAME_WIDTH, 25));
				frame.getGlassPane().setVisible(true);
				frame.pack();
				
				settingsPanel.getResolutionBox().requestFocus();
			}
		});
	}
	
	/**
	 * Selecting all on focus lets typing or a paste replace a field's whole segment; the selection
	 * is cleared when focus leaves.
	 */
	public static void selectAllOnFocus(final JTextField ... fields) {
		for (final JTextField field : fields) {
			field.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					field.selectAll();
				}

				public void focusLost(FocusEvent e) {
					field.select(0, 0);
				}
			});
		}
	}
	
	/**
	 * Logs every reported mode, then lists either the filtered modes or only the forced
	 * resolution. The default is the tallest 1280-wide mode no taller than 800: from 1280x720,
	 * 1280x768, 1280x800 and 1280x1024 it picks 1280x800. With none such, the first added item
	 * stays selected, as JComboBox selects it on the first addItem.
	 */
	private static JComboBox createResolutionBox() {
		JComboBox resolutionBox = new JComboBox();
		resolutionBox.setMaximumRowCount(6);
		
		List<DisplayMode> modes = DisplayManager.getInstance().getDisplayModes();
		for (DisplayMode mode : modes) {
			log.info("Found display mode: " + mode.getWidth() + "x" + mode.getHeight()
					+ ", " + mode.getFrequency() + "Hz, " + mode.getBitsPerPixel() + "bpp");
		}
		
		int count = 0;
		int best = -1;
		int bestHeight = 0;
		if (forcedResolution == null) {
			List<DisplayMode> filtered = filterDisplayModes(modes);
			// Thrown only when display modes are filtered; a forced resolution skips this check.
			if (filtered.isEmpty()) {
				throw new RuntimeException("No valid display modes found. Stafarer" +
							" requires at least a 1024x768 screen to run.");
			}
			
			for (DisplayMode mode : filtered) {
				
				String res = mode.getWidth() + "x" + mode.getHeight();
				resolutionBox.addItem(res);
				
				if (mode.getWidth() == 1280 && mode.getHeight() > bestHeight &&
									   (mode.getHeight() <= 800)) {
					best = count;
					bestHeight = mode.getHeight();
				}
				count++;
			}
		} else {
			resolutionBox.addItem(forcedResolution);
			count++;
		}
		if (best >= 0) resolutionBox.setSelectedIndex(best);
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		// A nonzero forced ratio wins; otherwise it is screen width over height, e.g. 1920x1080
		// gives about 1.778. The result goes to StarfarerSettings as a side effect of building the
		// box.
		float aspect = 0;
		if (forcedAspectRatio != 0) aspect = forcedAspectRatio;
		else aspect = (float) screenSize.width / (float) screenSize.height;
		
		StarfarerSettings.getInstance().setAspectRatio(aspect);
		
		return resolutionBox;
	}
	
	/**
	 * Keeps modes at least 1024 wide when low resolutions are allowed, else at least 1280, and at
	 * least 768 tall, leaving one mode per width-by-height key. For example 1152x864 survives only
	 * with low resolutions allowed, and 1280x800 at 60 Hz followed by 1280x800 at 75 Hz keeps the
	 * 75 Hz entry.
	 */
	public static List<DisplayMode> filterDisplayModes(List<DisplayMode> modes) {
		Map<String, DisplayMode> filteredModes = new HashMap<String, DisplayMode>();
		
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		
		int max = 10000000;
		int temp = Display.getWidth();
		for (DisplayMode mode : modes) {
			if (StarfarerSettings.allowLowResolutions()) {
				if (mode.getWidth() < 1024) {
						continue;
				}
			} else {
				if (mode.getWidth() < 1280) continue;
			}
			if (mode.getHeight() < 768) continue;
			
			if (mode.getWidth() > max) continue;
			// one mode per resolution; a later mode replaces it unless its refresh rate is lower
			String resolutionKey =  mode.getWidth() + "x" + mode.getHeight();
			DisplayMode currentBestMode = filteredModes.get(resolutionKey);
			boolean add = (currentBestMode == null);
			add |= (currentBestMode != null && mode.getBitsPerPixel() >=
				currentBestMode.getBitsPerPixel())
				&&
			    (currentBestMode != null && mode.getFrequency() >=
			    	currentBestMode.getFrequency());
			add |= (currentBestMode != null && mode.getFrequency() >=
							  currentBestMode.getFrequency());
			if (add) {
				filteredModes.put(resolutionKey, mode);
			}
		}
		
		// HashMap values come out in no fixed order, so they are sorted by width then height;
		// subtraction is fine here since mode sizes are small positive ints.
		List<DisplayMode> sortedModes = new ArrayList<DisplayMode>(filteredModes.values());
		
		Collections.sort(sortedModes, new Comparator<DisplayMode>() {
			public int compare(DisplayMode o1, DisplayMode o2) {
				int sub = o1.getWidth() - o2.getWidth();
				if (sub != 0) return sub;
				return o1.getHeight() - o2.getHeight();
			}
		});
		
		return sortedModes;
	}
	
	/**
	 * Foreground is cleared as well as the background, so any component that must show text needs
	 * its foreground set again after this call.
	 */
	public static void makeTransparent(JComponent ... comps) {
		for (JComponent comp : comps) {
			comp.setBackground(new Color(0, 0, 0, 0));
			comp.setForeground(new Color(0, 0, 0, 0));
			comp.setOpaque(false);
		}
	}
	
	/**
	 * Escape ends the process at once with status 0 from whichever listed component has focus.
	 */
	public static void addEscapeToExit(final JComponent ... components) {
		for (JComponent comp : components) {
			comp.addKeyListener(new KeyListener() {

				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) System.exit(0);
				}

				public void keyReleased(KeyEvent e) {
				}

				public void keyTyped(KeyEvent e) {
				}
			});
		}
	}
	
	/**
	 * Falls back to an empty string when the clipboard holds no text or reading fails; the failure
	 * is printed, not thrown.
	 */
	public static String getClipboardText() {
		//get the contents on the clipboard in a transferable object
		Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable clipboardContents = systemClipboard.getContents(null);
		
		String result = "";
		//check if clipboard is null and it has a String
		boolean hasTransferableText = ((clipboardContents != null) &&
				 clipboardContents.isDataFlavorSupported(DataFlavor.stringFlavor));
		
		if ( hasTransferableText ) {
			try {
		  		result = (String)clipboardContents.getTransferData(DataFlavor.stringFlavor);
			} catch (UnsupportedFlavorException ex) {
				System.out.println(ex);
				ex.printStackTrace();
			} catch (IOException ex) {
				System.out.println(ex);
				ex.printStackTrace();
			}
		}
		return result;
	}

	public static SettingsPanel getSettingsPanel() {
		return settingsPanel;
	}

	/**
	 * Static fields are set first because building SettingsPanel calls createResolutionBox, which
	 * reads them. The font must be loaded and the frame created before either panel, since the
	 * constructors style with the font and SettingsPanel installs the frame's glass pane.
	 */
	public static LauncherWindow createLauncherWindow(ActionListener listener, boolean readOnly,
				String forcedResolution, float forcedAspectRatio)
			throws FontFormatException, IOException {
		
		StarfarerLauncherUI.readOnly = readOnly;
		StarfarerLauncherUI.forcedResolution = forcedResolution;
		StarfarerLauncherUI.forcedAspectRatio = forcedAspectRatio;
		
		try (InputStream in = LoadingUtils.openStream("graphics/fonts/orbitron-light.ttf")) {
			orbitronFont = Font.createFont(Font.TRUETYPE_FONT, in);
		}

		// Derives a plain 20-point face, then a bold face whose transform moves glyphs 2 pixels
		// down; the 1 by 1 scale leaves the size unchanged.
		orbitronFont = orbitronFont.deriveFont(Font.PLAIN, 20f);
		
		AffineTransform af = AffineTransform.getScaleInstance(1, 1);
		af.translate(0, 2);
		orbitronFont = orbitronFont.deriveFont(Font.BOLD, af);
		
		frame = new JFrame("Starsector 0.97a-RC11");
		
		// Without decorations there is no title bar or system close button, hence the close
		// button, Escape handling and window listeners in this code.
		frame.setUndecorated(true);
		
		
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().setPreferredSize(new Dimension(FRAME_WIDTH, FRAME_HEIGHT));
		

		BufferedImage icon;
		try (InputStream in = LoadingUtils.openStream("mikohime/ui/s_icon32.png")) {
			icon = ImageIO.read(in);
		}
		frame.setIconImage(icon);
		
		contentPanel = new LauncherPanel(frame);
		contentPanel.setLayout(new BorderLayout());
		frame.getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		contentPanel.setBounds(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		
		headerPanel = new JPanel();
		makeTransparent(headerPanel);
		
		headerPanel.setPreferredSize(new Dimension(FRAME_WIDTH, 75));
		contentPanel.add(headerPanel, BorderLayout.NORTH);
		
		
		// Only the serial panel goes into the centre at first; the settings panel is built now but
		// added later by switchToLaunchPanel.
		serialPanel = new SerialPanel();
		serialWrapperPanel = wrapInPanel(serialPanel);
		contentPanel.add(serialWrapperPanel, BorderLayout.CENTER);
		
		
		settingsPanel = new SettingsPanel(listener);
		
		
		frame.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) System.exit(0);
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyTyped(KeyEvent e) {
			}
			
		});
		
		
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		
		// SettingsPanel's constructor made the glass pane visible; hiding it keeps the mods and
		// close buttons off screen while a serial code is being entered.
		frame.getGlassPane().setVisible(false);
		
		
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		
		// Adapter handed to the caller. Its settings getters read the current widget state, not
		// SettingsStore, so they reflect the choices even in read-only mode or before launch saves
		// them.
		return new LauncherWindow() {
			public void switchToLaunch() {
				StarfarerLauncherUI.switchToLaunchPanel();
			}
			public void setLocation(int x, int y) {
				frame.setLocation(x, y);
			}
			public boolean isSoundOn() {
				return getSettingsPanel().getSoundBox().getModel().isSelected();
			}
			public boolean isFullscreen() {
				return getSettingsPanel().getFullscreenBox().getModel().isSelected();
			}
			public int getWidth() {
				return frame.getSize().width;
			}
			public int getHeight() {
				return frame.getSize().height;
			}
			public String getResolution() {
				return (String) getSettingsPanel().getResolutionBox().getSelectedItem();
			}
			public void focusOnResComboBox() {
				StarfarerLauncherUI.focusResolutionBox();
			}
			public void focusOnFirstInputField() {
				StarfarerLauncherUI.focusFirstInputField();
			}
			public void dispose() {
				frame.setVisible(false);
				frame.dispose();
			}
			// Packing gives the frame its real size; before it, getWidth and getHeight would not
			// reflect the laid-out content.
			public void preCenter() {
				frame.pack();
			}
			public void show() {
				frame.setVisible(true);
			}
		};
	}

	/**
	 * Runs later on the event thread and reaches the private fields of the nested panels directly,
	 * which the enclosing class permits.
	 */
	public static void focusFirstInputField() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				serialPanel.codePanel.segment1.requestFocus();
			}
		});
	}

	/**
	 * Deferred with invokeLater so the focus request runs on the event thread, after any pending
	 * panel swap.
	 */
	public static void focusResolutionBox() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				settingsPanel.getResolutionBox().requestFocus();
			}
		});
	}

}
