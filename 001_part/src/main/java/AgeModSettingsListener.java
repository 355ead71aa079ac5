/*
 * Opens the age settings window when its action fires, passing AgeModSettings.showSettings the
 * text pane, panel, frame, world and mod data fixed at construction.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;

class AgeModSettingsListener implements ActionListener {
    final JTextPane t;
    final JPanel p;
    final JFrame f;
    final WorldState w;
    final AgeModData data;
    
    AgeModSettingsListener(JTextPane t, JPanel p, JFrame f, WorldState w, AgeModData data) {
        this.t = t;
        this.p = p;
        this.f = f;
        this.w = w;
        this.data = data;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        AgeModSettings.showSettings(t, p, f, w, data);
    }
}
