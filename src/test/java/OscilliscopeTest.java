/*
 * Tests the Oscilliscope sketch with no window or serial port. sketch() lays out the eight scopes
 * and their buttons the way setup() does, and records every number drawn. port() builds a Serial
 * whose input buffer already holds one line from the board. click() posts a press and a release,
 * which reach ControlP5.mouseEvent because the ControlP5 constructor registers it with the sketch.
 * Each test then checks the scope fields or the file that the sketch wrote.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import controlP5.ControlP5;
import processing.awt.PGraphicsJava2D;
import processing.core.PApplet;
import processing.event.MouseEvent;
import processing.serial.Serial;
import sun.misc.Unsafe;

public class OscilliscopeTest {

    /**
     * Numbers given to text(float, float, float), in call order across every draw() of one test;
     * the indices read in the tests depend on this order.
     */
    List<Float> shown = new ArrayList<>();

    // The sketch as setup() lays it out, less window and port; it keeps the numbers it writes.
    Oscilliscope sketch() throws Exception {
        Oscilliscope s = new Oscilliscope() {
            @Override
            public void text(float num, float x, float y) {
                shown.add(num);
            }
        };
        set(PApplet.class, s, "sketchPath", Files.createTempDirectory("scope").toString());
        // Keeps any animation loop from calling draw() outside the test.
        s.noLoop();
        s.controlP5 = new ControlP5(s);
        s.vals = new int[8];
        for (int i = 0; i < 8; i++) {
            // Scope i spans y 100*i to 100*i+100 and is 670 samples wide, matching values[669] and
            // the 670 saved lines.
            s.scopes[i] = s.new Scope(new int[]{0, 100 * i}, new int[]{670, 100}, 0);
            // Button ids tell the scopes apart: pause is i, logic is i+50 and save is i+100. For
            // scope 2 the boxes run y 210 to 230, with pause at x 680 to 712, logic at 722 to 751
            // and save at 762 to 791.
            s.controlP5.addButton("pause", 1, 680, 100 * i + 10, 32, 20).setId(i);
            s.controlP5.addButton("logic", 1, 722, 100 * i + 10, 29, 20).setId(i + 50);
            s.controlP5.addButton("save", 1, 762, 100 * i + 10, 29, 20).setId(i + 100);
        }
        return s;
    }

    /**
     * ControlP5 fires controlEvent only when the press at x and the release at releaseX land in
     * the same button.
     */
    static void click(Oscilliscope s, int x, int y, int releaseX) {
        s.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, x, y, PApplet.LEFT, 1));
        s.postEvent(new MouseEvent(null, 0, MouseEvent.RELEASE, 0, releaseX, y, PApplet.LEFT, 1));
    }

    // A port whose buffer holds what the board sent.
    static Serial port(String sent) throws Exception {
        // allocateInstance skips Serial's constructor, which would open a port; every field starts
        // at its default value.
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Serial p = (Serial) ((Unsafe) f.get(null)).allocateInstance(Serial.class);
        set(Serial.class, p, "buffer", sent.getBytes());
        set(Serial.class, p, "inBuffer", sent.length());
        return p;
    }

    static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    @Test
    public void serialLineGivesEachPinItsReading() throws Exception {
        Oscilliscope s = sketch();
        s.serialEvent(port("0 1 2 3 4 5 6 800\r\n"));
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 800}, s.vals);
        // The token x at pin 1 is expected to give 0.
        s.serialEvent(port("9 x 9 9 9 9 9 9\n"));
        assertEquals(0, s.vals[1]);
    }

    @Test
    public void drawShowsNewestReadingInVoltsWithMinAndMax() throws Exception {
        Oscilliscope s = sketch();
        // draw() needs a renderer and both fonts.
        s.g = new PGraphicsJava2D();
        s.g.setParent(s);
        s.g.setSize(800, 800);
        s.g.beginDraw();
        s.fontLarge = s.loadFont("TrebuchetMS-20.vlw");
        s.fontSmall = s.loadFont("Uni0554-8.vlw");
        s.vals = new int[]{0, 0, 0, 0, 512, 0, 0, 0};
        s.draw();
        s.vals = new int[]{0, 0, 0, 0, 768, 0, 0, 0};
        s.draw();
        // Each draw() writes one number per scope, so scope 4 is index 4 in the first pass and 12
        // in the second; 512 * 5 / 1024 = 2.5.
        assertEquals(2.5f, shown.get(4), 0);
        assertEquals(3.75f, shown.get(12), 0);
        assertEquals(512, s.scopes[4].minval);
        assertEquals(768, s.scopes[4].maxval);
    }

    @Test
    public void buttonClickTogglesPauseOrLogicOfItsScopeAlone() throws Exception {
        Oscilliscope s = sketch();
        Oscilliscope.Scope scope = s.scopes[2];
        scope.addData(300);
        click(s, 690, 220, 690);
        // Paused, so this reading is dropped and the newest slot, 669, keeps 300.
        scope.addData(1000);
        assertEquals(300, scope.values[669]);
        assertEquals(300, scope.maxval);
        click(s, 690, 220, 690);
        scope.addData(1000);
        assertEquals(1000, scope.values[669]);
        click(s, 730, 220, 730);
        assertTrue(scope.logic);
        // x 716 falls in the gap between pause and logic; the next click presses pause but
        // releases on logic, so neither one fires.
        click(s, 716, 520, 716);
        click(s, 690, 520, 740);
        assertFalse(s.scopes[5].pause || s.scopes[5].logic);
    }

    @Test
    public void saveWritesOneReadingALineNewestLast() throws Exception {
        Oscilliscope s = sketch();
        s.scopes[3].addData(17);
        s.scopes[3].addData(1023);
        click(s, 770, 320, 770);
        List<String> lines = Files.readAllLines(Path.of(s.sketchPath("data3.csv")));
        assertEquals(670, lines.size());
        // The oldest slots still hold 0, and the newest reading is on the last line.
        assertEquals(List.of("0", "17", "1023"), lines.subList(667, 670));
    }

    @Test
    public void testSignalsGiveOneReadingForEveryScope() throws Exception {
        Oscilliscope s = sketch();
        s.getTestValuesSin();
        assertArrayEquals(new int[]{930, 930, 930, 930, 930, 930, 930, 930}, s.getTestValuesSin());
        int square[] = s.getTestValuesSquare();
        assertEquals(8, square.length);
        assertTrue(square[7] == 0 || square[7] == 1023);
    }
}
