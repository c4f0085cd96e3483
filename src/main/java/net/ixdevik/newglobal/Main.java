/*
 * Main screen of the app: it lists the downloaded videos grouped by category, read from a local
 * database file on external storage, and offers maintenance actions. onCreate reads the language
 * and notice preferences, wires the buttons and loads the category table once; onResume reloads
 * the language number and storage choice, rebuilds the whole list through setList, and restores
 * the scroll position that onPause saved. The same five actions are reachable from the button's
 * dialog and from the options menu: delete the database, sync download flags against the media
 * server, move the video folder between internal and external storage, bulk download, and content
 * update. Storage moves pass state through IO_SEL and IO_NUM across storageSet, storageDialog and
 * copyTask.
 */
package net.ixdevik.newglobal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.ixdevik.newglobal.comm.AllDownload;
import net.ixdevik.newglobal.comm.Common;
import net.ixdevik.newglobal.comm.MergeAdapter;
import net.ixdevik.newglobal.comm.QAdapter;

/**
 * onCreate stores the running instance in the static mContext and mainAct fields, and setList
 * passes mContext to QAdapter.get_lang_title.
 */
public class Main extends Activity {
  /**
   * back_START is the start of the two-second exit window in onBackPressed. Because press_BACK
   * starts false, the first back press always shows the toast, whatever back_START holds.
   */
  private long back_START;
  private long back_END;  
  public static Context mContext = null;
  public static Activity mainAct = null;

  private ListView lv;
  /**
   * LIST_POS and OFFSET hold the first visible row and its pixel offset. onPause saves them and
   * onResume restores them, because setList replaces the adapter and resets the scroll position.
   */
  private int LIST_POS = 0;
  private int OFFSET = 0;

  private String LANG_TITLE;
  private String DEVICE_LANG;
  private String MSG_NOTICE;
  /**
   * Rows come from QAdapter.get_Category. Column 0 is the key passed to get_list_ucc, and the row
   * index also picks the header strings in makeHeader, which has nine labels.
   */
  private String[][] CATEGORY;
  /**
   * LANG_NUM is read from the "num" key of the "cur_lang" preferences in onResume, defaulting to
   * 1.
   */
  private int LANG_NUM;
  /**
   * IO_NUM is the storage currently in use: 0 means internal and 1 means external. It is loaded
   * from QAdapter.getDataIO in onResume and preselects the storage choice dialog.
   */
  private int IO_NUM;

  private SharedPreferences PREF;
  private static String TAG = "Main";
  private static Toast _toast = null;

  /**
   * This is appended to the external storage root. setList and DB_delete both build the database
   * path as root + DIR_HOME + Common.DB_FILE_PATH.
   */
  private String DIR_HOME = "/data/net.ixdevik/";

  /**
   * IO_SEL is the storage the user has just picked. storageSet sets it before calling
   * storageDialog, which reads it for the message and the path suffixes, and copyTask reads it to
   * undo a failed move.
   */
  private int IO_SEL;
  
 /*************************************************************************/
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    mContext = this;
    mainAct = this;
    back_START = System.currentTimeMillis();
    
