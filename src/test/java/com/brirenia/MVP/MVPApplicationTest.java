/*
 * Starts the real MVPApplication on a fresh Stage in each test and checks the result through the
 * controller's fields and the window's buttons. Tests run off the FX thread, so every touch of
 * JavaFX objects goes through onFxThread, which queues the call on the FX thread and blocks for
 * its result. The toolkit is started once for the class, and each test closes the window it
 * opened.
 */
package com.brirenia.MVP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts MVP's window as the program does and uses it through its buttons. Needs a display (or
 * Xvfb).
 */
class MVPApplicationTest {

    /**
     * Platform.startup may run only once per JVM, so it is done once for the class rather than
     * before each test.
     */
    @BeforeAll
    static void startToolkit() {
        Platform.startup(() -> { });
        // Closing a test's window must not end the toolkit for the next test.
        Platform.setImplicitExit(false);
    }

    /**
     * Waits at most 10 seconds, so a stuck FX call fails the test rather than hanging it. An
     * exception thrown on the FX thread comes back through the future, and get rethrows it wrapped
     * in an ExecutionException.
     */
    private static <T> T onFxThread(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * Matches on the visible text among nodes with the button style class. It returns null when
     * nothing matches, which closeAndAnswer relies on to keep polling.
     */
    private static Button button(Parent root, String text) {
        for (Node node : root.lookupAll(".button")) {
            if (node instanceof Button && text.equals(((Button) node).getText())) {
                return (Button) node;
            }
        }
        return null;
    }

    /**
     * Calls start directly instead of launch, so the app uses the Stage the test made and its
     * controller field can be read afterwards.
     */
    private static MVPApplication start(Stage stage) throws Exception {
        MVPApplication application = new MVPApplication();
        onFxThread(() -> {
            application.start(stage);
            return null;
        });
        return application;
    }

    @Test
    void startShowsTheMainWindowJoinedToItsController() throws Exception {
        // A Stage has to be built on the FX thread, hence the round trip.
        Stage stage = onFxThread(Stage::new);
        MVPController controller = start(stage).controller;

        assertTrue(stage.isShowing());
        assertSame(stage, controller.stageReference);
        assertNotNull(controller.hostServices);
        assertNotNull(controller.smallestChipDenomination);
        assertFalse(controller.selectedFileLocation.isEditable());
        onFxThread(() -> {
            stage.close();
            return null;
        });
    }

    @Test
    void convertWithNothingPickedAsksForAHistoryFile() throws Exception {
        Stage stage = onFxThread(Stage::new);
        start(stage);
        Button convert = onFxThread(() -> (Button) stage.getScene().lookup("#createPokerTrackerHistory"));
        String label = onFxThread(convert::getText);

        // Two presses in a row check that pressing again while the message shows still gives the
        // message.
        for (int press = 0; press < 2; press++) {
            onFxThread(() -> {
                convert.fire();
                return null;
            });
            assertEquals("Select a Maven history file first", onFxThread(convert::getText));
        }
        // Sleeps past the 2-second period the message stays up.
        Thread.sleep(2500);
        // A second press within the 2 seconds still leads back to the real label, and no timer
        // thread is left idle.
        assertEquals(label, onFxThread(convert::getText));
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("Timer-")));
        onFxThread(() -> {
            stage.close();
            return null;
        });
    }

    // Clicks Close, waits for the confirmation and answers it.
    private static void closeAndAnswer(Stage stage, String answer) throws Exception {
        // Queued without waiting, so the test thread stays free to poll for the confirmation
        // window that opens.
        Platform.runLater(() -> button(stage.getScene().getRoot(), "Close").fire());
        Button answerButton = null;
        // Polls every 100 ms, up to 100 times (about 10 seconds), through all open windows for a
        // Stage titled "Close MVP" that holds the wanted answer button.
        for (int tries = 0; answerButton == null && tries < 100; tries++) {
            Thread.sleep(100);
            answerButton = onFxThread(() -> Window.getWindows().stream()
                    .filter(window -> window instanceof Stage && "Close MVP".equals(((Stage) window).getTitle()))
                    .map(window -> button(window.getScene().getRoot(), answer))
                    .filter(found -> found != null).findFirst().orElse(null));
        }
        assertNotNull(answerButton, "the confirmation did not open");
        Platform.runLater(answerButton::fire);
        // Gives the answer time to act before the caller checks whether the stage still shows.
        Thread.sleep(300);
    }

    @Test
    void closeAsksFirstAndOnlyYesClosesTheWindow() throws Exception {
        Stage stage = onFxThread(Stage::new);
        start(stage);

        // "No" comes first and must leave the window open, so the later "Yes" proves it is the
        // answer that closes it.
        closeAndAnswer(stage, "No");
        assertTrue(onFxThread(stage::isShowing));
        closeAndAnswer(stage, "Yes");
        assertFalse(onFxThread(stage::isShowing));
    }
}
