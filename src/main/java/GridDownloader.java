/*
 * Downloads a list of grid files over HTTP, shows it as a one-list menu and adds the chosen file's
 * grids to GridRenderer.grids. The first paint with no data starts a worker thread that fetches
 * the list and builds the menu. FIRE starts a second thread that fetches the chosen file, adds
 * each new grid line and sets status and importedCount before running the callback. The fields
 * message, menu, gridData and imported are written on those threads and read by paint and
 * keyPressed.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GridDownloader
{
	/**
	 * The list is a '|'-separated set of file names; each file is fetched from GRIDS_URL followed
	 * by its entry.
	 */
	private static final String LIST_URL = "http://grid-server.example/grids/index.php";
	private static final String GRIDS_URL = "http://grid-server.example/grids/";
	private static final String HOST = "www.puzzle-site.example";
	private static final int HTTP_OK = 200;

	private GameScreen owner;
	private Runnable callback;
	/**
	 * Raw list text; empty means no list has arrived.
	 */
	private String gridData;
	private boolean imported;
	private MessageBox message;
	private MenuModel menu = null;
	/**
	 * Makes sure the list thread is started only once.
	 */
	private boolean loading;
	/**
	 * importedCount and status are read by GameScreen.finishImport once the callback runs.
	 */
	public int importedCount;
	public int status;

	public GridDownloader(GameScreen screen, Runnable handler)
	{
		owner = screen;
		callback = handler;
		gridData = "";
		imported = false;
		importedCount = 0;
		message = null;
		status = 0;
		loading = false;
	}

	/**
	 * Draws in priority order: an open message box, then the finished-import result, then the list
	 * menu. The first paint with no data shows text 46 and starts the list download.
	 */
	public final void paint(Graphics graphics, int screenWidth, int screenHeight)
	{
		if (message != null)
		{
			message.paint(graphics, 5, 5, screenWidth - 10, screenHeight - 10);
			return;
		}

		if (imported)
		{
			StringBuffer builder = new StringBuffer(Integer.toString(importedCount));
			builder.append(GridRenderer.texts[45]);
			message = new MessageBox(builder.toString(), 1);
			message.paint(graphics, 5, 5, screenWidth - 10, screenHeight - 10);
			// With the menu gone, later keys only close boxes.
			menu = null;
			return;
		}

		if (gridData.length() == 0 && !loading)
		{
			loading = true;
			message = new MessageBox(GridRenderer.texts[46], 1);
			message.paint(graphics, 5, 5, screenWidth - 10, screenHeight - 10);
			owner.repaint();
			// The download runs on its own thread so that paint returns while the connection
			// blocks. It starts once, even if the message is closed before the list comes.
			new Thread()
			{
				public final void run()
				{
					loadList();
				}
			}
			.start();
		}

		if (menu != null)
		{
			menu.paint(graphics, GridRenderer.gridY - 5, GridRenderer.gridPixels, GridRenderer.gridPixels - 10);
		}
	}

	/**
	 * Builds a one-list menu from gridData: each '|' field becomes an item named by its text
	 * before the first '.', with the field's position as its id so importGrid can find the same
	 * entry. It stops at the first empty field.
	 */
	private void loadMenu()
	{
		menu = new MenuModel();
		Vector items = new Vector();
		Vector lists = new Vector();
		int index = 0;

		while (true)
		{
			String entry = GridRenderer.splitField(gridData, "|", index);
			if (entry.length() == 0)
			{
				break;
			}
			String name = GridRenderer.splitField(entry, ".", 0);
			GridItem item = new GridItem(name, false, index, ' ');
			items.addElement(item);
			index++;
			if (entry.length() <= 0)
			{
				break;
			}
		}

		lists.addElement(new ItemList(GridRenderer.texts[25], items, 0));
		menu.setLists(lists);
	}

	private void loadList()
	{
		// Runs on the worker thread; an empty reply sets status 0 and runs the callback.
		gridData = httpGet(LIST_URL);
		if (gridData.length() == 0)
		{
			status = 0;
			callback.run();
		}
		loadMenu();
		message = null;
		owner.repaint();
	}

	/**
	 * Fetches url with GET and returns the body decoded with the platform default charset, or ""
	 * on a reply other than 200. An exception leaves result as it stood, and the stream and
	 * connection are closed either way.
	 */
	private static String httpGet(String url)
	{
		HttpConnection connection = null;
		InputStream input = null;
		String result = "";

		try
		{
			connection = (HttpConnection)Connector.open(url);
			
				connection.setRequestMethod("GET");
			
			connection.setRequestProperty("Host", HOST);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

			if (connection.getResponseCode() == HTTP_OK)
			{
				input = connection.openInputStream();
				int length = (int)connection.getLength();

				// With a known length it reads 1024-byte chunks capped by the bytes left, stopping
				// early at end of stream; with length -1 it reads byte by byte to the end.
				if (length != -1)
				{
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					byte[] chunk = new byte[1024];
					// a single read may return only part of the body
					int offset = 0;
					while (offset < length)
					{
						int count = input.read(chunk, 0, Math.min(chunk.length, length - offset));
						if (count == -1)
						{
							break;
						}
						output.write(chunk, 0, count);
						offset += count;
					}
					result = new String(output.toByteArray());
					output.close();
				}
				else
				{
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					int value;
					while ((value = input.read()) != -1)
					{
						output.write(value);
					}
					result = new String(output.toByteArray());
					output.close();
				}
			}
			else
			{
				
					return "";
			}
		}
		catch (Exception ignored)
		{
		}
		finally
		{
			try
			{
				if (input != null)
				{
					input.close();
				}
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (Exception ignored2)
			{
			}
		}

		
		return result;
	}

	public final void keyPressed(int keyCode, int action)
	{
		if (message != null)
		{
			message = null;
			return;
		}

		// The first key after an import only clears its flag and count.
		if (imported)
		{
			imported = false;
			importedCount = 0;
		}

		// Until the list has come there is no menu to move in or pick from.
		if (menu == null)
		{
			return;
		}

		if (action == Canvas.DOWN || action == Canvas.KEY_NUM8 || action == Canvas.UP || action == Canvas.KEY_NUM2)
		{
			menu.keyPressed(keyCode, action);
			return;
		}

		// FIRE shows text 6 and imports on a worker thread, so the screen can repaint while the
		// file downloads.
		if (action == Canvas.FIRE && keyCode != '5')
		{
			message = new MessageBox(GridRenderer.texts[6], 1);
			owner.repaint();
			new Thread()
			{
				public final void run()
				{
					processSelection();
				}
			}
			.start();
		}
	}

	private void processSelection()
	{
		// status becomes 1 after any import, even one that added no grids, so the count shown can
		// be 0.
		int selected = menu.selectedId();
		importedCount = importGrid(selected);
		imported = true;
		message = null;
		// status 1 makes GameScreen.finishImport report importedCount, and 0 makes it report
		// failure.
		status = 1;
		callback.run();
	}

	/**
	 * Fetches the list entry at elementIndex and adds each of its lines, stopping at the first
	 * empty line or when free memory falls below 40000 bytes, which leaves text 68 open. Lines
	 * addGrid rejects are not counted.
	 */
	private int importGrid(int elementIndex)
	{
		String entry = GridRenderer.splitField(gridData, "|", elementIndex);
		int count = 0;

		StringBuffer urlBuilder = new StringBuffer(GRIDS_URL);
		urlBuilder.append(entry);
		String content = httpGet(urlBuilder.toString());
		if (content.length() == 0)
		{
			return 0;
		}

		int lineIndex = 0;
		while (true)
		{
			String line = GridRenderer.splitField(content, "\n", lineIndex);
			if (line.length() == 0)
			{
				break;
			}

			if (GridRenderer.getFreeMemoryBytes() < 40000)
			{
				message = new MessageBox(GridRenderer.texts[68], 1);
				break;
			}

			if (addGrid(line))
			{
				count++;
			}

			lineIndex++;
			if (line.length() <= 0)
			{
				break;
			}
		}

		return count;
	}

	/**
	 * Accepts a line only if its fifth space-separated field has exactly 81 characters and its id
	 * is not stored yet. The record is the line followed by a mask with 1 for each '0' cell:
	 * content starting "5300" gives a mask starting "0011".
	 */
	private boolean addGrid(String line)
	{
		StringBuffer grid = new StringBuffer("");
		String id = GridRenderer.splitField(line, " ", 0);
		String content = GridRenderer.splitField(line, " ", 4);

		if (content.length() != 81)
		{
			return false;
		}

		int parsedId = Integer.parseInt(id);
		if (hasGridId(parsedId))
		{
			return false;
		}

		grid.append(line);

		for (int i = 0; i < content.length(); i++)
		{
			if (content.charAt(i) == '0')
			{
				grid.append("1");
			}
			else
			{
				grid.append("0");
			}
		}

		GridRenderer.grids.addElement(grid.toString());
		return true;
	}

	/**
	 * Parses every stored record to compare ids, so each imported line costs one pass over all
	 * grids.
	 */
	private static boolean hasGridId(int targetId)
	{
		for (int i = 0; i < GridRenderer.grids.size(); i++)
		{
			GridRecord record = new GridRecord((String)GridRenderer.grids.elementAt(i));
			if (record.id == targetId)
			{
				return true;
			}
		}
		return false;
	}
}
