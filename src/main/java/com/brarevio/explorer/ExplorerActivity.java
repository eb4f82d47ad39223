/*
 * Main screen: lists the folder held in the "CurrentPath" preference of the "App" store and
 * handles navigation and the file actions in the menu. onCreate picks a light or dark layout from
 * the "Settings" store, detects root once and caches the result as "isSU", then fills the
 * RecyclerView from getData. getData lists entries through root-capable Methods calls or through
 * plain java.io.File. Almost every action changes preferences or files and then starts
 * ExplorerActivity again, so the new instance reads fresh state in onCreate instead of updating
 * the list in place. Selection, move and copy state sits in static members of ExplorerAdapter.
 */
package com.brarevio.explorer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExplorerActivity extends AppCompatActivity {//Main activity : display directories

    RecyclerView recyclerView;
    ExplorerAdapter adapter;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme decides which layout is inflated, so it must be read before setContentView;
        // onOptionsItemSelected toggles it.
        if(getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("DarkTheme",false)) {
            setContentView(R.layout.activity_explorer_dark);
        } else {
            setContentView(R.layout.activity_explorer);
        }

        // The editor and the reader both point at the "App" store, and "CurrentPath" falls back to
        // "/" when unset.
        SharedPreferences.Editor prefsEditor = getSharedPreferences("App", Context.MODE_PRIVATE).edit();
        SharedPreferences prefs = getSharedPreferences("App", Context.MODE_PRIVATE);

        TextView title = findViewById(R.id.tool_bar_text);
        title.setText(prefs.getString("CurrentPath","/"));

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // "isSU" has three states: 2 (the default when absent) means not yet checked, 1 means root
        // is available and 0 means it is not. Only the unchecked case runs RootTools, and nothing
        // in this file resets the stored value afterwards.
        if (prefs.getInt("isSU", 2) == 2) {//If is SU not already set, check if it is
            if (RootTools.isRootAvailable()) {
                prefsEditor.putInt("isSU", 1);
            } else {
                prefsEditor.putInt("isSU", 0);
            }
            // commit writes synchronously, so the value is in place before getData reads it a few
            // lines below.
            prefsEditor.commit();
        }

        recyclerView=findViewById(R.id.drawerList);
        //Set main adapter
        adapter=new ExplorerAdapter(this,getData());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Both branches fill parallel lists in the same index order as names and then zip them into
     * FileInformation objects, so every list must get exactly one entry per name. Entry paths are
     * built as CurrentPath + name, which gives the right path only when CurrentPath ends in "/".
     */
    public List<FileInformation> getData() {//Return a list of files, in a certain path, as FileInformation class
        SharedPreferences prefs = getSharedPreferences("App", Context.MODE_PRIVATE);

        List<FileInformation> data= new ArrayList<>();

        ArrayList<String> icons=new ArrayList<>();
        ArrayList<String> permissions=new ArrayList<>();
        ArrayList<String> sizes=new ArrayList<>();
        ArrayList<String[]> aprops=new ArrayList<>();

        if(prefs.getInt("isSU",2)==1){//If SU

            // In root mode, Methods.ListFiles returns the names (the three flags are passed as
            // given), and getFileProperties supplies a string array per entry whose props[0] feeds
            // both the icon and the permissions column.
            ArrayList<String> names= Methods.ListFiles(prefs.getString("CurrentPath","/"),true,false,true);
            for (int i=0;i<names.size();i++) {
                File fp = new File(prefs.getString("CurrentPath","/")+names.get(i));
                String[] props = Methods.getFileProperties(fp);
                icons.add(Methods.getIcon(props[0]));
                permissions.add(props[0]);
                // A leading '-' marks a regular file in an ls-style mode string. Only regular
                // files get a size; other entries get "". props[3] is read as a long, so files
                // above 2 GB are sized too.
                if(props[0].charAt(0)=='-') {
                    sizes.add(Methods.getSize(Long.parseLong(props[3])));
                }
                else{
                    sizes.add("");
                }
                // The full property array is kept only in root mode; entries built in the non-root
                // branch leave props unset.
                aprops.add(props);
            }
            for(int i=0;i<names.size();i++) {
                FileInformation current = new FileInformation();
                current.fileName = names.get(i);
                current.icon = icons.get(i);
                current.permissions = permissions.get(i);
                current.fileSize = sizes.get(i);
                current.props = aprops.get(i);
                data.add(current);
            }
        } else{
            // Without root, File.listFiles supplies the entries, which FileArrayToNamesArraySorted
            // turns into a name list. Icon, permissions and size then come from the NR helpers,
            // and every entry, folders included, gets a size from file.length().
            ArrayList<String> names= Methods.FileArrayToNamesArraySorted(new File(prefs.getString("CurrentPath","/")).listFiles());
            for (int i=0;i<names.size();i++) {
                File file=new File(prefs.getString("CurrentPath","/")+names.get(i));
                icons.add(Methods.getIconNR(file));
                permissions.add(Methods.getPermissionsNR(file));
                sizes.add(Methods.formatCalculatedSizeNR(file.length()));
            }

            for(int i=0;i<names.size();i++) {
                FileInformation current = new FileInformation();
                current.fileName = names.get(i);
                current.icon = icons.get(i);
                current.permissions = permissions.get(i);
                current.fileSize = sizes.get(i);
                data.add(current);
            }
        }
        return data;
    }

    /**
     * Back is handled only on its first event (repeat count 0), so holding the key doesn't climb
     * several levels. In selection mode it only ends selection and reloads; otherwise it moves
     * CurrentPath one level up through Methods.directoryUp and reloads. At "/" the key is still
     * consumed, so Back doesn't close the activity there.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SharedPreferences prefs = getSharedPreferences("App", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = getSharedPreferences("App", Context.MODE_PRIVATE).edit();

        // Built once up front because both back branches reload with the same intent.
        Intent intent = new Intent(getBaseContext(),ExplorerActivity.class);
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {//If back button has been pressed
            if (!ExplorerAdapter.selectionMode) {//If not in multiple selection mode
                String path = prefs.getString("CurrentPath", "/");
                if (!path.equals("/")) {//If not in phone root
                    path = Methods.directoryUp(path);// go up in directory hierarchy
                    prefsEditor.putString("CurrentPath", path);
                    prefsEditor.commit();
                    startActivity(intent);
                }
            } else {//If in multiple selection mode
                ExplorerAdapter.stopSelecting();//Stop the selection mode
                startActivity(intent);//Restart activity
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_explorer, menu);
        return true;
    }

    /**
     * The dark-theme check mark is synced from the "Settings" store each time the menu is
     * prepared, so it matches the stored value after a reload.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        SharedPreferences prefs=getSharedPreferences("Settings", Context.MODE_PRIVATE);
        MenuItem darkTheme=menu.findItem(R.id.action_dark_theme);
        darkTheme.setChecked(prefs.getBoolean("DarkTheme",false));
        return true;
    }

    /**
     * Two stores are in play: prefs reads "App" for CurrentPath, while prefsEditor writes
     * "Settings" for DarkTheme. Each handled item returns true, and unhandled ones fall through to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent reload = new Intent(getBaseContext(),ExplorerActivity.class);
        SharedPreferences prefs = getSharedPreferences("App", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();

        switch(item.getItemId()){
            case R.id.action_refresh:
                startActivity(reload);
                return true;
            case R.id.action_dark_theme://Dark theme
                // Flipping the check mark and then storing the new state lets the reload pick the
                // matching layout; for example, unchecked becomes checked, true is stored, and
                // onCreate inflates activity_explorer_dark.
                item.setChecked(!item.isChecked());
                prefsEditor.putBoolean("DarkTheme", item.isChecked());
                prefsEditor.commit();
                startActivity(reload);
                return true;
            case R.id.action_create:
                // Creation is a chain of dialogs: the first chooses Folder (positive button) or
                // File (negative button), and each choice opens a name prompt.
                final AlertDialog.Builder builder= new AlertDialog.Builder(this);
                builder.setPositiveButton("Folder", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder ab= new AlertDialog.Builder(builder.getContext());
                        final EditText editText = new EditText(builder.getContext());
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        editText.setTextColor(Color.BLACK);
                        ab.setView(editText);
                        ab.setTitle("Folder name");
                        ab.setPositiveButton("Create", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only an existing directory triggers the toast; a name that
                                // exists as a regular file still goes to mkdir. The reload runs in
                                // either case.
                                File file = new File(prefs.getString("CurrentPath", "/") + editText.getText().toString());
                                if (file.exists() && file.isDirectory()) {
                                    Toast.makeText(getBaseContext(), "Folder already exists", Toast.LENGTH_SHORT).show();
                                } else {
                                    file.mkdir();
                                }
                                startActivity(reload);
                            }
                        });
                        ab.show();
                    }
                });
                builder.setNegativeButton("File", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder ab= new AlertDialog.Builder(builder.getContext());
                        final EditText name = new EditText(builder.getContext());
                        name.setInputType(InputType.TYPE_CLASS_TEXT);
                        ab.setView(name);
                        ab.setTitle("File name");
                        ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Creating a file takes two steps, name first and then content,
                                // and the file is only written when Create is pressed in the
                                // content dialog.
                                final AlertDialog.Builder sb=new AlertDialog.Builder(builder.getContext());
                                final EditText content = new EditText(builder.getContext());
                                content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                                sb.setTitle("Content");
                                sb.setView(content);
                                sb.setPositiveButton("Create", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Methods.SaveNR writes the typed content to CurrentPath +
                                        // the typed name, and the reload then shows the new entry.
                                        File nf = new File(prefs.getString("CurrentPath", "/") + name.getText().toString());
                                        Methods.SaveNR(nf, content.getText().toString());
                                        startActivity(reload);
                                    }
                                });
                                sb.show();
                            }
                        });
                        ab.show();
                    }
                });
                builder.show();
                return true;
            case R.id.action_delete:
                // Delete acts only in selection mode; outside it the item is still consumed, with
                // no effect and no reload.
                if(ExplorerAdapter.selectionMode) {
                    ExplorerAdapter.deleteFiles();
                    startActivity(reload);
                }
                return true;
            case R.id.action_move:
                if(ExplorerAdapter.selectionMode) {
                    // Move and copy differ only in the tag passed to setMCFrom ("M" or "C") and
                    // the boolean passed to setMCTo (false or true); both reload whichever branch
                    // runs.
                    ExplorerAdapter.setMCFrom(this, "M");//If in selection choose mode, select files to move
                    startActivity(reload);
                }else{
                    ExplorerAdapter.setMCTo(this, false);//If in paste mode, place selected files
                    startActivity(reload);
                }
                return true;
            case R.id.action_copy:
                if(ExplorerAdapter.selectionMode) {
                    ExplorerAdapter.setMCFrom(this,"C");//If in selection choose mode, select files to copy
                    startActivity(reload);
                }else{
                    ExplorerAdapter.setMCTo(this, true);//If in paste mode, place selected files
                    startActivity(reload);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
