/*
 * Plots eight channels of integer readings that arrive over a serial port as side-by-side
 * scrolling traces in a Processing window. serialEvent turns each line of space-separated integers
 * into vals, and every draw frame pushes vals[i] into Scope i, then renders that trace with its
 * midline and its scaled current, min and max values. Each scope has three buttons whose ids are
 * offset by 0, 50 and 100, so controlEvent can route pause, logic and save to the right Scope.
 * setup must run before draw, because it creates the scopes and vals. Two generators can produce
 * sine or square test input.
 */
import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.ControlTimer;

import processing.core.PApplet;
import processing.core.PFont;
import processing.serial.Serial;

public class Oscilliscope extends PApplet {

    Scope scopes[] = new Scope[8];

    Serial port;

    ControlP5 controlP5;
    PFont fontLarge;
    PFont fontSmall;

    int LINE_FEED = 10;

    int vals[];

    public void settings() {
        size(800, 800, P2D);
    }

    public void setup() {
        background(0);

        controlP5 = new ControlP5(this);

        fontLarge = loadFont("TrebuchetMS-20.vlw");
        fontSmall = loadFont("Uni0554-8.vlw");

        // With the 800x800 window, each scope is 670 px wide and 100 px tall, leaving a 130 px
        // column on the right for the buttons and labels.
        int scopeDim[] = new int[]{width - 130, height / scopes.length};
        vals = new int[scopes.length];

        for (int i = 0; i < scopes.length; i++) {
            int scopePos[] = new int[]{0, scopeDim[1] * i};
            scopes[i] = new Scope(scopePos, scopeDim,
                    color((int) random(255), (int) random(127) + 127, 255));
            // For scope 3 the ids are 3 (pause), 53 (logic) and 103 (save).
            controlP5.addButton("pause", 1, scopeDim[0] + 10, scopePos[1] + 10, 32, 20).setId(i);
            controlP5.addButton("logic", 1, scopeDim[0] + 52, scopePos[1] + 10, 29, 20).setId(i + 50);
            controlP5.addButton("save", 1, scopeDim[0] + 92, scopePos[1] + 10, 29, 20).setId(i + 100);
        }

        // Uses the first listed port at 9600 baud, and bufferUntil makes serialEvent fire only
        // once a line feed has been received.
        port = new Serial(this, Serial.list()[0], 9600);
        port.clear();
        port.bufferUntil(LINE_FEED);
    }

    public void draw() {
        background(0);
        for (int i = 0; i < scopes.length; i++) {
            // A sample is added every frame even if no new serial line has arrived, so the last
            // parsed value repeats at the frame rate.
            scopes[i].addData(vals[i]);
            scopes[i].draw();
            // m is 5/1024, so a raw reading of 512 is shown as 2.5.
            float m = scopes[i].multiplier / scopes[i].resolution;
            float minval = scopes[i].minval * m;
            float maxval = scopes[i].maxval * m;
            // The last element of the array is the newest sample.
            float current = scopes[i].values[scopes[i].values.length - 1] * m;
            scopes[i].drawBounds();
            stroke(255);
            line(0, scopes[i].pos[1], width, scopes[i].pos[1]);
            fill(255);
            textFont(fontLarge);
            text(current, width - 60, scopes[i].pos[1] + scopes[i].dim[1] - 10);
            textFont(fontSmall);
            text("min: " + minval, scopes[i].dim[0] + 10, scopes[i].pos[1] + 40);
            text("max: " + maxval, scopes[i].dim[0] + 10, scopes[i].pos[1] + 48);
            fill(scopes[i].c);
            text("pin: " + i, scopes[i].dim[0] + 10, scopes[i].pos[1] + scopes[i].dim[1] - 10);
        }
        stroke(255);
        line(scopes[0].dim[0], 0, scopes[0].dim[0], height);


        controlP5.draw();
    }

    public void controlEvent(ControlEvent e) {
        // For example, id 57 toggles logic mode on scope 7, and id 102 writes scope 2 to
        // data2.csv.
        int id = e.controller().id();
        if (id < 50) {
            scopes[id].pause = !scopes[id].pause;
        } else if (id < 100) {
            scopes[id - 50].logic = !scopes[id - 50].logic;
        } else if (id < 150) {
            String f = "data" + (id - 100) + ".csv";
            scopes[id - 100].saveData(f);
            println("Saved as " + f);
        }
    }

