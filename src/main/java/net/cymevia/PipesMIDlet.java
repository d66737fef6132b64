/*
 * Runs the game's application lifecycle. The constructor builds one game canvas and records the
 * running instance. startApp restores the saved game, or starts a new one if loading throws, and
 * then shows a splash screen. splashScreenDone, StartTheGame and quit switch the display between
 * menu, game and menu. pauseApp and destroyApp both save the game.
 */
package net.cymevia;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

public class PipesMIDlet extends MIDlet
{
	/**
	 * Assigned in the constructor, so getInstance returns null until the platform has constructed
	 * the MIDlet.
	 */
	private static PipesMIDlet instance;
	public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	

	private GameCanvas gameCanvas;
	private SplashCanvas splashScreen;
	private MenuCanvas mainMenu;
	
	public PipesMIDlet()
	{
		instance = this;
		// Built once and reused; each startApp, including a resume after pauseApp, reloads its
		// state.
		gameCanvas = new GameCanvas(this);
	}

	protected void startApp()
	{
        try
		{
			gameCanvas.loadGame();
		}
		catch (Exception e)
		{
			// Saved state could not be loaded; start fresh
			e.printStackTrace();
			gameCanvas.newGame();
		}
		
		// A fresh splash is created on every startApp, so resuming also passes through the splash.
		splashScreen = new SplashCanvas(this);
		Display.getDisplay(this).setCurrent(splashScreen);
	}
	
	public void StartTheGame()
	{
		Display.getDisplay(this).setCurrent(gameCanvas);
	}
	
	public void splashScreenDone()
	{
		// Each call builds a new menu, replacing the previous one.
		mainMenu = new MenuCanvas(this);
		Display.getDisplay(this).setCurrent(mainMenu);
	}

	protected void pauseApp()
	{
		try
		{
			// Save failures are only logged, and pausing continues.
			gameCanvas.saveGame();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		try
		{
			gameCanvas.saveGame();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}
	
	public void quit()
	{
		// Shows the menu most recently built by splashScreenDone.
		Display.getDisplay(this).setCurrent(mainMenu);
	}
	
	public static PipesMIDlet getInstance() { return instance; }
}
