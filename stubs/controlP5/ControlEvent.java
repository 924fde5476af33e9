// Stands in for controlP5's ControlEvent: which button was clicked.
package controlP5;

public class ControlEvent {

    Button controller;

    ControlEvent(Button controller) {
        this.controller = controller;
    }

    public Button controller() {
        return controller;
    }
}
