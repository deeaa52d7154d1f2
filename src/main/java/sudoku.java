/*
 * Runs a Sudoku MIDlet's lifecycle: it seeds, loads and saves the puzzle list and the user options
 * in two record stores, and keeps both in GridRenderer's static fields, which serve as the shared
 * state. startApp shows a progress screen and fills an empty grid store from the built-in puzzle
 * table. It then runs initialize on a background thread, which loads grids and options and builds
 * the canvas; finishing the progress screen swaps that canvas in. destroyApp writes options and
 * then grids back, deleting and recreating each store so it holds only the new records.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class sudoku extends MIDlet
{
  private Display display;
  private ProgressScreen progressScreen;
  private Canvas canvas;
  /**
   * Holds a single record made of every grid string, each followed by "|", and is deleted and
   * rebuilt on each save.
   */
  private RecordStore gridStore = null;
  /**
   * Holds one "key=value" record per option, also deleted and rebuilt on each save.
   */
  private RecordStore optionStore = null;

  /**
   * Built-in puzzles used only to seed an empty grid store. Entries are space-separated, and field
   * 4 holds the 81 cell digits that createDefaultGrids turns into flags.
   */
  private String[] gridData =
  {  
    "01 1 0 0 610200030500010800008607502009040020006820190205070300800003640703402050004001080",
    "02 1 0 0 071590008900008030030001270700030005095082040020007190060010002300804910087020050",
    "03 1 0 -1 007002800100300004053409607710204390300001006060500080501020400002005030090036072",
    "04 1 0 -1 807030010009800500600094083006708009074009860030500070100062030702050190090007005",
    "05 1 0 -1 400010002100003904056204700090040010780900506003027400501370060800009073030006005",
    "06 1 0 -1 250030007300702061040900200900200003500090780803067100008501076092300800070080004",
    "07 1 0 -1 400008012600021040107400003001004700004059800805006490006010209508090300090043008",
    "08 1 0 -1 002006300005803920043002600400500003007401809068030004300609002071005096050010008",
    "09 1 0 -1 400360070206800100900005302003700501120006008700031400500004603002608004064003010",
    "10 1 0 -1 063100040020800703080470600306590200040006009010004350001008590207005800008907002",
    "26 2 0 0 017020000960000210003900057000050032230000140056002008300200004000584000005001700",
    "27 2 0 0 300570040500000701008406305734000000000000000000963000000300580406100007250080910",
    "28 2 0 -1 015908706006003850030000040040600097082704000060300405054206078000800500001009620",
    "29 2 0 -1 750040003001607050003050719030000008410800000000425900020704000387000600000300090",
    "30 2 0 -1 001005207830142060652790010189007305200000700500000006000500600005829104000400002",
    "31 2 0 -1 087000000102000907000000024000020400246300001301784002003060258005213709900800000",
    "32 2 0 -1 000243080000619037000005904378006009000901000006400352020154000061397000704800000",
    "33 2 0 -1 900700000005310007003040102601003050300005420250000036020130600086900200000020090",
    "34 2 0 -1 002600059007009001004020006003002080200100030008047900040030010081004090020700040",
    "35 2 0 -1 060020035070090008020070100080200400001009200200054070310005900002010060800900040",
    "51 3 0 0 090230100500600200400070050300001000200050040007009080000040600040010003010002400",
    "52 3 0 0 001030009003005600080000040030040001002600000060009500208004090090060002600100400",
    "53 3 0 -1 050003010001060020000500003900000050007010008030002006006040002003006809080050004",
    "54 3 0 -1 002004300400500080600010000004070200100900040000003060900706030500002090200005070",
    "55 3 0 -1 040002300050090600008070240020009080000010020600020009070000100002030800060400002",
    "56 3 0 -1 040000008100090030050200700030001009004080506800900002400010600009007080000006003",
    "57 3 0 -1 010900800040800000300010400000004001005080030001005002800020070009560200006070500",
    "58 3 0 -1 005100700081060005020090400090050300007000009500200080006400000800070200010008006",
    "59 3 0 -1 800010005900005040704900200003200100009000800400090500008020003040080900001070000",
    "60 3 0 -1 700300000050700080008020900096200300500030400020080006040000003002050800800002001",
    "76 4 0 0 700400005090050010300000009050008090000900670600000100006000007040300020082006000",
    "77 4 0 0 400060090700040001020000070000080203080000006005003080200900300040000008069010000",
    "78 4 0 -1 500100007003080100000020900300041000700090002000500009002700600000200001004000290",
    "79 4 0 -1 000004008070001640006000900001005080009070050000060300200053400000800100005006000",
    "80 4 0 -1 060170000002004005000005040070000904100900070000002050006007090000300002090600001",
    "81 4 0 -1 040001000900760080000002700003600200800020500001040000105900040090000003060004000",
    "82 4 0 -1 300050070000800600001003004200300008800090000000208100006005030000060081004000200",
    "83 4 0 -1 000710000010003600400008200600900000200001030090002040800006001059000000700500004",
    "84 4 0 -1 006005030000060180004000002030050070000800006001003400020300800080090000000208001",
    "85 4 0 -1 020003001000500004009004800060010003001740000000009070000030007080006040200000690",
    "101 4 0 0 000000014000000203800050000000207000031000000000000650600000700000140000000300000",
    "102 4 0 0 000000015020060000000000408003000900000100000000008000150400000000070300800000060",
    "103 4 0 0 000000031028000000000000000000208400730000060000500000160070000000400200300000000",
    "104 4 0 0 000000054200070000000010000060000730005400000000000000710000200800300000000500009",
    "105 4 0 0 000000054700020000000010000060000730005400000000000000170000200200300000000500008",
    "106 4 0 0 000000071050008000000000000060040030200170000000300600000002500401000000700000000",
    "107 4 0 0 000000071300800000080000000005041000020000300000070000601000040000200600700000000",
    "108 4 0 0 000000072080600000010000000400097000000000800300000000703000040000180600000500000",
    "109 4 0 0 000000081020040000000700000000050620300090000100000000040300200500008000000100000",
    "110 4 0 0 000000081030020000000700000000050620400090000100000000020400300500008000000100000"
  };

  /**
   * Gives every option in GridRenderer its default before anything is read from storage;
   * loadOptions later overwrites whichever options were saved. Texts and colors are loaded for
   * language 0 and scheme 0 so they exist while the progress screen shows.
   */
  public sudoku()
  {
    // Stays true until the loading thread started in startApp finishes; destroyApp checks it
    // before saving.
    GridRenderer.loading = true;
    // appState goes 0 here, 1 after loading, 2 while exiting and 3 just before notifyDestroyed.
    GridRenderer.appState = 0;
    display = Display.getDisplay(this);
    GridRenderer.grids = new Vector<String>();
    GridRenderer.currentGrid = -1;
    GridRenderer.language = 0;
    GridRenderer.autoCheck = 1;
    GridRenderer.digitPixels = 9;
    GridRenderer.enterMode = 0;
    GridRenderer.suggestTip = 0;
    GridRenderer.colorScheme = 0;
    GridRenderer.enterGridMode = 0;
    GridRenderer.chosenLevel = 1;
    GridRenderer.showPossibles = 0;
    GridRenderer.firstTime = 1;
    GridRenderer.midlet = this;
    GridRenderer.gridPixels = -1;
    GridRenderer.loadColors(GridRenderer.colorScheme);
    GridRenderer.loadTexts(0);
  }

  public final void startApp()
  {
    getAppProperty("partner_id");
    System.gc();
    // This callback runs when the loading thread calls progressScreen.finish, and switches the
    // display to the canvas that initialize built.
    progressScreen = new ProgressScreen(new Runnable()
    {
      public final void run()
      {
        progressScreen = null;
        display.setCurrent(canvas);
      }
    });
    display.setCurrent(progressScreen);
    try
    {
      gridStore = RecordStore.openRecordStore("sudoku_grids", true);
    }
    catch (Exception localException1)
    {
      System.out.println("open grid store " + localException1.toString());
    }
    try
    {
      // Seeds only when the store is empty or could not be opened. If it is null, writeRecord
      // swallows the failed add, so nothing is stored and loadGrids later finds no grids.
      if ((gridStore == null) || (gridStore.getNumRecords() == 0))
        createDefaultGrids();
    }
    catch (Exception localException2)
    {
    }
    // The order inside matters: loading is cleared only after initialize and finish return, so an
    // exit before then skips saving.
    new Thread()
    {
      public final void run()
      {
        initialize();
        progressScreen.finish();
        GridRenderer.loading = false;
        GridRenderer.appState = 1;
      }
    }
    .start();
  }

  /**
   * Runs on the loading thread. Grids load before options because the saved grid option is
   * resolved against the loaded list, and upgradeGrids runs only when GridRenderer.fullVersion is
   * set.
   */
  public final void initialize()
  {
    loadGrids();
    if (GridRenderer.fullVersion)
      upgradeGrids();
    try
    {
      optionStore = RecordStore.openRecordStore("sudoku_options", true);
    }
    catch (Exception localException1)
    {
    }
    try
    {
      if ((optionStore != null) && (optionStore.getNumRecords() > 0))
        loadOptions();
    }
    catch (Exception localException2)
    {
    }
    // Reloaded because loadOptions may have changed language and colorScheme.
    GridRenderer.loadTexts(GridRenderer.language);
    GridRenderer.loadColors(GridRenderer.colorScheme);
    try
    {
      // An Error thrown while building the canvas is caught here, and canvas keeps its previous
      // value.
      canvas = createCanvas();
    }
    catch (Error localError)
    {
    }
    System.gc();
  }

  // Uses the Nokia full-screen canvas when the device has it, else the plain one
  private static Canvas createCanvas()
  {
    try
    {
      // Throws when the Nokia class is absent, which sends control to the fallback below.
      Class.forName("com.nokia.mid.ui.FullCanvas");
      // GameCanvas is loaded by name, so failing to find or construct it also ends in the
      // fallback.
      Class localClass = Class.forName("GameCanvas");
      // Sets light 0 to level 90 through the Nokia device API before the canvas is returned.
      DeviceControl.setLights(0, 90);
      return (Canvas)localClass.newInstance();
    }
    catch (Exception localException)
    {
    }
    return new SimpleCanvas();
  }

  /**
   * Joins GridRenderer.grids into one record in the form loadGrids reads back; entries A and B
   * give "A|B|". Each list slot is set to null once appended, so this has to be the last reader of
   * the list.
   */
  private void saveGrids()
  {
    StringBuffer localStringBuffer = new StringBuffer("");
    if (gridStore != null)
    {
      try
      {
        // Closing, deleting and reopening drops every old record, so the single new record is the
        // only one left. If any step throws, the catch leaves the store as it stands and
        // writeRecord swallows a failed add.
        gridStore.closeRecordStore();
        RecordStore.deleteRecordStore("sudoku_grids");
        gridStore = null;
        gridStore = RecordStore.openRecordStore("sudoku_grids", true);
      }
      catch (Exception localException1)
      {
      }
      int i = 0;
      while (i < GridRenderer.grids.size())
      {
        localStringBuffer.append((String)GridRenderer.grids.elementAt(i));
        GridRenderer.grids.setElementAt(null, i);
        localStringBuffer.append("|");
        i += 1;
      }
      System.gc();
      writeRecord(gridStore, localStringBuffer.toString());
      try
      {
        gridStore.closeRecordStore();
      }
      catch (Exception localException2)
      {
      }
    }
  }

  /**
   * Nothing is saved when the option store was never opened. Each option becomes its own record,
   * read back by key in loadOptions.
   */
  private void saveOptions()
  {
    if (optionStore != null)
    {
      try
      {
        optionStore.closeRecordStore();
        RecordStore.deleteRecordStore("sudoku_options");
        optionStore = null;
        optionStore = RecordStore.openRecordStore("sudoku_options", true);
      }
      catch (Exception localException1)
      {
      }
      // Saves the number parseField0 reads from the current grid's record, not its list position,
      // and findGridIndex maps it back on load. The value is -1 when currentGrid is negative or
      // past the end of the list.
      String str1 = (GridRenderer.currentGrid >= 0) && (GridRenderer.currentGrid < GridRenderer.grids.size())
          ? "grid=" + Integer.toString(GridRenderer.parseField0((String)GridRenderer.grids.elementAt(GridRenderer.currentGrid)))
          : "grid=-1";
      writeRecord(optionStore, str1);
      String str2 = "language=" + Integer.toString(GridRenderer.language);
      writeRecord(optionStore, str2);
      String str3 = "autoCheck=" + Integer.toString(GridRenderer.autoCheck);
      writeRecord(optionStore, str3);
      String str4 = "cellsize=" + Integer.toString(GridRenderer.digitPixels);
      writeRecord(optionStore, str4);
      String str5 = "enterMode=" + Integer.toString(GridRenderer.enterMode);
      writeRecord(optionStore, str5);
      String str6 = "suggestTip=" + Integer.toString(GridRenderer.suggestTip);
      writeRecord(optionStore, str6);
      String str7 = "colorScheme=" + Integer.toString(GridRenderer.colorScheme);
      writeRecord(optionStore, str7);
      String str8 = "enterGridMode=" + Integer.toString(GridRenderer.enterGridMode);
      writeRecord(optionStore, str8);
      // firstTime is always written as 0, so after one saved exit the loaded value is 0.
      writeRecord(optionStore, "firstTime=0");
      try
      {
        optionStore.closeRecordStore();
      }
      catch (Exception localException2)
      {
      }
    }
  }

  /**
   * Rebuilds GridRenderer.grids from the grid store and reports progress to the progress screen as
   * it goes.
   */
  private void loadGrids()
  {
    RecordEnumeration localRecordEnumeration;
    String str2;
    String str1 = "";
    try {
        localRecordEnumeration = gridStore.enumerateRecords(null, null, false);
        localRecordEnumeration.reset();
        // When several records exist, only the last one enumerated stays in str1. A missing store
        // or a read failure leaves str1 empty, so no grids are added.
        while (localRecordEnumeration.hasNextElement())
        {
            int i = localRecordEnumeration.nextRecordId();
            str1 = new String(gridStore.getRecord(i));
        }
    } catch (Exception e) {}
    // Each entry is followed by exactly one "|", so the count of "|" is the number of entries. For
    // "A|B|" it is 2, so fields 0 and 1 give A and B, and progress reads 1 of 2, then 2 of 2.
    int j = GridRenderer.countChar(str1, '|');
    try
    {
      for (int i = 1; i <= j; ++i)
      {
        System.gc();
        str2 = GridRenderer.splitField(str1, "|", i - 1);
        // An empty field ends the loop early, and entries after it are not added.
        if (str2.length() == 0)
          break;
        GridRenderer.grids.addElement(str2);
        progressScreen.setProgress(i, j);
      }
    }
    catch (Exception localException)
    {
    }
    System.gc();
  }

  /**
   * Applies each stored "key=value" record to the GridRenderer field with the same key, and
   * ignores unknown keys. A value that Integer.parseInt rejects throws out of the loop, so records
   * after it are not applied.
   */
  private void loadOptions()
  {
    try {
        optionStore.getNumRecords();
        RecordEnumeration localRecordEnumeration = optionStore.enumerateRecords(null, null, false);
        localRecordEnumeration.reset();
        while (localRecordEnumeration.hasNextElement())
        {
            int j = localRecordEnumeration.nextRecordId();
            String str3 = new String(optionStore.getRecord(j));
            String str1 = GridRenderer.splitField(str3, "=", 0);
            String str2 = GridRenderer.splitField(str3, "=", 1);
            if (str1.compareTo("grid") == 0)
            {
                int k = Integer.parseInt(str2);
                // Maps the saved grid number back to a list position. This needs GridRenderer.grids
                // loaded first, which initialize does before calling this.
                GridRenderer.currentGrid = findGridIndex(k);
            }
            else if (str1.compareTo("language") == 0) GridRenderer.language = Integer.parseInt(str2);
            else if (str1.compareTo("autoCheck") == 0) GridRenderer.autoCheck = Integer.parseInt(str2);
            else if (str1.compareTo("cellsize") == 0) GridRenderer.digitPixels = Integer.parseInt(str2);
            else if (str1.compareTo("enterMode") == 0) GridRenderer.enterMode = Integer.parseInt(str2);
            else if (str1.compareTo("suggestTip") == 0) GridRenderer.suggestTip = Integer.parseInt(str2);
            else if (str1.compareTo("colorScheme") == 0) GridRenderer.colorScheme = Integer.parseInt(str2);
            else if (str1.compareTo("enterGridMode") == 0) GridRenderer.enterGridMode = Integer.parseInt(str2);
            else if (str1.compareTo("firstTime") == 0) GridRenderer.firstTime = Integer.parseInt(str2);
        }
    } catch (Exception e) {}
  }

  /**
   * Linear search for the first grid whose parseField0 value equals paramInt. It returns -1 when
   * none matches, for example when the saved option was -1.
   */
  private static int findGridIndex(int paramInt)
  {
    for (int i = 0; i < GridRenderer.grids.size(); ++i)
    {
      String str = (String)GridRenderer.grids.elementAt(i);
      if (GridRenderer.parseField0(str) == paramInt)
        return i;
    }
    return -1;
  }

  public final void pauseApp()
  {
  }

  /**
   * Saving is skipped while loading is still true, that is until the loading thread has
   * finished. This avoids overwriting the stores with a partly loaded grid list.
   */
  public final void destroyApp(boolean unconditional)
  {
    // Marks the exit as in progress before the game menu is updated.
    GridRenderer.appState = 2;
    // Only a game that is showing its grid has its menu updated before saving.
    if ((GridRenderer.game != null) && (GridRenderer.game.state == GameScreen.STATE_GRID))
      GridRenderer.game.updateMenu();
    try
    {
        Thread.sleep(1000);
    }
    catch (Exception localException)
    {
    }
    // Both saves are skipped if the loading thread has not cleared the flag yet.
    if (!GridRenderer.loading)
    {
      System.gc();
      saveOptions();
      // Must stay after saveOptions, which reads GridRenderer.grids that saveGrids clears.
      saveGrids();
    }
    GridRenderer.appState = 3;
    notifyDestroyed();
  }

  /**
   * Appends paramString as a new record using the platform default encoding, the same one new
   * String(byte[]) uses when loading. Any failure, including a null store, is swallowed, and the
   * record is simply not written.
   */
  public static void writeRecord(RecordStore gameStore, String paramString)
  {
    byte[] arrayOfByte = paramString.getBytes();
    try
    {
      gameStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Builds one record from the built-in table in the format loadGrids expects. Each entry is
   * followed directly by its cell flags, with no separator, and then by "|".
   */
  public final void createDefaultGrids()
  {
    StringBuffer localStringBuffer = new StringBuffer("");
    String str = "";
    for (int j = 0; j < gridData.length; ++j)
    {
      str = gridData[j];
      localStringBuffer.append(str);
      // For cells beginning "610200030" the appended flags begin "001011101".
      String str2 = GridRenderer.splitField(str, " ", 4);
      // one flag per cell: "1" for an empty cell, "0" for a given digit
      for (int k = 0; k < str2.length(); ++k)
        localStringBuffer.append(str2.charAt(k) == '0' ? "1" : "0");
      localStringBuffer.append("|");
      // Each table slot is released after use, so the table cannot be read again afterwards.
      gridData[j] = null;
    }
    writeRecord(gridStore, localStringBuffer.toString());
    System.gc();
  }

  /**
   * Re-serializes every loaded grid through GridRecord: a state of -1 becomes 0, and each list
   * entry is replaced by its toSaveString form, which saveGrids later writes out.
   */
  public static void upgradeGrids()
  {
    for (int i = 0; i < GridRenderer.grids.size(); ++i)
    {
      GridRecord localGridRecord = new GridRecord((String)GridRenderer.grids.elementAt(i));
      if (localGridRecord.state == -1)
        localGridRecord.state = 0;
      GridRenderer.grids.setElementAt(localGridRecord.toSaveString(), i);
    }
  }
}
