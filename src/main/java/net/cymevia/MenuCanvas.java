/*
 * Full-screen main menu that draws ten fixed entries over a background image and moves a highlight
 * with the up and down game actions, wrapping at both ends. Fire acts on the highlighted index: 0
 * starts the game, 1 to 8 ask the platform to open a URL, and 9 shuts the MIDlet down.
 */
package net.cymevia;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MenuCanvas extends Canvas {
	public MenuCanvas(PipesMIDlet m) {
		this.setFullScreenMode(true);
		this.midlet = m;

		try {
			this.backgroundImage = Image.createImage("/menubg.png");
		} catch (IOException ioe) {
		}

		this.menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM);

		// The field initializer has already allocated all ten slots before this body runs. The
		// order of the entries must match the case numbers in keyPressed.
		this.menuItems[0] = "Oyunu Başlat";
		this.menuItems[1] = "Daha Fazla Bedava Uygulama";
		this.menuItems[2] = "Chat - Sohbet";
		this.menuItems[3] = "Muzik - Eğlence";
		this.menuItems[4] = "+18";
		this.menuItems[5] = "Dostlar Arkadaşlık";
		this.menuItems[6] = "SiteKur Bedava Wap Sitesi";
		this.menuItems[7] = "PicVote Resim Oylama";
		this.menuItems[8] = "Daha Fazla";
		this.menuItems[9] = "Çıkış";

	}

	private int selectedIndex = 0;
	private Image backgroundImage;
	private PipesMIDlet midlet;
	private String[] menuItems = new String[10];
	private final Font menuFont;

	public static String homeUrl = "http://game.example";

	protected final void paint(Graphics g) {
		g.drawImage(this.backgroundImage, 0, 0, 0);
		g.setColor(0xFFFFFF);
		g.setFont(this.menuFont);

		for (int i = 0; i < this.menuItems.length; ++i) {
			if (i == this.selectedIndex) {
				g.setColor(0xFF0000);
			} else {
				g.setColor(0xFFFFFF);
			}

			// Rows are 25 pixels apart starting at y 40, so item 0 is drawn at 40 and item 9 at
			// 265.
			g.drawString(this.menuItems[i], 7, (i + 1) * 25 + 15,
					Graphics.LEFT | Graphics.TOP);
		}
	}

	protected final void keyPressed(int key) {
		switch (this.getGameAction(key)) {
		// UP from 0 wraps to the last entry and DOWN from the last wraps to 0, so selectedIndex
		// always stays within menuItems.
		case Canvas.UP:
			--selectedIndex;
			if (selectedIndex < 0) {
				selectedIndex = this.menuItems.length - 1;
			}
			break;
		case Canvas.DOWN:
			++selectedIndex;
			if (selectedIndex > this.menuItems.length - 1) {
				selectedIndex = 0;
			}
			break;
		case Canvas.FIRE:
			switch (this.selectedIndex) {
			case 0:
				this.midlet.StartTheGame();
				break;
			case 1:
				try {
					// If no handler exists for the URL, the exception is ignored and the menu
					// stays on screen.
					this.midlet.platformRequest("http://more.example");
				} catch (ConnectionNotFoundException cnfe) {
				}
				break;
			case 2:
				try {
					this.midlet.platformRequest("http://chat.example");
				} catch (ConnectionNotFoundException cnfe) {
				}
				break;
			case 3:
				try {
					this.midlet.platformRequest("http://music.example");
				} catch (ConnectionNotFoundException cnfe) {
				}
				break;
			case 4:
				try {
					this.midlet.platformRequest("http://adult.example");
				} catch (ConnectionNotFoundException cnfe) {
				}
				break;
			case 5:
				try {
					this.midlet
							.platformRequest("http://friends.example");
				} catch (ConnectionNotFoundException cnfe) {
				}
				break;
			case 6:
				try {
					this.midlet
							.platformRequest("http://sites.example");
				} catch (ConnectionNotFoundException cnfe) {
				}
				break;
			case 7:
				try {
					this.midlet.platformRequest("http://picvote.example");
				} catch (ConnectionNotFoundException cnfe) {
				}
				break;
			case 8:
				try {
					// homeUrl is public and not final, so the URL opened is whatever value it
					// holds when this entry is chosen.
					this.midlet.platformRequest(MenuCanvas.homeUrl);
				} catch (ConnectionNotFoundException cnfe) {
				}
				break;
			case 9:
				try {
					this.midlet.destroyApp(true);
				} catch (MIDletStateChangeException msce) {
					msce.printStackTrace();
				}
				// This runs even when destroyApp throws, after the stack trace is printed.
				this.midlet.notifyDestroyed();
			}
			break;
		}

		// Runs after every key, including keys with no game action, so a highlight change shows at
		// once.
		this.repaint();
	}

}
