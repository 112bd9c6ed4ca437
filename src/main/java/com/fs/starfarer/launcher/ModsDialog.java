/*
 * Shows a non-modal window with a check box for each mod ModManager finds, ticked from the stored
 * choice. Each tick or untick is written through ModManager straight away, so there is no save or
 * cancel, and Close only disposes the window.
 */
package com.fs.starfarer.launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lists the mods found under mods/ with a check box each; a box's change is kept at once.
 */
public class ModsDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final List<JCheckBox> boxes = new ArrayList<JCheckBox>();

	public ModsDialog(JFrame owner) {
		super(owner, "Mods", false);
		// One column with as many rows as there are mods; the scroll pane handles long lists.
		JPanel list = new JPanel(new GridLayout(0, 1));
		list.setBackground(Color.black);
		List<ModManager.ModSpec> mods = ModManager.getInstance().getAvailableMods();
		if (mods.isEmpty()) {
			JLabel none = new JLabel("No mods found in mods/");
			none.setForeground(StarfarerLauncherUI.TEXT_COLOR);
			list.add(none);
		}
		for (final ModManager.ModSpec mod : mods) {
			final JCheckBox box = new JCheckBox(mod.getName(), ModManager.getInstance().isModEnabled(mod.getId()));
			// The component name carries the mod id, so code using getModBoxes can map a box back
			// to its mod.
			box.setName(mod.getId());
			box.setBackground(Color.black);
			box.setForeground(StarfarerLauncherUI.TEXT_COLOR);
			box.addActionListener(e -> ModManager.getInstance().setModEnabled(mod.getId(), box.isSelected()));
			boxes.add(box);
			list.add(box);
		}
		JButton close = new JButton("Close");
		close.addActionListener(e -> dispose());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(close, BorderLayout.SOUTH);
		setSize(300, 250);
		setLocationRelativeTo(owner);
	}

	public List<JCheckBox> getModBoxes() {
		return boxes;
	}
}
