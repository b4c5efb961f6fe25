/*
 * Lets the user pick a Poker Mavens hand history (.txt or .pdf), choose where to save an .ohh
 * file, and run HandConverter on it with the smallest chip denomination typed into the form. The
 * owning stage must be handed in through setStageReference first, because each dialog method does
 * nothing while it is null. openMavenHandSelector records the chosen source file, and
 * generatePokerTrackerHandHistory needs that file before it converts. The convert button's label
 * is briefly replaced by a status message, then put back two seconds later by a daemon timer that
 * hands the change to the JavaFX thread. Quitting asks for confirmation, and the support link
 * opens a mail draft through hostServices.
 */
package com.brirenia.MVP;

import com.brirenia.MVP.services.HandConverter;

import java.io.File;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class MVPController {
    /**
     * Null until setStageReference is called; every file dialog and the quit prompt are skipped
     * while it is null.
     */
    Stage stageReference;
    /**
     * Set only when the user confirms a file in openMavenHandSelector; while null, a convert press
     * just shows a hint on the button.
     */
    private File mavenHandHistoryFile;
    private File ohhSaveFile;
    /**
     * Caches the button's real label so the delayed restore never puts back a status text.
     */
    private String createPokerTrackerHistoryText;

    /**
     * Assigned from outside the controller; email does nothing while it is null.
     */
    public HostServices hostServices;
    
    @FXML
    public TextField selectedFileLocation;
    @FXML
    public TextField smallestChipDenomination;

    @FXML
    private Button createPokerTrackerHistory;
    @FXML
    private Button selectMavensHandHistory;


    public void setStageReference(Stage stage) {
        stageReference = stage;
    }

    @FXML
    protected void openMavenHandSelector(Event event) {
        if (null != stageReference) {
                FileChooser mavenHandHistory = new FileChooser();
                mavenHandHistory.setTitle("Select your Poker Mavens hand history");
                FileChooser.ExtensionFilter extFilter =
                        new FileChooser.ExtensionFilter("TXT files (*.txt), PDF files (*.pdf)", "*.txt", "*.pdf");
                mavenHandHistory.getExtensionFilters().add(extFilter);
                // showOpenDialog blocks until the dialog closes and returns null on cancel, so a
                // cancelled pick keeps the earlier file and the label showing its name.
                File pickedFile = mavenHandHistory.showOpenDialog(stageReference);
                if (null != pickedFile) {
                    mavenHandHistoryFile = pickedFile;
                    selectedFileLocation.setText(mavenHandHistoryFile.getName());
                }
        }
    }

    public void generatePokerTrackerHandHistory(Event event) {
        // Read at the first press, before any relabelling, so every delayed restore puts back the
        // real label rather than "Saving..." or a status message.
        if (null == createPokerTrackerHistoryText) {
            createPokerTrackerHistoryText = createPokerTrackerHistory.getText();
        }
        String originalText = createPokerTrackerHistoryText;
        // With a chosen file but no stage, neither branch runs and the press has no visible
        // effect.
        if (null != stageReference && null != mavenHandHistoryFile) {
            FileChooser pokerTrackerSaveLocation = new FileChooser();
            pokerTrackerSaveLocation.setTitle("Enter location");
            FileChooser.ExtensionFilter extFilter =
                    new FileChooser.ExtensionFilter("OHH files (*.ohh)", "*.ohh");
            pokerTrackerSaveLocation.getExtensionFilters().add(extFilter);
            // Swaps the ending extension case-insensitively, so "hands.TXT" becomes "hands.ohh"
            // and "a.txt.pdf" becomes "a.txt.ohh".
            String newFileName = mavenHandHistoryFile.getName().replaceAll("(?i)\\.(txt|pdf)$", ".ohh");
            pokerTrackerSaveLocation.setInitialFileName(newFileName);
            // Opens the save dialog in the source file's own folder.
            pokerTrackerSaveLocation.setInitialDirectory(mavenHandHistoryFile.getParentFile());
            // Null when the user cancels, and then nothing is converted and the label is left as
            // it was.
            ohhSaveFile = pokerTrackerSaveLocation.showSaveDialog(stageReference);
            if (null != ohhSaveFile) {
                createPokerTrackerHistory.setDisable(true);
                createPokerTrackerHistory.setText("Saving...");
                String finishedMessage = "Hand Converted!";
                try {
                    HandConverter handConverter = new HandConverter(
                            mavenHandHistoryFile.getAbsolutePath(),
                            ohhSaveFile.getAbsolutePath());
                    // The denomination field's raw text is passed on unchecked, so any parsing of
                    // it happens inside parseHand.
                    handConverter.parseHand(smallestChipDenomination.getText());
                }
                catch (Exception e) {
                    Clipboard clipboard = Clipboard.getSystemClipboard();
                    ClipboardContent content = new ClipboardContent();
                    String error = e.toString();
                    content.putString(error);
                    clipboard.setContent(content);
                    Alert  alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("We had trouble parsing your hand history");
                    alert.setHeaderText("Please contact us about this error converting your hand history.");
                    alert.setContentText("We have placed the error message in your clipboard so that you can easily paste it into an email. \n\nThank you.");
                    alert.showAndWait();
                    finishedMessage = "Unable to parse hand history!";
                }
                createPokerTrackerHistory.setText(finishedMessage);
                Timer timer = new Timer(true); // a daemon, so it keeps no JVM alive once the window closed
                restoreCreatePokerTrackerHistoryTextOnDelay(timer, originalText);
                // The button is enabled again at once, while the status message stays until the
                // timer restores the label.
                createPokerTrackerHistory.setDisable(false);
            }
        } else if (null == mavenHandHistoryFile) {
            // Reached only when no source file has been picked; the hint is cleared after the same
            // two-second delay.
            createPokerTrackerHistory.setText("Select a Maven history file first");
            Timer timer = new Timer(true); // a daemon, so it keeps no JVM alive once the window closed
            restoreCreatePokerTrackerHistoryTextOnDelay(timer, originalText);
        }
    }

    /**
     * Runs the restore once, 2000 ms later, on the timer's own thread. Platform.runLater moves the
     * setText onto the JavaFX thread, since controls must only be changed there. Each call gets a
     * fresh Timer, which this task cancels so the thread ends.
     */
    private void restoreCreatePokerTrackerHistoryTextOnDelay(Timer timer, String originalText) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Platform.runLater(() -> createPokerTrackerHistory.setText(originalText));
                timer.cancel(); // its one task has run, so its thread ends
            }
        }, 2000);
    }

    /**
     * Shows a Yes/No confirmation and closes the stage only when Yes is the button returned.
     */
    public void closeWindow(ActionEvent actionEvent) {
        if (null != stageReference){
            ButtonType yes = new ButtonType("Yes", ButtonBar.ButtonData.OK_DONE);
            ButtonType no = new ButtonType("No", ButtonBar.ButtonData.CANCEL_CLOSE);
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Quitting MVP", yes, no);
            alert.setTitle("Close MVP");
            alert.setHeaderText("Have you converted all of your hand histories?");
            alert.setContentText("Quit MVP?");
            Optional<ButtonType> result = alert.showAndWait();
                if(result.get() == yes) {
                    stageReference.close();
                }
        }
    }

    /**
     * Opens the default mail client with a prefilled subject and body, whose spaces are
     * percent-encoded as %20 for the mailto URI.
     */
    public void email(ActionEvent actionEvent) {
        if (null != hostServices){
            hostServices.showDocument("mailto:support@helpdesk.example?subject=MVP%20Support%20Request&body=I%20have%20attached%20a%20hand%20history%20I%20could%20use%20some%20help%20with.");
        }
    }
}