    // The "cur_lang" preferences hold the keys "device", "notice" and "num".
    PREF = getSharedPreferences("cur_lang", MODE_PRIVATE);
    DEVICE_LANG = PREF.getString("device", "NONE");
    MSG_NOTICE = PREF.getString("notice", "N");
    // The default "NONE" means no language has been stored yet, so the device locale's language is
    // saved once.
    if(DEVICE_LANG.equals("NONE")) { setDevLang(); }
    // The notice keeps reappearing on each creation until the close button is pressed, because
    // only that button writes "Y".
    if(MSG_NOTICE.equals("N")) {
      new AlertDialog.Builder(this)
      .setTitle(getResources().getString(R.string.tt_notice))
      .setMessage(getResources().getString(R.string.msg_app_notice))
      .setPositiveButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          SharedPreferences.Editor editor = PREF.edit();
          editor.putString("notice", "Y");
          editor.commit();
        }
      }).show();
    }

    // Entire download
    ImageButton all_download = (ImageButton) findViewById(R.id.all_download);
    // The all_download button opens Sub_Menu, whose items invoke the same methods as the options
    // menu.
    all_download.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Sub_Menu();
      }
    });

    // Favorite
    ImageButton favorite = (ImageButton) findViewById(R.id.btn_fav);
    favorite.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The extras are read when the button is clicked. By then onResume has already loaded
        // LANG_NUM from preferences.
        Intent intent = new Intent(Main.this, Favorite.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DEVICE_LANG", DEVICE_LANG);
        intent.putExtra("LANG_NUM", LANG_NUM);
        startActivity(intent);
      }
    });

    // Categories
    CATEGORY = QAdapter.get_Category();
  }
  
  // Sub menu
  private void Sub_Menu(){
    // Item positions in R.array.msg_context_menu must match this switch: 0 deletes the database, 1
    // syncs, 2 sets storage, 3 downloads all and 4 updates content.
    new AlertDialog.Builder(this)
    .setTitle(getResources().getString(R.string.bt_menu))
    .setItems(R.array.msg_context_menu, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case (0) : // DB File Delete
            DB_delete(); break;
          case (1) :   // DataSync
            DataSync(); break;
          case (2) : // Set Directory
            storageSet(); break;
          case (3) : // Download All
            // Entire_Download checks the network again itself, so this outer check only decides
            // between its dialog and the toast.
            if(Common.NetworkChk(Main.this)){
              Entire_Download();
            }else{
              makeToast(getResources().getString(R.string.err_network));
            }
            break;
          case (4) :
            UccVideoUpdate(); break;
          default: break;
        }
      }
    }).setNegativeButton(getResources().getString(R.string.btn_close), null).show();
  }
 /*************************************************************************/
  // Set the value when the first enter
  public void setDevLang() {
    // The stored value is the locale's language code, for example "ko" or "en". setList and
    // GoAllDown compare it with "ko" to pick the subtitle column.
    PREF = getSharedPreferences("cur_lang", MODE_PRIVATE);
    SharedPreferences.Editor editor = PREF.edit();

    // Get Device Lang
    DEVICE_LANG = Locale.getDefault().getLanguage();
    editor.putString("device", DEVICE_LANG);
    editor.commit();
  }

  // Setting Main View
  public void setList() {
    // Set Download List
    String s = Environment.getExternalStorageDirectory() + DIR_HOME + Common.DB_FILE_PATH;
    // The list is only built when this file exists. Otherwise Intro is started on top, and Main is
    // not finished.
    File DB = new File(s);

    // Check DB file
    Common.DebugLog.log(TAG, DB + ", " + DB.exists());

    // If DB file exists
    if (DB.exists()) {
      // Set the title
      LANG_TITLE = QAdapter.get_lang_title(mContext, DEVICE_LANG, LANG_NUM);
      TextView lang_txt = (TextView) findViewById(R.id.lang_txt);
      lang_txt.setText(LANG_TITLE);
      lang_txt.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          Intent intent = new Intent(Main.this, Language.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent);
        }
      });

      // Set List
      View[] header = new View[CATEGORY.length];
      TextView[] ctgs = new TextView[CATEGORY.length];
      TextView[] subs = new TextView[CATEGORY.length];
      MainAdapter[] adapter = new MainAdapter[CATEGORY.length];

      // MergeAdapter concatenates the added header views and adapters in the order they are added,
      // so each header appears directly above its category's rows.
      MergeAdapter Merge = new MergeAdapter();
      
      if (CATEGORY != null) {
        for (int c = 0; c < CATEGORY.length; c++) {
          String[][] data = QAdapter.get_list_ucc(LANG_NUM, CATEGORY[c][0]);
          
          // A first cell of "NONE" marks a category with no rows. That category gets neither a
          // header nor an adapter, so empty categories disappear from the list.
          if (!data[0][0].equals("NONE")) {
            int getLANG;      
            // Column 1 holds the Korean subtitle and column 2 the other one. With DEVICE_LANG
            // "fr", for example, column 2 is shown.
            if(DEVICE_LANG.equals("ko")){
              getLANG = 1; //ko
            }else{
              getLANG = 2; //en
            }
              List<HashMap<String, Object>> Lists = new ArrayList<HashMap<String, Object>>();

              // Each database row becomes one map. Columns 1 to 8 and 10 to 13 are read, so every
              // row needs at least 14 columns.
              for (int i = 0; i < data.length; i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("list_img", data[i][4]);       //썸네일
                item.put("main_title", data[i][3]);     //메인타이틀
                item.put("sub_title", data[i][getLANG]); //서브타이틀
                item.put("play_time", data[i][6]);      //플레이타임
                
                item.put("ucc_idx", data[i][10]);
                item.put("lang_idx", data[i][11]);
                
                item.put("file_nm", data[i][8]);      //파일네임
                item.put("det_img", data[i][5]);      //상세 이미지
                item.put("down_yn", data[i][7]);      //DOWN_YN
                item.put("up_yn", data[i][12]);      //UP_YN
                item.put("fav_yn", data[i][13]);     //FAV_YN

                Lists.add(item);
              }

              // Only the first four keys are bound to views. The zero ids leave the remaining keys
              // in each map, unbound, for MainAdapter to use.
              String from[] = { "list_img", "main_title", "sub_title", "play_time", "ucc_idx", "lang_idx", "file_nm", "det_img", "down_yn", "up_yn", "fav_yn" };
              int to[] = { R.id.thumbnail, R.id.txt_title, R.id.txt_subtitle, R.id.txt_playtime, 0, 0, 0, 0, 0, 0, 0 };
              adapter[c] = new MainAdapter(this, Lists, R.layout.list_row, from, to);
              
              // The array slots passed in are still null. makeHeader inflates a new view and
              // returns it, and that returned view is what gets stored.
              header[c] = makeHeader(header[c], ctgs[c], subs[c], c);
              Merge.addView(header[c]);
              Merge.addAdapter(adapter[c]);

          } // If !data[0].equals("NONE") END

        } // FOR END
        lv = (ListView) findViewById(R.id.listview);
        // Each call installs a new MergeAdapter, so every resume rebuilds the entire list from the
        // database.
        lv.setAdapter(Merge);
        lv.setItemsCanFocus(true);

      }// If Category END

    } else {
      // If DB file does not exist
      // Go Intro
      Intent intent = new Intent(this, Intro.class);
      startActivity(intent);
    }

  }

