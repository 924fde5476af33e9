// Stands in for the controlP5 library, which no registry reachable here serves: the members
// that Oscilliscope calls, written from its calls.
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class ControlP5 {

    PApplet papplet;
    List<Button> buttons = new ArrayList<>();
    Button pressed;

    public ControlP5(PApplet papplet) {
        this.papplet = papplet;
        papplet.registerMethod("mouseEvent", this);
    }

    public Button addButton(String name, float value, int x, int y, int w, int h) {
        Button b = new Button(name, x, y, w, h);
        buttons.add(b);
        return b;
    }

    public void draw() {
        papplet.pushStyle();
        papplet.textAlign(PApplet.CENTER, PApplet.CENTER);
        papplet.stroke(255);
        for (Button b : buttons) {
            papplet.fill(0, 45, 90);
            papplet.rect(b.x, b.y, b.w, b.h);
            papplet.fill(255);
            papplet.text(b.name, b.x + b.w / 2f, b.y + b.h / 2f);
        }
        papplet.popStyle();
    }

    // A press and a release inside the same button's box is a click on it: it calls the
    // sketch's controlEvent.
    public void mouseEvent(MouseEvent e) {
        Button at = null;
        for (Button b : buttons) {
            if (e.getX() >= b.x && e.getX() < b.x + b.w && e.getY() >= b.y && e.getY() < b.y + b.h) at = b;
        }
        if (e.getAction() == MouseEvent.PRESS) {
            pressed = at;
        } else if (e.getAction() == MouseEvent.RELEASE && at != null && at == pressed) {
            try {
                papplet.getClass().getMethod("controlEvent", ControlEvent.class).invoke(papplet, new ControlEvent(at));
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
}
