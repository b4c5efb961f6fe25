package com.brirenia.MVP;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts MVP: loads the main window and hands its controller the stage and the host services.
 */
public class MVPApplication extends Application {
    MVPController controller;

    @Override
    public void start(Stage stage) throws Exception {
        FXMLLoader loader = new FXMLLoader(MVPApplication.class.getResource("mvp-view.fxml"));
        Scene scene = new Scene(loader.load());
        controller = loader.getController();
        controller.setStageReference(stage);
        controller.hostServices = getHostServices();
        stage.setTitle("MVP");
        stage.setScene(scene);
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