/*************************************************************************/

  // Set Header of ListView
  public View makeHeader(View v, TextView tv, TextView tt, int num) {
    // The labels come from two parallel nine-entry arrays indexed by num, so num must be 0 to 8.
    // For example, num 2 gives ctg_p and ctg_p_sub.
    v = getLayoutInflater().inflate(R.layout.list_category, null);
    TextView tv1 = (TextView) v.findViewById(R.id.ctg_name);
    TextView tt1 = (TextView) v.findViewById(R.id.ctg_name_sub);
    int[] ctg_NAME = { R.string.ctg_m, R.string.ctg_j, R.string.ctg_p, R.string.ctg_g, R.string.ctg_h,
                       R.string.ctg_s, R.string.ctg_c, R.string.ctg_b, R.string.ctg_a };
    int[] ctg_SUB = { R.string.ctg_m_sub,  R.string.ctg_j_sub, R.string.ctg_p_sub, R.string.ctg_g_sub, R.string.ctg_h_sub,
                      R.string.ctg_s_sub, R.string.ctg_c_sub,  R.string.ctg_b_sub, R.string.ctg_a_sub };
    tv1.setText(getResources().getString(ctg_NAME[num]));
    tt1.setText(getResources().getString(ctg_SUB[num]));
    return v;
  }

