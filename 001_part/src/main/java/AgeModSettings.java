/*
 * Opens a settings window that edits an AgeModData's game start date and character age range, and
 * writes the values back only when Save passes its checks. showSettings stores the data and world
 * in static fields and builds a date panel and an age panel from spinners. A shared listener keeps
 * the minimum age below the maximum while the user edits. Save reads all five spinners, rejects a
 * day past the month's end or a non-increasing age range, copies the values into the data, ties
 * the date to the current world day and appends a note to the text pane.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AgeModSettings {

    /**
     * Set on each showSettings call and read inside the Save listener, so a window opened earlier
     * saves into whichever data the latest call stored.
     */
    private static AgeModData data;
    private static WorldState world;

    /**
     * t and w may be null, in which case the saved note is skipped; f is used only to centre the
     * new window.
     */
    public static void showSettings(JTextPane t, JPanel p, JFrame f, WorldState w, AgeModData modData) {
        data = modData;
        world = w;

        JFrame frame = new JFrame("Age Mod Settings");
        frame.setSize(500, 400);
        frame.setLocationRelativeTo(f);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        JPanel mainPanel = new JPanel(new BorderLayout());

        // Main settings panel
        JPanel settingsPanel = new JPanel();
        settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
        settingsPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        // === GAME START DATE SECTION ===
        JPanel datePanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.anchor = GridBagConstraints.WEST;

        datePanel.setBorder(BorderFactory.createTitledBorder("Game Start Date"));

        // Year
        gbc.gridx = 0;
        gbc.gridy = 0;
        datePanel.add(new JLabel("Year:"), gbc);
        gbc.gridx = 1;
        // The year comes from the stored start date, or 2050 when there is none; a stored year
        // outside 2000 to 2100 makes the SpinnerNumberModel constructor throw
        // IllegalArgumentException.
        JSpinner yearSpinner = new JSpinner(new SpinnerNumberModel(
            data.gameStartDate != null ? data.gameStartDate.get(Calendar.YEAR) : 2050,
            2000, 2100, 1));
        datePanel.add(yearSpinner, gbc);

        // Month
        gbc.gridx = 0;
        gbc.gridy = 1;
        datePanel.add(new JLabel("Month:"), gbc);
        gbc.gridx = 1;
        // Calendar counts months from 0, so a stored MONTH of 0 shows as 1 here.
        JSpinner monthSpinner = new JSpinner(new SpinnerNumberModel(
            data.gameStartDate != null ? data.gameStartDate.get(Calendar.MONTH) + 1 : 1,
            1, 12, 1));
        datePanel.add(monthSpinner, gbc);

        // Day
        gbc.gridx = 0;
        gbc.gridy = 2;
        datePanel.add(new JLabel("Day:"), gbc);
        gbc.gridx = 1;
        // The day spinner allows 31 for every month; Save checks the real month length.
        JSpinner daySpinner = new JSpinner(new SpinnerNumberModel(
            data.gameStartDate != null ? data.gameStartDate.get(Calendar.DAY_OF_MONTH) : 1,
            1, 31, 1));
        datePanel.add(daySpinner, gbc);

        settingsPanel.add(datePanel);
        settingsPanel.add(Box.createVerticalStrut(10));

        // === AGE RANGE SECTION ===
        JPanel agePanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.insets = new Insets(5, 5, 5, 5);
        gbc2.anchor = GridBagConstraints.WEST;

        agePanel.setBorder(BorderFactory.createTitledBorder("Character Age Range"));

        // Min Age
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        agePanel.add(new JLabel("Minimum Age:"), gbc2);
        gbc2.gridx = 1;
        // Stored ages outside 0 to 200 make these model constructors throw
        // IllegalArgumentException.
        JSpinner minAgeSpinner = new JSpinner(new SpinnerNumberModel(data.minAge, 0, 200, 1));
        agePanel.add(minAgeSpinner, gbc2);

        // Max Age
        gbc2.gridx = 0;
        gbc2.gridy = 1;
        agePanel.add(new JLabel("Maximum Age:"), gbc2);
        gbc2.gridx = 1;
        JSpinner maxAgeSpinner = new JSpinner(new SpinnerNumberModel(data.maxAge, 0, 200, 1));
        agePanel.add(maxAgeSpinner, gbc2);

        // Validate age range
        ChangeListener ageValidator = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int min = (Integer) minAgeSpinner.getValue();
                int max = (Integer) maxAgeSpinner.getValue();

                if (min >= max) {
                    if (e.getSource() == minAgeSpinner) {
                        minAgeSpinner.setValue(Math.max(0, max - 1));
                    } else {
                        maxAgeSpinner.setValue(Math.min(200, min + 1));
                    }
                }
            }
        };

        minAgeSpinner.addChangeListener(ageValidator);
        maxAgeSpinner.addChangeListener(ageValidator);

        settingsPanel.add(agePanel);
        settingsPanel.add(Box.createVerticalStrut(20));

        // Buttons
        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton saveButton = new JButton("Save");
        JButton cancelButton = new JButton("Cancel");

        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Validate and save settings
                int year = (Integer) yearSpinner.getValue();
                int month = (Integer) monthSpinner.getValue() - 1; // Calendar months are 0-indexed
                int day = (Integer) daySpinner.getValue();
                int minAge = (Integer) minAgeSpinner.getValue();
                int maxAge = (Integer) maxAgeSpinner.getValue();

                // New game start date
                Calendar newStartDate = Calendar.getInstance();
                newStartDate.set(year, month, day);

                // Check if day is valid for the month
                Calendar monthCheck = Calendar.getInstance();
                // Using day 1 keeps this calendar in the chosen month, so getActualMaximum gives
                // its length, e.g. 28 for February 2051 and 29 for February 2052.
                monthCheck.set(year, month, 1);
                int maxDayInMonth = monthCheck.getActualMaximum(Calendar.DAY_OF_MONTH);

                // Rejecting here stops the lenient Calendar from rolling an overlong day forward,
                // e.g. 31 April into 1 May.
                if (day > maxDayInMonth) {
                    JOptionPane.showMessageDialog(frame,
                        "Invalid day for selected month! Maximum is " + maxDayInMonth + ".",
                        "Invalid Date",
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Still needed because the listener only reacts to changes, so stored values with
                // min >= max open and can be saved untouched.
                if (minAge >= maxAge) {
                    JOptionPane.showMessageDialog(frame,
                        "Minimum age must be less than maximum age!",
                        "Invalid Age Range",
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }

                data.gameStartDate = newStartDate;
                // getCurrentGameDate adds world.day minus this value to the start date, so the
                // chosen date is the date of the current day; without a world, day 1 is used.
                data.gameStartDay = (world != null) ? world.day : 1;
                data.minAge = minAge;
                data.maxAge = maxAge;

                // Refresh display
                if (world != null && t != null) {
                    world.append(t, "\n\n" + world.getSeparator() + "\nAge Mod settings saved!");
                }

                // The window closes only after a successful save; the error paths above return
                // early and leave it open.
                frame.dispose();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Spinner values reach data only inside Save, so closing here leaves data
                // unchanged.
                frame.dispose();
            }
        });

        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);

        mainPanel.add(settingsPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        frame.add(mainPanel);
        frame.setVisible(true);
    }
}