    public void serialEvent(Serial p) {
        String inString = p.readStringUntil(LINE_FEED);
        if (inString != null) {
            // The line "512 0 1023" becomes [512, 0, 1023], which replaces the whole vals array.
            vals = parseInt(split(trim(inString), ' '));
        }
    }


    int d = 0;
    ControlTimer ct = new ControlTimer();
    int oldtime;
    int time;

    /**
     * d cycles from 0 to 44 and is passed to sin as d*2 radians, giving abs values from 0 to 1023
     * that are the same for every channel.
     */
    public int[] getTestValuesSin() {
        int vals[] = new int[scopes.length];
        if (d == 45) d = 0;
        int nval = (int) abs(sin(d * 2) * 1023);
        for (int j = 0; j < scopes.length; j++) {
            vals[j] = nval;
        }
        d++;
        return vals;
    }

    boolean up = false;

    public int[] getTestValuesSquare() {
        int vals[] = new int[scopes.length];
        ct.setSpeedOfTime(25);
        oldtime = time;
        time = ct.second();
        // The square wave flips each time the timer's second changes, with the timer sped up by
        // setSpeedOfTime(25).
        if (oldtime != time) up = !up;
        for (int i = 0; i < scopes.length; i++) {
            if (up) vals[i] = 1023;
            else vals[i] = 0;
        }
        return vals;
    }


    public static void main(String args[]) {
        PApplet.main(new String[]{"--bgcolor=#DFDFDF", "Oscilliscope"});
    }

    class Scope {
        int pos[];
        int dim[];
        int c;

        int bounds_color = color(30);

        int logic_colors[];

        int values[];

        float resolution = 1024;
        float multiplier = 5;

        int minval;
        int maxval;

        boolean logic = false;
        boolean pause = false;

        Scope(int pos[], int dim[], int c) {
            this.pos = pos;
            this.dim = dim;
            this.c = c;
            // The buffer holds one sample per horizontal pixel.
            values = new int[this.dim[0]];
            logic_colors = new int[2];
            logic_colors[0] = color(255, 0, 0);
            logic_colors[1] = color(0, 255, 0);
            // minval starts at 1024 and maxval at 0, so the first sample sets both.
            minval = (int) resolution;
        }

        public void draw() {
            if (!logic) stroke(c);
            // Sample i is drawn at the right edge minus i, so the newest samples appear near the
            // left edge.
            for (int i = 1; i < dim[0]; i++) {
                if (logic) {
                    // In logic mode each column becomes a full-height bar, green above 512 and red
                    // otherwise.
                    if (values[i] > resolution / 2.0f) stroke(logic_colors[1]);
                    else stroke(logic_colors[0]);
                    line(pos[0] + dim[0] - i - 2, pos[1], pos[0] + dim[0] - i - 2, pos[1] + dim[1]);
                } else {
                    line(pos[0] + dim[0] - i, pos[1] + dim[1] - getY(values[i - 1]) - 1,
                            pos[0] + dim[0] - i, pos[1] + dim[1] - getY(values[i]) - 1);
                }
            }
        }

        public void drawBounds() {
            stroke(bounds_color);
            line(pos[0], pos[1] + dim[1] / 2, dim[0], pos[1] + dim[1] / 2);
        }

        public void addData(int value) {
            if (!pause) {
                // Shifts the buffer left one place, dropping the oldest sample at index 0.
                for (int i = 0; i < dim[0] - 1; i++) {
                    values[i] = values[i + 1];
                }
                values[dim[0] - 1] = value;

                // While paused, min and max are frozen along with the trace.
                if (value < minval) minval = value;
                if (value > maxval) maxval = value;
            }
        }

        public void saveData(String filename) {
            String b[] = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                b[i] = "" + values[i];
            }
            // Writes one value per line, oldest first.
            saveStrings(filename, b);
        }

        private int getY(int value) {
            // With dim[1] = 100, a value of 512 gives 50 - 1 = 49 px.
            return (int) (value / resolution * dim[1]) - 1;
        }

    }
}
