/*
 * Runs the game as a MIDlet. The constructor builds the score canvas, the game screen and the game
 * loop. The first startApp links the three to each other, starts the loop and shows the canvas.
 * Later starts only show the display that pauseApp saved. The static instance lets quitApp and
 * submitScore reach the running MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class AxeFighting extends MIDlet
{
    public static AxeFighting instance;

    public Displayable currentDisplay = null;
    public GameLoop gameLoop;
    public GameScreen gameScreen;
    public ScoreCanvas gameCanvas;
    public boolean firstStart;
    
    public AxeFighting()
    {
        gameCanvas = new ScoreCanvas();
        gameScreen = new GameScreen();
        gameLoop= new GameLoop();
        currentDisplay = null;
        firstStart = true;
        instance = this;
    }
    
    public void startApp()
    {
        // The linking runs only once, so resuming after pauseApp neither links the objects again
        // nor starts the loop a second time.
        if(firstStart)
        {
            gameScreen.canvas  = gameCanvas;
            gameScreen.gameLoop = gameLoop;
            
            gameCanvas.game = gameScreen;
            gameCanvas.menu = gameLoop;

            gameLoop.game = gameScreen;
            gameLoop.canvas  = gameCanvas;
            
            gameLoop.start();
            

            currentDisplay = gameCanvas;

            ScoreCanvas.display = Display.getDisplay(this);
            
            firstStart = false;
        } 
         
        Display.getDisplay(this).setCurrent(currentDisplay); 
    }
    
    public void pauseApp()
    {
        // Saved so that the next startApp shows this same screen again.
        currentDisplay = Display.getDisplay(this).getCurrent();    
    }
    
    public void destroyApp(boolean unconditional)
    {       
        gameScreen.destroyed = true;
    }
    
    public static void quitApp()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
    
    public static void submitScore()
    {
        String value = null;
        
        // Joins all 15 scores with ';' and no trailing separator, for example "120;80;0;...;0".
        // The result replaces record 1 of the HiSc store, which loadHighScores later splits apart
        // again.
        for(int i = 0; i < 15; i++)
        {
            if(i == 0)
            {
                value = String.valueOf(instance.gameScreen.highScores[i]);
            } else
            {
                value = value + ";" + instance.gameScreen.highScores[i];
            }
        }
        
        instance.gameScreen.recordStore.setRecord("HiSc", value, 1, 1);
    }
}
