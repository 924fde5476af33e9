// Stands in for controlP5's Button: a box with a caption and an id.
package controlP5;

public class Button {

    String name;
    int x, y, w, h;
    int id;

    Button(String name, int x, int y, int w, int h) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public Button setId(int id) {
        this.id = id;
        return this;
    }

    public int id() {
        return id;
    }
}
