/*
 * Shows the entries of the folder stored as "CurrentPath" in the "App" preferences as RecyclerView
 * rows, and handles taps and long presses on them. Each row's full path is CurrentPath with the
 * entry name appended, so CurrentPath must end in "/". Entering a folder rewrites CurrentPath and
 * restarts ExplorerActivity, which rebuilds the list. Selection lives in static fields shared by
 * every adapter: a long press starts it, taps then toggle paths, and the static helpers delete,
 * stage for copy or move, or list those paths before stopSelecting clears them. Copy and move take
 * two calls: setMCFrom stores the paths as one ";"-joined string, and setMCTo later applies them
 * to whatever folder is current.
 */
package com.brarevio.explorer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class ExplorerAdapter extends RecyclerView.Adapter<ExplorerAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty default with the caller's list reference, and rows are
     * read from it by index at bind time.
     */
    List<FileInformation> data= Collections.emptyList();
    /**
     * Static, so every adapter instance sees the same value, and it outlives the ExplorerActivity
     * restarts done on navigation within the same process.
     */
    public static boolean selectionMode=false;
    /**
     * Holds the full path and the adapter position of each selected row. stopSelecting swaps in a
     * new list rather than emptying this one.
     */
    public static ArrayList<PathAndPosition> selected = new ArrayList<>();
    public ExplorerAdapter(Context context, List<FileInformation> data){
        inflater = LayoutInflater.from(context);
        this.data = data;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The "DarkTheme" flag in the "Settings" preferences picks the dark or the light row
        // layout. viewType is ignored, so every row uses the same layout.
        SharedPreferences settingsPrefs = parent.getRootView().getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        View view = inflater.inflate(settingsPrefs.getBoolean("DarkTheme", false) ? R.layout.custom_view_dark:R.layout.custom_view, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        // The font is loaded from assets for each new holder, and current.icon is drawn in it on
        // the icon view.
        Typeface typeface = Typeface.createFromAsset(view.getContext().getAssets(), "explorericons.ttf");
        holder.icon.setTypeface(typeface);//Sets the icon typeface
        return holder;
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final SharedPreferences prefs = holder.itemView.getContext().getSharedPreferences("App", Context.MODE_PRIVATE);
        final SharedPreferences settingsPrefs=holder.itemView.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = holder.itemView.getContext().getSharedPreferences("App", Context.MODE_PRIVATE).edit();
        final FileInformation current = data.get(position);
        holder.fileName.setText(current.fileName);
        holder.fileSize.setText(current.fileSize);
        holder.fileProp.setText(current.permissions);
        holder.icon.setText(current.icon);
        // With CurrentPath "/sdcard/" and the name "a.txt", this gives "/sdcard/a.txt". The path
        // depends on the stored path ending in "/", and the default "/" is the root.
        final File file=new File(prefs.getString("CurrentPath", "/")+current.fileName);
        // In selection mode every bound row is repainted, gray if its path is in selected and the
        // theme colour otherwise. A recycled holder can still carry another row's colour.
        if (selectionMode){
            if (InSelected(selected,prefs.getString("CurrentPath","/")+file.getName())){
                holder.layout.setBackgroundColor(Color.GRAY);
            }
            else{
                if (settingsPrefs.getBoolean("DarkTheme",false)){
                    holder.layout.setBackgroundColor(Color.BLACK);
                }
                else {
                    holder.layout.setBackgroundColor(Color.WHITE);
                }
            }
        }
        // isSU defaults to 2, so the java.io.File branch below runs unless the flag was stored as
        // exactly 1.
        if(prefs.getInt("isSU",2)==1) {//Be aware: some functions like long click, etc are only editted for non SU
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A props[0] that starts with '-' is read and shown as a file. Any other first
                    // character is entered like a folder.
                    if (current.props[0].charAt(0) == '-') {
                        //Reads the file's lines and joins them to be displayed
                        String[] content = Methods.Read(prefs.getString("CurrentPath", "/") + holder.fileName.getText().toString());
                        AlertDialog.Builder readDialog = new AlertDialog.Builder(holder.itemView.getContext());
                        readDialog.setPositiveButton("Edit", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final AlertDialog.Builder sb = new AlertDialog.Builder(holder.itemView.getContext());
                                final EditText text = new EditText(holder.itemView.getContext());
                                // The editor starts with the lines joined by "\n" and a trailing
                                // newline. Save writes the whole text back and restarts
                                // ExplorerActivity.
                                text.setText(TextUtils.join("\n", content) + "\n");
                                text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                                sb.setTitle("Content");
                                sb.setView(text);
                                sb.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Methods.Write(prefs.getString("CurrentPath", "/") + file.getName(), text.getText().toString());
                                        sb.getContext().startActivity(new Intent(sb.getContext(), ExplorerActivity.class));
                                    }
                                });
                                sb.show();
                            }
                        });
                        readDialog.setTitle(file.getName());
                        // The lines are joined the same way as in the editor, with a newline after
                        // each one, including the last.
                        String message = "";
                        for (String line : content) {
                            message += line + "\n";
                        }
                        readDialog.setMessage(message);
                        readDialog.show();
                    } else {
                        // The name is appended with "/" so CurrentPath keeps its trailing slash,
                        // for example "/" and "sdcard" give "/sdcard/". commit writes
                        // synchronously, so the restarted activity reads the new path.
                        prefsEditor.putString("CurrentPath", prefs.getString("CurrentPath", "/") + holder.fileName.getText().toString() + "/");
                        prefsEditor.commit();
                        Intent reload = new Intent(holder.itemView.getContext(), ExplorerActivity.class);
                        holder.itemView.getContext().startActivity(reload);
                    }
                }
            });
            holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, so this mode has no menu.
                    return false;
                }
            });
        }

        else {
            // Folders show an empty size field.
            if(file.isDirectory()){
                holder.fileSize.setText("");
            }
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside selection mode a tap opens the entry. Inside it, the tap toggles the
                    // row's path in selected.
                    if (!selectionMode){
                        if (file.isDirectory()) {//If the user clickes a directory
                            if (file.canRead()) {//If the folder can be listed
                                prefsEditor.putString("CurrentPath", prefs.getString("CurrentPath", "/") + holder.fileName.getText().toString() + "/");
                                prefsEditor.commit();
                                Intent reload = new Intent(holder.itemView.getContext(), ExplorerActivity.class);
                                holder.itemView.getContext().startActivity(reload);
                            } else {//If the user doesnt have the permissions to list the folder
                                Toast.makeText(holder.itemView.getContext(), "Cannot read this folder", Toast.LENGTH_SHORT).show();
                            }
                        } else if (file.isFile()) {//If the user clickes a file
                            if (file.canRead()) {//If the file can be read
                                String ext = Methods.getExtension(file.getName());
                                // A null extension and an extension that matches none of the
                                // checks below both go to manageUnknownFile.
                                if (ext == null) {//If the file has no extension
                                    ApplicationHelper.manageUnknownFile(file, holder, prefs);
                                } else if (Methods.isType(ext, 0)) {//if the file is an image
                                    // Files under 1,000,000 bytes are previewed in a dialog.
                                    // Larger ones go straight to the image "Open With" chooser.
                                    if (file.length() < 1000000) {//if the size of the file is higher than 1MB it is a bad idea to show it in ImageView
                                        BitmapFactory.Options bfo = new BitmapFactory.Options();
                                        // ARGB_8888 takes 4 bytes per pixel, so the bounds are read
                                        // first and the image is decoded at a power-of-two sample
                                        // size that fits the screen, however small the file is.
                                        bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                        // Only outWidth and outHeight are filled on this pass, and
                                        // no pixels are decoded.
                                        bfo.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(prefs.getString("CurrentPath", "/") + file.getName(), bfo);
                                        // The longer screen side is the limit, so the result
                                        // doesn't change with orientation.
                                        int screen = Math.max(v.getResources().getDisplayMetrics().widthPixels, v.getResources().getDisplayMetrics().heightPixels);
                                        bfo.inSampleSize = 1;
                                        // On a 1920 pixel screen, a 4000x3000 image goes 4000 >
                                        // 1920 to 2, then 2000 > 1920 to 4, then stops because
                                        // 1000 fits. The image decodes at 1000x750.
                                        while (Math.max(bfo.outWidth, bfo.outHeight) / bfo.inSampleSize > screen) {
                                            bfo.inSampleSize *= 2;
                                        }
                                        bfo.inJustDecodeBounds = false;
                                        Bitmap bm = BitmapFactory.decodeFile(prefs.getString("CurrentPath", "/") + file.getName(), bfo);
                                        AlertDialog.Builder readDialog = new AlertDialog.Builder(holder.itemView.getContext());
                                        readDialog.setTitle(file.getName());
                                        ImageView iv = new ImageView(holder.itemView.getContext());
                                        iv.setImageBitmap(bm);
                                        readDialog.setView(iv);
                                        // The preview dialog still offers the image chooser for
                                        // the same path.
                                        readDialog.setPositiveButton("Open With", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ApplicationHelper.openWithDialog(holder, prefs.getString("CurrentPath", "/") + file.getName(), "image/*");
                                            }
                                        });
                                        readDialog.show();
                                    } else {//if the file is too big to be shown in ImageView, open with another image viewing app
                                        ApplicationHelper.openWithDialog(holder, prefs.getString("CurrentPath", "/") + file.getName(), "image/*");
                                    }
                                } else if (Methods.isExtension(ext, ".pdf")) {
                                    ApplicationHelper.openWithDialog(holder, prefs.getString("CurrentPath", "/") + file.getName(), "application/pdf");
                                } else if (Methods.isExtension(ext, ".apk")) {
                                    ApplicationHelper.openWithDialog(holder, prefs.getString("CurrentPath", "/") + file.getName(), "application/vnd.android.package-archive");

                                } else if (Methods.isType(ext, 1)) {//if the file is an Video
                                    ApplicationHelper.openWithDialog(holder, prefs.getString("CurrentPath", "/") + file.getName(), "video/*");
                                } else if (Methods.isType(ext, 2)) {//if the file is an Audio
                                    ApplicationHelper.openWithDialog(holder, prefs.getString("CurrentPath", "/") + file.getName(), "audio/*");
                                } else {//if the file has an unknown extension
                                    ApplicationHelper.manageUnknownFile(file, holder, prefs);
                                }
                            } else {//if the user does not have permission to read the file
                                Toast.makeText(holder.itemView.getContext(), "Cannot read this file", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else{
                        // The membership check and the removal both match the path, then return
                        // after the first match.
                        if (InSelected(selected,prefs.getString("CurrentPath","/")+file.getName())){
                            // Removing by index is fine here because the method returns right
                            // after the first match, before the next index is read.
                            for (int i=0;i<selected.size();i++){
                                if (selected.get(i).path.equals(prefs.getString("CurrentPath","/")+file.getName())){
                                    selected.remove(i);
                                    // A deselected row goes back to the theme colour and not to
                                    // any earlier background.
                                    if (settingsPrefs.getBoolean("DarkTheme",false)){
                                        holder.layout.setBackgroundColor(Color.BLACK);
                                    }
                                    else{
                                        holder.layout.setBackgroundColor(Color.WHITE);
                                    }
                                    return;

                                }
                            }
                        }
                        else{
                            // The position is stored together with the full path. Membership is
                            // decided only by the path.
                            PathAndPosition pap = new PathAndPosition();
                            pap.path= prefs.getString("CurrentPath", "/")+file.getName();
                            pap.position=position;
                            selected.add(pap);
                            holder.layout.setBackgroundColor(Color.GRAY);
                        }
                    }
                }
            });
            holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The menu offers "Open As" only for regular files. "Start Selection" and
                    // "Rename" appear for every entry.
                    AlertDialog.Builder ab=new AlertDialog.Builder(holder.itemView.getContext());
                    if(file.isFile()){
                        ab.setPositiveButton("Open As", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ApplicationHelper.OpenAsDialog(holder,file,prefs);
                            }
                        });
                    }
                    ab.setNegativeButton("Start Selection", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only this row is marked gray. Other visible rows are
                                    // recoloured the next time they are bound.
                                    selectionMode=true;
                                    PathAndPosition pap = new PathAndPosition();
                                    pap.path= prefs.getString("CurrentPath", "/")+file.getName();
                                    pap.position=position;
                                    selected.add(pap);
                                    holder.layout.setBackgroundColor(Color.GRAY);
                                }
                    });
                    ab.setNeutralButton("Rename", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rename gets the full path built from CurrentPath and the entry name.
                            ApplicationHelper.renameDialog(holder,prefs.getString("CurrentPath", "/") + file.getName());
                        }
                    });
                    ab.show();
                    // Consumed, so the tap's action doesn't also run behind the menu.
                    return true;
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once per holder, so binding only sets text, colours and listeners.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView fileName;
        TextView fileProp;
        TextView fileSize;
        TextView icon;
        LinearLayout layout;
        public MyViewHolder(View itemView)
        {
            super(itemView);
            fileName = itemView.findViewById(R.id.fileName);
            fileProp = itemView.findViewById(R.id.fileProp);
            fileSize = itemView.findViewById(R.id.fileSize);
            icon = itemView.findViewById(R.id.icon);
            layout = itemView.findViewById(R.id.linearLayout);
        }
    }
    /**
     * Deletes each selected path through Methods.deleteFileNR, then leaves selection mode.
     */
    public static void deleteFiles(){
        for (int i=0;i<selected.size();i++){
            Methods.deleteFileNR(selected.get(i).path);
        }
        stopSelecting();
    }
    /**
     * The key is MOrC followed by "From". setMCTo reads only "CFrom" and "MFrom", so callers pass
     * "C" or "M". Selected "/a/x" and "/a/y" are stored as "/a/x;/a/y". An empty selection stores
     * "".
     */
    public static void setMCFrom(Context ct, String MOrC){
        SharedPreferences.Editor editor = ct.getSharedPreferences("App", Context.MODE_PRIVATE).edit();
        String files="";
        for (int i=0;i<selected.size();i++){
            files+=selected.get(i).path;
            // Breaking on the last index keeps a ";" from trailing the string.
            if (i==selected.size()-1){
                break;
            }
            else{
                files+=";";
            }
        }
        editor.putString(MOrC+"From",files);
        editor.commit();
        stopSelecting();
    }
    /**
     * copy=true replays "CFrom" and false replays "MFrom". The stored string is left in place, so
     * a later call applies it again.
     */
    public static void setMCTo(Context ct,boolean copy){
        SharedPreferences prefs = ct.getSharedPreferences("App",Context.MODE_PRIVATE);
        String key;
        if (copy){
            key="CFrom";
        }
        else{
            key="MFrom";
        }
        String files=prefs.getString(key,"");
        // Nothing happens if the key was never written or holds no path.
        if(!files.isEmpty()) {
            // The count is the number of separators plus one, so "/a/x;/a/y" gives 2. This format
            // assumes no path contains ';'.
            int count=1;
            for(int j=0;j<files.length();j++){
                count+=(files.charAt(j)==';')?1:0;
            }
            StringTokenizer stringTokenizer = new StringTokenizer(files,";");
            for (int i=0;i<count;i++){
                // Each path is copied or moved into the folder that is current at the time of this
                // call, not the one it was staged from.
                if (copy)
                    Methods.copyFileNR(stringTokenizer.nextToken(),prefs.getString("CurrentPath","/"));
                else
                    Methods.moveFileNR(stringTokenizer.nextToken(),prefs.getString("CurrentPath","/"));
            }
        }
    }
    /**
     * Turns the selected paths into File objects in the order they were selected.
     */
    public static ArrayList<File> getSelectedFiles(){
        ArrayList<File> sf = new ArrayList<File>();
        for (int i=0;i<selected.size();i++){
            sf.add(new File(selected.get(i).path));
        }
        return sf;
    }
    /**
     * Replaces the list instead of clearing it, so a reference taken earlier keeps its old
     * entries.
     */
    public static void stopSelecting(){
        selectionMode=false;
        selected=new ArrayList<>();
    }
    /**
     * A linear scan with exact string equality, so "/a/b" and "/a/b/" count as different paths.
     */
    public static boolean InSelected(ArrayList<PathAndPosition> selected, String path){
        for (PathAndPosition pap:selected){
            if (pap.path.equals(path)){
                return true;
            }
        }
        return false;
    }
}