/***********************************************************************************/
  public void makeToast(String str) {
    // The static _toast is replaced on every call. Each toast is shown centered on the screen.
    _toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
    _toast.setGravity(Gravity.CENTER, 0, 0);
    _toast.show();

  }

  /*************************************************************************/
  // Delete DB File
  private void DB_delete() {
    // This is the same path that setList checks.
    File DB = new File(Environment.getExternalStorageDirectory() + DIR_HOME + Common.DB_FILE_PATH);
    if (DB.exists()) {
      new AlertDialog.Builder(this)
      .setTitle(getResources().getString(R.string.tt_notice))
      .setMessage(getResources().getString(R.string.msg_del_q) + "\n\n※" + getResources().getString(R.string.msg_del_info))
      .setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          // Delete DB
          DB.delete();

          // Set TIME_STAMP to 0
          PREF = getSharedPreferences("cur_ver", MODE_PRIVATE);
          SharedPreferences.Editor editor = PREF.edit();
          editor.putLong("update", 0);
          editor.commit();
          Common.DebugLog.log(TAG, "PREF UPDATE 0");

          makeToast(getResources().getString(R.string.msg_delete));

          // Go Intro
          Intent ii = new Intent(Main.this, Intro.class);
          startActivity(ii);
          finish();
        }
      }).setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) { /* User clicked Cancel */
        }
      }).show();

    } else {
      // If No database file
      makeToast(getResources().getString(R.string.err_dbfile));
    }
  }

  /*************************************************************************/
  // Confirm : Data Synchronize
  private void DataSync() {
    // Without a network connection only a toast is shown, and no dialog appears.
    boolean networkStatus = Common.NetworkChk(this);
    if (networkStatus) {
      new AlertDialog.Builder(this)
      .setTitle(getResources().getString(R.string.tt_notice))
      .setMessage(getResources().getString(R.string.msg_sync_q))
      .setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          // DataSync
          new DataSyncTask().execute(100);
        }
      }).setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) { /* User clicked Cancel */
        }
      }).show();
    } else {
      makeToast(getResources().getString(R.string.err_network));
    }
  }

  // AsyncTask : DataSync
  private class DataSyncTask extends AsyncTask<Integer, Integer, Integer> {
    /**
     * The spinner stays on screen from onPreExecute until onPostExecute, and the list is rebuilt
     * after it is dismissed.
     */
    ProgressDialog mProgress;

    @Override
    protected void onPreExecute() {
      mProgress = new ProgressDialog(Main.this);
      mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      mProgress.setMessage(getResources().getString(R.string.msg_sync));
      mProgress.show();
    }

    @Override
    protected Integer doInBackground(Integer... i) {
      // This is the current video folder as recorded by QAdapter. If it does not exist, nothing is
      // checked and the list is simply rebuilt.
      File ff = new File(QAdapter.getDataDir());
      boolean ff_h_exist, ff_l_exist;
      String file_name, dir_name;
      if (ff.exists()) {
        for (File file : ff.listFiles()) {
          // Exact file only(no Directory)
          if (file.isFile()) {
            file_name = file.getName();
            // The server URL is formed as MEDIA_SERVER_URL + quality folder + dir_name +
            // file_name. dir_name is derived from the file name by Common.convertDir.
            dir_name = Common.convertDir(file_name);

            // Check the video file is on the server.(High_Quality_Dir)
            ff_h_exist = Common.checkFile(file_name, Common.MEDIA_SERVER_URL + "~svcuser/ucc_binder/" + dir_name + file_name);

            // Check the video file is on the server.(Low_Quality_Dir)
            ff_l_exist = Common.checkFile(file_name, Common.MEDIA_SERVER_URL + "~svcuser/mweb/" + dir_name + file_name);

            Common.DebugLog.log(TAG, dir_name + file_name + " : " + ff_h_exist + "  *  " + ff_l_exist);

            // A file found in both folders gets set_down_mov called twice, first with "high" and
            // then with "low".
            if (ff_h_exist) QAdapter.set_down_mov(file_name, "high");
            if (ff_l_exist) QAdapter.set_down_mov(file_name, "low");

          }// IF isFile END
        } // FOR END
      }// IF Video Directory END
      // The result is not used. onPostExecute only dismisses the spinner and reloads the list.
      return null;
    }

    @Override
    protected void onPostExecute(Integer i) {
      mProgress.dismiss();
      // This runs on the UI thread, so setList can safely touch the views and show the updated
      // download flags.
      setList();
    }
  }

  /*************************************************************************/
  private class copyTask extends AsyncTask<String, Void, Boolean> {
    ProgressDialog prog;
    String sourceLoc;
    String targetLoc;

    @Override
    protected void onPreExecute() {
      prog = new ProgressDialog(Main.this, ProgressDialog.STYLE_SPINNER);
      prog.setMessage(getResources().getString(R.string.msg_sync));
      // The dialog cannot be cancelled, so back does not dismiss the spinner while files are being
      // copied.
      prog.setCancelable(false);
      prog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
      // The parameters arrive in the order source, then target, as storageDialog passes them.
      sourceLoc = params[0];
      targetLoc = params[1];
      try {
        // An IOException reports failure. Any other exception is not caught here.
        Common.CopyDir(new File(sourceLoc), new File(targetLoc));
        Common.DebugLog.log(TAG, sourceLoc + " , " + targetLoc);
      } catch (IOException e) {
        e.printStackTrace();
        return false;
      }
      return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      prog.dismiss();
      // A failed copy leaves the videos where they were, so the data folder goes back there.
      if (!result) {
        // IO_SEL is 0 or 1, so 1 - IO_SEL is the storage before the move. For example, a failed
        // move to external (IO_SEL 1) gives IO_NUM 0, and the data directory is set back to the
        // internal source folder.
        IO_NUM = 1 - IO_SEL;
        QAdapter.setDataDir(sourceLoc, IO_NUM);
      }
      Common.DebugLog.log(TAG, "Copy Fin");
    }
  }

  /*************************************************************************/
  // Set Directory
  private void storageSet() {
    Common.DebugLog.log(TAG, "IO NUM : " + IO_NUM);
    
    Common.getStorageDirectories();
    
    String EX_DIR;
    // On SDK levels above 18 the external card directory comes from getExternalMicroSDCardDir.
    // Below that it comes from getSecondaryStorageDirectory. storageDialog applies the same split
    // when building paths.
    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
      EX_DIR = Common.getExternalMicroSDCardDir(this);
    }else{
      EX_DIR = Common.getSecondaryStorageDirectory();
    }
    
    // This is the internal root as a string. The internal folder used for videos is this root +
    // "/data/net.ixdevik/mov/".
    final String IN_DIR = "" + Environment.getExternalStorageDirectory();

    new AlertDialog.Builder(this)
    .setTitle(getResources().getString(R.string.menu_storage))
    .setSingleChoiceItems(R.array.msg_sel_storage, IO_NUM, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        long EX_SIZE = 0;
        long IN_SIZE = 0;
          switch (which) {
            case (0):   // Internal Memory
              // If this directory is already selected, only log
              if (IO_NUM == 0) {
                Common.DebugLog.log(TAG, IO_NUM + " ");
              } else {
                // Moving to internal compares the size of the external video folder with the free
                // internal space. The comparison is strict: 500 MB of videos with exactly 500 MB
                // free is refused, and the toast shows the needed size.
                EX_SIZE = Common.getDirSize(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 ? EX_DIR : EX_DIR + "/net.ixdevik/mov/");
                IN_SIZE = Common.getAvailableMemorySize(IN_DIR);
                Common.DebugLog.log(TAG, "SIZE : " + EX_SIZE + "  .  " + IN_SIZE);
                // Check empty space
                if (IN_SIZE > EX_SIZE) {
                  // IO_SEL must be set before storageDialog runs, because that method reads it to
                  // choose the message and the path suffixes.
                  IO_SEL = 0;
                  // The arguments are (source root, target root). storageDialog appends the folder
                  // suffixes to both.
                  storageDialog(EX_DIR, IN_DIR);
                } else {
                  makeToast(getResources().getString(R.string.err_size) + "\n" + getResources().getString(R.string.err_need) + Common.formatSize(EX_SIZE));
                } // If Empty space END
              } // If IO NUM END
              break;
            case (1):   // External Memory
              // If external storage dose not exist
              if (EX_DIR == null || "permission".equals(EX_DIR)) {
                makeToast(getResources().getString(R.string.err_storage));
              } else {
                // If this directory is already selected, only log
                if (IO_NUM == 1) {
                  Common.DebugLog.log(TAG, IO_NUM + ", " + EX_DIR);
                } else {
                  // Moving to external compares the size of the internal video folder with the
                  // free space on the card, using the same strict rule.
                  IN_SIZE = Common.getDirSize(IN_DIR + "/data/net.ixdevik/mov/");
                  EX_SIZE = Common.getAvailableMemorySize(EX_DIR);
                  Common.DebugLog.log(TAG, "SIZE : " + IN_SIZE + "  .  " + EX_SIZE);
                  // Check empty space
                  if (EX_SIZE > IN_SIZE) {
                    IO_SEL = 1;
                    storageDialog(IN_DIR, EX_DIR);
                  } else {
                    makeToast(getResources().getString(R.string.err_size) + "\n" + getResources().getString(R.string.err_need) + Common.formatSize(IN_SIZE));
                  } // If Empty space END
                } // If IO NUM END
              } // If Exist storage END
              break;
          } // Switch END
        // The dialog closes after any choice, including choosing the storage that is already in
        // use.
        dialog.dismiss();
        } // OnClick END
      }).setNegativeButton(getResources().getString(R.string.btn_close), null).show();

  }
  
  /**************************
   * 콘텐츠 업데이트 확인 팝업
  ***************************/
  private void UccVideoUpdate(){
    boolean networkStatus = Common.NetworkChk(this);
    if (networkStatus) {
      // If it can be updated
      String msg;
      // A positive "update" value in "cur_ver" selects the re-update message. Zero, the default
      // and also the value DB_delete writes, selects the first-update question.
      PREF = getSharedPreferences("cur_ver", MODE_PRIVATE);
      final Long LAST_UPDATE = PREF.getLong("update", 0);
      if (LAST_UPDATE > 0) {
        msg = getResources().getString(R.string.msg_uccvideoupate_re);
      } else {
        msg = getResources().getString(R.string.msg_uccvideoupate_q);
      }

      // Confirm
      new AlertDialog.Builder(this)
      .setTitle(getResources().getString(R.string.tt_notice))
      .setMessage(msg)
      .setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          // The stamp is cleared before UccContentUpdate starts. Main then finishes itself, so it
          // has to be started again to return.
          if (LAST_UPDATE > 0) {
            SharedPreferences.Editor editor = PREF.edit();
            editor.putLong("update", 0);
            editor.commit();
            Common.DebugLog.log(TAG, "PREF UPDATE 0");
          }
          Intent ii = new Intent(Main.this, UccContentUpdate.class);
          startActivity(ii);
          finish();
        }
      }).setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) { /* User clicked Cancel */
        }
      }).show();
    } else {
      makeToast(getResources().getString(R.string.err_network));
    }
  }
  
  /*************************************************************************/
  final static int MENU_DB_DELETE = Menu.FIRST;
  final static int MENU_SYNC = Menu.FIRST + 1;
  final static int MENU_STORAGE = Menu.FIRST + 2;
  final static int MENU_DOWNLOAD_ALL = Menu.FIRST + 3;
  final static int MENU_UCC_UPDATE = Menu.FIRST + 4;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    menu.add(0, MENU_DB_DELETE, 1, getResources().getString(R.string.menu_db));
    menu.add(0, MENU_SYNC, 2, getResources().getString(R.string.menu_sync));
    menu.add(0, MENU_STORAGE, 3, getResources().getString(R.string.menu_storage));
    menu.add(0, MENU_DOWNLOAD_ALL, 4, getResources().getString(R.string.menu_alldownload));
    menu.add(0, MENU_UCC_UPDATE, 5, getResources().getString(R.string.menu_ucccontentupdate));

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case MENU_DB_DELETE: // Delete DB
        DB_delete();
        break;
      case MENU_SYNC: // DataSync
        DataSync();
        break;
      case MENU_STORAGE: // Directory setting
        storageSet();
        break;
      case MENU_DOWNLOAD_ALL: //Download All
        // Unlike Sub_Menu, this path does not check the network first. Entire_Download does its
        // own check and shows the toast.
        Entire_Download();
        break;
      case MENU_UCC_UPDATE: //Contents Update
        UccVideoUpdate();
        break;
    }
    return false;
  }

  //Popup All Download
  private void Entire_Download() {
    boolean networkStatus = Common.NetworkChk(this);
    if (networkStatus) {
      new AlertDialog.Builder(this)
      .setTitle(getResources().getString(R.string.txt_all_download))
      .setItems(R.array.msg_sel_down, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          switch (which) {
            case (0) : // high
              GoAllDown(0); break;
            case (1) : // low
              GoAllDown(1); break;
          }
        }
      }).setNegativeButton(getResources().getString(R.string.btn_close), null).show();
    } else {
      makeToast(getResources().getString(R.string.err_network));
    }
  }
  
  //Go All Download Class
  public void GoAllDown(int select_case){  //switch (which) case 0,1  --> select_case 0,1 값 넘겨받음
    String[] video_nm = getResources().getStringArray(R.array.video_select);
    // The message is built as [quality name + all-download label], followed by the download notice
    // and the network charge warning, separated by blank lines.
    String info_msg = "[" + video_nm[select_case] + getString(R.string.menu_all_download) + "]" + "\n\n" + getString(R.string.msg_download_data) + "\n\n" + getString(R.string.notify_network_charge);
    new AlertDialog.Builder(this)
      .setTitle(LANG_TITLE)
      .setMessage(info_msg)
      .setPositiveButton(getResources().getString(R.string.txt_all_download), new DialogInterface.OnClickListener() {
        // select_case 0 maps to "high" and 1 to "low". It also indexes R.array.video_select, so
        // that array needs at least two entries.
        String qlty = (select_case == 0) ? "high" : "low";
        public void onClick(DialogInterface dialog, int whichButton) {
          Intent in = new Intent(Main.this, AllDownload.class);
          int getLANG;
          // Subtitle column selection works as in setList: 1 for "ko", 2 otherwise.
          if(DEVICE_LANG.equals("ko")){ getLANG = 1; }else{ getLANG = 2; } //제목,부제 표시선택
          // The language number is re-read from preferences when the button is clicked, defaulting
          // to 1.
          int m_LANG_NUM = Main.this.getSharedPreferences("cur_lang", MODE_PRIVATE).getInt("num", 1);  //1(DEFAULT)
          in.putExtra("f_kind", "mov");  //파일종류
          in.putExtra("f_lang", m_LANG_NUM);  //언어정보  //선택된 언어
          in.putExtra("f_qlty",qlty);   //화질선택  //앞에서 받은 값
          in.putExtra("f_parent", "MAIN");   //부모 선택
          in.putExtra("getLANG", getLANG);
          // "all" requests every video. The neutral button sends the same extras except down_mov
          // "part".
          in.putExtra("down_mov", "all");  //전체 선택
          startActivity(in);  
        }
      })
      .setNeutralButton(getString(R.string.bt_not_exist_down), new DialogInterface.OnClickListener() {
        String qlty = (select_case == 0) ? "high" : "low";
        public void onClick(DialogInterface dialog, int whichButton) {
          Intent in = new Intent(Main.this, AllDownload.class);
          int getLANG;
          if(DEVICE_LANG.equals("ko")){ getLANG = 1; }else{ getLANG = 2; } //제목,부제 표시선택
          int m_LANG_NUM = Main.this.getSharedPreferences("cur_lang", MODE_PRIVATE).getInt("num", 1);  //1(DEFAULT)
          in.putExtra("f_kind", "mov");  //파일종류
          in.putExtra("f_lang", m_LANG_NUM);  //언어정보  //선택된 언어
          in.putExtra("f_qlty",qlty);   //화질선택  //앞에서 받은 값
          in.putExtra("f_parent", "MAIN");   //부모 선택
          in.putExtra("getLANG", getLANG);
          in.putExtra("down_mov", "part");
          startActivity(in);  
        }
      })
      .setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) { /* User clicked Cancel */
        }
      }).show();
  }

  /***************************************************************************/
  // Set Location
  public void storageDialog(final String path, final String target) {
    String permission = "";
    // Above SDK level 18, extra permission text is inserted between the two halves of the
    // external-storage message.
    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
      permission = getResources().getString(R.string.msg_ex_premission);
    }
    
    String msg;
    // Any nonzero IO_SEL means the move goes to external storage.
    if (IO_SEL != 0) {   // Change to External Memory
      msg = getResources().getString(R.string.msg_ex_storage) + permission + getResources().getString(R.string.msg_ex_storage1);
    } else {
      msg = getResources().getString(R.string.msg_in_storage);
    }

    Common.DebugLog.log(TAG, path + ", " + target);
    new AlertDialog.Builder(this)
    .setTitle(getResources().getString(R.string.tt_notice))
    .setMessage(msg)
    .setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        // Worked example of the paths: moving to external above SDK 18 gives source IN_DIR +
        // "/data/net.ixdevik/mov/" and target EX_DIR unchanged. At level 18 or below, the target
        // becomes EX_DIR + "/net.ixdevik/mov/". Moving to internal reverses these. These folders
        // match the ones storageSet measured.
        String sourceLoc = path;
        String targetLoc = target;
        if (IO_SEL != 0) {
          if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
            targetLoc += "";
          }else{
            targetLoc += "/net.ixdevik/mov/";
          }
          sourceLoc += "/data/net.ixdevik/mov/";
          
        } else {
          targetLoc += "/data/net.ixdevik/mov/";
          
          if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
            sourceLoc += "";
          }else{            
            sourceLoc += "/net.ixdevik/mov/";
          }
          
        }

        // The new location is recorded before the copy starts; copyTask puts the old one back if
        // the copy fails.
        IO_NUM = IO_SEL;
        QAdapter.setDataDir(targetLoc, IO_SEL);
        Common.DebugLog.log(TAG, "Set data -> " + targetLoc + "     " + IO_SEL);
        // copyTask receives the source and target in that order and undoes the data directory
        // setting on failure.
        new copyTask().execute(new String[] { sourceLoc, targetLoc });
      }
    }).setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
      }
    }).show();
  }

