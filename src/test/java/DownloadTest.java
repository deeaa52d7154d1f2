/*
 * Exercises grid downloads from a full-version start with in-memory stores, against an HttpServer
 * built by GridServer over the files in stubs/gridserver. Java's http.proxyHost and http.proxyPort
 * send the game's own request URLs to whatever local port a test picks. The tests cover three
 * cases: a good download adds three grids, a closed port shows texts[44], and a hung server sees
 * no second connection while keys are pressed. The last test checks that answering no at the
 * warning leaves the 50 seeded grids alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Download grids, with Java's proxy settings pointing the game's own URLs at the grid server
 * stand-in; the full version is set here.
 */
public class DownloadTest extends Phone
{
	@Before
	public void startFullVersion() throws Exception
	{
		start("memory");
		GridRenderer.fullVersion = true;
	}

	/**
	 * Other test classes expect the trial, so the flag set before each test is cleared again here.
	 */
	@After
	public void backToTrial()
	{
		GridRenderer.fullVersion = false;
	}

	static void proxy(int port)
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	@Test
	public void downloadAddsTheNewGridsOfTheChosenFile() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back for the proxy setting.
		HttpServer server = GridServer.start(0, new File("stubs/gridserver"));
		try
		{
			proxy(server.getAddress().getPort());
			press('2');
			assertEquals(GameScreen.STATE_DOWNLOAD, GridRenderer.game.state);
			// LEFT then FIRE accepts the warning, where FIRE alone answers no, as the last test
			// shows.
			press(LEFT, FIRE);
			assertEquals(GameScreen.STATE_IMPORT, GridRenderer.game.state);
			Object importer = field(GridRenderer.game, "importer");
			// A null importer message means the file list has arrived, so the list can be read
			// from the importer's menu.
			waitFor(() -> field(importer, "message") == null);
			settle();
			MenuModel list = (MenuModel)field(importer, "menu");
			assertNotNull(list);
			ItemList files = (ItemList)((java.util.Vector)field(list, "lists")).elementAt(0);
			assertEquals("easy", ((GridItem)files.items.elementAt(0)).text);
			assertEquals("hard", ((GridItem)files.items.elementAt(1)).text);
			assertEquals(2, files.items.size());
			press(FIRE);
			waitFor(() -> GridRenderer.game.state == GameScreen.STATE_MENU);
			assertEquals("3 grids downloaded", alert());
			// The 50 seeded grids plus the 3 downloaded give 53, with the new ones at indexes 50
			// to 52.
			assertEquals(53, GridRenderer.grids.size());
			assertEquals("201 1 0 0 081040600", grid(50).substring(0, 19));
			assertEquals(203, GridRenderer.parseField0(grid(52)));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void unreachableServerGivesAnError() throws Exception
	{
		// Binding and at once closing a free port leaves a port where nothing listens, so the
		// connection fails.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		proxy(port);
		press('2', LEFT, FIRE);
		waitFor(() -> GridRenderer.game.state == GameScreen.STATE_MENU);
		assertEquals(GridRenderer.texts[44], alert());
		assertEquals(50, GridRenderer.grids.size());
	}

	@Test
	public void keysWhileTheListLoadsStartNoSecondDownload() throws Exception
	{
		// A server that takes the connection and never answers keeps the list loading.
		ServerSocket socket = new ServerSocket(0);
		proxy(socket.getLocalPort());
		press('2', LEFT, FIRE);
		// The first accept waits at most 5 seconds for the game's request, which is then held open
		// and never answered.
		socket.setSoTimeout(5000);
		Socket first = socket.accept();
		// Any key closes the loading message, then the screen repaints and DOWN comes.
		press(FIRE, DOWN);
		// Within 1 second no second connection may arrive; the expected timeout ends the check.
		socket.setSoTimeout(1000);
		try
		{
			socket.accept();
			fail("a second download started");
		}
		catch (SocketTimeoutException e)
		{
		}
		// Closing the held connection ends the first download with the same error as an
		// unreachable server.
		first.close();
		socket.close();
		waitFor(() -> GridRenderer.game.state == GameScreen.STATE_MENU);
		assertEquals(GridRenderer.texts[44], alert());
	}

	@Test
	public void noAtTheWarningReturnsToTheMenus() throws Exception
	{
		press('2', FIRE);
		assertEquals(GameScreen.STATE_MENU, GridRenderer.game.state);
		assertEquals(50, GridRenderer.grids.size());
	}
}
