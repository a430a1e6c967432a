import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    public Display display = null;

    public GameCanvas canvas = null;

    public final void startApp() {
        display = Display.getDisplay(this);
        try {
            if (this.canvas == null)
                this.canvas = new GameCanvas(this);
            this.canvas.showNotify();
            // On a resume the canvas is still current; setting it again makes MicroEmulator send it
            // a late hideNotify, which would stop the game loop just restarted.
            if (display.getCurrent() != canvas)
            display.setCurrent(canvas);
        } catch (Exception ex) { }
    }

    public final void pauseApp() {
        this.canvas.hideNotify();
    }

    public final void destroyApp(boolean flag) {
        this.quit();
    }

    public final void quit() {
        this.notifyDestroyed();
    }
}