/*****************************************************************************************/

  @Override
  public void onResume() {
    super.onResume();
    Common.DebugLog.log(TAG, "*** RESUME ***");
    PREF = getSharedPreferences("cur_lang", MODE_PRIVATE);
    // The language number is re-read on every resume, so a value saved under "num" while another
    // activity was in front is picked up.
    LANG_NUM = PREF.getInt("num", 1);
    // This keeps the storage dialog's preselection in step with the stored data directory.
    IO_NUM = QAdapter.getDataIO();
    setList();
    // The list is only set up when the DB file exists
    if (lv != null) {
      lv.setSelectionFromTop(LIST_POS, OFFSET);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    Common.DebugLog.log(TAG, "*** PAUSE ***");
    if (lv != null) {
      // For example, row 12 scrolled 40 px under the top edge saves LIST_POS 12 and OFFSET -40,
      // which setSelectionFromTop restores.
      LIST_POS = lv.getFirstVisiblePosition();
      View v = lv.getChildAt(0);
      // getChildAt(0) is null when the list shows no rows, and the offset then falls back to 0.
      OFFSET = (v == null) ? 0 : v.getTop();
    }
  }

  public void onDestroy() {
    super.onDestroy();
    Common.DebugLog.log(TAG, "*** DESTROY ***");
  }

//"한번 더 누르면 종료됩니다" 부분
  @Override
  public void onBackPressed() {
    // The first press, or any press more than 2000 ms after the last toast, shows the toast and
    // restarts the window. A second press within the window exits. For example, presses at 0 ms
    // and 1500 ms exit, while presses at 0 ms and 2500 ms only toast twice.
    back_END = System.currentTimeMillis();
    if(back_END - back_START > 2000){
      press_BACK = false;
    }
    if(!press_BACK){
      press_BACK = true;
      back_START = System.currentTimeMillis();
      makeToast(getResources().getString(R.string.msg_exit));
    }else{
      // The activity is finished and the whole process is ended, not just this screen.
      finish();
      System.exit(0);
      android.os.Process.killProcess(android.os.Process.myPid()); //프로세스 제거
    }
  }
  /**
   * press_BACK is true from a first press until the next press that comes after the two-second
   * window.
   */
  private boolean press_BACK = false;
}
