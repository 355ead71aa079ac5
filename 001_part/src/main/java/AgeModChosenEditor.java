/*
 * Adds a birthday button to the Chosen character editor and runs a small Swing window for editing
 * that character's birthday in the shared AgeModData. addBirthdayButton looks up or creates the
 * mod data for the world and resolves the character's identifier. It then labels the button from
 * the stored birthday and attaches a listener that holds that lookup. Clicking opens the editor
 * with year, month and day spinners. Save validates the date and writes it to characterBirthdays;
 * Random only fills the spinners; Cancel discards.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;

public class AgeModChosenEditor {
    
    public static void addBirthdayButton(JTextPane t, JPanel p, JFrame f, WorldState w, Chosen c) {
        if (c == null || w == null) {
            return;
        }
        
        // If no data exists yet, AgeMod.init() sets it up for Project.activeWorld rather than for
        // w. The lookup is then retried for w, and if it still finds nothing the method returns
        // without adding a button.
        AgeModData data = AgeMod.getModData(w);
        if (data == null) {
            try {
                AgeMod.init();
                data = AgeMod.getModData(w);
            } catch (Exception e) {
                System.err.println("[AgeMod] Failed to initialize mod data in Chosen editor: " + e.getMessage());
                return;
            }
        }
        
        if (data == null) {
            return;
        }
        
        String charId = AgeModUtils.getCharacterIdentifier(c);
        if (charId == null) {
            return;
        }
        
        Calendar birthday = data.characterBirthdays.get(charId);
        // The label shows the stored date when one exists; otherwise it invites setting one.
        JButton birthdayButton = new JButton(birthday != null ? "Birthday: " + AgeModUtils.formatDate(birthday) : "Set Birthday");
        // The birthday looked up here is captured once, so the editor pre-fills and previews from
        // this value even if the map changes before the click.
        AgeModBirthdayActionListener birthdayAction = new AgeModBirthdayActionListener(t, p, f, w, c, data, charId, birthday);
        birthdayButton.addActionListener(birthdayAction);
        
        p.add(birthdayButton);
    }
    
    private static class AgeModBirthdayActionListener implements ActionListener {
        private final JTextPane t;
        private final JPanel p;
        private final JFrame f;
        private final WorldState w;
        private final Chosen c;
        private final AgeModData data;
        private final String charId;
        private final Calendar existingBirthday;
        
        public AgeModBirthdayActionListener(JTextPane t, JPanel p, JFrame f, WorldState w, Chosen c, 
                                           AgeModData data, String charId, Calendar existingBirthday) {
            this.t = t;
            this.p = p;
            this.f = f;
            this.w = w;
            this.c = c;
            this.data = data;
            this.charId = charId;
            this.existingBirthday = existingBirthday;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            showBirthdayEditor();
        }
        
        private void showBirthdayEditor() {
            // Each click builds a new independent frame, and closing it only disposes that frame.
            final JFrame editorFrame = new JFrame("Set Birthday for " + c.mainName);
            editorFrame.setSize(400, 300);
            editorFrame.setLocationRelativeTo(f);
            editorFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            
            JPanel mainPanel = new JPanel(new BorderLayout());
            JPanel contentPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.anchor = GridBagConstraints.WEST;
            
            // Get current game start date to limit birthday selection
            Calendar gameStartDate = data.gameStartDate;
            if (gameStartDate == null) {
                gameStartDate = data.getCurrentGameDate(w);
                if (gameStartDate == null) {
                    gameStartDate = Calendar.getInstance();
                }
            }
            
            // Get current game date for age calculation
            Calendar currentGameDate = data.getCurrentGameDate(w);
            if (currentGameDate == null && data.gameStartDate != null) {
                currentGameDate = (Calendar) data.gameStartDate.clone();
            }
            if (currentGameDate == null) {
                currentGameDate = Calendar.getInstance();
            }
            
            // Calculate preview age if birthday exists
            int previewAge = -1;
            if (existingBirthday != null && currentGameDate != null) {
                previewAge = AgeModUtils.calculateAge(existingBirthday, currentGameDate);
            }
            
            gbc.gridx = 0;
            gbc.gridy = 0;
            contentPanel.add(new JLabel("Birth Year:"), gbc);
            gbc.gridx = 1;
            // With no stored birthday, the default year sits at the midpoint of the age range.
            // With minAge 18, maxAge 35 and a 2050 start, integer division gives (18+35)/2 = 26,
            // so 2024.
            int birthYear = existingBirthday != null ? existingBirthday.get(Calendar.YEAR) : 
                           (gameStartDate.get(Calendar.YEAR) - (data.minAge + data.maxAge) / 2);
            int currentYear = gameStartDate.get(Calendar.YEAR);
            // Ensure birthYear doesn't exceed currentYear
            if (birthYear > currentYear) {
                birthYear = currentYear;
            }
            // The initial value must lie within the bounds or the model constructor throws. The
            // upper bound is clamped above; the lower one reaches back to an earlier birth year.
            SpinnerNumberModel yearModel = new SpinnerNumberModel(
                birthYear,
                Math.min(1900, birthYear), currentYear, 1
            );
            JSpinner yearSpinner = new JSpinner(yearModel);
            contentPanel.add(yearSpinner, gbc);
            
            gbc.gridx = 0;
            gbc.gridy = 1;
            contentPanel.add(new JLabel("Birth Month:"), gbc);
            gbc.gridx = 1;
            // Calendar months are zero-based while the spinner shows 1 to 12, so one is added here
            // and subtracted again on save.
            int birthMonth = existingBirthday != null ? existingBirthday.get(Calendar.MONTH) + 1 : 1;
            JSpinner monthSpinner = new JSpinner(new SpinnerNumberModel(
                birthMonth,
                1, 12, 1
            ));
            contentPanel.add(monthSpinner, gbc);
            
            gbc.gridx = 0;
            gbc.gridy = 2;
            contentPanel.add(new JLabel("Birth Day:"), gbc);
            gbc.gridx = 1;
            int birthDay = existingBirthday != null ? existingBirthday.get(Calendar.DAY_OF_MONTH) : 1;
            // The spinner allows 31 for every month; the save handler checks the real length of
            // the chosen month.
            JSpinner daySpinner = new JSpinner(new SpinnerNumberModel(
                birthDay,
                1, 31, 1
            ));
            contentPanel.add(daySpinner, gbc);
            
            // Display current age if birthday exists
            if (previewAge >= 0) {
                gbc.gridx = 0;
                gbc.gridy = 3;
                gbc.gridwidth = 2;
                contentPanel.add(new JLabel("Current Age: " + previewAge + " years"), gbc);
                // gridwidth is reset so later additions to this grid span one column again.
                gbc.gridwidth = 1;
            }
            
            // Button panel
            JPanel buttonPanel = new JPanel(new FlowLayout());
            JButton saveButton = new JButton("Save");
            JButton randomButton = new JButton("Random");
            JButton cancelButton = new JButton("Cancel");
            
            ActionListener saveAction = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    int year = (Integer) yearSpinner.getValue();
                    int month = (Integer) monthSpinner.getValue() - 1;
                    int day = (Integer) daySpinner.getValue();
                    
                    // Validate day is valid for month
                    Calendar testDate = Calendar.getInstance();
                    testDate.set(year, month, 1);
                    int maxDay = testDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                    
                    if (day > maxDay) {
                        JOptionPane.showMessageDialog(editorFrame, 
                            "Invalid day for selected month! Maximum is " + maxDay + ".",
                            "Invalid Date",
                            JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    
                    // Cleared to midnight, so a birthday on the start date itself is never after
                    // the start date, whatever its time of day.
                    Calendar newBirthday = Calendar.getInstance();
                    newBirthday.clear();
                    newBirthday.set(year, month, day);
                    
                    // Validate birthday is not after game start date
                    Calendar validateGameDate = data.gameStartDate;
                    if (validateGameDate == null) {
                        validateGameDate = data.getCurrentGameDate(w);
                        if (validateGameDate == null) {
                            validateGameDate = Calendar.getInstance();
                        }
                    }
                    
                    // A birthday on the limit date itself passes. Rejection returns early and
                    // leaves the editor open with its values intact.
                    if (newBirthday.after(validateGameDate)) {
                        JOptionPane.showMessageDialog(editorFrame, 
                            "Birthday cannot be after the game start date (" + AgeModUtils.formatDate(validateGameDate) + ")!",
                            "Invalid Date",
                            JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    
                    // initializeForCharacter writes only when the key is absent and then also sets
                    // the visual age to -1. For a character that already has an entry, the visual
                    // age is left as it was.
                    data.initializeForCharacter(charId, newBirthday);
                    // Replace an already existing birthday as well
                    data.characterBirthdays.put(charId, newBirthday);
                    
                    // Also store the birthday under the name-based identifier
                    if (c.globalID == 0 && c.mainName != null) {
                        String nameBasedId = "C_NAME_" + c.mainName;
                        data.characterBirthdays.put(nameBasedId, newBirthday);
                    }
                    
                    // Confirmation text goes to the main text pane only when both the world and
                    // pane are present.
                    if (w != null && t != null) {
                        w.append(t, "\n\nBirthday set: " + AgeModUtils.formatDate(newBirthday));
                    }
                    
                    // The window closes only after a successful save; the editor is then redrawn
                    // through Project.SingleCustom with the original text pane, panel, frame and
                    // character.
                    editorFrame.dispose();
                    
                    // Refresh character editor immediately - call SingleCustom directly
                    Project.SingleCustom(t, p, f, w, c, new int[0]);
                }
            };
            
            ActionListener randomAction = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    // Get game start date for reference
                    Calendar gameStartDate = data.gameStartDate;
                    if (gameStartDate == null) {
                        gameStartDate = data.getCurrentGameDate(w);
                        if (gameStartDate == null) {
                            gameStartDate = Calendar.getInstance();
                        }
                    }
                    
                    // Generate a random birthday based on game start date and age range
                    Random rand = new Random();
                    Calendar randomBirthday = AgeModUtils.generateRandomBirthday(
                        gameStartDate,
                        data.minAge,
                        data.maxAge,
                        rand
                    );
                    
                    if (randomBirthday != null) {
                        // Ensure it's not after game start date
                        if (randomBirthday.after(gameStartDate)) {
                            randomBirthday = (Calendar) gameStartDate.clone();
                        }
                        
                        // Set spinner values to the random birthday
                        yearSpinner.setValue(randomBirthday.get(Calendar.YEAR));
                        monthSpinner.setValue(randomBirthday.get(Calendar.MONTH) + 1);
                        daySpinner.setValue(randomBirthday.get(Calendar.DAY_OF_MONTH));
                    }
                }
            };
            
            // Cancel discards any spinner edits, including random ones, because the map is written
            // only by Save.
            ActionListener cancelAction = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    editorFrame.dispose();
                }
            };
            
            saveButton.addActionListener(saveAction);
            randomButton.addActionListener(randomAction);
            cancelButton.addActionListener(cancelAction);
            
            buttonPanel.add(saveButton);
            buttonPanel.add(randomButton);
            buttonPanel.add(cancelButton);
            
            // Fields fill the centre and the three buttons sit in a row along the bottom.
            mainPanel.add(contentPanel, BorderLayout.CENTER);
            mainPanel.add(buttonPanel, BorderLayout.SOUTH);
            
            editorFrame.add(mainPanel);
            editorFrame.setVisible(true);
        }
    }
}
